// Stand-in for the Google Mobile Ads banner view (com.google.android.gms.ads.AdView): it never loads an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty here; the library's AdView requests and shows a banner.
     */
    public void loadAd(AdRequest request) {
    }

    public void c() {
    }
}
