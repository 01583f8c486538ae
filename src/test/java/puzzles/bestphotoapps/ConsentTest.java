/*
 * Robolectric tests of the gallery's ad consent flow. Under a German default locale the gallery
 * asks for consent, and the answer sets the stored consent type, whether the banner shows and
 * whether the withdraw button shows. Under a US locale ads load without asking. TestGallery swaps
 * resource values and the package name to cover the ad switch, a full package and a lookup with an
 * unresolvable ad unit. After each test the locale and TestGallery's statics are put back.
 */
package puzzles.bestphotoapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.ixvoro.princess.puzzle.R;
import com.zentenia.util.Consent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

public class ConsentTest extends AppTestBase {

    /**
     * The default locale from before the test, restored afterwards.
     */
    private Locale locale;

    @Before
    public void inEea() {
        locale = Locale.getDefault();
        // Germany is in the EEA, so the gallery treats the user as one who must give consent.
        Locale.setDefault(Locale.GERMANY);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private static boolean adsShown(GalleryActivity gallery) {
        return gallery.findViewById(R.id.adView).getVisibility() == View.VISIBLE;
    }

    @Test
    public void eeaStartAsksConsentAndYesLoadsAds() {
        GalleryActivity gallery = startGallery().get();
        // The consent dialog is already showing once setup ends, before any ad is shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(adsShown(gallery));
        // with the banner gone, the pictures keep their height and the dots stay below them
        View pager = gallery.findViewById(R.id.proc_image_gallery);
        assertTrue(pager.getHeight() > 0);
        assertTrue(gallery.findViewById(R.id.containerPoints).getTop() >= pager.getBottom());

        dialog.findViewById(R.id.btnConsentYes).performClick();
        // Runs the main-thread work the click posted, so the banner can appear before the checks.
        idle();
        assertEquals(Consent.CONSENT_TYPE_ACCEPTED, Consent.getConsentType(gallery));
        assertTrue(adsShown(gallery));
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.btnWithdrawConsent).getVisibility());

