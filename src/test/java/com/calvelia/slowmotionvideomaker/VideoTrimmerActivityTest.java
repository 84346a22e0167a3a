/*
 * Robolectric tests of the trimmer screen on a generated clip. setUp starts the activity with the
 * clip's path in the intent, then gives the shadow video view a 10000 ms duration and fires its
 * prepared listener by hand, so the screen acts as if playback had loaded. range() reads the shown
 * range text, and drag() moves a range-bar thumb with one down, move and up touch. The tests cover
 * rewinding at the end, trimming a dragged range through the upload control, and the three-second
 * minimum with cancel.
 */
package com.calvelia.slowmotionvideomaker;

import static com.calvelia.slowmotionvideomaker.TestSupport.appFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.VideoView;

import com.calvelia.slowmotionvideomaker.activity.VideoSelectActivity;
import com.calvelia.slowmotionvideomaker.activity.videotrimmer.VideoTrimmerActivity;
import com.calvelia.slowmotionvideomaker.activity.videotrimmer.customVideoViews.CustomRangeSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class VideoTrimmerActivityTest {
    VideoTrimmerActivity activity;
    VideoView videoView;
    ShadowVideoView video;
    File clip;

    @Before
    public void setUp() throws Exception {
        // setup() runs create through resume in one call, so the clip and its retriever metadata
        // have to exist before the activity is built.
        clip = TestSupport.clip(appFile("clip.mp4"), 10);
        // The "10000" registered here for key 9 on the clip's path agrees with the 10000 ms later
        // given to the video view.
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), 9, "10000");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoTrimmerActivity.class)
                .putExtra("EXTRA_PATH", clip.getPath());
        activity = Robolectric.buildActivity(VideoTrimmerActivity.class, intent).setup().get();
        // Runs the work the activity posted to the main looper during setup, before any view is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        videoView = activity.findViewById(R.id.videoView);
        video = shadowOf(videoView);
        // The shadow view has no real player, so the duration and the prepared callback are
        // supplied by hand; 10000 ms is what makes the range start as "00:00 - 00:10".
        video.setDuration(10000);
        video.getOnPreparedListener().onPrepared(new MediaPlayer());
    }

    private String range() {
        return ((TextView) activity.findViewById(R.id.txtVideoTrimSeconds)).getText().toString();
    }

    /**
     * from and fraction are fractions of the bar's width, where the touch goes down and where it
     * is released, in a single move step; with a width of 400, drag(1, 0.75f) presses at 400 and
     * lets go at 300.
     */
    private void drag(float from, float fraction) {
        CustomRangeSeekBar bar = activity.findViewById(R.id.timeLineBar);
        int width = bar.getWidth();
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, width * from, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, width * fraction, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, width * fraction, 5, 0));
    }

    @Test
    public void showsTheClipAndRewindsAtTheEnd() {
        assertEquals(clip.getPath(), video.getVideoURIString());
        assertEquals("00:00 - 00:10", range());
        // Seeking to 7000 first means a position of 0 afterwards can only come from the completion
        // handler rewinding the video.
        videoView.seekTo(7000);
        video.getOnCompletionListener().onCompletion(null);
        assertEquals(0, videoView.getCurrentPosition());
    }

    @Test
    public void trimsTheSelectedRange() throws Exception {
        // A quarter and three quarters of the 10 s clip are roughly 2.5 s and 7.5 s, which the
        // text shows in whole seconds as 00:02 and 00:07.
        drag(0, 0.25f);
        drag(1, 0.75f);
        assertEquals("00:02 - 00:07", range());
        activity.findViewById(R.id.txtVideoUpload).performClick();
        // The trim completes asynchronously, so the test waits for the activity to finish itself
        // before checking the output.
        TestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        File trimmed = appFile(".temp/.temp.mp4");
        // The trimmed file is passed on through VideoSelectActivity's static videoUri together
        // with a RESULT_OK result code.
        assertEquals(trimmed.getPath(), VideoSelectActivity.videoUri.getPath());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // the start falls on a key frame, so the cut begins there
        assertEquals(5.0, TestSupport.duration(trimmed), 0.2);
    }

    @Test
    public void refusesUnderThreeSecondsAndCancelLeaves() {
        // Pulling the right thumb back to a fifth of the width leaves about 2 s of the 10 s clip,
        // below the three-second minimum.
        drag(1, 0.2f);
        activity.findViewById(R.id.txtVideoUpload).performClick();
        assertEquals(activity.getString(R.string.video_length_validation), ShadowToast.getTextOfLatestToast());
        assertFalse(appFile(".temp/.temp.mp4").exists());

        // The .temp folder is present before cancelling, so its absence afterwards shows that
        // cancel deletes it.
        assertTrue(appFile(".temp").exists());
        activity.findViewById(R.id.iVCancel).performClick();
        assertFalse(appFile(".temp").exists());
        assertTrue(activity.isFinishing());
    }
}
