/*
 * Checks under Robolectric that PreviewActivity plays the file named in its Intent and that Back
 * goes home only when it was not opened from the recent list.
 */
package com.calvelia.slowmotionvideomaker;

import static com.calvelia.slowmotionvideomaker.TestSupport.appFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import android.widget.VideoView;

import com.calvelia.slowmotionvideomaker.activity.PreviewActivity;
import com.calvelia.slowmotionvideomaker.activity.VideoSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {
    /**
     * A path under the app's storage folder; this test only passes the path along and never writes
     * the file.
     */
    File file = appFile("Slow Motion/clip_1.mp4");

    /**
     * Builds the Intent a caller would send; the flag is put only when true, so the false case
     * runs on the extra's default. setup() takes the activity through create, start and resume.
     */
    private PreviewActivity open(boolean fromRecent) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class)
                .putExtra("filepath", file.getPath());
        if (fromRecent) {
            intent.putExtra("fromRecent", true);
        }
        return Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
    }

    @Test
    public void playsTheFileAndBackAfterRenderingGoesHome() {
        PreviewActivity activity = open(false);
        VideoView videoView = activity.findViewById(R.id.videoView);
        assertEquals(Uri.fromFile(file).toString(), shadowOf(videoView).getVideoURIString());
        assertTrue(videoView.isPlaying());
        assertEquals("clip_1.mp4", ((TextView) activity.findViewById(R.id.media_controller)).getText().toString());

        activity.onBackPressed();
        // getNextStartedActivity hands back and consumes the next started Intent not yet read.
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoSelectActivity.class.getName(), home.getComponent().getClassName());
        // Only CLEAR_TOP is checked; it is what brings the user back to the existing home screen.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backFromTheListReturnsThere() {
        PreviewActivity activity = open(true);
        activity.onBackPressed();
        // Null means no activity was started: the screen only finishes.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
