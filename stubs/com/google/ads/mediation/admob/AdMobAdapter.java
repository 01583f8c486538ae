// Stand-in for Google's AdMob mediation adapter: the class only names whose extras an AdRequest
// carries.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
