/*
 * Checks what choosing a piece count produces: for each side from 2 to 5, puzzle_1_k.png piece
 * files up to the side squared and an intent to GamePuzzleActivity with the chosen puzzle and
 * side. Pieces are compared with the centred square of the source picture, and a missing JPEG must
 * give way to a PNG of the same number. A fresh board sets every piece at an edge, with Mix
 * restarting it.
 */
package puzzles.bestphotoapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.ixvoro.princess.puzzle.R;

import org.junit.Test;

import java.io.File;

public class PuzzleCreationTest extends AppTestBase {

    private File piece(int k) {
        return new File(context.getExternalFilesDir(null), "puzzle_1_" + k + ".png");
    }

    @Test
    public void eachChoiceWritesItsPiecesAndOpensTheBoard() {
        for (int cards = 2; cards <= 5; cards++) {
            // Sides rise, so after each choice file side² exists and file side²+1 doesn't: 9 but
            // not 10 for 3 by 3.
            Intent board = choosePieces(7, cards);
            assertEquals(GamePuzzleActivity.class.getName(), board.getComponent().getClassName());
            assertEquals(7, board.getIntExtra("puzzleNumber", 0));
            assertEquals(cards, board.getIntExtra("cardsNumber", 0));
            assertTrue(piece(cards * cards).exists());
            assertFalse(piece(cards * cards + 1).exists());
        }
    }

    @Test
    public void piecesShowTheirOwnPartOfThePicture() {
        choosePieces(1, 2);
        Bitmap picture = BitmapFactory.decodeFile(context.getExternalFilesDir(null) + "/assets/sd/pictures/1.jpg");
        int side = Math.min(picture.getWidth(), picture.getHeight());
        // Cells come from the centred square of the picture: side is the shorter edge, left the
        // margin cut on each side. An 800x600 picture gives side 600, left 100.
        int left = (picture.getWidth() - side) / 2;
        Bitmap mask = BitmapFactory.decodeFile(context.getExternalFilesDir(null) + "/assets/sd/templates/2x2/1/puzzle_2x2_1.png");
        for (int k = 1; k <= 4; k++) {
            Bitmap piece = BitmapFactory.decodeFile(piece(k).getPath());
            assertEquals(mask.getWidth(), piece.getWidth());
            assertEquals(mask.getHeight(), piece.getHeight());
            // the piece's centre is its cell's centre
            int expected = picture.getPixel(left + side * (2 * ((k - 1) % 2) + 1) / 4, side * (2 * ((k - 1) / 2) + 1) / 4);
            int actual = piece.getPixel(piece.getWidth() / 2, piece.getHeight() / 2);
            // Each channel may differ by up to 16 of 255, room for small colour shifts between
            // picture and piece.
            assertEquals(Color.red(expected), Color.red(actual), 16);
            assertEquals(Color.green(expected), Color.green(actual), 16);
            assertEquals(Color.blue(expected), Color.blue(actual), 16);
            // outside the mask, and above the board, nothing shows
            assertEquals(0, Color.alpha(piece.getPixel(0, 0)));
        }
        Bitmap first = BitmapFactory.decodeFile(piece(1).getPath());
        // The first piece's mask also leaves the middle a fifth of the way down empty.
        assertEquals(0, Color.alpha(first.getPixel(first.getWidth() / 2, first.getHeight() / 5)));
        // the picture's shape lies in the first cell, not the last: the pieces differ
        assertTrue(Math.abs(Color.red(first.getPixel(first.getWidth() / 2, first.getHeight() / 2))
                - Color.red(BitmapFactory.decodeFile(piece(4).getPath()).getPixel(first.getWidth() / 2, first.getHeight() / 2))) > 64);
    }

    @Test
    public void missingJpgFallsBackToPng() {
        startGallery();
        File pictures = new File(context.getExternalFilesDir(null), "assets/sd/pictures");
        // startGallery copies the assets first; then only 3.png is left for puzzle 3, and the four
        // 2 by 2 pieces must still be written.
        assertTrue(new File(pictures, "3.jpg").renameTo(new File(pictures, "3.png")));
        choosePieces(3, 2);
        assertTrue(piece(4).exists());
    }

    @Test
    public void boardPlacesEveryPieceAtAnEdgeAndMixStartsAfresh() throws InterruptedException {
        GamePuzzleActivity activity = openBoard(5, 5);
        PuzzleView board = activity.findViewById(R.id.puzzleView);
        tapBoard(board);
        for (int position = 0; position < 25; position++) {
            float[] p = savedPiece(5, position);
            // The test reads indices 2 to 5 as left, top, right and bottom; slack is 5% of the
            // height and eases only the bottom test, e.g. 10 px for a 200 px piece.
            float slack = 0.05f * (p[5] - p[3]);
            assertTrue("piece " + position + " at an edge", p[2] < 0 || p[3] < 0 || p[4] > board.getWidth() || p[5] > board.getHeight() - slack);
            // each piece flies from its cell to that spot
            assertNotNull(activity.findViewById(activity.getResources().getIdentifier("piece" + (position + 1), "id", activity.getPackageName())).getAnimation());
        }

        // Mix starts a new board for the same puzzle and side, finishes this one and leaves
        // need_reload false.
        activity.findViewById(R.id.btnMix).performClick();
        Intent mixed = shadowOf(activity).getNextStartedActivity();
        assertEquals(GamePuzzleActivity.class.getName(), mixed.getComponent().getClassName());
        assertEquals(5, mixed.getIntExtra("puzzleNumber", 0));
        assertEquals(5, mixed.getIntExtra("cardsNumber", 0));
        assertTrue(activity.isFinishing());
        assertFalse(context.getSharedPreferences("puzzles", Context.MODE_PRIVATE).getBoolean("need_reload", true));
    }
}
