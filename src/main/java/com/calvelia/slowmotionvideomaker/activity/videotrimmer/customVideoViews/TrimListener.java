/*
 * Callbacks for a trim job; TrimVideoUtils calls onFinishedTrimming with the written file once the
 * output is closed.
 */
package com.calvelia.slowmotionvideomaker.activity.videotrimmer.customVideoViews;

import android.net.Uri;

public interface TrimListener {
    void onTrimStarted();

    void onFinishedTrimming(Uri uri);
}
