package puzzles.bestphotoapps;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.media.SoundPool;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.ixvoro.princess.puzzle.R;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Opens the app's screens as the app joins them, and touches them as a person would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected final Context context = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> boards = new ArrayList<>();

    @After
    public void closeBoards() {
        // ends the game loops the boards started
        for (ActivityController<?> board : boards) {
            board.pause().stop().destroy();
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main thread and the app's other threads run until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    protected ActivityController<GalleryActivity> startGallery() {
        return Robolectric.buildActivity(GalleryActivity.class).setup();
    }

    /** Opens the gallery (which copies the assets), then the choose screen, and picks cards² pieces. */
    protected Intent choosePieces(int puzzleNumber, int cards) {
        startGallery();
        Intent intent = new Intent(context, ChoosePuzzleCountActivity.class).putExtra("puzzleNumber", puzzleNumber);
        ChoosePuzzleCountActivity choose = Robolectric.buildActivity(ChoosePuzzleCountActivity.class, intent).setup().get();
        int[] buttons = {R.id.btnChoosePieces4, R.id.btnChoosePieces9, R.id.btnChoosePieces16, R.id.btnChoosePieces25};
        choose.findViewById(buttons[cards - 2]).performClick();
        return shadowOf(choose).getNextStartedActivity();
    }

    protected GamePuzzleActivity openBoard(int puzzleNumber, int cards) throws InterruptedException {
        return showBoard(choosePieces(puzzleNumber, cards));
    }

    /** Shows the board and waits until its pieces are loaded and placed. */
    protected GamePuzzleActivity showBoard(Intent intent) throws InterruptedException {
        ActivityController<GamePuzzleActivity> controller = Robolectric.buildActivity(GamePuzzleActivity.class, intent).setup();
        boards.add(controller);
        controller.windowFocusChanged(true);
        final GamePuzzleActivity board = controller.get();
        waitFor(() -> board.findViewById(R.id.piece1).getVisibility() == View.GONE);
        return board;
    }

    protected static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    protected static void drag(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    /** A tap in the middle of the board, clear of the pieces at its edges: the board saves its pieces. */
    protected static void tapBoard(PuzzleView board) {
        touch(board, MotionEvent.ACTION_DOWN, board.getWidth() / 2f, board.getHeight() / 2f);
        touch(board, MotionEvent.ACTION_UP, board.getWidth() / 2f, board.getHeight() / 2f);
    }

    /** Piece at position's saved centre, bounds and whether it is fixed: {x, y, minX, minY, maxX, maxY, fixed}. */
    protected float[] savedPiece(int puzzleNumber, int position) {
        SharedPreferences p = context.getSharedPreferences("puzzles", Context.MODE_PRIVATE);
        String suffix = "_" + puzzleNumber + "_" + position + "_";
        return new float[]{p.getFloat("centerX" + suffix, -1), p.getFloat("centerY" + suffix, -1),
                p.getFloat("minX" + suffix, -1), p.getFloat("minY" + suffix, -1),
                p.getFloat("maxX" + suffix, -1), p.getFloat("maxY" + suffix, -1),
                p.getBoolean("fixed" + suffix, false) ? 1 : 0};
    }

    /** Centre of the board's cell for position: the board is a square as tall as the view less border_offset top and bottom. */
    protected static PointF cellCentre(PuzzleView board, int cards, int position) {
        float border = board.getResources().getDimension(R.dimen.border_offset);
        float size = board.getHeight() - 2 * border;
        return new PointF((board.getWidth() - size) / 2 + (position % cards * 2 + 1) * size / (2 * cards),
                border + (position / cards * 2 + 1) * size / (2 * cards));
    }

    /** Drags every piece onto its cell, the topmost first. */
    protected void solve(GamePuzzleActivity activity, int puzzleNumber, int cards) {
        PuzzleView board = activity.findViewById(R.id.puzzleView);
        tapBoard(board);
        for (int position = cards * cards - 1; position >= 0; position--) {
            float[] piece = savedPiece(puzzleNumber, position);
            PointF cell = cellCentre(board, cards, position);
            drag(board, piece[0], piece[1], cell.x, cell.y);
        }
    }

    protected static SoundPool sounds(Activity board) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(board, "mSoundManager"), "mSoundPool");
    }

    protected static boolean played(Activity board, int rawRes) {
        return shadowOf(sounds(board)).wasResourcePlayed(rawRes);
    }
}
