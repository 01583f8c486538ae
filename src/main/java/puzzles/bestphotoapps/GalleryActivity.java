/*
 * Shows the pictures bundled in the app's assets as a paged grid of eight per page, and opens the
 * puzzle count chooser for the tapped picture. onCreate copies the "sd" asset tree to external
 * storage when the version changed or the last copy failed. It then builds the sorted picture
 * list, one indicator dot per page and the pager, and finally asks for the ad consent status. Ads
 * load only once that consent flow ends and only if IsAdsHidden allows them. Start, resume and
 * result callbacks drive the rating dialog, a pending interstitial, and the loading overlay shown
 * while a puzzle screen opens.
 */
package puzzles.bestphotoapps;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixvoro.princess.puzzle.R;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.zentenia.util.Consent;
import com.zentenia.util.SettingsHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import puzzles.bestphotoapps.utils.ExceptionHandler;
import puzzles.bestphotoapps.utils.MarketingHelper;
import puzzles.bestphotoapps.utils.Settings;

/**
 * Pages are built from the pathes list, so formImageUrls must fill it before getPagesCount, the
 * dots or the adapter are used.
 */
public class GalleryActivity extends AppCompatActivity {
    private static final int REQUEST_CODE_PUZZLE = 100;
    /**
     * Static, so it is shared by every instance; each onCreate replaces it with a helper bound to
     * the newest activity, and rate and onCreateDialog check it for null.
     */
    private static MarketingHelper marketingHelper;