        // a later start with consent stored loads ads without asking
        GalleryActivity later = startGallery().get();
        assertTrue(adsShown(later));
        // No new dialog was shown for the second gallery: the latest dialog is still the first
        // one.
        assertTrue(ShadowDialog.getLatestDialog() == dialog);
    }

    @Test
    public void noStoresNonPersonalizedAdsAndBackClosesTheGallery() {
        GalleryActivity gallery = startGallery().get();
        // Choosing no stores non-personalised consent, and the ad request then carries npa set to
        // "1".
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConsentNo).performClick();
        idle();
        assertEquals(Consent.CONSENT_TYPE_ACCEPTED_ONLY_NPA, Consent.getConsentType(gallery));
        assertEquals("1", Banner.getAdRequest(gallery).getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        assertTrue(adsShown(gallery));

        // Storing not accepted makes the next gallery ask again.
        Consent.setConsentType(gallery, Consent.CONSENT_TYPE_NOT_ACCEPTED);
        GalleryActivity again = startGallery().get();
        // Backing out of the dialog leaves consent unset, finishes the gallery and shows no ads.
        ShadowDialog.getLatestDialog().onBackPressed();
        idle();
        assertEquals(Consent.CONSENT_TYPE_NOT_ACCEPTED, Consent.getConsentType(again));
        assertTrue(again.isFinishing());
        assertFalse(adsShown(again));
    }

    @Test
    public void outsideEeaAdsLoadWithoutDialog() {
        Locale.setDefault(Locale.US);
        GalleryActivity gallery = startGallery().get();
        // Outside the EEA no dialog is ever created, and consent is stored as accepted without
        // asking.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(Consent.CONSENT_TYPE_ACCEPTED, Consent.getConsentType(gallery));
        assertTrue(adsShown(gallery));
        assertEquals(View.GONE, gallery.findViewById(R.id.btnWithdrawConsent).getVisibility());
    }

    @Test
    public void failedLookupIsHandledAsEea() {
        Locale.setDefault(Locale.US);
        // An ad unit id the consent lookup can't resolve. The test expects the dialog to appear
        // even under the US locale.
        TestGallery.adUnitId = "ca-app-pub-123/456";
        Robolectric.buildActivity(TestGallery.class).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withdrawConsentResetsAndReopensGallery() {
        Consent.setConsentType(context, Consent.CONSENT_TYPE_ACCEPTED);
        GalleryActivity gallery = startGallery().get();
        gallery.findViewById(R.id.btnWithdrawConsent).performClick();
        Dialog withdraw = ShadowDialog.getLatestDialog();
        // No closes the withdraw dialog and keeps the stored consent.
        withdraw.findViewById(R.id.buttonNo).performClick();
        assertFalse(withdraw.isShowing());
        assertEquals(Consent.CONSENT_TYPE_ACCEPTED, Consent.getConsentType(gallery));

        gallery.findViewById(R.id.btnWithdrawConsent).performClick();
        // Yes clears consent, starts a new gallery and finishes this one, so the question is asked
        // afresh.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonYes).performClick();
        assertEquals(Consent.CONSENT_TYPE_NOT_ACCEPTED, Consent.getConsentType(gallery));
        assertEquals(GalleryActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void privacyPolicyOpensFromButtonAndDialogTitle() {
        GalleryActivity gallery = startGallery().get();
        String url = context.getString(R.string.privacy_policy_url);
        gallery.findViewById(R.id.btnPrivacyPolicy).performClick();
        Intent fromButton = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, fromButton.getAction());
        assertEquals(url, fromButton.getDataString());

        // The dialog's title text opens the same policy URL as the button.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConsent).performClick();
        assertEquals(url, shadowOf(gallery).getNextStartedActivity().getDataString());
    }

    @Test
    public void adsStayHiddenWhenSwitchedOffInTrialInFullVersionOrWithPromoApp() {
        Locale.setDefault(Locale.US);
        // The show_ads resource set to false hides the banner, and true shows it.
        TestGallery.showAds = false;
        assertFalse(adsShown(Robolectric.buildActivity(TestGallery.class).setup().get()));
        TestGallery.showAds = true;
        assertTrue(adsShown(Robolectric.buildActivity(TestGallery.class).setup().get()));

        // A package name ending in .full hides ads; the name is cleared before the next case.
        TestGallery.packageName = context.getPackageName() + ".full";
        assertFalse(adsShown(Robolectric.buildActivity(TestGallery.class).setup().get()));
        TestGallery.packageName = null;

        // An install time of now puts the app inside its trial, which hides ads. An install time
        // of zero lies far in the past, so ads show again.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).firstInstallTime = System.currentTimeMillis();
        assertFalse(adsShown(startGallery().get()));
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).firstInstallTime = 0;
        assertTrue(adsShown(startGallery().get()));

        // A stored promo app flag also hides ads.
        context.getSharedPreferences("promo_app", Context.MODE_PRIVATE).edit().putBoolean("promo_app_installed", true).commit();
        assertFalse(adsShown(startGallery().get()));
    }

    /** The gallery built with other resource values or another package name. */
    public static class TestGallery extends GalleryActivity {
        static String adUnitId;
        static boolean showAds = true;
        static String packageName;
        /**
         * Built on first use and kept for the activity, over the base assets, metrics and
         * configuration.
         */
        private Resources resources;

        @Override
        public String getPackageName() {
            return packageName != null ? packageName : super.getPackageName();
        }

        @Override
        public Resources getResources() {
            if (resources == null) {
                Resources base = super.getResources();
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        // Only the adUnitId string is replaced, and only while the static is set.
                        return id == R.string.adUnitId && adUnitId != null ? adUnitId : super.getString(id);
                    }

                    @Override
                    public boolean getBoolean(int id) {
                        // The show_ads flag always comes from the static, so each test can switch
                        // ads on or off.
                        return id == R.bool.show_ads ? showAds : super.getBoolean(id);
                    }
                };
            }
            return resources;
        }
    }

    /**
     * The statics outlive a test, so they are reset here so that later tests build the normal
     * gallery.
     */
    @After
    public void resetTestGallery() {
        TestGallery.adUnitId = null;
        TestGallery.showAds = true;
        TestGallery.packageName = null;
    }
}
