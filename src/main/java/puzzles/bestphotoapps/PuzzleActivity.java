/*
 * Shows a puzzle whose grid size, cardsNumber, comes from the launching intent. onCreate loads
 * each piece bitmap into its own image view, gives every piece a random screen edge, and slides it
 * from its grid cell to a random spot on that edge. Meanwhile, each gain of window focus with no
 * load running starts a LoadTask that fills PuzzleView. checkPuzzleReady, called after each slide
 * and each load, passes the scattered positions to PuzzleView and hides the image views once a
 * load has finished. The puzzleReady callback plays a congratulation fade and reveals Save and
 * Share, which run SaveTask to write a JPEG and then either report it or send it.
 */
package puzzles.bestphotoapps;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.ixvoro.princess.puzzle.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import puzzles.bestphotoapps.utils.PermissionUtils;
import puzzles.bestphotoapps.utils.Settings;
import puzzles.bestphotoapps.utils.Utils;

public class PuzzleActivity extends AppCompatActivity implements PuzzleView.OnPuzzleReady {
    protected PuzzleView puzzleView;
    private int puzzleNumber = 1;
    /**
     * Grid width in pieces; onCreate overwrites it from the intent.
     */
    private int cardsNumber = 3;
    /**
     * Piece views in row-major order. Index pos = row * cardsNumber + column matches the bitmap
     * file puzzle_1_<pos+1>.png and the entries of points and sides.
     */
    private List<ImageView> pieces = new ArrayList<>();
    /**
     * Scattered end position of each piece, as fractions of the parent's width and height; handed
     * to PuzzleView in checkPuzzleReady.
     */
    private List<PointF> points = new ArrayList<>();
    /**
     * Chosen edge per piece, read by the placement loop as 1 top, 2 left, 3 right, 4 bottom.
     */
    private List<Integer> sides = new ArrayList<>();
    private View progressBar;
    /**
     * loadEnded stays true once the first LoadTask finishes. loadStarted is true from a LoadTask's
     * construction until its onPostExecute.
     */
    private boolean loadEnded = false;
    private boolean loadStarted = false;
    private View btnBack;
    private View btnMix;
    private View btnSave;
    private View btnShare;
    protected boolean ready = false;
    public static final int REQUEST_BUTTON_SHARE = 100;
    public static final int REQUEST_BUTTON_SAVE = 101;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_puzzle);

        Intent intent = getIntent();
        // Both extras fall back to 1 when absent. puzzleNumber is used only by LoadTask and by the
        // Mix relaunch.
        puzzleNumber = intent.getIntExtra("puzzleNumber", 1);
        cardsNumber = intent.getIntExtra("cardsNumber", 1);

        btnBack = findViewById(R.id.btnBack);
        btnMix = findViewById(R.id.btnMix);
        btnSave = findViewById(R.id.btnSave);
        btnShare = findViewById(R.id.btnShare);

        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Sets the flag and then goes to onBackPressed directly, so this path skips the
                // onKeyDown handler below.
                Settings.setBoolean(PuzzleActivity.this, "show_interstitial_on_back", true);
                onBackPressed();
            }
        });

        btnMix.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Relaunches the same puzzle as GamePuzzleActivity with the same extras, then
                // finishes this screen so only the game version remains.
                Intent intent = new Intent(PuzzleActivity.this, GamePuzzleActivity.class);
                intent.putExtra("puzzleNumber", puzzleNumber);
                intent.putExtra("cardsNumber", cardsNumber);

                PuzzleView.clearParams(PuzzleActivity.this);

                startActivity(intent);
                finish();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The same save action is repeated in onRequestPermissionsResult when a result
                // arrives for REQUEST_BUTTON_SAVE.
                PermissionUtils.askPermission(PuzzleActivity.this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQUEST_BUTTON_SAVE, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            new SaveTask(false).execute();
                        }
                        catch (Throwable e)
                        {

                        }
                    }
                });
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Like Save, but SaveTask(true) sends the file after writing it; the result path
                // uses REQUEST_BUTTON_SHARE.
                PermissionUtils.askPermission(PuzzleActivity.this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQUEST_BUTTON_SHARE, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            new SaveTask(true).execute();
                        }
                        catch (Throwable e)
                        {

                        }
                    }
                });
            }
        });

        pieces.add((ImageView)findViewById(R.id.piece1));
        pieces.add((ImageView)findViewById(R.id.piece2));
        pieces.add((ImageView)findViewById(R.id.piece3));
        pieces.add((ImageView)findViewById(R.id.piece4));

        // Views exist for grid sizes 2 to 5, that is 4, 9, 16 and 25 pieces. Every later loop
        // indexes up to cardsNumber² − 1.
        if (cardsNumber > 2)
        {
            pieces.add((ImageView)findViewById(R.id.piece5));
            pieces.add((ImageView)findViewById(R.id.piece6));
            pieces.add((ImageView)findViewById(R.id.piece7));
            pieces.add((ImageView)findViewById(R.id.piece8));
            pieces.add((ImageView)findViewById(R.id.piece9));
        }

        if (cardsNumber > 3)
        {
            pieces.add((ImageView)findViewById(R.id.piece10));
            pieces.add((ImageView)findViewById(R.id.piece11));
            pieces.add((ImageView)findViewById(R.id.piece12));
            pieces.add((ImageView)findViewById(R.id.piece13));
            pieces.add((ImageView)findViewById(R.id.piece14));
            pieces.add((ImageView)findViewById(R.id.piece15));
            pieces.add((ImageView)findViewById(R.id.piece16));
        }

        if (cardsNumber > 4)
        {
            pieces.add((ImageView)findViewById(R.id.piece17));
            pieces.add((ImageView)findViewById(R.id.piece18));
            pieces.add((ImageView)findViewById(R.id.piece19));
            pieces.add((ImageView)findViewById(R.id.piece20));
            pieces.add((ImageView)findViewById(R.id.piece21));
            pieces.add((ImageView)findViewById(R.id.piece22));
            pieces.add((ImageView)findViewById(R.id.piece23));
            pieces.add((ImageView)findViewById(R.id.piece24));
            pieces.add((ImageView)findViewById(R.id.piece25));
        }

        puzzleView = (PuzzleView)findViewById(R.id.puzzleView);
        puzzleView.setOnPuzzleReady(this);
        progressBar = findViewById(R.id.progressBar);

        Random rand = new Random();

        Animation animation;

        // Piece size as a fraction of board height is 1.72 / cardsNumber, so a piece spans 1.72
        // cells. Example: screen 1600×1000, topOffset 50, cardsNumber 4 give boardSize 900 and
        // size 0.43 × 900 = 387. boardOffset (1600 − 900) / 2 = 350 centres the square board
        // horizontally.
        float itemSize = 0.43f / cardsNumber * 4;
        float topOffset = getResources().getDimension(R.dimen.border_offset);

        float size = (getResources().getDisplayMetrics().heightPixels - 2 * topOffset) * itemSize;
        float boardSize = getResources().getDisplayMetrics().heightPixels - 2 * topOffset;
        float boardOffset = (getResources().getDisplayMetrics().widthPixels - boardSize) / 2.0f;

        // These insets scale with the piece size and are expressed as fractions of screen width or
        // height. They are subtracted from the slide start positions and used as overhang at the
        // screen edges; offsetX2 also takes off the board's top offset.
        float offsetX = size * 0.20930232f / getResources().getDisplayMetrics().widthPixels;
        float offsetX2 = (size * 0.20930232f - topOffset) / getResources().getDisplayMetrics().heightPixels;
        float offsetY = size * 0.20930232f / getResources().getDisplayMetrics().heightPixels;

        // One size × size LayoutParams object is shared by every piece view.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)size, (int)size);

        for (int i = 0; i < cardsNumber * cardsNumber; ++i)
        {
            // decodeFile returns null for a missing or unreadable file, which leaves that view
            // without an image.
            Bitmap bm = BitmapFactory.decodeFile(getExternalFilesDir(null).toString() + "/puzzle_" + "1" + "_" + (i + 1) + ".png");
            pieces.get(i).setImageBitmap(bm);
        }

        int side1 = 0;
        int side2 = 0;
        int side3 = 0;
        int side4 = 0;

        // Pick a random board side for every piece, limiting how many pieces go to each side
        for (int i = 0; i < cardsNumber; ++i)
        {
            for (int j = 0; j < cardsNumber; ++j)
            {
                boolean sideChosen = false;

                // Draws sides until one with room comes up. The caps are 3 per side for 3×3 (12
                // slots for 9 pieces), and 2 for 2×2 with top and bottom refused below (exactly 4
                // slots for 4 pieces). Otherwise the cap is 7, giving 28 slots, enough for 25.
                // With fewer slots than pieces this loop would never end.
                while (!sideChosen)
                {
                    int side = rand.nextInt(4) + 1;

                    int maxWidth;

                    if (cardsNumber == 3)
                    {
                        maxWidth = 3;
                    }
                    else if (cardsNumber == 2)
                    {
                        maxWidth = 2;
                    }
                    else
                    {
                        maxWidth = 7;
                    }

                    boolean res1 = side == 1 && side1 < maxWidth;
                    boolean res2 = side == 2 && side2 < maxWidth;
                    boolean res3 = side == 3 && side3 < maxWidth;
                    boolean res4 = side == 4 && side4 < maxWidth;

                    // A 2×2 puzzle uses only the left and right sides.
                    if (cardsNumber == 2)
                    {
                        res1 = false;
                        res4 = false;
                    }

                    if (!res1 && !res2 && !res3 && !res4)
                    {
                        sideChosen = false;
                    }
                    else
                    {
                        sides.add(side);

                        if (side == 1)
                        {
                            ++side1;
                        }
                        if (side == 2)
                        {
                            ++side2;
                        }
                        if (side == 3)
                        {
                            ++side3;
                        }
                        if (side == 4)
                        {
                            ++side4;
                        }

                        sideChosen = true;
                    }
                }
            }
        }

        // maxY puts the piece's bottom at the screen bottom. minX, minY and the extra offsetX on
        // maxX let pieces hang partly off the left, top and right edges. Example continued: 1 −
        // 387 / 1000 gives maxY 0.613.
        float maxY = 1.0f - size / getResources().getDisplayMetrics().heightPixels;
        float maxX = 1.0f - size / getResources().getDisplayMetrics().widthPixels + offsetX;
        float minX = -offsetX;
        float minY = -offsetY;

        int pos = 0;

        for (int i = 0; i < cardsNumber; ++i)
        {
            for (int j = 0; j < cardsNumber; ++j)
            {
                float x = 0.0f;
                float y = 0.0f;

                // Place the piece at a random spot along its chosen side
                if (sides.get(pos) == 1)
                {
                    // Top and bottom pieces get a random x across the full range; left and right
                    // pieces get a random y.
                    x = minX + rand.nextFloat() * (maxX - minX);
                    y = minY;
                }
                else if (sides.get(pos) == 2)
                {
                    y = minY + rand.nextFloat() * (maxY - minY);
                    x = minX;
                }
                else if (sides.get(pos) == 3)
                {
                    y = minY + rand.nextFloat() * (maxY - minY);
                    x = maxX;
                }
                else
                {
                    x = minX + rand.nextFloat() * (maxX - minX);

                    y = maxY;
                }

                points.add(new PointF(x, y));

                // Start x is the board's left edge plus column j times the cell width, minus
                // offsetX. Start y is row i times the cell height, minus offsetX2. Example
                // continued: the cell is 225 px, so column 2 starts at (350 + 450) / 1600 = 0.5,
                // minus offsetX.
                animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, boardOffset / getResources().getDisplayMetrics().widthPixels - offsetX + j * (1.0f / cardsNumber * boardSize) / getResources().getDisplayMetrics().widthPixels,
                                                        Animation.RELATIVE_TO_PARENT, x,
                                                       Animation.RELATIVE_TO_PARENT, -offsetX2 + i * (1.0f / cardsNumber * boardSize) / getResources().getDisplayMetrics().heightPixels,Animation.RELATIVE_TO_PARENT, y);

                // A final copy is needed because pos keeps changing after the listener is created.
                final int index = pos;
                // Every piece waits 1.5 s and then slides for 1.5 s, so all slides end together
                // about 3 s after they start.
                animation.setDuration(1500);
                animation.setStartOffset(1500);
                animation.setFillAfter(false);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation anim)
                    {
                        // Pieces become visible only when sliding begins; the hardware layer set
                        // here is dropped in checkPuzzleReady.
                        pieces.get(index).setVisibility(View.VISIBLE);
                        pieces.get(index).setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    }
                    @Override
                    public void onAnimationEnd(Animation anim)
                    {
                        // Each slide end tries the hand-over to PuzzleView, which does nothing
                        // until loading has finished.
                        checkPuzzleReady();
                    }
                    @Override
                    public void onAnimationRepeat(Animation anim)
                    {
                    }
                });

                pieces.get(pos).setLayoutParams(layoutParams);
                pieces.get(pos).startAnimation(animation);

                ++pos;
            }
        }


        checkPuzzleReady();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        // Focus changes can repeat; a new load starts only on a gain of focus, when none is
        // running. loadStarted goes back to false after each load, so regaining focus reloads the
        // images that onPause unloaded.
        if (hasFocus && !loadStarted)
        {
            new LoadTask(this).execute();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        puzzleView.unloadImages();
    }

    public class LoadTask extends AsyncTask<Void, Void, Void>
    {
        private Context context;

        public LoadTask(Context context)
        {
            this.context = context;

            // Set at construction on the UI thread, before execute, so a repeated focus event
            // cannot start a second load in parallel.
            loadStarted = true;
        }

        @Override
        protected void onPreExecute()
        {

        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // Runs off the UI thread; invalidate and the ready check wait for onPostExecute, which
            // runs back on the UI thread.
            puzzleView.loadImages(context, puzzleNumber, cardsNumber);

            return null;
        }

        @Override
        protected void onPostExecute(Void param)
        {
            puzzleView.invalidate();
            loadEnded = true;
            loadStarted = false;
            checkPuzzleReady();
        }

        @Override
        protected void onCancelled()
        {

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            Settings.setBoolean(this, "show_interstitial_on_back", true);
            // Only the hardware back key reaches here; super.onKeyDown then does the default back
            // handling.
            Banner.show(this);
        }

        return super.onKeyDown(keyCode, event);
    }

    public void checkPuzzleReady()
    {
        // Acts only after a load has finished, and can run several times: once per slide end and
        // once per load end. Each run passes the same points list and hides every piece view. If
        // loading ends before the slides do, the views vanish mid-slide and PuzzleView draws the
        // pieces at their final spots.
        if (loadEnded)
        {
            puzzleView.setPositions(points);
            puzzleView.setLoaded(true);

            for (int i = 0; i < pieces.size(); ++i)
            {
                pieces.get(i).setLayerType(View.LAYER_TYPE_NONE, null);
                pieces.get(i).setVisibility(View.GONE);
            }
        }
    }

    public void showCustomToast()
    {
        // The congratulation image and its shadow fade in from 0.1 to 1 over 800 ms. Once that
        // ends, they fade out to 0 over 800 ms after a 1.5 s hold, and fillAfter keeps each end
        // alpha. Save and Share appear at the same time and stay visible.
        final View view = findViewById(R.id.ivCongratulations);
        final View shadow = findViewById(R.id.ivShadow);

        btnSave.setVisibility(View.VISIBLE);
        btnShare.setVisibility(View.VISIBLE);

        final AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
        final AlphaAnimation alphaAnimation2 = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(800);
        alphaAnimation.setFillAfter(true);
        alphaAnimation2.setDuration(800);
        alphaAnimation2.setFillAfter(true);
        alphaAnimation2.setStartOffset(alphaAnimation.getStartOffset() + 1500);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }
            @Override
            public void onAnimationEnd(Animation animation)
            {
                // One animation object drives both views, as with the fade-in.
                view.setAnimation(alphaAnimation2);
                shadow.setAnimation(alphaAnimation2);
            }
            @Override
            public void onAnimationRepeat(Animation animation) { }
        });

        view.clearAnimation();
        view.setAnimation(alphaAnimation);

        shadow.clearAnimation();
        shadow.setAnimation(alphaAnimation);
    }

    @Override
    public void puzzleReady()
    {
        // Guards against a repeated callback replaying the fade.
        if (!ready)
        {
            ready = true;

            showCustomToast();
        }
    }

    public class SaveTask extends AsyncTask<Void, Integer, Void>
    {
        /**
         * The target path is fixed when the task is built, so the write and the later share use
         * the same file.
         */
        String outputPath = Utils.getFullFileName(getApplicationContext().getString(R.string.photoFolder), "jpg");
        boolean needShare = false;
        boolean saved = false;

        public SaveTask(boolean share)
        {
            needShare = share;
        }

        @Override
        protected void onPreExecute()
        {

        }

        private void share(String path)
        {
            Intent share = new Intent(Intent.ACTION_SEND);

            // NEW_TASK and the read grant let the receiving app open the content URI. The
            // authority must match a FileProvider declared for this package.
            share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            share.setType("image/jpeg");
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(PuzzleActivity.this, getApplicationContext().getPackageName() + ".genericfileprovider", new File(path)));

            startActivity(share);
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            Bitmap bitmap = null;

            try
            {
                // Renders the board into a bitmap and writes it as JPEG at quality 90. saved
                // becomes true only after the stream is flushed and closed without an IOException,
                // and the bitmap is recycled only on that path.
                bitmap = puzzleView.saveDraw();

                Utils.getFolderPath(getApplicationContext().getString(R.string.photoFolder));
                OutputStream fOut = new FileOutputStream(outputPath);
                try
                {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
                    fOut.flush();
                }
                finally
                {
                    fOut.close();
                }
                saved = true;

                if (bitmap != null && !bitmap.isRecycled())
                 {
                     bitmap.recycle();
                 }
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void param)
        {
            // A failed write shows "Not saved". Otherwise a share request sends the file, and a
            // plain save shows "Saved".
            if (!saved)
            {
                Toast.makeText(PuzzleActivity.this, "Not saved", Toast.LENGTH_SHORT).show();
            }
            else if (needShare)
            {
                share(outputPath);
            }
            else
            {
                Toast.makeText(PuzzleActivity.this, "Saved", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Both helpers run for every result. The first argument is true for at most one of them
        // because the two request codes differ, telling each whether its own button made the
        // request.
        PermissionUtils.onRequestPermissionsResult(requestCode == REQUEST_BUTTON_SAVE, grantResults, new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    new SaveTask(false).execute();
                }
                catch (Throwable e)
                {

                }
            }
        }, null);

        PermissionUtils.onRequestPermissionsResult(requestCode == REQUEST_BUTTON_SHARE, grantResults, new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    new SaveTask(true).execute();
                }
                catch (Throwable e)
                {

                }
            }
        }, null);
    }
}