    static {
        // A failure to load the native library is printed and swallowed, so the class still loads
        // and the gallery opens without it.
        try {
            System.loadLibrary("processing");
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Asset URIs of the pictures, sorted by the number in the file name; index i belongs to puzzle
     * number i + 1.
     */
    public List<String> pathes;
    private PicturesPagerAdapter picturesPagerAdapter;
    private ViewPager pagerPictures;
    /**
     * Returns this activity typed as Activity; startNextActivity uses it as the Intent's context.
     */
    public Activity self() {
        return this;
    }

    private ImageLoader imageLoader;
    private DisplayImageOptions optionsPictures;
    private View ivLeft;
    private View ivRight;
    private ViewGroup containerPoints;
    private View ivLoading;
    private View btnPrivacyPolicy,btnWithdrawConsent;
    private View ivShadow;

    /**
     * Ceiling of size / 8, done in integers: 17 pictures give 2 full pages plus 1 for the
     * remainder, so 3 pages; an empty list gives 0.
     */
    private int getPagesCount() {
        int count = pathes.size() / 8;
        if (pathes.size() % 8 != 0) {
            ++count;
        }
        return count;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gallery);

        // Created before rate can run from onStart, which needs it to decide on the rating dialog.
        marketingHelper = new MarketingHelper(this);
        // The puzzle screens read the pictures and templates from the external files dir.
        if (isNewVersion() || !getCopyFilesResult()) {
            // Copies the whole "sd" asset tree into assets/sd of the external files dir and stores
            // whether every file copied. A false result makes the condition true on the next
            // launch, so the copy is retried. isNewVersion runs first and records the current
            // version as a side effect, so when it returns true the stored copy result is not
            // read.
            setCopyFilesResult(copyAssets("sd", new File(getExternalFilesDir(null), "assets/sd")));
        }

        // The global ImageLoader must be configured before getInstance is used to display anything
        // below.
        initImageLoader(this.getApplicationContext());
        imageLoader = ImageLoader.getInstance();

        // Must precede the dot loop, whose count comes from the list this fills.
        formImageUrls();
        containerPoints = (ViewGroup) findViewById(R.id.containerPoints);
        for (int i = 0, count = getPagesCount(); i < count; ++i) {
            View point = getLayoutInflater().inflate(R.layout.point, containerPoints, false);
            // The pager starts on page 0, so only the first dot is turned on at creation.
            if (i == 0) {
                ((ImageView) point).setImageResource(R.drawable.point_on);
            }
            containerPoints.addView(point);
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at a quarter of the width and height, a sixteenth of the pixels; with RGB_565
        // each pixel then takes 2 bytes, which keeps eight thumbnails per page small in memory.
        options.inSampleSize = 4;
        optionsPictures = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_error).decodingOptions(options)
                .cacheInMemory(true).showImageOnLoading(R.drawable.ic_load).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();

        picturesPagerAdapter = new PicturesPagerAdapter();
        pagerPictures = (ViewPager) findViewById(R.id.proc_image_gallery);
        pagerPictures.setAdapter(picturesPagerAdapter);
        pagerPictures.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Turns every other dot off and the selected one on; this relies on
                // containerPoints holding exactly one dot per page, in page order.
                for (int j = 0, count = getPagesCount(); j < count; ++j) {
                    if (j != i) {
                        ((ImageView) containerPoints.getChildAt(j).findViewById(R.id.ivPoint)).setImageResource(R.drawable.point_off);
                    }
                }
                ((ImageView) containerPoints.getChildAt(i).findViewById(R.id.ivPoint)).setImageResource(R.drawable.point_on);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        ivLeft = findViewById(R.id.ivLeft);
        ivRight = findViewById(R.id.ivRight);

        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ViewPager keeps the index within its page range, so pressing left on the first
                // page or right on the last one leaves the page unchanged.
                pagerPictures.setCurrentItem(pagerPictures.getCurrentItem() - 1, true);
            }
        });
        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pagerPictures.setCurrentItem(pagerPictures.getCurrentItem() + 1, true);
            }
        });

        ivLoading = findViewById(R.id.ivLoading);
        ivShadow = findViewById(R.id.ivShadow);

        btnPrivacyPolicy = findViewById(R.id.btnPrivacyPolicy);
        btnWithdrawConsent = findViewById(R.id.btnWithdrawConsent);

        btnPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_url))));
            }
        });

        btnWithdrawConsent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Consent.showWithdrawConsentDialog(GalleryActivity.this);
            }
        });

        // Sets the withdraw button from the stored EEA flag before the consent request answers.
        updateWithdrawContainer();

        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String adUnitId = getString(R.string.adUnitId);
        String[] publisherIds;
        if (adUnitId.equals("0000")) {
            publisherIds = new String[]{"pub-0000000000000000"};
        } else {
            // Turns an ad unit id such as ca-app-pub-123/456 into the publisher id pub-123 by
            // swapping the prefix and keeping the part before the slash.
            adUnitId = adUnitId.replace("ca-app-pub-","pub-");
            String adUnitIdParts[] = adUnitId.split("/");
            publisherIds = new String[]{adUnitIdParts[0]};
        }

        // Ads are requested only from these callbacks, so nothing loads until consent information
        // is resolved or its dialog is closed.
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                ConsentInformation.getInstance(GalleryActivity.this).setConsentStatus(consentStatus);
                // Users in the EEA, or whose location is unknown, are marked EEA and shown the
                // consent dialog; ads load only when that dialog finishes. Other users are stored
                // as accepted and get ads at once.
                if (ConsentInformation.getInstance(GalleryActivity.this).isRequestLocationInEeaOrUnknown()) {
                    Consent.setConsentEEA(GalleryActivity.this,true);
                    updateWithdrawContainer();
                    Consent.showConsentDialog(GalleryActivity.this, new Runnable() {
                        @Override
                        public void run() {
                            loadAds();
                            updateWithdrawContainer();
                        }
                    });
                } else {
                    Consent.setConsentEEA(GalleryActivity.this,false);
                    Consent.setConsentType(GalleryActivity.this,Consent.CONSENT_TYPE_ACCEPTED);
                    updateWithdrawContainer();
                    loadAds();
                }
            }

            // A failed update is handled like the EEA case, so the consent dialog is still shown
            // before any ad loads.
            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
                Consent.setConsentEEA(GalleryActivity.this,true);
                updateWithdrawContainer();
                Consent.showConsentDialog(GalleryActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        loadAds();
                        updateWithdrawContainer();
                    }
                });
            }
        });
    }

    /**
     * Does nothing when ads are hidden. Otherwise it passes the interstitial unit id to Banner and
     * loads the layout's banner view. The view is made visible only in onAdLoaded, so no empty ad
     * slot shows when loading fails.
     */
    private void loadAds() {
        if (!IsAdsHidden()) {
            Banner.loadBanner(this, getString(R.string.adUnitIdInterstitial));

            final AdView adView = getAdView();

            Bundle extras = new Bundle();
            if (Consent.getConsentType(GalleryActivity.this) == Consent.CONSENT_TYPE_ACCEPTED_ONLY_NPA) {
                extras.putString("npa", "1");
            }
            AdRequest adRequest = Banner.getAdRequest(GalleryActivity.this);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                }
            });
            adView.loadAd(adRequest);
        }
    }

    private AdView getAdView() {
        return (AdView) findViewById(R.id.adView);
    }

    /**
     * Compares the stored last_version with the installed versionName. On a change the new name is
     * stored, so the next call returns false. On the first run the stored default "" differs, so
     * the answer is true. When the package info cannot be read it also answers true, but stores
     * nothing.
     */
    public boolean isNewVersion() {
        String lastVersionName = SettingsHelper.getString(this, "last_version", "");
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = pInfo.versionName;
            if (lastVersionName.equals(versionName))
                return false;
            SettingsHelper.setString(this, "last_version", versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return true;
        }
        return true;
    }

    /**
     * Copies an asset file, or a folder with all it holds, to target; false when any copy failed.
     */
    private boolean copyAssets(String assetPath, File target) {
        try {
            String[] children = getAssets().list(assetPath);
            if (children == null || children.length == 0) {
                // The destination folders may not exist yet on first copy, so they are created
                // before the file is opened.
                target.getParentFile().mkdirs();
                InputStream in = getAssets().open(assetPath);
                OutputStream out = new FileOutputStream(target);
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                }
                in.close();
                out.close();
                return true;
            }
            boolean result = true;
            for (String child : children) {
                result &= copyAssets(assetPath + "/" + child, new File(target, child));
            }
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Defaults to true, so on a fresh install only isNewVersion triggers the first copy.
     */
    public boolean getCopyFilesResult() {
        SharedPreferences preferences = getSharedPreferences("copy_files", MODE_PRIVATE);
        return preferences.getBoolean("copy_files_result", true);
    }

    public void setCopyFilesResult(boolean result) {
        SharedPreferences preferences = getSharedPreferences("copy_files", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("copy_files_result", result);
        // commit writes synchronously, so the result is stored before onCreate continues.
        editor.commit();
    }
    
    /**
     * The withdraw-consent button is shown only to users flagged as EEA; it is called again after
     * each consent change so the button follows the stored flag.
     */
    private void updateWithdrawContainer() {
        if (Consent.isConsentEEA(this)) {
            btnWithdrawConsent.setVisibility(View.VISIBLE);
        } else {
            btnWithdrawConsent.setVisibility(View.GONE);
        }
    }

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Configures the shared ImageLoader singleton. LIFO ordering serves the newest requests first,
	 * so the page just scrolled to loads before pages left behind. Only one decoded size per URI
	 * is kept in memory, and disc cache file names are MD5 hashes of the URI.
	 */
	public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator()).writeDebugLogs()
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        ImageLoader.getInstance().init(config);
	}

    /**
     * Any package name containing "full" counts as the full version, which hides ads.
     */
    private boolean isFullVersion() {
        return getPackageName().contains("full");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, not only on creation, so retention and the rating check follow each
        // return to the gallery.
        MarketingHelper.reportRetantion(this, null);
        rate();
    }

    @Override
    public void onResume() {
        // The flag is cleared before showing, so one set flag gives one interstitial. A new
        // interstitial is requested straight after, ready for the next time the flag is set.
        if (Settings.getBoolean(this, "show_interstitial_on_back", false)) {
            Settings.setBoolean(this, "show_interstitial_on_back", false);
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

    /**
     * Ads are hidden when the show_ads resource is false, in the full version, during the trial
     * period, or once the promo app has been found installed.
     */
    public boolean IsAdsHidden() {
        if (!getResources().getBoolean(R.bool.show_ads)) {
            return true;
        }
        return isFullVersion() || MarketingHelper.isTrialPeriod(this) || isPromoAppInstalled();
    }

    /**
     * Any Throwable from the rating helper is printed and handed to ExceptionHandler, so the
     * rating check cannot break onStart.
     */
    private void rate() {
        try {
            if (marketingHelper != null) {
                marketingHelper.updateRateCondition();
                if (marketingHelper.showRate(10)) {
                    // showDialog goes through onCreateDialog on the first request for this id and
                    // reuses the dialog the activity keeps after that.
                    showDialog(Dialogs.RATE);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            new ExceptionHandler(t, "ShowRate");
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Gives null for unknown ids and when no helper exists, so no dialog is shown in those
        // cases.
        switch (id) {
            case Dialogs.RATE:
                if (marketingHelper != null) {
                    return marketingHelper.createRateDialog(getString(R.string.rateTitle), getPackageName());
                } else {
                    return null;
                }
        }

        return null;
    }

    /**
     * Ids passed to showDialog and matched in onCreateDialog.
     */
    private final class Dialogs {
        private static final int RATE = 1;
    }

    /**
     * Each page is one item_grid layout of eight picture cells, and the page count comes from
     * getPagesCount.
     */
    public class PicturesPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return getPagesCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return obj == view;
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {
            final View imageLayout = getLayoutInflater().inflate(R.layout.item_grid, view, false);

            ViewHolder holder = new ViewHolder();
            holder.imageView1 = (ImageView) imageLayout.findViewById(R.id.image1);
            holder.imageView2 = (ImageView) imageLayout.findViewById(R.id.image2);
            holder.imageView3 = (ImageView) imageLayout.findViewById(R.id.image3);
            holder.imageView4 = (ImageView) imageLayout.findViewById(R.id.image4);
            holder.imageView5 = (ImageView) imageLayout.findViewById(R.id.image5);
            holder.imageView6 = (ImageView) imageLayout.findViewById(R.id.image6);
            holder.imageView7 = (ImageView) imageLayout.findViewById(R.id.image7);
            holder.imageView8 = (ImageView) imageLayout.findViewById(R.id.image8);
            imageLayout.setTag(holder);

            // Cell k on page position opens puzzle number position * 8 + k + 1, which is 1-based.
            // For example, the third cell on the second page gives 1 * 8 + 2 + 1 = 11, the picture
            // at index 10 of pathes. Any exception from starting the activity or clearing the
            // puzzle parameters is ignored, so a failed tap does nothing.
            holder.imageView1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        startNextActivity(position * 8 + 0 + 1);
                        PuzzleView.clearParams(GalleryActivity.this);
                    } catch (Exception e) {
                    }
                }
            });
            holder.imageView2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        startNextActivity(position * 8 + 1 + 1);
                        PuzzleView.clearParams(GalleryActivity.this);
                    } catch (Exception e) {
                    }
                }
            });
            holder.imageView3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        startNextActivity(position * 8 + 2 + 1);
                        PuzzleView.clearParams(GalleryActivity.this);
                    } catch (Exception e) {
                    }
                }
            });
            holder.imageView4.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        startNextActivity(position * 8 + 3 + 1);
                        PuzzleView.clearParams(GalleryActivity.this);
                    } catch (Exception e) {
                    }
                }
            });
            holder.imageView5.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        startNextActivity(position * 8 + 4 + 1);
                        PuzzleView.clearParams(GalleryActivity.this);
                    } catch (Exception e) {
                    }
                }
            });
            holder.imageView6.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        startNextActivity(position * 8 + 5 + 1);
                        PuzzleView.clearParams(GalleryActivity.this);
                    } catch (Exception e) {
                    }
                }
            });
            holder.imageView7.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        startNextActivity(position * 8 + 6 + 1);
                        PuzzleView.clearParams(GalleryActivity.this);
                    } catch (Exception e) {
                    }
                }
            });
            holder.imageView8.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        startNextActivity(position * 8 + 7 + 1);
                        PuzzleView.clearParams(GalleryActivity.this);
                    } catch (Exception e) {
                    }
                }
            });

            // Cells show pictures position * 8 through position * 8 + 7 with the shared decoding
            // options; loading is asynchronous, and placeholders show while it runs and on
            // failure.
            imageLoader.displayImage(pathes.get(position * 8 + 0), holder.imageView1, optionsPictures, null);
            imageLoader.displayImage(pathes.get(position * 8 + 1), holder.imageView2, optionsPictures, null);
            imageLoader.displayImage(pathes.get(position * 8 + 2), holder.imageView3, optionsPictures, null);
            imageLoader.displayImage(pathes.get(position * 8 + 3), holder.imageView4, optionsPictures, null);
            imageLoader.displayImage(pathes.get(position * 8 + 4), holder.imageView5, optionsPictures, null);
            imageLoader.displayImage(pathes.get(position * 8 + 5), holder.imageView6, optionsPictures, null);
            imageLoader.displayImage(pathes.get(position * 8 + 6), holder.imageView7, optionsPictures, null);
            imageLoader.displayImage(pathes.get(position * 8 + 7), holder.imageView8, optionsPictures, null);
            // The page must be added to the container before it is returned, since ViewPager
            // expects instantiateItem to attach the view.
            view.addView(imageLayout);

            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            // The cast requires the root of item_grid to be a LinearLayout.
            view.removeView((LinearLayout) object);
        }

        /**
         * Stored as the page's tag and holds the eight cells in grid order.
         */
        class ViewHolder {
            ImageView imageView1;
            ImageView imageView2;
            ImageView imageView3;
            ImageView imageView4;
            ImageView imageView5;
            ImageView imageView6;
            ImageView imageView7;
            ImageView imageView8;
        }
    }

    private void formImageUrls() {
        String[] files = null;
        try {
            pathes = new ArrayList<String>();
            files = getAssets().list("sd/pictures");
            for (int i = 0; i < files.length; ++i) {
                if (files[i].endsWith(".jpg") || files[i].endsWith(".png")) {
                    pathes.add("assets://" + "sd/pictures" + "/" + files[i]);
                }
            }

            // Order pictures by the number in their file name
            Collections.sort(pathes, new Comparator<String>() {

                @Override
                public int compare(String a, String b) {
                    String ax = a.replace("assets://sd/pictures/", "").replace(".jpg", "").replace(".png", "");
                    int ai = Integer.parseInt(ax);
                    String bx = b.replace("assets://sd/pictures/", "").replace(".jpg", "").replace(".png", "");
                    int bi = Integer.parseInt(bx);
                    return ai - bi;
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (picturesPagerAdapter != null) {
            picturesPagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The shadow and loading overlays stay visible until onActivityResult sees REQUEST_CODE_PUZZLE
     * and hides them again.
     */
    private void startNextActivity(int number) {
        Intent intent = new Intent(self(), ChoosePuzzleCountActivity.class);
        intent.putExtra("puzzleNumber", number);
        ivShadow.setVisibility(View.VISIBLE);
        ivLoading.setVisibility(View.VISIBLE);
        startActivityForResult(intent, REQUEST_CODE_PUZZLE);
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PUZZLE) {
            ivLoading.setVisibility(View.INVISIBLE);
            ivShadow.setVisibility(View.INVISIBLE);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public static final String REMOVE_ADS_PUCHASE_ID = "remove_ads";

	/**
	 * A positive result is stored in promo_app preferences, so once the promo app has been seen it
	 * counts as installed without checking again. The package name comes from a string resource
	 * looked up by name, so an id of 0 or an empty value answers false. An app counts as installed
	 * when the package manager can give a launch intent for it.
	 */
	public boolean isPromoAppInstalled() {
		if (isPromoAppAlreadyChecked()) {
            return true;
        }
		int resId = getResources().getIdentifier("promo_app_packagename", "string", getPackageName());
		if (resId == 0) {
            return false;
	    }
        String promoAppName = getResources().getString(resId);
		if (promoAppName == null || promoAppName.equals("")) {
            return false;
	    }
		PackageManager pm = getPackageManager();
		boolean installed = (pm.getLaunchIntentForPackage(promoAppName) != null);
		if (installed)
		{
            SharedPreferences promoAppPreferences = getSharedPreferences("promo_app", MODE_PRIVATE);
            SharedPreferences.Editor editor = promoAppPreferences.edit();
            editor.putBoolean("promo_app_installed", true);
            editor.commit();
		}
		return installed;
	}

    /**
     * Reads the stored flag, false until isPromoAppInstalled has once found the promo app.
     */
    public boolean isPromoAppAlreadyChecked() {
        SharedPreferences promoAppPreferences = getSharedPreferences("promo_app", MODE_PRIVATE);
        return promoAppPreferences.getBoolean("promo_app_installed", false);
    }

}
