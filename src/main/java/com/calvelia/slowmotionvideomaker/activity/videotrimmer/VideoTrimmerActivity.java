/*
 * Lets the user pick a span of a video with a two-thumb range bar, previews it, and trims that
 * span into a fixed .temp.mp4 in the app's .temp folder on external storage. onCreate reads the
 * EXTRA_PATH extra, prepares the folder and output path, finds the views, then calls initViews to
 * wire the player, timeline and range bar. When the player is prepared the whole length is
 * selected, and thumb drags update startSecond and endSecond. Upload trims off the UI thread;
 * trimCallback shows a blocking dialog, then returns the result through
 * VideoSelectActivity.videoUri with RESULT_OK. Back and cancel delete the temporary folders first.
 */
package com.calvelia.slowmotionvideomaker.activity.videotrimmer;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvelia.slowmotionvideomaker.R;
import com.calvelia.slowmotionvideomaker.activity.VideoSelectActivity;
import com.calvelia.slowmotionvideomaker.activity.videotrimmer.customVideoViews.AsyncTaskRunner;
import com.calvelia.slowmotionvideomaker.activity.videotrimmer.customVideoViews.CustomRangeSeekBar;
import com.calvelia.slowmotionvideomaker.activity.videotrimmer.customVideoViews.TileView;
import com.calvelia.slowmotionvideomaker.activity.videotrimmer.customVideoViews.RangeChangeListener;
import com.calvelia.slowmotionvideomaker.activity.videotrimmer.customVideoViews.TrimListener;
import com.calvelia.slowmotionvideomaker.activity.videotrimmer.utils.TrimVideoUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

public class VideoTrimmerActivity extends Activity implements View.OnClickListener, UniversalVideoView.VideoViewCallback {

    private TextView trimSecondsText, uploadButton;
    private ImageView cancelButton;
    private CustomRangeSeekBar rangeSeekBar;
    private TileView timeLineView;
    UniversalVideoView videoView;
    /**
     * Video length in whole seconds, set in onVideoPrepared; every thumb percentage is scaled
     * against it.
     */
    private int duration = 0;
    /**
     * startSecond and endSecond are the selection bounds in seconds that the trim task reads;
     * videoHeight is computed in resizeVideoLayout.
     */
    public int endSecond = 0, videoHeight;
    /**
     * Starts at 60, but onVideoPrepared overwrites it with duration, so from then on
     * updateTrimRange always takes its first branch.
     */
    private int maxDuration = 60;
    public int startSecond = 0;
    UniversalMediaController mediaController;
    View videoLayout;
    /**
     * videoPath comes from the EXTRA_PATH extra; outputPath is the fixed trim target inside the
     * .temp folder.
     */
    String outputPath, videoPath;
    Dialog loadingDialog;

    private AdView adView;
    private InterstitialAd interstitialAd;

