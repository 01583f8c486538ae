/*
 * Checks the sound toggle and the balloon game that follows a solved puzzle. The toggle test reads
 * the button's drawable resource and, across two boards opened from one intent, whether a board
 * tap plays the bad sound. The game-view tests draw the view into a bitmap, count any pixel with
 * nonzero alpha as shown, and poll with waitFor while the main looper is advanced by set amounts.
 */
package puzzles.bestphotoapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ixvoro.princess.puzzle.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

public class GameTest extends AppTestBase {

    private static int icon(GamePuzzleActivity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.btnSound)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void soundButtonSwitchesMusicAndSoundTogetherAndTheChoiceHolds() throws InterruptedException {
        Intent intent = choosePieces(1, 2);
        GamePuzzleActivity activity = showBoard(intent);
        assertEquals(R.drawable.btn_volume, icon(activity));
        activity.findViewById(R.id.btnSound).performClick();
        assertEquals(R.drawable.btn_volume_mute, icon(activity));
        tapBoard((PuzzleView) activity.findViewById(R.id.puzzleView));
        // With sound on, a board tap plays the bad sound, as the end of this test shows, so no bad
        // sound here means the mute took hold.
        assertFalse(played(activity, R.raw.bad));

        GamePuzzleActivity next = showBoard(intent);
        // A second board from the same intent starts muted: the choice outlasts the activity.
        assertEquals(R.drawable.btn_volume_mute, icon(next));
        tapBoard((PuzzleView) next.findViewById(R.id.puzzleView));
        assertFalse(played(next, R.raw.bad));
        next.findViewById(R.id.btnSound).performClick();
        assertEquals(R.drawable.btn_volume, icon(next));
        tapBoard((PuzzleView) next.findViewById(R.id.puzzleView));
        assertTrue(played(next, R.raw.bad));
    }

    private static Bitmap render(View gameView) {
        // A view not yet laid out has width or height 0, and createBitmap throws for that.
        Bitmap bitmap = Bitmap.createBitmap(gameView.getWidth(), gameView.getHeight(), Bitmap.Config.ARGB_8888);
        gameView.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Whether the game view shows anything at (x, y). */
    private static boolean shows(View gameView, int x, int y) {
        return Color.alpha(render(gameView).getPixel(x, y)) > 0;
    }

    /** The topmost point the game view shows anything at; null where it shows nothing. */
    private static Point firstShown(View gameView) {
        Bitmap bitmap = render(gameView);
        // Steps of 4 px on both axes, rows from the top: the point found is near the topmost, and
        // marks thinner than 4 px can be missed.
        for (int y = 0; y < bitmap.getHeight(); y += 4) {
            for (int x = 0; x < bitmap.getWidth(); x += 4) {
                if (Color.alpha(bitmap.getPixel(x, y)) > 0) {
                    return new Point(x, y);
                }
            }
        }
        return null;
    }

    @Test
    public void solvedPuzzleReleasesBalloonsThatPopOnTouchUntilTheGameStops() throws InterruptedException {
        GamePuzzleActivity activity = openBoard(1, 2);
        View gameView = activity.findViewById(R.id.gameView);
        assertEquals(View.GONE, gameView.getVisibility());
        solve(activity, 1, 2);
        assertEquals(View.VISIBLE, gameView.getVisibility());

        // the balloons rise from below the view
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> firstShown(gameView) != null);
        Point balloon = firstShown(gameView);
        // Clearing the played sounds first means the good sound awaited next comes from the pop,
        // not from solving.
        shadowOf(sounds(activity)).clearPlayed();
        // 20 px below the topmost shown point, so the touch lands inside the balloon rather than
        // on its top edge.
        touch(gameView, MotionEvent.ACTION_DOWN, balloon.x, balloon.y + 20);
        waitFor(() -> played(activity, R.raw.good));

        // the others leave the top: the game stops and its view goes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> gameView.getVisibility() == View.GONE);
    }

    @Test
    public void eachFingerDownShowsATouchVisualForTwoHundredMillisTenAtOnce() throws InterruptedException {
        GamePuzzleActivity activity = openBoard(1, 2);
        solve(activity, 1, 2);
        View gameView = activity.findViewById(R.id.gameView);
        // the clock moves only as the test says, not with each frame drawn
        ShadowChoreographer.setPaused(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        int y = gameView.getHeight() / 4;
        for (int i = 0; i < 11; i++) {
            // Eleven fingers on one row at x = 100, 250, ..., 1600: the first as ACTION_DOWN, the
            // rest as pointer downs. The tenth, at 1450, shows; the eleventh, at 1600, doesn't.
            touch(gameView, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_POINTER_DOWN, 100 + 150 * i, y);
        }
        waitFor(() -> shows(gameView, 100 + 150 * 9, y));
        assertTrue(shows(gameView, 100, y));
        assertFalse(shows(gameView, 100 + 150 * 10, y));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        Thread.sleep(100);
        // After 150 ms of looper time and a 100 ms real sleep the first visual still shows; 100 ms
        // more, 250 in all, passes its 200 ms.
        assertTrue(shows(gameView, 100, y));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitFor(() -> !shows(gameView, 100, y) && !shows(gameView, 100 + 150 * 9, y));
        // With the ten gone, a new finger at 1600 shows, so the limit is on visuals up at once.
        touch(gameView, MotionEvent.ACTION_DOWN, 100 + 150 * 10, y);
        waitFor(() -> shows(gameView, 100 + 150 * 10, y));
    }
}
