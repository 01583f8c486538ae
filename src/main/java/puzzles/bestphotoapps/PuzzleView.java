/*
 * A custom Android view that shows square jigsaw pieces loaded from PNG files, lets the user drag
 * them, snaps a piece into its board cell when it is dropped close enough, keeps piece state in
 * SharedPreferences, and reports when every piece is placed. Touches go first through
 * onTouchEvent, which sets redraw flags and runs the sound and win checks, then to
 * MultiTouchController, which calls back getDraggableObjectAtPoint, selectObject,
 * getPositionAndScale and setPositionAndScale. Drawing uses a cached background bitmap and an
 * offscreen bitmap of pieces that is rebuilt only when a flag asks for it. Pieces read the view's
 * current width and height when built and loaded, so loadImages needs the view already laid out
 * for random placement to cover the screen.
 */
package puzzles.bestphotoapps;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import balloongame.BalloonGameEvent;

import com.ixvoro.princess.puzzle.R;

import java.util.ArrayList;
import java.util.List;

import org.metalev.multitouch.controller.MultiTouchController;

import sage.GameEngine;

public class PuzzleView extends View implements MultiTouchController.MultiTouchObjectCanvas<PuzzleView.Img> {

	/**
	 * Bit masks tested against mUIMode in getPositionAndScale; trackballClicked cycles the mode 1,
	 * 2, 0, 1, so both bits are never set together.
	 */
	private static final int UI_MODE_ROTATE = 1;
	private static final int UI_MODE_ANISOTROPIC_SCALE = 2;

    /**
     * Paint order is list order, so the last element is drawn topmost, and selectObject moves the
     * touched piece there. The list also serves as the lock for every synchronized block here.
     */
    private ArrayList<Img> mImages = new ArrayList<Img>();

	private MultiTouchController<Img> multiTouchController = new MultiTouchController<Img>(this);

	/**
	 * Copy of the latest touch state, used only to draw the debug circles.
	 */
	private MultiTouchController.PointInfo currTouchPoint = new MultiTouchController.PointInfo();

	private boolean mShowDebugInfo = false;
	private int mUIMode = UI_MODE_ROTATE;

	private Paint mLinePaintTouchPointCircle = new Paint();
	private Paint paint = new Paint();
	private Drawable bgDrawable;
	private Drawable bgBoard;

	private Bitmap bmp;
	private Bitmap bmpBackground;
	private Canvas cvs;
	private Canvas cvsBackground;
	/**
	 * When true, drawPuzzles repaints the offscreen bitmap with every piece; the flag below
	 * repaints it with all pieces except the last, so the dragged piece can be drawn live above
	 * the cached layer.
	 */
	private boolean redrawBmp = true;
	private boolean redrawWithoutSelectedBmp = true;
	/**
	 * borderOffset is the top and bottom margin of the square board; tolerance is compared to a
	 * squared distance in isNeedFixed, so it is in squared pixels.
	 */
	private float borderOffset;
	private float tolerance;
	private Context context;
	private boolean loaded = false;
	/**
	 * First part of every per-piece preference key, keeping the saved states of different puzzles
	 * apart.
	 */
	private int puzzleNumber = 1;
	private int cardsNumber = 3;
    private boolean redrawWithMove = false;
    /**
     * countNotFixed is counted on ACTION_DOWN and countNotFixedOld on ACTION_UP; if they are
     * equal, no piece snapped during that gesture and the bad sound plays.
     */
    private int countNotFixed = 0;
    private int countNotFixedOld = 0;
	/**
	 * Set once the win is reported; after that all three sound methods return at once.
	 */
	private boolean puzzleAlreadyReady = false;


	public PuzzleView(Context context) {
		this(context, null);
	}

	public PuzzleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void setOnPuzzleReady(OnPuzzleReady onPuzzleReady) {
		this.onPuzzleReady = onPuzzleReady;
	}