    /**
     * Uses timeLineView, rangeSeekBar and videoPath, so onCreate must set all three before calling
     * it.
     */
    private void initViews() {
        videoView = (UniversalVideoView) findViewById(R.id.videoView);
        videoLayout = findViewById(R.id.video_layout);
        TextView loadingTextView = (TextView)videoLayout.findViewById(R.id.loading_text);
        loadingTextView.setText("Loading...");
        mediaController = (UniversalMediaController) findViewById(R.id.media_controller);
        videoView.setMediaController(mediaController);
        resizeVideoLayout();
        videoView.setVideoViewCallback(this);

        videoView.a();

        // The title is the last path segment of videoPath; any exception is swallowed and the
        // title just stays unset.
        try {
            mediaController.setTitle(new File(Uri.parse(videoPath).getPath()).getName());
        }
        catch (Exception e){

        }

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                resetPlayback();
            }
        });

        // Posted so the thumbnails and the video source are set later on the UI thread, after
        // onCreate has returned.
        timeLineView.post(new Runnable() {
            @Override
            public void run() {
                loadThumbnails(Uri.parse(videoPath));
                videoView.setVideoURI(Uri.parse(videoPath));
            }
        });


        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                onVideoPrepared(mp);
            }
        });

        rangeSeekBar.addRangeChangeListener(new RangeChangeListener() {
            @Override
            public void onCreate(CustomRangeSeekBar rangeSeekBar, int position, float value) {

            }

            @Override
            public void onSeekStart(CustomRangeSeekBar rangeSeekBar, int position, float value) {

            }

            @Override
            public void onSeek(CustomRangeSeekBar rangeSeekBar, int position, float value) {
                onRangeSeek(position, value);
            }

            @Override
            public void onSeekStop(CustomRangeSeekBar rangeSeekBar, int position, float value) {
                // When a drag ends, the view gets startSecond in milliseconds, for example 12 s as
                // 12000, before b is called.
                if (videoView != null) {
                    videoView.a(startSecond * 1000);
                    videoView.b();
                }
            }
        });
    }

    private void resizeVideoLayout() {
        videoLayout.post(new Runnable() {
            @Override
            public void run() {
                // Keep a 16:9 frame at the current width
                videoHeight = (int) (videoLayout.getWidth() * 405f / 720f);
                ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = videoHeight;
                videoLayout.setLayoutParams(layoutParams);
                // The source here is the shared VideoSelectActivity.videoUri, not videoPath.
                videoView.setVideoURI(VideoSelectActivity.videoUri);
                videoView.requestFocus();
            }
        });
    }

    private void updateTrimRange() {
        // Thumb values are percents of the duration. With maxDuration equal to duration the whole
        // video is selected: for a 45 s video the thumbs go to 0 and 45 * 100 / 45 = 100.
        if (duration >= maxDuration) {
            startSecond = 0;
            endSecond = maxDuration;

            rangeSeekBar.setThumbValue(0, (startSecond * 100) / duration);
            rangeSeekBar.setThumbValue(1, (endSecond * 100) / duration);

        } else {
            startSecond = 0;
            endSecond = duration;
        }
        rangeSeekBar.refreshThumbs();
        videoView.a(startSecond * 1000);

        // parseInt undoes the zero padding, so the number is just startSecond, and %02d does the
        // display padding. Example: 75 s splits into 1 minute and 15 seconds and shows as 01:15.
        String s = "" + startSecond;
        if (startSecond < 10) {
            s = "0" + startSecond;
        }

        int startMinutes = Integer.parseInt(s) / 60;
        int startSeconds = Integer.parseInt(s) % 60;

        s = "" + endSecond;
        if (endSecond < 10) {
            s = "0" + endSecond;
        }

        int endMinutes = Integer.parseInt(s) / 60;
        int endSeconds = Integer.parseInt(s) % 60;

        trimSecondsText.setText(String.format(Locale.US, "%02d:%02d - %02d:%02d", startMinutes, startSeconds, endMinutes, endSeconds));
    }

    public void resetPlayback() {
        videoView.a(startSecond * 1000);
        videoView.b();
    }

    /**
     * value is a thumb position in percent, turned into whole seconds by truncation: with an 80 s
     * video, 37.5 gives 30. Nothing here keeps the start below the end; the upload check refuses
     * such spans.
     */
    public void onRangeSeek(int position, float value) {
        // Thumb 0 is the start, thumb 1 the end of the selection
        if (position == 0) {
            startSecond = (int) (duration * value / 100f);
            videoView.a(startSecond * 1000);
        } else if (position == 1) {
            endSecond = (int) (duration * value / 100f);
        }

        videoView.a(startSecond * 1000);


        // Same minutes and seconds split as in updateTrimRange, so the label follows the thumb
        // while it is dragged.
        String s = "" + startSecond;
        if (startSecond < 10) {
            s = "0" + startSecond;
        }

        int startMinutes = Integer.parseInt(s) / 60;
        int startSeconds = Integer.parseInt(s) % 60;

        s = "" + endSecond;
        if (endSecond < 10) {
            s = "0" + endSecond;
        }

        int endMinutes = Integer.parseInt(s) / 60;
        int endSeconds = Integer.parseInt(s) % 60;

        trimSecondsText.setText(String.format(Locale.US, "%02d:%02d - %02d:%02d", startMinutes, startSeconds, endMinutes, endSeconds));


    }

    public void onVideoPrepared(MediaPlayer mp) {
        // getDuration is in milliseconds and integer division truncates, so 65400 ms becomes 65 s.
        duration = videoView.getDuration() / 1000;

        maxDuration = duration;
        updateTrimRange();
    }

    @Override
    public void a(MediaPlayer mediaPlayer) {

    }

    @Override
    public void b(MediaPlayer mediaPlayer) {

        // With looping off the completion listener can fire, and it sends playback back through
        // resetPlayback.
        mediaPlayer.setLooping(false);
    }

    @Override
    public void c(MediaPlayer mediaPlayer) {

    }

    @Override
    public void d(MediaPlayer mediaPlayer) {

    }

    public void loadThumbnails(Uri uri) {
        timeLineView.setVideo(uri);
    }

    @Override
    public void onScaleChange(boolean isFullscreen) {

    }

    /**
     * Same three folders as the service's cleanup. outputPath lies inside .temp, so a finished
     * trim file is deleted too. forceDelete takes a file or a directory, and an IOException from
     * one deletion skips the ones after it.
     */
    public void deleteTempFiles() {
        File dir = new File(Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.app_name) + File.separator + ".temp" + File.separator);
        File splitDir = new File(Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.app_name) + File.separator + "Reverse Videos" + File.separator + ".VideoSplit");
        File reverseDir = new File(Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.app_name) + File.separator + "Reverse Videos" + File.separator + ".VideoPartsReverse");
        try {
            if (dir.exists())
                FileUtils.deleteDirectory(dir);

            if (splitDir.exists())
                FileUtils.forceDelete(splitDir);

            if (reverseDir.exists())
                FileUtils.forceDelete(reverseDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Cleanup runs before super so the folders are gone before the activity finishes; the
        // cancel button also comes here.
        deleteTempFiles();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {

        if (view == cancelButton) {
            onBackPressed();
        } else if (view == uploadButton) {

            // Spans under 3 s are refused, including negative ones where the start thumb has
            // passed the end. Example: 10 to 12 s gives 2 and shows the toast.
            if ((endSecond - startSecond) < 3) {
                Toast.makeText(VideoTrimmerActivity.this, getString(R.string.video_length_validation), Toast.LENGTH_SHORT).show();

            } else {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(this, Uri.parse(videoPath));
                try {
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                final File videoFile = new File(videoPath);

                // Runs on the UI thread before the task starts, so loadingDialog exists before
                // onFinishedTrimming dismisses it.
                if (trimCallback != null)
                    trimCallback.onTrimStarted();

                final AsyncTaskRunner.Task task = new AsyncTaskRunner.Task("", 0L, "") {
                    @Override
                    public void doInBackground() {
                        try {
                            // Bounds go in as milliseconds, so 5 to 20 s become 5000 and 20000.
                            // The fields are read when the task runs, not when it is created.
                            TrimVideoUtils.startTrim(videoFile, outputPath, startSecond * 1000, endSecond * 1000, trimCallback);
                        } catch (Throwable e) {
                            // Any failure is handed to the default uncaught-exception handler
                            // rather than being lost inside the task.
                            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                        }
                    }
                };
                AsyncTaskRunner.execute(task);


            }
        }
    }

    /**
     * onTrimStarted is called directly from onClick, while onFinishedTrimming switches to the UI
     * thread itself before it touches the dialog or finishes.
     */
    TrimListener trimCallback = new TrimListener() {
        @Override
        public void onTrimStarted() {
            loadingDialog = new Dialog(VideoTrimmerActivity.this);
            loadingDialog.setContentView(R.layout.custom_dialog_main);
            TextView text = (TextView) loadingDialog.findViewById(R.id.kkk);
            text.setText("Loading..");
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }

        @Override
        public void onFinishedTrimming(final Uri uri) {
            VideoTrimmerActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.dismiss();
                    // The result goes back through the static VideoSelectActivity.videoUri field,
                    // not through a result intent; setResult only reports RESULT_OK.
                    VideoSelectActivity.videoUri = uri;
                    setResult(RESULT_OK);
                    // The ad's close listener finishes the activity
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    } else {
                        finish();
                    }
                }
            });
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_trim);
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        adView.loadAd(adRequest);
        cancelButton = (ImageView) findViewById(R.id.iVCancel);
        uploadButton = (TextView) findViewById(R.id.txtVideoUpload);
        trimSecondsText = (TextView) findViewById(R.id.txtVideoTrimSeconds);
        timeLineView = (TileView) findViewById(R.id.timeLineView);
        rangeSeekBar = (CustomRangeSeekBar) findViewById(R.id.timeLineBar);


        if (getIntent().getExtras() != null) {
            videoPath = getIntent().getExtras().getString("EXTRA_PATH");
        }

        // The .temp folder is created up front so the trim output has an existing parent
        // directory.
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.app_name) + File.separator + ".temp" + File.separator);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The output name is fixed, so each trim overwrites the previous .temp.mp4.
        outputPath = Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.app_name) + File.separator + ".temp" + File.separator + ".temp.mp4";
        cancelButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        initViews();


        // The interstitial is requested at creation so it may be ready when trimming finishes; if
        // it is not loaded then, onFinishedTrimming finishes at once.
        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId(getResources().getString(R.string.intertialid));
        AdRequest interstitialRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(interstitialRequest);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
                finish();
            }
        });

    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.c();
        }
        super.onDestroy();
    }
}
