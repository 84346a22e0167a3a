/*
 * A TextView whose every constructor applies the CALIFR.TTF font from the app's assets, except in
 * the layout editor, where isInEditMode is true and the asset is not loaded.
 */
package com.calvelia.slowmotionvideomaker.activity.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewCalifr extends TextView {
    public TextViewCalifr(Context context) {
        super(context);
        setCalifrTypeface();
    }

    public TextViewCalifr(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCalifrTypeface();
    }

    public TextViewCalifr(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCalifrTypeface();
    }

    public void setCalifrTypeface() {
        if (!isInEditMode()) {
            // A new Typeface is read from the assets for each view instance.
            Typeface face = Typeface.createFromAsset(getContext().getAssets(),"fonts/CALIFR.TTF");
            setTypeface(face);
        }
    }
}
