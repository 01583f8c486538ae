/*
 * Runs the puzzle screen with a sprite game engine drawn on top of it. The engine is built in a
 * posted task once gameView exists, and is then handed to puzzleView. The first puzzleReady
 * callback creates the GameController, starts the engine, shows gameView and fills a pool of ten
 * touch markers. Each finger-down takes a marker from the pool and places it at the touch point;
 * the marker removes itself after just over 200 ms and goes back into the pool. The controller's
 * stop callback stops the engine and hides gameView on the UI thread.
 */
package puzzles.bestphotoapps;

import android.media.AudioManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import balloongame.BalloonsSoundManager;
import balloongame.GameController;

import com.ixvoro.princess.puzzle.R;

import java.util.ArrayList;
import java.util.List;

import sage.BodyType;
import sage.GameEngine;
import sage.Sprite;
import sage.StandardGameView;
import sage.sound.SoundManager;

public class GamePuzzleActivity extends PuzzleActivity implements View.OnTouchListener{

    private StandardGameView gameView;
    private GameController gameController;
    private GameEngine mGameEngine;
    /**
     * Touch markers waiting for reuse. The pool is filled once in prepareAndStartGame, taken from
     * the front in onTouch, and refilled by each marker when the engine removes it.
     */
    private List<DummyObject> mDummyObjectPool = new ArrayList<>();
    private static final int DUMMY_OBJECT_POOL_SIZE = 10;
    private SoundManager mSoundManager;
    private ImageView btnSound;
    /**
     * Makes only the first puzzleReady call start the game; later calls run only the parent's
     * handling.
     */
    private boolean gameStarted = false;
    private boolean stopped = false;
    @Override
    public void onCreate(final Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        mSoundManager = createSoundManager();
        gameView = findViewById(R.id.gameView);
        // mGameEngine stays null until this posted task runs, so onDestroy checks for null, and
        // prepareAndStartGame needs this task to have run first.
        gameView.post(new Runnable() {
            @Override
            public void run() {
                mGameEngine= new GameEngine(GamePuzzleActivity.this, gameView, 4);
                mGameEngine.setSoundManager(mSoundManager);
                puzzleView.setGameEngine(mGameEngine);
            }
        });
        btnSound = findViewById(R.id.btnSound);
        btnSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags flip together, while the icon follows the music flag alone.
                mSoundManager.toggleMusicStatus();
                mSoundManager.toggleSoundStatus();
                updateSoundButton();
            }
        });
        updateSoundButton();
    }

    private void updateSoundButton(){
        if(mSoundManager.getMusicStatus()){
            btnSound.setImageResource(R.drawable.btn_volume);
        }
        else{
            btnSound.setImageResource(R.drawable.btn_volume_mute);
        }
    }
    protected SoundManager createSoundManager() {
        return new BalloonsSoundManager(getApplicationContext());
    }
    @Override
    protected void onPause() {
        super.onPause();
        mSoundManager.pauseBgMusic();
    }
    @Override
    protected void onResume() {
        super. onResume();
        mSoundManager.resumeBgMusic();
    }
    @Override
    public void puzzleReady(){
        super.puzzleReady();
        if(!gameStarted){
            gameStarted = true;
            prepareAndStartGame();
        }
    }

    private void prepareAndStartGame(){

        gameController = new GameController(mGameEngine);
        gameController.addToGameEngine(mGameEngine, 2);

        gameController.setOnStopGame(new GameController.OnStopGame() {
            @Override
            public void onStop() {
                // The view visibility change is moved onto the UI thread instead of running on
                // whatever thread calls onStop.
                GamePuzzleActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopped = true;
                        mGameEngine.stopGame();
                        gameView.setVisibility(View.GONE);

                    }
                });
            }
        });
        mGameEngine.startGame();
        gameView.setVisibility(View.VISIBLE);
        gameView.postInvalidate();

        for(int i = 0; i < DUMMY_OBJECT_POOL_SIZE; ++i){
            mDummyObjectPool.add(new DummyObject(mGameEngine));
        }

        // Touches are listened for only after the pool is filled and the engine has started.
        findViewById(R.id.gameView).setOnTouchListener(this);
    }

    public class DummyObject extends Sprite{

        private long mTotalMilis;

        public DummyObject(GameEngine gameEngine){
            super(gameEngine, R.drawable.touch_visual, BodyType.Circular);
        }

        @Override
        public void startGame(GameEngine gameEngine){

        }

        @Override
        public void onRemovedFromGameEngine(){
            super.onRemovedFromGameEngine();
            mDummyObjectPool.add(this);
        }

        @Override
        public void onUpdate(long elapsedMilis, GameEngine gameEngine){
            mTotalMilis += elapsedMilis;
            // Lifetime check: with 16 ms frames the total reaches 208 on the 13th update, so the
            // marker is removed then and, through onRemovedFromGameEngine, pooled again.
            if(mTotalMilis > 200){
                gameEngine.removeGameObject(this);
            }
        }

        /**
         * getActionIndex picks the finger that just went down, so a second finger's
         * ACTION_POINTER_DOWN marks its own spot. Resetting the total gives a reused marker its
         * full lifetime.
         */
        public void init(MotionEvent event){
            mX = event.getX(event.getActionIndex());
            mY = event.getY(event.getActionIndex());
            mTotalMilis = 0;
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // The engine is still null if the activity is destroyed before the posted setup ran.
        if(mGameEngine != null){
            mGameEngine.stopGame();
        }
    }

    public void resumeGame(){
        mGameEngine.resumeGame();
    }

    public void exitGame(){
        mGameEngine.stopGame();
    }

    @Override
    public synchronized boolean onTouch(View v, MotionEvent event){
        if(event.getActionMasked() != MotionEvent.ACTION_DOWN && event.getActionMasked() != MotionEvent.ACTION_POINTER_DOWN){
            return false;
        }
        if(!mDummyObjectPool.isEmpty()){
            DummyObject object = mDummyObjectPool.remove(0);
            object.init(event);
            object.addToGameEngine(mGameEngine, 0);
        }

        return true;
    }
}
