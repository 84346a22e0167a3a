/*
 * Shows a strip of video thumbnails. setVideo works out how many square tiles fit, extracts that
 * many frames off the main thread through AsyncTaskRunner, then posts the result back so the list
 * is swapped and redrawn on the UI thread, where onDraw reads it.
 */
package com.calvelia.slowmotionvideomaker.activity.videotrimmer.customVideoViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TileView extends View {
    private List<Bitmap> frames = new ArrayList<>();

    public TileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // fills the width with square tiles, each a frame of the clip taken at even times
    public void setVideo(final Uri uri) {
        // The count is fixed from the current size, so the view must already be laid out: height 0
        // gives no tiles, and width 1000 with height 120 gives ceil(8.33) = 9, the last one cut
        // off at the right edge.
        final int tiles = getHeight() > 0 ? (int) Math.ceil((double) getWidth() / getHeight()) : 0;
        AsyncTaskRunner.execute(new AsyncTaskRunner.Task("", 0L, "") {
            @Override
            public void doInBackground() {
                final List<Bitmap> bitmaps = new ArrayList<>();
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(getContext(), uri);
                    // Duration metadata is in milliseconds and getFrameAtTime takes microseconds.
                    // A missing value makes parseLong throw, which the catch below handles.
                    long durationUs = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;
                    for (int i = 0; i < tiles; i++) {
                        // Frames are taken at even fractions, e.g. 9000 ms and 9 tiles gives 0, 1,
                        // ... 8 seconds, each snapped to the nearest sync frame. A null frame is
                        // skipped, so later ones shift left and fewer tiles are drawn.
                        Bitmap frame = retriever.getFrameAtTime(durationUs * i / tiles, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        if (frame != null) {
                            bitmaps.add(frame);
                        }
                    }
                } catch (RuntimeException e) {
                    // Frames gathered before a failure are still posted below, so the strip may be
                    // partly filled.
                    e.printStackTrace();
                } finally {
                    try {
                        retriever.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        frames = bitmaps;
                        invalidate();
                    }
                });
            }
        });
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = getHeight();
        for (int i = 0; i < frames.size(); i++) {
            // Each frame is scaled into a square as tall as the view, e.g. height 120 puts tile 2
            // at x 240 to 360.
            canvas.drawBitmap(frames.get(i), null, new Rect(i * size, 0, (i + 1) * size, size), null);
        }
    }
}
