// Replacement for the sage game engine (not served by the registry), written from its callers.
package sage;

import android.graphics.Canvas;

/**
 * Anything the engine updates on its loop and draws in its layer.
 */
public abstract class GameObject {

    public void addToGameEngine(GameEngine gameEngine, int layer) {
        gameEngine.addGameObject(this, layer);
    }

    /**
     * Runs on the game thread when the object enters a running engine.
     */
    public void startGame(GameEngine gameEngine) {
    }

    public abstract void onUpdate(long elapsedMillis, GameEngine gameEngine);

    public void onDraw(Canvas canvas) {
    }

    public void onGameEvent(GameEvent gameEvent) {
    }

    public void onRemovedFromGameEngine() {
    }
}
