// Stand-in for Google's consent SDK: no consent server is reached from this build. An update
// checks the publisher ids and answers on the main thread with the status last set; the location
// comes from the default locale's country.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ConsentInformation {

    private static final List<String> EEA_COUNTRIES = Arrays.asList("AT", "BE", "BG", "HR", "CY",
            "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IS", "IE", "IT", "LV", "LI", "LT", "LU",
            "MT", "NL", "NO", "PL", "PT", "RO", "SK", "SI", "ES", "SE");

    private final SharedPreferences preferences;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ConsentInformation(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("consent_information", Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        // Each call builds a new instance here, unlike the consent SDK, which hands back one
        // shared instance; the status still carries over through the shared preferences.
        return new ConsentInformation(context);
    }

    public void requestConsentInfoUpdate(final String[] publisherIds, final ConsentInfoUpdateListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (String publisherId : publisherIds) {
                    if (publisherId == null || !publisherId.matches("pub-\\d{16}")) {
                        listener.onFailedToUpdateConsentInfo("Invalid publisher id: " + publisherId);
                        return;
                    }
                }
                listener.onConsentInfoUpdated(getConsentStatus());
            }
        });
    }

    private ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(preferences.getString("consent_status", ConsentStatus.UNKNOWN.name()));
    }

    public void setConsentStatus(ConsentStatus status) {
        preferences.edit().putString("consent_status", status.name()).apply();
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        String country = Locale.getDefault().getCountry();
        return country.isEmpty() || EEA_COUNTRIES.contains(country);
    }
}
