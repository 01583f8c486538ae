// Stand-in for Google's consent SDK: no consent server is reached from this build.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
