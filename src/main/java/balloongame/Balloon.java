/*
 * Moves one circular sprite up the view at its own speed and removes it once it has risen past the
 * top or has collided with any non-balloon sprite. On each removal it tells its controller.
 */
package balloongame;

import com.ixvoro.princess.puzzle.R;

import sage.BodyType;
import sage.GameEngine;
import sage.Sprite;

/**
 * A balloon rising at its own speed; it pops, with the good sound, when a touch meets it.
 */
class Balloon extends Sprite {

    private final GameController mController;
    private float mSpeed;

    Balloon(GameController controller, GameEngine gameEngine) {
        super(gameEngine, R.drawable.balloon, BodyType.Circular);
        mController = controller;
    }

    void init(float x, float y, float speedPixelsPerMillis) {
        mX = x;
        mY = y;
        mSpeed = speedPixelsPerMillis;
    }

    int getSize() {
        return mHeight;
    }

    @Override
    public void onUpdate(long elapsedMillis, GameEngine gameEngine) {
        // Speed is in pixels per millisecond, so each step scales with frame time: 0.25 px/ms over
        // a 16 ms frame lifts the balloon 4 px.
        mY -= mSpeed * elapsedMillis;
        if (mY < -mHeight / 2f) {
            gameEngine.removeGameObject(this);
        }
    }

    @Override
    public void onCollision(GameEngine gameEngine, Sprite other) {
        // Overlapping balloons never pop each other.
        if (!(other instanceof Balloon)) {
            gameEngine.removeGameObject(this);
            gameEngine.onGameEvent(BalloonGameEvent.GoodSound);
        }
    }

    @Override
    public void onRemovedFromGameEngine() {
        // This runs after both popping and leaving the top, so the controller's count falls either
        // way.
        mController.onBalloonGone();
    }
}
