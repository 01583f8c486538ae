// Replacement for the sage game engine (not served by the registry), written from its callers.
package sage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

import sage.sound.SoundManager;

/**
 * Runs the game loop on its own thread: objects enter and leave between frames, each frame updates
 * every object with the time since the last one, tells overlapping sprites of their collision and
 * has the view redraw the layers in order.
 */
public class GameEngine {

    private static final long FRAME_MILLIS = 16;

    private final Activity mActivity;
    private final StandardGameView mGameView;
    private final List<List<GameObject>> mLayers = new ArrayList<>();
    private final List<GameObject> mObjectsToAdd = new ArrayList<>();
    private final List<Integer> mLayersToAdd = new ArrayList<>();
    private final List<GameObject> mObjectsToRemove = new ArrayList<>();
    private SoundManager mSoundManager;
    private volatile boolean mRunning;
    private Thread mThread;

    public GameEngine(Activity activity, StandardGameView gameView, int numLayers) {
        mActivity = activity;
        mGameView = gameView;
        for (int i = 0; i < numLayers; i++) {
            mLayers.add(new ArrayList<GameObject>());
        }
        gameView.setGameEngine(this);
    }

    public void setSoundManager(SoundManager soundManager) {
        mSoundManager = soundManager;
    }

    public Context getContext() {
        return mActivity;
    }

    public int getWidth() {
        return mGameView.getWidth();
    }

    public int getHeight() {
        return mGameView.getHeight();
    }

    public void startGame() {
        stopGame();
        resumeGame();
    }

    public void stopGame() {
        mRunning = false;
        if (mThread != null) {
            mThread.interrupt();
            mThread = null;
        }
    }

    /**
     * Runs the loop again, after stopGame, with the objects the engine holds.
     */
    public void resumeGame() {
        if (mRunning) {
            return;
        }
        mRunning = true;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                long last = SystemClock.uptimeMillis();
                while (mRunning) {
                    long now = SystemClock.uptimeMillis();
                    update(now - last);
                    last = now;
                    mGameView.postInvalidate();
                    try {
                        Thread.sleep(FRAME_MILLIS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "GameEngine");
        mThread.start();
    }

    public void addGameObject(GameObject gameObject, int layer) {
        synchronized (mLayers) {
            mObjectsToAdd.add(gameObject);
            mLayersToAdd.add(layer);
        }
    }

    public void removeGameObject(GameObject gameObject) {
        synchronized (mLayers) {
            mObjectsToRemove.add(gameObject);
        }
    }

    public void onGameEvent(GameEvent gameEvent) {
        synchronized (mLayers) {
            for (List<GameObject> layer : mLayers) {
                for (GameObject gameObject : layer) {
                    gameObject.onGameEvent(gameEvent);
                }
            }
        }
        if (mSoundManager != null) {
            mSoundManager.playSoundForGameEvent(gameEvent);
        }
    }

    private void update(long elapsedMillis) {
        synchronized (mLayers) {
            for (GameObject gameObject : mObjectsToRemove) {
                for (List<GameObject> layer : mLayers) {
                    if (layer.remove(gameObject)) {
                        gameObject.onRemovedFromGameEngine();
                    }
                }
            }
            mObjectsToRemove.clear();
            List<GameObject> added = new ArrayList<>(mObjectsToAdd);
            for (int i = 0; i < added.size(); i++) {
                mLayers.get(mLayersToAdd.get(i)).add(added.get(i));
            }
            mObjectsToAdd.clear();
            mLayersToAdd.clear();
            for (GameObject gameObject : added) {
                gameObject.startGame(this);
            }

            List<Sprite> sprites = new ArrayList<>();
            for (List<GameObject> layer : mLayers) {
                for (GameObject gameObject : new ArrayList<>(layer)) {
                    gameObject.onUpdate(elapsedMillis, this);
                    if (gameObject instanceof Sprite) {
                        sprites.add((Sprite) gameObject);
                    }
                }
            }
            for (int i = 0; i < sprites.size(); i++) {
                for (int j = i + 1; j < sprites.size(); j++) {
                    Sprite a = sprites.get(i);
                    Sprite b = sprites.get(j);
                    if (!mObjectsToRemove.contains(a) && !mObjectsToRemove.contains(b) && a.collidesWith(b)) {
                        a.onCollision(this, b);
                        b.onCollision(this, a);
                    }
                }
            }
        }
    }

    void draw(Canvas canvas) {
        synchronized (mLayers) {
            for (List<GameObject> layer : mLayers) {
                for (GameObject gameObject : layer) {
                    gameObject.onDraw(canvas);
                }
            }
        }
    }
}
