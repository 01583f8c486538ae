/*
 * Keeps marketing state in its own private preferences file. A first-start timestamp drives the
 * retention log, and a start counter plus a done flag decide whether the rate dialog should
 * appear. A trial check reads the package's install time. The static methods need only a context,
 * while the rate methods use the activity given at construction.
 */
package puzzles.bestphotoapps.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

/**
 * Retention reports, the ad-free trial after install and the rate dialog.
 */
public class MarketingHelper {

    private static final String TAG = "MarketingHelper";
    private static final String PREFERENCES = "marketing";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    /**
     * Two days in milliseconds: 2 × 86,400,000 = 172,800,000.
     */
    private static final long TRIAL_PERIOD_MILLIS = 2 * DAY_MILLIS;

    private final Activity activity;

    public MarketingHelper(Activity activity) {
        this.activity = activity;
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Records the first start and reports which day since it this start falls on.
     */
    public static void reportRetantion(Context context, String extra) {
        SharedPreferences preferences = getPreferences(context);
        long now = System.currentTimeMillis();
        long firstStart = preferences.getLong("first_start", 0);
        // Zero means no start has been recorded; the first call stores now and so reports day 0.
        if (firstStart == 0) {
            firstStart = now;
            preferences.edit().putLong("first_start", now).commit();
        }
        // Integer division counts whole days: a start 50 hours after the first gives 50 / 24 = day
        // 2.
        long day = (now - firstStart) / DAY_MILLIS;
        // A null extra adds nothing to the message.
        Log.i(TAG, "retention day " + day + " in " + context.getClass().getSimpleName() + (extra == null ? "" : " " + extra));
    }

    /**
     * True for a fixed period after the package was first installed.
     */
    public static boolean isTrialPeriod(Context context) {
        try {
            long installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            long sinceInstall = System.currentTimeMillis() - installed;
            // Installed 30 hours ago is inside the trial, and 49 hours ago is not. A negative
            // difference, from a clock set behind the install time, also counts as outside.
            return sinceInstall >= 0 && sinceInstall < TRIAL_PERIOD_MILLIS;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package can't be looked up, there is no trial.
            return false;
        }
    }

    public void updateRateCondition() {
        SharedPreferences preferences = getPreferences(activity);
        // Each call adds one start toward the threshold that showRate compares against.
        preferences.edit().putInt("starts", preferences.getInt("starts", 0) + 1).commit();
    }

    public boolean showRate(int startsNumber) {
        SharedPreferences preferences = getPreferences(activity);
        // True once the count reaches the threshold and Rate has not been pressed. With
        // startsNumber 3, the third counted start is the first to show it.
        return preferences.getInt("starts", 0) >= startsNumber && !preferences.getBoolean("rate_done", false);
    }

    public Dialog createRateDialog(String title, final String packageName) {
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only Rate sets rate_done. Later just closes the dialog, so it can appear
                        // again on following starts.
                        getPreferences(activity).edit().putBoolean("rate_done", true).commit();
                        // The market URI opens the store page for packageName.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                    }
                })
                .setNegativeButton("Later", null)
                .create();
    }
}
