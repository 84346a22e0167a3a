/*
 * Robolectric tests of the speed-change screen. setUp puts a clip into VideoSelectActivity's
 * static videoUri and videoName and builds MainActivity; every test shares these statics, and some
 * overwrite them. Render tests pick speed radio buttons and confirm through the done dialog.
 * render() then polls until a preview is started, and the output's folder, name and duration are
 * checked against the speed factor. Other tests cover aborting or leaving mid-render, a cancelled
 * dialog or missing clip, playback in the video view, and the watch service's cleanup.
 */
package com.calvelia.slowmotionvideomaker.activity;

import static com.calvelia.slowmotionvideomaker.TestSupport.appFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.calvelia.slowmotionvideomaker.R;
import com.calvelia.slowmotionvideomaker.TestSupport;
import com.calvelia.slowmotionvideomaker.activity.service.WatchService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    File clip;
    ActivityController<MainActivity> controller;
    MainActivity activity;
    /**
     * These flags are fields rather than locals because the anonymous Callable in render() assigns
     * them. They are set with |=, so a progress view or notification seen on any poll still counts
     * after it has gone.
     */
    boolean sawProgress;
    boolean sawNotification;

    @Before
    public void setUp() throws Exception {
        // The 5 passed here is the base for the expected durations below: 20 s at 4x slow motion,
        // 2.5 s at 2x fast forward, 10 s at 2x slow motion.
        clip = TestSupport.clip(appFile(".temp/.temp.mp4"), 5);
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        // These statics must be set before building, since setup() creates and resumes the
        // activity in one call. The name "clip" is why output names start with "clip_".
        VideoSelectActivity.videoUri = Uri.parse(clip.getPath());
        VideoSelectActivity.videoName = "clip";
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicking done opens a dialog whose OK button starts the render; getLatestDialog returns the
     * dialog that click just opened.
     */
    private void confirmRender() {
        activity.findViewById(R.id.tvDone).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvok).performClick();
    }

    // renders, watching the progress, and returns the file the preview opens
    private File render() throws Exception {
        confirmRender();
        final NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        TestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                sawProgress |= activity.progressDialog.isShowing() && activity.progressBar.getVisibility() == View.VISIBLE;
                sawNotification |= shadowOf(notifications).getAllNotifications().size() > 0;
                // Requiring isRendering to be false as well as a started preview makes the checks
                // below run only after the render has wound down. Peeking leaves the intent in
                // place for getNextStartedActivity to take.
                return shadowOf(activity).peekNextStartedActivity() != null && !activity.isRendering;
            }
        });
        assertTrue(sawProgress);
        assertTrue(sawNotification);
        // The notification seen during the render must be gone once rendering has ended.
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        // getNextStartedActivity consumes the intent, so a later render or
        // assertNoPreviewOnceFfmpegEnds starts from an empty queue.
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        return new File(preview.getStringExtra("filepath"));
    }

    // waits until no ffmpeg runs, then checks that no preview was opened
    private void assertNoPreviewOnceFfmpegEnds() throws Exception {
        TestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Counts every child process of the test JVM, which is where the stub library runs
                // ffmpeg.
                return ProcessHandle.current().children().count() == 0;
            }
        });
        // Once the process exits, the stub's reader thread still posts its last callbacks to the
        // main looper. The pause and the idle let any such callbacks run before checking that none
        // opened a preview.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void slowMotionFourTimes() throws Exception {
        // No mode button is clicked first, so this relies on slow motion being selected after
        // setup; 5 s at 4x gives 20 s.
        activity.findViewById(R.id.radioSlowMotionSub4x).performClick();
        File output = render();
        assertEquals(appFile("Slow Motion"), output.getParentFile());
        assertTrue(output.getName().startsWith("clip_"));
        assertEquals(20.0, TestSupport.duration(output), 0.5);
    }

    @Test
    public void fastForwardTwice() throws Exception {
        activity.findViewById(R.id.radioFastForward).performClick();
        activity.findViewById(R.id.radioFastForwardSub2x).performClick();
        File output = render();
        assertEquals(appFile("Fast Forward Videos"), output.getParentFile());
        // 5 s played twice as fast gives 2.5 s.
        assertEquals(2.5, TestSupport.duration(output), 0.5);
    }

    @Test
    public void sixAndEightTimesKeepTheSoundInStep() throws Exception {
        File shortClip = TestSupport.clip(appFile(".temp/short.mp4"), 3);
        ShadowMediaMetadataRetriever.addMetadata(shortClip.getPath(), MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        VideoSelectActivity.videoUri = Uri.parse(shortClip.getPath());
        // On the 3 s clip, 6x and 8x slow motion give 18 s and 24 s, and 6x and 8x fast forward
        // give 0.5 s and 0.375 s, matching seconds[i].
        int[] picks = {R.id.radioSlowMotionSub6x, R.id.radioSlowMotionSub8x, R.id.radioFastForwardSub6x, R.id.radioFastForwardSub8x};
        double[] seconds = {18, 24, 0.5, 0.375};
        for (int i = 0; i < picks.length; i++) {
            // The mode is switched to fast forward once, at i == 2, before the two fast-forward
            // speeds; the slow-motion picks before it use the starting mode.
            if (i == 2) {
                activity.findViewById(R.id.radioFastForward).performClick();
            }
            activity.findViewById(picks[i]).performClick();
            String[] streams = TestSupport.streamDurations(render());
            // Both stream durations are checked, so sound and picture must each come out at the
            // new length.
            assertEquals(seconds[i], Double.parseDouble(streams[0]), 0.1);
            assertEquals(seconds[i], Double.parseDouble(streams[1]), 0.1);
        }
    }

    @Test
    public void abortStopsRenderingAndANewOneCanStart() throws Exception {
        // At 8x the 5 s clip renders to 40 s, the longest output here, so there is a render in
        // progress to abort.
        activity.findViewById(R.id.radioSlowMotionSub8x).performClick();
        confirmRender();
        // Idling lets the activity start the render, so isRendering is true before abort is
        // pressed.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isRendering);
        activity.abortImage.performClick();
        // Abort asks for confirmation, and the render stops only once that is confirmed.
        TestSupport.confirmSweetAlert();
        assertFalse(activity.isRendering);
        assertEquals(View.INVISIBLE, activity.progressBar.getVisibility());
        assertNoPreviewOnceFfmpegEnds();

        // A new render after the abort must still work: 2x slow motion on the 5 s clip gives 10 s.
        activity.findViewById(R.id.radioSlowMotionSub2x).performClick();
        assertEquals(10.0, TestSupport.duration(render()), 0.5);
    }

    @Test
    public void backWhileRenderingAsksBeforeLeaving() throws Exception {
        confirmRender();
        shadowOf(Looper.getMainLooper()).idle();
        // Back during a render shows a confirmation instead of finishing at once. Leaving then
        // stops ffmpeg without opening a preview.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        TestSupport.confirmSweetAlert();
        assertTrue(activity.isFinishing());
        assertNoPreviewOnceFfmpegEnds();
    }

    @Test
    public void noClipOrClosedDialogRendersNothing() {
        Dialog dialog;
        activity.findViewById(R.id.tvDone).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // Closing the dialog with its cancel icon must start no ffmpeg process.
        dialog.findViewById(R.id.ivCancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, ProcessHandle.current().children().count());

        // Without a clip, done shows a snackbar asking for one.
        VideoSelectActivity.videoUri = null;
        activity.findViewById(R.id.tvDone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView snackbar = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Please upload a video", snackbar.getText().toString());
    }

    @Test
    public void playsTheClipWithoutLoopingAndPausesWhenLeft() {
        VideoView videoView = activity.findViewById(R.id.videoView);
        ShadowVideoView video = shadowOf(videoView);
        assertEquals(clip.getPath(), video.getVideoURIString());
        MediaPlayer player = new MediaPlayer();
        // Looping is turned on first, so seeing it off afterwards proves the prepared listener
        // turned it off.
        player.setLooping(true);
        video.getOnPreparedListener().onPrepared(player);
        assertFalse(player.isLooping());
        assertTrue(videoView.isPlaying());
        // Pausing the controller runs onPause, which must pause the video.
        controller.pause();
        assertFalse(videoView.isPlaying());
    }

    @Test
    public void watchServiceCleansUpWhenTheTaskIsRemoved() {
        // The activity starts WatchService during setup, so its intent is waiting in the
        // started-services queue.
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(WatchService.class.getName(), started.getComponent().getClassName());
        // mkdirs returning true shows the folder is new, so its absence later proves the service
        // removed it.
        assertTrue(appFile("Reverse Videos/.VideoSplit").mkdirs());
        WatchService service = Robolectric.buildService(WatchService.class, started).create().get();
        service.onTaskRemoved(started);
        assertFalse(appFile(".temp").exists());
        assertFalse(appFile("Reverse Videos/.VideoSplit").exists());
    }
}
