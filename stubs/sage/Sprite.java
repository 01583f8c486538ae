// Replacement for the sage game engine (not served by the registry), written from its callers.
package sage;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * A drawable centred on (mX, mY) that collides with the other sprites it overlaps.
 */
public abstract class Sprite extends GameObject {

    protected float mX;
    protected float mY;
    protected final int mWidth;
    protected final int mHeight;
    private final Drawable mDrawable;
    private final BodyType mBodyType;

    protected Sprite(GameEngine gameEngine, int drawableRes, BodyType bodyType) {
        mDrawable = gameEngine.getContext().getResources().getDrawable(drawableRes);
        mWidth = mDrawable.getIntrinsicWidth();
        mHeight = mDrawable.getIntrinsicHeight();
        mBodyType = bodyType;
    }

    @Override
    public void onDraw(Canvas canvas) {
        int left = (int) (mX - mWidth / 2f);
        int top = (int) (mY - mHeight / 2f);
        mDrawable.setBounds(left, top, left + mWidth, top + mHeight);
        mDrawable.draw(canvas);
    }

    boolean collidesWith(Sprite other) {
        float dx = mX - other.mX;
        float dy = mY - other.mY;
        float reach = (mWidth + other.mWidth) / 2f;
        return mBodyType == BodyType.Circular && other.mBodyType == BodyType.Circular && dx * dx + dy * dy < reach * reach;
    }

    public void onCollision(GameEngine gameEngine, Sprite other) {
    }
}
