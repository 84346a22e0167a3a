/*
 * Draws a clockwise progress ring that starts at 12 o'clock, with an optional percent label in its
 * center. setProgress turns a 0..maxValue value into degrees and animates the shared progress
 * field toward it, invalidating on every frame. onDraw then reads the view size and paints the arc
 * and the label from that field. The color and width setters store their value and request a
 * redraw.
 */
package com.calvelia.slowmotionvideomaker.activity.circleprogress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class CircularProgressBar extends View {

    /**
     * Holds the sweep in degrees rather than a percent, where 0 is empty and 360 (sweepAngle) is a
     * full ring; drawText converts it back for the label.
     */
    public float progress = 0;

    private final Paint paint;
    /**
     * drawArc measures angles clockwise from 3 o'clock, so -90 puts the start of the arc at the
     * top.
     */
    private final float startAngle = -90;
    private float sweepAngle = 360;


    private int width;
    private int height;

    private int strokeWidth = 20;
    private int progressColor = Color.BLACK;
    private int textColor = Color.BLACK;
    private int animationDuration = 400;
    private int maxValue = 100;
    private boolean showText = true;
    private boolean roundCap = true;

    public CircularProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    /**
     * With the defaults, a value of 50 becomes (360 / 100) * 50 = 180 degrees.
     */
    private float progressToAngle(int progress) {
        return (sweepAngle / this.maxValue) * progress;
    }

    /**
     * Inverse of progressToAngle, truncated toward zero: 179.9 degrees gives (int) 49.97 = 49.
     */
    private int angleToProgress(float angle) {
        return (int) (angle * maxValue / sweepAngle);
    }

    private void updateSize() {
        width = getWidth();
        height = getHeight();
    }

    private void drawProgress(Canvas canvas) {
        int min = Math.min(width, height);
        // Insets the bounds by half the stroke so the stroke stays inside the square of the
        // shorter side; a 200x300 view with stroke 20 draws within 10..190 on both axes, from the
        // top-left corner.
        final float thickness = (float) (strokeWidth / 2.0);
        final float end = min - thickness;
        final RectF rect = new RectF(thickness, thickness, end, end);
        paint.setColor(progressColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        paint.setStrokeCap(roundCap ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawArc(rect, startAngle, progress, false, paint);
    }

    private void drawText(Canvas canvas) {
        paint.setTextSize(Math.min(width, height) / 5f);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        final int xPos = canvas.getWidth() / 2;
        // ascent is negative and larger than descent, so subtracting half their sum moves the
        // baseline down until the glyphs are centered vertically.
        final int yPos = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2));
        canvas.drawText(angleToProgress(progress) + "%", xPos, yPos, paint);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateSize();
        drawProgress(canvas);
        if (showText) {
            drawText(canvas);
        }
    }

    public void setProgress(final int targetProgress) {
        // Starts from the angle currently shown, so a call made mid-animation continues from
        // wherever the arc is.
        final ValueAnimator animator = ValueAnimator.ofFloat(progress, progressToAngle(targetProgress));
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(animationDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                progress = (Float) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void setProgressColor(int color) {
        this.progressColor = color;
        invalidate();
    }

    public void setProgressWidth(int width) {
        this.strokeWidth = width;
        invalidate();
    }

    public void setTextColor(int color) {
        this.textColor = color;
        invalidate();
    }
}
