/*
 * Callbacks for CustomRangeSeekBar, which passes the thumb index (0 start, 1 end) and that thumb's
 * position as a percent of the bar.
 */
package com.calvelia.slowmotionvideomaker.activity.videotrimmer.customVideoViews;

public interface RangeChangeListener {
    void onCreate(CustomRangeSeekBar rangeSeekBar, int position, float value);

    void onSeekStart(CustomRangeSeekBar rangeSeekBar, int position, float value);

    void onSeek(CustomRangeSeekBar rangeSeekBar, int position, float value);

    void onSeekStop(CustomRangeSeekBar rangeSeekBar, int position, float value);
}
