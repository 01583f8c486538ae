/*
 * Drags pieces on a PuzzleView and reads them back through savedPiece, whose indices 0 and 1 the
 * asserts take as the piece's centre and index 6 as 1 once fixed. Solving a board must bring its
 * congratulations, save and share buttons, and a delayed win sound. Reopening from the same intent
 * must restore every piece.
 */
package puzzles.bestphotoapps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Looper;
import android.view.View;

import com.ixvoro.princess.puzzle.R;

import org.junit.Test;

import java.time.Duration;

public class DragTest extends AppTestBase {

    @Test
    public void pieceDraggedToItsCellSnapsAndStaysFixed() throws InterruptedException {
        GamePuzzleActivity activity = openBoard(2, 2);
        PuzzleView board = activity.findViewById(R.id.puzzleView);
        tapBoard(board);
        float[] piece = savedPiece(2, 3);
        PointF cell = cellCentre(board, 2, 3);

        // dropped short of its cell: nothing fixed, the bad sound
        drag(board, piece[0], piece[1], cell.x - 200, cell.y);
        assertTrue(played(activity, R.raw.bad));
        assertFalse(played(activity, R.raw.good));
        piece = savedPiece(2, 3);
        // The record follows the drop point, so x reads cell.x - 200 within half a pixel.
        assertEquals(cell.x - 200, piece[0], 0.5f);
        assertEquals(0, piece[6], 0);

        // within tolerance of its cell: it snaps there with the good sound
        drag(board, piece[0], piece[1], cell.x + 20, cell.y - 20);
        assertTrue(played(activity, R.raw.good));
        piece = savedPiece(2, 3);
        assertEquals(cell.x, piece[0], 0.5f);
        assertEquals(cell.y, piece[1], 0.5f);
        assertEquals(1, piece[6], 0);

        // a fixed piece no longer moves
        drag(board, cell.x, cell.y, cell.x - 300, cell.y - 300);
        // Tolerance 0 over the whole record: the drag changed no field.
        assertArrayEquals(piece, savedPiece(2, 3), 0);
    }

    @Test
    public void lastFixedPieceMakesThePuzzleReady() throws InterruptedException {
        GamePuzzleActivity activity = openBoard(2, 2);
        solve(activity, 2, 2);
        assertNotNull(activity.findViewById(R.id.ivCongratulations).getAnimation());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnSave).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnShare).getVisibility());
        // Right after the last piece the win sound hasn't played; it comes once 500 ms of
        // main-looper time pass.
        assertFalse(played(activity, R.raw.win));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(played(activity, R.raw.win));
    }

    @Test
    public void boardIsRestoredOnReopenUntilTheGalleryStartsItAfresh() throws InterruptedException {
        Intent intent = choosePieces(4, 2);
        GamePuzzleActivity activity = showBoard(intent);
        PuzzleView board = activity.findViewById(R.id.puzzleView);
        tapBoard(board);
        float[] piece = savedPiece(4, 3);
        // choosePieces(4, 2) gave puzzle 4 in 2 by 2 pieces, so savedPiece takes 4 and cellCentre
        // the side 2; position 3 is the last of four.
        PointF cell = cellCentre(board, 2, 3);
        drag(board, piece[0], piece[1], cell.x, cell.y);
        float[][] saved = new float[4][];
        for (int position = 0; position < 4; position++) {
            saved[position] = savedPiece(4, position);
        }

        GamePuzzleActivity reopened = showBoard(intent);
        tapBoard((PuzzleView) reopened.findViewById(R.id.puzzleView));
        for (int position = 0; position < 4; position++) {
            assertArrayEquals(saved[position], savedPiece(4, position), 0.5f);
        }
        assertEquals(1, savedPiece(4, 3)[6], 0);
        // need_reload stays true after a played board; GalleryTest shows a gallery tap setting it
        // back to false.
        assertTrue(context.getSharedPreferences("puzzles", Context.MODE_PRIVATE).getBoolean("need_reload", false));
    }
}
