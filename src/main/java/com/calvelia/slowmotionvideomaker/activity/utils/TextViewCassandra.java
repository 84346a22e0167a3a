/*
 * A TextView whose every constructor applies the CASSANDRA.TTF font from the app's assets, except
 * in the layout editor, where isInEditMode is true and the asset is not loaded.
 */
package com.calvelia.slowmotionvideomaker.activity.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewCassandra extends TextView {
    public TextViewCassandra(Context context) {
        super(context);
        setCassandraTypeface();
    }

    public TextViewCassandra(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCassandraTypeface();
    }

    public TextViewCassandra(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCassandraTypeface();
    }

    public void setCassandraTypeface() {
        if (!isInEditMode()) {
            // A new Typeface is read from the assets for each view instance.
            Typeface face = Typeface.createFromAsset(getContext().getAssets(),"fonts/CASSANDRA.TTF");
            setTypeface(face);
        }
    }
}
