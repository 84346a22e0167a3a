/*
 * Draws a horizontal range selector with two thumbs and lets the user drag them by touch. Touch
 * down picks the nearer thumb, moves clamp it against the other one, and each stage is reported to
 * every registered RangeChangeListener with the thumb index and its percent value. Other code can
 * also set a thumb directly and then call refreshThumbs to redraw.
 */
package com.calvelia.slowmotionvideomaker.activity.videotrimmer.customVideoViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class CustomRangeSeekBar extends View {
    // thumb 0 is the start, thumb 1 the end of the range, each in percent of the bar
    private final float[] thumbValues = {0, 100};
    private final List<RangeChangeListener> listeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Index of the thumb chosen on the last touch down; move and up events act on it.
     */
    private int activeThumb = 0;

    public CustomRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addRangeChangeListener(RangeChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * No clamping and no redraw happen here: callers keep values in 0 to 100 with start not past
     * end, and call refreshThumbs afterwards. Any index other than 0 or 1 throws.
     */
    public void setThumbValue(int thumb, float value) {
        thumbValues[thumb] = value;
    }

    public void refreshThumbs() {
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Percents become pixels, e.g. width 400 with thumbs at 25 and 75 gives x 100 and x 300;
        // the parts outside are shaded and both edges get a blue line.
        float start = thumbValues[0] * getWidth() / 100f;
        float end = thumbValues[1] * getWidth() / 100f;
        // The shared paint keeps its last colour and stroke, so it is set again before each use.
        paint.setColor(Color.argb(120, 0, 0, 0));
        canvas.drawRect(0, 0, start, getHeight(), paint);
        canvas.drawRect(end, 0, getWidth(), getHeight(), paint);
        paint.setColor(Color.BLUE);
        paint.setStrokeWidth(8);
        canvas.drawLine(start, 0, start, getHeight(), paint);
        canvas.drawLine(end, 0, end, getHeight(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch x becomes a percent clamped to 0..100, e.g. width 400: x 200 gives 50, x -20 gives
        // 0.
        float value = Math.max(0, Math.min(100, event.getX() * 100f / getWidth()));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb wins and a tie goes to thumb 0; with both thumbs at 50, a touch
                // at 60 picks the start, which the move rule below then keeps at 50 or less.
                activeThumb = Math.abs(value - thumbValues[0]) <= Math.abs(value - thumbValues[1]) ? 0 : 1;
                for (RangeChangeListener listener : listeners) {
                    listener.onSeekStart(this, activeThumb, thumbValues[activeThumb]);
                }
                // Returning true on touch down makes the view receive the following move and up
                // events.
                return true;
            case MotionEvent.ACTION_MOVE:
                // the start stays before the end
                thumbValues[activeThumb] = activeThumb == 0 ? Math.min(value, thumbValues[1]) : Math.max(value, thumbValues[0]);
                for (RangeChangeListener listener : listeners) {
                    listener.onSeek(this, activeThumb, thumbValues[activeThumb]);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                for (RangeChangeListener listener : listeners) {
                    listener.onSeekStop(this, activeThumb, thumbValues[activeThumb]);
                }
                return true;
            // Cancel and other actions fall through here, so listeners get no onSeekStop for them.
            default:
                return super.onTouchEvent(event);
        }
    }
}
