// Replacement for the sage game engine (not served by the registry), written from its callers.
package sage;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * The view a game engine draws its objects on, layer by layer.
 */
public class StandardGameView extends View {

    private GameEngine mGameEngine;

    public StandardGameView(Context context) {
        super(context);
    }

    public StandardGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setGameEngine(GameEngine gameEngine) {
        mGameEngine = gameEngine;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mGameEngine != null) {
            mGameEngine.draw(canvas);
        }
    }
}
