package balloongame;

import java.util.Random;

import sage.GameEngine;
import sage.GameObject;

/**
 * The balloon game shown over a solved puzzle: releases a fixed number of balloons from the bottom
 * of the view and stops the game once every one has popped or left the top.
 */
public class GameController extends GameObject {

    private static final int BALLOONS_NUMBER = 8;
    /**
     * Time a balloon takes to rise through the height of the view.
     */
    private static final float RISE_MILLIS = 3000f;

    public interface OnStopGame {
        void onStop();
    }

    private final Random mRandom = new Random();
    private OnStopGame mOnStopGame;
    private boolean mReleased = false;
    private boolean mStopped = false;
    private int mBalloonsLeft = BALLOONS_NUMBER;

    public GameController(GameEngine gameEngine) {
    }

    public void setOnStopGame(OnStopGame onStopGame) {
        mOnStopGame = onStopGame;
    }

    @Override
    public void onUpdate(long elapsedMillis, GameEngine gameEngine) {
        int width = gameEngine.getWidth();
        int height = gameEngine.getHeight();
        // The view is laid out only once it is shown.
        if (!mReleased && width > 0) {
            mReleased = true;
            for (int i = 0; i < BALLOONS_NUMBER; i++) {
                Balloon balloon = new Balloon(this, gameEngine);
                float x = width * (0.1f + 0.8f * mRandom.nextFloat());
                float y = height + balloon.getSize() * (0.5f + i);
                float speed = height / RISE_MILLIS * (0.8f + 0.4f * mRandom.nextFloat());
                balloon.init(x, y, speed);
                balloon.addToGameEngine(gameEngine, 1);
            }
        }
        if (mReleased && mBalloonsLeft == 0 && !mStopped) {
            mStopped = true;
            gameEngine.removeGameObject(this);
            if (mOnStopGame != null) {
                mOnStopGame.onStop();
            }
        }
    }

    void onBalloonGone() {
        mBalloonsLeft--;
    }
}
