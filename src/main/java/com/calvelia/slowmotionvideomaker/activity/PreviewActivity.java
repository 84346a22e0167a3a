/*
 * Plays one video file with a media controller, taking the file path and a from-list flag from the
 * starting Intent. On Back it either returns to the existing home screen or, when opened from the
 * recent list, only finishes, uncovering whatever started it.
 */
package com.calvelia.slowmotionvideomaker.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.calvelia.slowmotionvideomaker.R;
import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;

import java.io.File;

public class PreviewActivity extends Activity {
    UniversalVideoView videoView;
    boolean fromRecent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player);
        String filePath = getIntent().getStringExtra("filepath");
        // A missing extra counts as false, so any caller that does not set it gets the
        // return-to-home behaviour.
        fromRecent = getIntent().getBooleanExtra("fromRecent", false);
        videoView = (UniversalVideoView) findViewById(R.id.videoView);
        UniversalMediaController mediaController = (UniversalMediaController) findViewById(R.id.media_controller);
        videoView.setMediaController(mediaController);
        // The controller title is the last path segment, e.g. ".../Slow Motion/clip_1.mp4" shows
        // "clip_1.mp4".
        mediaController.setTitle(new File(filePath).getName());
        videoView.setVideoURI(Uri.fromFile(new File(filePath)));
        videoView.a();
    }

    @Override
    public void onBackPressed() {
        // after rendering, back goes to the home screen rather than to the editor
        if (!fromRecent) {
            // CLEAR_TOP with SINGLE_TOP removes every activity above an existing
            // VideoSelectActivity in the task and hands this Intent to that instance instead of
            // creating a second one.
            startActivity(new Intent(this, VideoSelectActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        }
        // Runs in both branches, so this screen never stays on the stack after Back.
        finish();
    }
}
