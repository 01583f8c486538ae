/*
 * Lets the player choose a 2x2 to 5x5 grid for the puzzle number received in the intent, slices
 * that picture into pieces and opens GamePuzzleActivity. It also loads a banner into the layout's
 * AdView and reveals it only once an ad has loaded. The back button sets a persisted flag.
 * onResume consumes that flag to show the shared interstitial and then load the next one.
 */
package puzzles.bestphotoapps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.ixvoro.princess.puzzle.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zentenia.core.ImageProcessing;
import com.zentenia.util.Consent;

import java.io.File;
import java.util.Random;

import puzzles.bestphotoapps.utils.MarketingHelper;
import puzzles.bestphotoapps.utils.Settings;

public class ChoosePuzzleCountActivity extends AppCompatActivity {

    private View btnChoosePieces4;
    private View btnChoosePieces9;
    private View btnChoosePieces16;
    private View btnChoosePieces25;
    private View btnBack;
    private final static int REQUEST_CODE_PUZZLE = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_puzzle_count);

        btnChoosePieces4 = findViewById(R.id.btnChoosePieces4);
        btnChoosePieces9 = findViewById(R.id.btnChoosePieces9);
        btnChoosePieces16 = findViewById(R.id.btnChoosePieces16);
        btnChoosePieces25 = findViewById(R.id.btnChoosePieces25);
        btnBack = findViewById(R.id.btnBack);

        // Defaults to 1 when the caller sent no puzzleNumber; it selects the picture file and is
        // passed on to the game.
        final int puzzleNumber = getIntent().getIntExtra("puzzleNumber", 1);
        btnChoosePieces4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // The second argument is the grid side: 2 gives 4 pieces, 3 gives 9, 4 gives
                    // 16 and 5 gives 25.
                    startNextActivity(puzzleNumber, 2);
            }
        });
        btnChoosePieces9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    startNextActivity(puzzleNumber, 3);
            }
        });
        btnChoosePieces16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNextActivity(puzzleNumber, 4);
            }
        });
        btnChoosePieces25.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNextActivity(puzzleNumber, 5);
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is saved in settings before leaving, so the next onResume that checks
                // it shows an interstitial.
                Settings.setBoolean(ChoosePuzzleCountActivity.this, "show_interstitial_on_back", true);
                onBackPressed();
            }
        });

        final AdView adView = getAdView();
        Bundle bundle = new Bundle();
        if (Consent.getConsentType(this) == Consent.CONSENT_TYPE_ACCEPTED_ONLY_NPA) {
            bundle.putString("npa", "1");
        }

        // Banner.getAdRequest applies the npa extra itself from the stored consent type.
        AdRequest request = Banner.getAdRequest(this);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Visibility changes only after a successful load, so until then the ad area keeps
                // the visibility set in the layout.
                adView.setVisibility(View.VISIBLE);
            }
        });
        adView.loadAd(request);
    }

    private AdView getAdView() {
        return (AdView) findViewById(R.id.adView);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    private boolean isFullVersion() {
        return getPackageName().contains("full");
    }

    @Override
    public void onStart() {
        super.onStart();

        MarketingHelper.reportRetantion(this, null);
    }

    @Override
    public void onResume() {
        // The flag is cleared first so each back press yields one interstitial; show displays the
        // previously loaded ad and loadBanner then starts a fresh load for the next time.
        if (Settings.getBoolean(this, "show_interstitial_on_back",false)){
            Settings.setBoolean(this, "show_interstitial_on_back",false);
            Banner.show(this);
            Banner.loadBanner(this, getString(R.string.adUnitIdInterstitial));
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    // Slices the chosen picture with a randomly picked template, then opens the game.
    private void startNextActivity(int puzzleNumber, int cardsNumber) {
        // Looks for <puzzleNumber>.jpg under the app's external files directory and falls back to
        // .png without checking that it exists; for example puzzle 3 gives
        // .../assets/sd/pictures/3.jpg.
        String picturePath = getExternalFilesDir(null).toString()
                + "/assets/sd/pictures/"
                + puzzleNumber + ".jpg";
        if (!new File(picturePath).exists()) {
            picturePath = getExternalFilesDir(null).toString()
                    + "/assets/sd/pictures/"
                    + puzzleNumber + ".png";
        }
        // nextInt(2) + 1 picks template set 1 or 2 at random, so the same grid size can be cut
        // differently on each play.
        int templatesNumber = new Random().nextInt(2) + 1;
        String cardsNumberText = cardsNumber + "x" +cardsNumber;
        // For example cardsNumber 3 with set 2 gives .../assets/sd/templates/3x3/2/puzzle_3x3_,
        // which is passed to sliceImages as the template prefix.
        String templates = getExternalFilesDir(null).toString()
                + "/assets/sd/templates/"
                + cardsNumberText + "/"
                + templatesNumber
                + "/puzzle_" + cardsNumberText + "_";
        // The output prefix stays the same whatever the puzzle number or grid size.
        String puzzleOutputFilePrefix = getExternalFilesDir(null).toString()
                + "/puzzle_1_";
        ImageProcessing.sliceImages(this, picturePath, templates, puzzleOutputFilePrefix, cardsNumber);

        // The game activity starts only after sliceImages has returned.
        startPuzzleActivity(puzzleNumber, cardsNumber);
    }

    private void startPuzzleActivity(int puzzleNumber, int cardsNumber) {
        Intent intent = new Intent(self(), GamePuzzleActivity.class);
        intent.putExtra("puzzleNumber", puzzleNumber);
        intent.putExtra("cardsNumber", cardsNumber);
        startActivityForResult(intent, REQUEST_CODE_PUZZLE);
        // Because this activity finishes, pressing back in the game does not return to this
        // screen.
        finish();
    }

    public Activity self() {
        return this;
    }

}
