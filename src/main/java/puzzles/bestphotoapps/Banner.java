/*
 * Keeps one shared AdMob interstitial in a static field, builds ad requests that honour the stored
 * consent choice, and shows the interstitial on demand. loadBanner replaces the static instance
 * and starts loading it. show raises a persisted counter and shows the ad only if the current
 * instance has finished loading. Callers therefore load after showing to get the next ad ready,
 * and show does nothing until a loadBanner call has loaded an ad.
 */
package puzzles.bestphotoapps;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.zentenia.util.Consent;
import com.zentenia.util.SettingsHelper;

public class Banner extends AdListener {

    /**
     * Shared by every caller; each loadBanner call replaces it, dropping any ad that was loaded
     * but not yet shown.
     */
    private static InterstitialAd interstitialAd;

    /**
     * Notifies about banner status.
     */
    public interface OnBannerListener {

        public void onShow();
    }

    private static final String BANNER_COUNTER = "banner counter";

    /**
     * Creates the AdMob interstitial and starts loading it.
     */
    public static void loadBanner(Context context, String adUnitId) {
        // The cast needs context to be an Activity; any other Context throws ClassCastException.
        interstitialAd = new InterstitialAd((Activity)context);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.setAdListener(null);
        AdRequest request = getAdRequest(context);
        interstitialAd.loadAd(request);
    }

    /**
     * The npa=1 extra goes in only when the user chose the non-personalized option; the devices
     * listed are marked as test devices in the request.
     */
    public static AdRequest getAdRequest(Context context){
        Bundle bundle = new Bundle();
        if (Consent.getConsentType(context) == Consent.CONSENT_TYPE_ACCEPTED_ONLY_NPA) {
            bundle.putString("npa", "1");
        }
        return new AdRequest.Builder()
                .addTestDevice("DC4AB5AE136856FEB875540DC4B53B8C")
                .addTestDevice("E87B7203F0B0949C2EB4390D199D4041")
                .addTestDevice("1614703B65A61F9120E02D8D9A2E64D2")
                .addTestDevice("048F5EE5AE6F8C8D695667472C52B56D")
                .addNetworkExtrasBundle(AdMobAdapter.class, bundle)
                .build();
    }



    private static void upCounter(Context context, String key) {
        // Read, add one, write back; for example a stored 4 becomes 5, and a missing key starts
        // from 0 and becomes 1.
        int value = SettingsHelper.getInt(context, key, 0);
        value++;
        SettingsHelper.setInt(context, key, value);
    }

    /**
     * Counts the request and shows the interstitial if it has been loaded.
     */
    public static void show(Context context) {
        // The counter goes up on every call, even when no ad is ready to show.
        upCounter(context, BANNER_COUNTER);
            if (interstitialAd != null && interstitialAd.isLoaded()){
                interstitialAd.show();
            }
    }
}