	private OnPuzzleReady onPuzzleReady;
	public interface OnPuzzleReady {
		public void puzzleReady();
	}

	/**
	 * Reads the board dimensions and prepares the debug paint and the two background drawables
	 * used by drawPuzzles.
	 */
	private void init(Context context) {
		this.context = context;
		borderOffset = getResources().getDimension(R.dimen.border_offset);
		tolerance = getResources().getDimension(R.dimen.tolerance);

		mLinePaintTouchPointCircle.setColor(Color.YELLOW);
		mLinePaintTouchPointCircle.setStrokeWidth(5);
		mLinePaintTouchPointCircle.setStyle(Paint.Style.STROKE);
		mLinePaintTouchPointCircle.setAntiAlias(true);

		setBackgroundColor(Color.BLACK);

		bgDrawable = getResources().getDrawable(R.drawable.bg);
		bgBoard = getResources().getDrawable(R.drawable.board);
		paint = new Paint();
		paint.setColor(Color.LTGRAY);
		paint.setStyle(Paint.Style.FILL);
	}

    private GameEngine gameEngine;
    protected void setGameEngine(GameEngine gameEngine) {
        this.gameEngine = gameEngine;
    }

    /**
     * Sounds are sent as game events; nothing plays when no engine is set or the puzzle is already
     * complete.
     */
    private void startSoundGood() {

		if (puzzleAlreadyReady) return;

        if (gameEngine != null) {
            gameEngine.onGameEvent(BalloonGameEvent.GoodSound);
        }
    }

    private void startSoundBad() {

		if (puzzleAlreadyReady) return;

        if (gameEngine != null) {
            gameEngine.onGameEvent(BalloonGameEvent.BadSound);
        }
    }

