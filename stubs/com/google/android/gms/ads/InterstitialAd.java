// Stand-in for the Google Mobile Ads interstitial (com.google.android.gms.ads.InterstitialAd):
// it never loads an ad, so callers take their no-ad branch.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        // Always false here; the library returns true once an ad has loaded.
        return false;
    }

    public void show() {
    }
}
