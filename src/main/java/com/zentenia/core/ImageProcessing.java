package com.zentenia.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Cuts a picture into puzzle pieces.
 */
public class ImageProcessing {

    private static final String TAG = "ImageProcessing";
    /**
     * Margin around a piece's cell on every side, as a part of the piece's size: a piece spans
     * 1.72 cells.
     */
    private static final float PIECE_MARGIN = 0.20930232f;

    /**
     * Takes the centred square of the picture as the board and, for each piece k = 1..N² in
     * row-major order, writes outputPrefix + k + ".png": the part of the board around the piece's
     * cell, at the size of the mask templatePrefix + k + ".png" and kept where the mask is opaque.
     */
    public static void sliceImages(Context context, String picturePath, String templatePrefix, String outputPrefix, int cardsNumber) {
        Bitmap picture = BitmapFactory.decodeFile(picturePath);
        if (picture == null) {
            Log.e(TAG, "Can't read " + picturePath);
            return;
        }
        int boardSize = Math.min(picture.getWidth(), picture.getHeight());
        float boardLeft = (picture.getWidth() - boardSize) / 2f;
        float boardTop = (picture.getHeight() - boardSize) / 2f;
        float cellSize = boardSize / (float) cardsNumber;
        float pieceSize = cellSize / (1 - 2 * PIECE_MARGIN);
        float margin = pieceSize * PIECE_MARGIN;

        Paint maskPaint = new Paint();
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        for (int k = 1; k <= cardsNumber * cardsNumber; k++) {
            Bitmap mask = BitmapFactory.decodeFile(templatePrefix + k + ".png");
            if (mask == null) {
                Log.e(TAG, "Can't read " + templatePrefix + k + ".png");
                continue;
            }
            int row = (k - 1) / cardsNumber;
            int column = (k - 1) % cardsNumber;
            Bitmap piece = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(piece);
            canvas.save();
            canvas.scale(mask.getWidth() / pieceSize, mask.getHeight() / pieceSize);
            canvas.translate(-(boardLeft + column * cellSize - margin), -(boardTop + row * cellSize - margin));
            canvas.clipRect(boardLeft, boardTop, boardLeft + boardSize, boardTop + boardSize);
            canvas.drawBitmap(picture, 0, 0, null);
            canvas.restore();
            canvas.drawBitmap(mask, 0, 0, maskPaint);
            try (FileOutputStream out = new FileOutputStream(outputPrefix + k + ".png")) {
                piece.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                Log.e(TAG, "Can't write piece " + k, e);
            }
            mask.recycle();
            piece.recycle();
        }
        picture.recycle();
    }
}