    private void startSoundWin() {

		if (puzzleAlreadyReady) return;

        // The no-argument Handler posts to the calling thread's looper, here the touch thread. The
        // 500 ms delay makes the win event come after the good sound fired by the last piece's
        // snap.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (gameEngine != null) {
                    gameEngine.onGameEvent(BalloonGameEvent.WinSound);
                }
            }
        }, 500);

    }

	public PuzzleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

    /**
     * Builds cards × cards pieces from files named puzzle_1_1.png upward in the app's external
     * files directory; with cards = 3 that is nine pieces. Each index i is also the piece's
     * row-major board cell, which isNeedFixed and the preference keys use. All pieces are created
     * first, then each one is loaded, which decodes its file and places it.
     */
    public void loadImages(Context ctx, int puzzle, int cards) {

		synchronized (mImages) {
            mImages.clear();
            puzzleNumber = puzzle;
            cardsNumber = cards;

            Resources res = ctx.getResources();

            for (int i = 0; i < cardsNumber * cardsNumber; i++) {
                mImages.add(new Img(ctx.getExternalFilesDir(null).toString() + "/puzzle_1_" + (i + 1) + ".png", res, i));
            }

            for (int a = 0, size = mImages.size(); a < size; a++) {
                mImages.get(a).load(res);
            }
        }
	}

    /**
     * Until this is true, drawPuzzles paints only the background and the board, with no pieces.
     */
    public void setLoaded(boolean value) {
		loaded = value;
		invalidate();
	}

    /**
     * poses is indexed by a piece's cell, and each point is a fraction of the view size that gives
     * the piece's top-left corner. Example: pos.x = 0.25 in an 800 px view with a 100 px wide
     * piece gives centerX = 50 + 200 = 250. A point that setPos rejects leaves the piece where it
     * was, and loadParams then overrides everything with saved state when need_reload is set.
     */
    public void setPositions(List<PointF> poses) {
		synchronized (mImages) {
            for (int i = 0; i < mImages.size(); i++) {
                PointF pos = poses.get(mImages.get(i).position);
                float w = mImages.get(i).getMaxX() - mImages.get(i).getMinX();
                float h = mImages.get(i).getMaxY() - mImages.get(i).getMinY();
                mImages.get(i).setPos(w / 2 + pos.x * getWidth(), h / 2 + pos.y * getHeight(), mImages.get(i).getScaleX(), mImages.get(i).getScaleY(), 0);
            }
            loadParams();
            invalidate();
        }
	}

	public void unloadImages() {
		synchronized (mImages) {
			for (int a = 0, size = mImages.size(); a < size; a++) {
				mImages.get(a).unload();
			}
		}
	}

	private static final String SHARED_PREFERENCE = "puzzles";

	public void loadParams() {
		synchronized (mImages) {
			for (int i = 0, size = mImages.size(); i < size; i++) {
				mImages.get(i).loadParams();
			}
			Log.d("PuzzleView", "loadParams");
		}
	}

	public void saveParams() {
		synchronized (mImages) {
			for (int i = 0, size = mImages.size(); i < size; i++) {
				mImages.get(i).saveParams();
			}
			Log.d("PuzzleView", "saveParams");
		}
	}

	/**
	 * Clears only the need_reload flag; the per-piece keys stay, but loadParams ignores them while
	 * the flag is false.
	 */
	public static void clearParams(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = preferences.edit();
		prefEditor.putBoolean("need_reload", false);
		prefEditor.commit();
	}

	/**
	 * One piece. position is its row-major cell index, and min/max hold the axis-aligned bounds of
	 * the scaled drawable, which hit testing and drawing use.
	 */
	class Img {

		private static final float SCREEN_MARGIN = 100;
		private String path;
		private float angle = 0.0f;
		private Drawable drawable;
		private float minX, minY;
		private float maxX, maxY;
		private int width;
		private int height;
		private float centerX, centerY;
		private float scaleX, scaleY;
        private boolean fixed = false;
        private int position = 0;
        public boolean redraw = true;

        private boolean firstLoad;
        private int displayWidth, displayHeight;

        private int delta = 1;
        private boolean animatePiece = false;
        private int animScale = 0;

        /**
         * Keys are the field name plus the prefix; puzzle 2, cell 5 writes "centerX_2_5_".
         * need_reload is a single key shared by all puzzles, and each piece commits its own edit.
         */
        public void saveParams() {

            String prefix = puzzleNumber + "_" + position + "_";

			SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCE, Context.MODE_PRIVATE);
			SharedPreferences.Editor prefEditor = preferences.edit();

			prefEditor.putBoolean("need_reload", true);

            prefEditor.putInt("position_" + prefix,				position);

            prefEditor.putInt		("width_" + prefix,				width);
			prefEditor.putInt		("height_" + prefix,				height);
			prefEditor.putInt		("displayWidth_" + prefix,			displayWidth);
			prefEditor.putInt		("displayHeight_" + prefix,		displayHeight);
			prefEditor.putFloat	("centerX_" + prefix,			centerX);
			prefEditor.putFloat	("centerY_" + prefix,			centerY);
			prefEditor.putFloat	("scaleX_" + prefix,			scaleX);
			prefEditor.putFloat	("scaleY_" + prefix,			scaleY);
			prefEditor.putFloat	("angle_" + prefix,				angle);
			prefEditor.putFloat	("minX_" + prefix,				minX);
			prefEditor.putFloat	("minY_" + prefix,				minY);
			prefEditor.putFloat	("maxX_" + prefix,				maxX);
			prefEditor.putFloat	("maxY_" + prefix,				maxY);
			prefEditor.putBoolean("fixed_" + prefix,				fixed);

			Log.d("PuzzleView", "saveParams for puzzleNumber = " + puzzleNumber + " position = " + position + " w = " + width + " h = " + height + " minX = " + minX + " maxX = " + maxX);

			prefEditor.commit();
		}

        /**
         * Returns whether saved state was applied. Each read defaults to the current value, so a
         * key that is missing leaves that field as it was.
         */
        public boolean loadParams() {

            String prefix = puzzleNumber + "_" + position + "_";

			SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCE, Context.MODE_PRIVATE);

            boolean saved = preferences.getBoolean("need_reload", false);

            Log.d("PuzzleView", "check loadParams2 params for puzzleNumber = " + puzzleNumber + " position = " + position + " need_reload = " + saved);

            if (saved) {

                position =							preferences.getInt("position_" + prefix, position);

				width =									preferences.getInt("width_" + prefix, width);
				height =								preferences.getInt("height_" + prefix, height);
				displayWidth =							preferences.getInt("displayWidth_" + prefix, displayWidth);
				displayHeight =						preferences.getInt("displayHeight_" + prefix, displayHeight);
				centerX =								preferences.getFloat ("centerX_" + prefix, centerX);
				centerY =								preferences.getFloat ("centerY_" + prefix, centerY);
				scaleX =								preferences.getFloat ("scaleX_" + prefix, scaleX);
				scaleY =								preferences.getFloat ("scaleY_" + prefix, scaleY);
				angle =								preferences.getFloat ("angle_" + prefix, angle);
				minX =									preferences.getFloat ("minX_" + prefix, minX);
				minY =									preferences.getFloat ("minY_" + prefix, minY);
				maxX =									preferences.getFloat ("maxX_" + prefix, maxX);
				maxY =									preferences.getFloat ("maxY_" + prefix, maxY);
				fixed =								preferences.getBoolean ("fixed_" + prefix, fixed);


				Log.d("PuzzleView", "loadParams for puzzleNumber = " + puzzleNumber + " position = " + position + " w = " + width + " h = " + height + " minX = " + minX + " maxX = " + maxX);
			}

			return saved;
		}

        public Img(String path, Resources res, int position) {

            this.path = path;
			firstLoad = true;
            this.position = position;
            getMetrics(res);
        }

        /**
         * Both sizes come from the view, not from the display metrics, so they are zero before
         * layout.
         */
        private void getMetrics(Resources res) {

            res.getDisplayMetrics();
            displayWidth = PuzzleView.this.getWidth();
            displayHeight = PuzzleView.this.getHeight();
        }

		/**
		 * On the first load the center is random inside a 100 px margin, and the scale fits the
		 * piece to the board. Example: cardsNumber = 3 gives baseScale = 0.43 / 3 × 4 ≈ 0.573;
		 * with a 900 px board and a 300 px piece, sx = 900 / 300 × 0.573 ≈ 1.72. Later loads keep
		 * the stored pose but pull the center back to the margin if the piece lies fully off one
		 * edge.
		 */
		public void load(Resources res) {

            getMetrics(res);

			drawable = BitmapDrawable.createFromPath(path);
			width = drawable.getIntrinsicWidth();
			height = drawable.getIntrinsicHeight();

			float x, y, sx, sy;

			if (firstLoad) {

                x = (float) (Math.random() * (displayWidth - SCREEN_MARGIN * 2)) + SCREEN_MARGIN;
                y = (float) (Math.random() * (displayHeight - SCREEN_MARGIN * 2)) + SCREEN_MARGIN;
				float startImageScale = 0.43f;
                float baseScale = startImageScale / (float) cardsNumber * 4;
                sx = sy = getSize() / Math.max(width, height) * baseScale;

				firstLoad = false;

            } else {

				x = centerX;
				y = centerY;
				sx = scaleX;
				sy = scaleY;

				// If the piece ends left of the margin, its center moves to x = 100 so part of it
				// shows again; the right-side case moves it to width − 100.
				if (maxX < SCREEN_MARGIN) {
					x = SCREEN_MARGIN;
				} else if (minX > displayWidth - SCREEN_MARGIN) {
					x = displayWidth - SCREEN_MARGIN;
				}

				if (maxY < SCREEN_MARGIN) {
					y = SCREEN_MARGIN;
				} else if (minY > displayHeight - SCREEN_MARGIN) {
					y = displayHeight - SCREEN_MARGIN;
				}

			}

			setPos(x, y, sx, sy, 0);
		}

		public void unload() {
			drawable = null;
		}

        // Returns the snap position on the board for this piece if (x, y) is within tolerance, otherwise null
        private PointF isNeedFixed(float x, float y) {

            float size = getSize();
			float offsetX = getOffsetX();
			float offsetY = getOffsetY();

			Log.d("Puzzle", "isNeedFixed sizeH = " + size);

            // Scans cells row by row to find this piece's cell center as a fraction of the board.
            // Example: cardsNumber = 3, position 5 gives xi = 2, yi = 1, so partW = 5/6 × size and
            // partH = 3/6 × size.
            int cell = 0;
            float partH = 0, partW = 0;
			for (int yi = 0; yi < cardsNumber; yi++) {
                for (int xi = 0; xi < cardsNumber; xi++) {
                    if (position == cell) {
                        partW = (float) (xi * 2 + 1) / (float) (cardsNumber * 2) * size;
						partH = (float) (yi * 2 + 1) / (float) (cardsNumber * 2) * size;
					}
                    cell++;

				}
			}

            float resX = partW + offsetX;
			float resY = partH + offsetY;

			float dx = (resX - x);
			float dy = (resY - y);

            // Squared distance is compared directly, so tolerance = 400 snaps within 20 px of the
            // cell center.
            if ((dx * dx + dy * dy) < tolerance) {
                return new PointF(resX, resY);
			}

			return null;
		}

		/**
		 * A fixed piece reports success without moving. Only the controller's x and y offsets are
		 * used, while scale stays the piece's own and angle is 0, so the rotate and scale modes
		 * never change a piece. A snap marks the piece fixed, starts the bounce animation and
		 * plays the good sound.
		 */
		public boolean setPos(MultiTouchController.PositionAndScale newImgPosAndScale) {

            redraw = true;
            if (fixed) {
				return true;
			}

            PointF res = isNeedFixed(newImgPosAndScale.getXOff(), newImgPosAndScale.getYOff());

            if (res == null) {
                return setPos(newImgPosAndScale.getXOff(), newImgPosAndScale.getYOff(), scaleX, scaleY, 0);
			} else {
				fixed = true;
				animatePiece = true;
				startSoundGood();
				animScale = 0;
				boolean moved = setPos(res.x, res.y, scaleX, scaleY, 0);
				invalidate();
				return moved;
			}
		}

		/**
		 * Computes the new bounds first and commits nothing if the whole piece would lie outside
		 * the area inset 100 px from each view edge; then it returns false and the piece keeps its
		 * old pose.
		 */
		private boolean setPos(float centerX, float centerY, float scaleX, float scaleY, float angle) {

			float wImgScreen = width / 2 * scaleX;
            float hImgScreen = height / 2 * scaleY;
            float minXTry = centerX - wImgScreen;
            float minYTry = centerY - hImgScreen;
            float maxXTry = centerX + wImgScreen;
            float maxYTry = centerY + hImgScreen;

            if (minXTry > displayWidth - SCREEN_MARGIN || maxXTry < SCREEN_MARGIN || minYTry > displayHeight - SCREEN_MARGIN || maxYTry < SCREEN_MARGIN) {
				return false;
			}

			this.centerX = centerX;
			this.centerY = centerY;
			this.scaleX = scaleX;
			this.scaleY = scaleY;
			this.angle = angle;

			this.minX = minXTry;
			this.minY = minYTry;
			this.maxX = maxXTry;
			this.maxY = maxYTry;

			return true;
		}

		/**
		 * Inclusive test against the unrotated bounds; the angle is not taken into account.
		 */
		public boolean containsPoint(float touchX, float touchY) {
			return touchX >= minX && touchX <= maxX && touchY >= minY && touchY <= maxY;
		}

		/**
		 * While animatePiece is set, each draw steps animScale from 1 up to 8, where delta flips,
		 * then down to −1, where the animation ends. The bounds grow by animScale pixels on every
		 * side, so the piece pulses.
		 */
		public void draw(Canvas canvas) {
			if (drawable != null) {
				canvas.save();

				float cx = (maxX + minX) / 2;
                float cy = (maxY + minY) / 2;

				if (animatePiece) {
					animScale += delta;
					if (animScale > 7) {
						delta = -delta;
					} else if (animScale == -1) {
						animatePiece = false;
					}
				}

                Log.d("animScale", "animScale = " + animScale);

				if (animScale >= 0) {
					drawable.setBounds((int) minX - animScale, (int) minY - animScale, (int) maxX + animScale, (int) maxY + animScale);
				} else {
					drawable.setBounds((int) minX, (int) minY, (int) maxX, (int) maxY);
				}

				canvas.translate(cx, cy);
				// angle is in radians and is turned into degrees around the piece center; the
				// setPos calls here all pass 0.
				canvas.rotate(angle * 180.0f / 3.14159265f);
				canvas.translate(-cx, -cy);

				drawable.draw(canvas);

				canvas.restore();

                redraw = false;

				// Keeps the piece flagged and the cache dirty and asks for another frame, so the
				// animation goes on until animScale reaches −1.
				if (animatePiece) {
					redraw = true;
					redrawBmp = true;
					invalidate();
				}

            }
		}

		public Drawable getDrawable() {
			return drawable;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}

		public float getCenterX() {
			return centerX;
		}

		public float getCenterY() {
			return centerY;
		}

		public float getScaleX() {
			return scaleX;
		}

		public float getScaleY() {
			return scaleY;
		}

		public float getAngle() {
			return angle;
		}

		public float getMinX() {
			return minX;
		}

		public float getMaxX() {
			return maxX;
		}

		public float getMinY() {
			return minY;
		}

		public float getMaxY() {
			return maxY;
		}
	}

	/**
	 * Side of the square board is the view height minus the top and bottom border; getOffsetX
	 * centers it horizontally and getOffsetY is the top border.
	 */
	private float getSize() {
		return getHeight() - borderOffset * 2;
	}

	private float getOffsetX() {
		return (getWidth() - getSize()) / 2;
	}

	private float getOffsetY() {
		return borderOffset;
	}

	/**
	 * Builds the frame in layers: background, then the cached piece bitmap, then any piece still
	 * flagged for redraw drawn straight onto the target canvas. Within each pass, fixed pieces are
	 * drawn before loose ones, so loose pieces appear on top.
	 */
	private void drawPuzzles(Canvas canvas) {

		if (isInEditMode())
			return;

		if (mImages == null) {
			return;
		}

		synchronized (mImages) {

			float offsetBoardX = (getWidth() - getHeight()) / 2;

			bgDrawable.setBounds(0, 0, getWidth(), getHeight());
			bgBoard.setBounds((int)offsetBoardX, 0, (int)(offsetBoardX + getHeight()), getHeight());

			if (!loaded) {
				bgDrawable.draw(canvas);
				bgBoard.draw(canvas);
				return;
			}

			int size = mImages.size();

			// The cache bitmaps are made once, at the view size of the first loaded draw, and the
			// background and board are painted into bmpBackground only at that time.
			if (bmp == null) {
				bmp = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
				bmpBackground = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
				cvs = new Canvas(bmp);
				cvsBackground = new Canvas(bmpBackground);
				bgDrawable.draw(cvsBackground);
				bgBoard.draw(cvsBackground);
			}

			// Leaves out the last piece, the one being dragged, so the cache holds everything
			// below it and the dragged piece is drawn fresh each frame.
			if (redrawWithoutSelectedBmp) {
				cvs.drawBitmap(bmpBackground, 0, 0, null);
				for (int a = 0; a < size - 1; a++) {
					if (mImages.get(a).fixed) {
						mImages.get(a).draw(cvs);
					}
				}
				for (int a = 0; a < size - 1; a++) {
					if (!mImages.get(a).fixed) {
						mImages.get(a).draw(cvs);
					}
				}
				redrawWithoutSelectedBmp = false;
			}

			// Runs after the pass above, so when both flags are set the full repaint wins. Drawing
			// clears each piece's redraw flag, so the live pass below then draws only animating
			// pieces.
			if (redrawBmp) {
				cvs.drawBitmap(bmpBackground, 0, 0, null);
				for (int a = 0; a < size; a++) {
					if (mImages.get(a).fixed) {
						mImages.get(a).draw(cvs);
					}
				}
				for (int a = 0; a < size; a++) {
					if (!mImages.get(a).fixed) {
						mImages.get(a).draw(cvs);
					}
				}
				redrawBmp = false;
			}

			canvas.drawBitmap(bmp, 0, 0, null);

			if (!redrawBmp) {
				for (int a = 0; a < size; a++) {
					if (mImages.get(a).redraw) {
						if (mImages.get(a).fixed) {
							mImages.get(a).draw(canvas);
						}
					}
				}
				for (int a = 0; a < size; a++) {
					if (mImages.get(a).redraw) {
						if (!mImages.get(a).fixed) {
							mImages.get(a).draw(canvas);
						}
					}
				}
			}

			if (mShowDebugInfo)
				drawMultitouchDebugMarks(canvas);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawPuzzles(canvas);
	}

	/**
	 * Switch between the different modes in which the image can be scaled/
	 * dragged
	 */
	public void trackballClicked() {
		// Cycles 1 → 2 → 0 → 1; see getPositionAndScale for what each value enables.
		mUIMode = (mUIMode + 1) % 3;
		invalidate();

	}

	/**
	 * Draw an indicator circle around the current touch point, if multitouch
	 * debug mode is on
	 */
	private void drawMultitouchDebugMarks(Canvas canvas) {
		if (currTouchPoint.isDown()) {
			float[] xs = currTouchPoint.getXs();
			float[] ys = currTouchPoint.getYs();
			float[] pressures = currTouchPoint.getPressures();
			int numPoints = Math.min(currTouchPoint.getNumTouchPoints(), 2);
			for (int i = 0; i < numPoints; i++)
				canvas.drawCircle(xs[i], ys[i], 50 + pressures[i] * 80, mLinePaintTouchPointCircle);
			if (numPoints == 2)
				canvas.drawLine(xs[0], ys[0], xs[1], ys[1], mLinePaintTouchPointCircle);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		synchronized (mImages) {

			// On press, the cache is marked for rebuild without the top piece, and the loose
			// pieces are counted so release can tell whether one snapped.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (mImages == null || mImages.size() == 0) {
					return multiTouchController.onTouchEvent(event);
                } else {
                    redrawWithoutSelectedBmp = true;
                    mImages.get(mImages.size() - 1).redraw = true;
					redrawWithMove = true;
					countNotFixed = 0;
					for (int a = 0; a < mImages.size(); a++) {
						if (!mImages.get(a).fixed) {
							countNotFixed++;
						}
					}
                    Log.d("SOUND", "sound ACTION_DOWN countNotFixed = " + countNotFixed);
                    invalidate();
				}
			}

			// On release, every piece's state is saved and the loose pieces are counted again. An
			// unchanged count plays the bad sound, even for a tap that moved nothing. When none
			// are loose and a listener is set, the win sound and callback fire once.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				redrawBmp = true;
				saveParams();
					countNotFixedOld = 0;
					boolean ready = true;
					for (int a = 0; a < mImages.size(); a++) {
						if (!mImages.get(a).fixed) {
							countNotFixedOld++;
							ready = false;
						}
					}
					Log.d("SOUND", "sound ACTION_DOWN countNotFixed = " + countNotFixed + " countNotFixedOld = " + countNotFixedOld);
					if (countNotFixed == countNotFixedOld) {
						startSoundBad();
					}
					if (ready && !puzzleAlreadyReady && onPuzzleReady != null) {
						startSoundWin();
						puzzleAlreadyReady = true;
						onPuzzleReady.puzzleReady();
					}
                invalidate();
			}

			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// The first move after a press rebuilds the cache again, so it matches the order
				// after selectObject moved the touched piece to the end.
				if (redrawWithMove) {
					redrawWithoutSelectedBmp = true;
					redrawWithMove = false;
				}
			}

		return multiTouchController.onTouchEvent(event);
	}
	}

	/**
	 * Get the image that is under the single-touch point, or return null
	 * (canceling the drag op) if none
	 */
	public Img getDraggableObjectAtPoint(MultiTouchController.PointInfo touchPoint) {
		// Scans from the end of the list, the top of the drawing, and returns the first loose
		// piece under the point. Fixed pieces are skipped, so a loose piece beneath one can still
		// be grabbed.
		synchronized (mImages) {
			float x = touchPoint.getX(), y = touchPoint.getY();

			int lenImages = mImages.size() - 1;
			for (int i = lenImages; i >= 0; i--) {
				if (mImages.get(i).containsPoint(x, y)) {
					if (!mImages.get(i).fixed) {
						return mImages.get(i);
					}
				}
			}
			return null;
		}
	}

	/**
	 * Select an object for dragging. Called whenever an object is found to be
	 * under the point (non-null is returned by getDraggableObjectAtPoint())
	 * and/or a second touch point is put down.
	 */
	public void selectObject(Img obj, MultiTouchController.PointInfo touchPoint) {
		// Swaps the selected piece with the last one, so it draws on top and is left out of the
		// cache; the former top piece takes its old slot. A null obj only records the touch.
		synchronized (mImages) {
			currTouchPoint.set(touchPoint);
			if (obj != null && mImages.size() != 0) {

				int index = mImages.indexOf(obj);

				mImages.set(index, mImages.get(mImages.size() - 1));
				mImages.set(mImages.size() - 1, obj);

				obj.redraw = true;

			}
			invalidate();
		}
	}

	/**
	 * Get the current position and scale of the selected image. Called whenever
	 * a drag starts or is reset.
	 */
    public void getPositionAndScale(Img img, MultiTouchController.PositionAndScale objPosAndScaleOut) {
		// Mode 1 turns on uniform scale and rotation; mode 2 turns on separate x and y scale with
		// no rotation; mode 0 allows uniform scale only.
		objPosAndScaleOut.set(img.getCenterX(), img.getCenterY(), (mUIMode & UI_MODE_ANISOTROPIC_SCALE) == 0, (img.getScaleX() + img
                .getScaleY()) / 2, (mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0, img.getScaleX(), img.getScaleY(), (mUIMode & UI_MODE_ROTATE) != 0,
                img.getAngle());
	}

	/**
	 * Set the position and scale of the dragged/stretched image.
	 * 
	 * @param img
	 *            - The image being manipulated, selected earlier in
	 *            selectObject().
	 */
	public boolean setPositionAndScale(Img img, MultiTouchController.PositionAndScale newImgPosAndScale, MultiTouchController.PointInfo touchPoint) {
		// The return value tells the controller whether the piece accepted the pose; the view is
		// invalidated only then.
		currTouchPoint.set(touchPoint);
		boolean moved = img.setPos(newImgPosAndScale);
		if (moved)
			invalidate();
		return moved;

	}

	/**
	 * Renders the current state into a new bitmap of the view size through the same cached layers,
	 * so it can clear the redraw flags that onDraw would otherwise use.
	 */
	public Bitmap saveDraw() {
		Bitmap b = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		drawPuzzles(new Canvas(b));
		return b;
	}

}
