/*
 * Lets the user make a selected video slower or faster by a factor of 2, 4, 6 or 8. It builds an
 * ffmpeg argument array for that change and tracks the run with a progress dialog, a notification
 * and a circular bar. The source comes from the static videoUri and videoName of
 * VideoSelectActivity, and the mode and factor live in isSlowMotion and speedFactor, which the
 * radio-group listeners in onCreate set. The Done text opens a confirm dialog whose OK button sets
 * renderState and calls fastForwardVideo or slowMotionVideo; these pick an output file and pass
 * the arguments to runFfmpeg, whose callback object feeds output to updateProgress and, on its
 * success override, scans the file and opens PreviewActivity. isRendering, kept by showProgress
 * and hideProgress, decides whether Back leaves at once or asks first.
 */
package com.calvelia.slowmotionvideomaker.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import b.a.a.d;
import b.a.a.i;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.calvelia.slowmotionvideomaker.R;
import com.calvelia.slowmotionvideomaker.activity.circleprogress.CircularProgressBar;
import com.calvelia.slowmotionvideomaker.activity.service.WatchService;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.Holder;
import com.orhanobut.dialogplus.ViewHolder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

public class MainActivity extends Activity implements UniversalVideoView.VideoViewCallback {
    CircularProgressBar progressBar;
    /**
     * Sum in milliseconds of every Duration value parsed from the output since the callback's a()
     * last set it to 0; it is the denominator of the percentage in updateProgress.
     */
    long totalDuration;
    /**
     * Height in pixels given to the player layout, computed only after layout has run, inside
     * configureVideoLayout.
     */
    public int previewHeight;
    /**
     * Non-cancelable dialog holding the circular bar, the render and parts texts and the abort
     * icon; updateProgress shows it on each output line and hideProgress dismisses it.
     */
    DialogPlus progressDialog;
    Holder progressDialogLayout;
    ImageView abortImage;
    LinearLayout fastMotionSubLayout;
    LinearLayout slowMotionSubLayout;
    TextView partsText;
    UniversalMediaController mediaController;
    UniversalVideoView videoView;
    TextView renderText;
    TextView doneText;
    private RadioGroup speedGroupMain, slowMotionSubGroup,fastMotionSubGroup;
    private NotificationCompat.Builder notificationBuilder;
    private int notificationId = 1;
    private NotificationManager notificationManager;
    private RelativeLayout mainLayout;
    /**
     * Value returned by ffmpeg.a when runFfmpeg starts a command; confirmAbort and onBackPressed
     * pass it back to ffmpeg.a and ffmpeg.b.
     */
    i ffmpegTask;
    public String outputPath;
    /**
     * Captures the value after "Duration: ": eight digits, letters or colons, one separator, then
     * digits, as in 00:01:05.50.
     */
    Pattern durationPattern = Pattern.compile("Duration: ([\\d\\w:]{8}[\\w.][\\d]+)");
    /**
     * Set when the source has no audio track, so the command builders pick the -an variants that
     * never reference an audio stream; hideProgress clears it after each run.
     */
    boolean removeAudio = false;
    boolean isRendering = false;
    boolean isSlowMotion = true;
    /**
     * Factor for both directions. The listeners store only "2", "4", "6" or "8", and both command
     * builders treat any value other than 2, 4 or 6 as 8.
     */
    String speedFactor = "2";
    /**
     * Same shape as durationPattern, but matched after "time=", which ffmpeg prints on its running
     * status lines.
     */
    Pattern timePattern = Pattern.compile("time=([\\d\\w:]{8}[\\w.][\\d]+)");
    public b.a.a.h ffmpeg;
    /**
     * Step marker read by the callbacks and updateProgress: the confirm dialog sets 6 for fast
     * forward and 7 for slow motion, values 8 to 10 are labelled as parts 1/3 to 3/3 and keep the
     * dialog up when b() runs, and the success override moves 10 to 11.
     */
    public int renderState = 0;
    View videoLayout;

    /**
     * Needs progressDialog to exist already. It finds the circular bar inside the dialog and sets
     * its stroke width, then builds the notification channel and builder so updateProgress can
     * post progress.
     */
    private void bindProgressView(DialogPlus progressView) {
        progressBar = (CircularProgressBar) progressView.findViewById(R.id.circularProgress);
        progressBar.setProgressWidth(10);

        createNotification();
    }

    /**
     * Hands the argument array and an anonymous callback object to ffmpeg.a and keeps the result
     * in ffmpegTask for the abort paths. An exception while starting is swallowed after
     * hideProgress, so the caller sees only that isRendering is false.
     */
    private void runFfmpeg(final String[] command) {
        try {
            ffmpegTask = ffmpeg.a(command, new d() {
                @Override
                public void a() {
                    Log.d("KK", "Started command : ffmpeg " + command);
                    // Resets the duration sum so Duration values from an earlier run don't inflate
                    // the denominator, then shows the progress views and sets isRendering.
                    totalDuration = 0;
                    showProgress();
                }

                @Override
                public void a(String output) {
                    Log.d("KK", "FAILED with output : " + output);
                    // This override ends the run with the progress UI hidden and opens no preview.
                    hideProgress();
                }

                @Override
                public void b() {
                    Log.d("KK", "Finished command : ffmpeg " + command);

                    // States 8, 9 and 10 keep the progress UI visible, so a sequence of commands
                    // shows one continuous dialog; every other state hides it here.
                    if (renderState != 8 && renderState != 9 && renderState != 10) {
                        hideProgress();
                    }
                }

                @Override
                public void b(String output) {
                    // Registers outputPath with the media scanner so gallery apps can list the new
                    // file; the listener only logs the scanned path and content URI.
                    MediaScannerConnection.scanFile(MainActivity.this, new String[]{outputPath}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                    Log.i("ExternalStorage", "Scanned " + path + ":");
                                    Log.i("ExternalStorage", "-> uri=" + uri);
                                }
                            });
                    Log.d("KK", "SUCCESS with output : " + output);
                    // speed changes open the preview directly; the last reverse step cleans up first
                    if (renderState == 1 || renderState == 2 || renderState == 5 || renderState == 6
                            || renderState == 7) {

                    } else if (renderState == 10) {
                        // Removes the .VideoSplit and .VideoPartsReverse folders under the public
                        // Movies directory before the preview opens; each is deleted only if it
                        // exists.
                        File outputDir = Environment
                                .getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
                        File outputReverseDir = new File(outputDir, ".VideoPartsReverse");
                        File splitVideoDir = new File(outputDir, ".VideoSplit");
                        if (splitVideoDir.exists())
                            deleteRecursively(splitVideoDir);
                        if (outputReverseDir.exists())
                            deleteRecursively(outputReverseDir);
                        // 11 is outside 8 to 10, so a later b() on this callback object hides the
                        // progress UI.
                        renderState = 11;
                    } else {
                        // Any other state, including 0, 8, 9 and 11, stops here with no preview.
                        return;
                    }
                    // Reached for states 1, 2, 5, 6 and 7, and for 10 after its cleanup; it starts
                    // PreviewActivity with outputPath.
                    openPreview();
                }

                @Override
                public void c(String output) {
                    Log.d("KK", "Started command : ffmpeg " + command);
                    // Every output line goes to updateProgress, which picks Duration and time
                    // values out of it.
                    updateProgress(MainActivity.this, output);
                }
            });
        } catch (Exception e) {
            hideProgress();
        }
    }

    /**
     * Deletes depth first, children before their parent, because File.delete fails on a non-empty
     * directory. It returns false at the first entry that can't be deleted and leaves the rest in
     * place. When list() returns null on an I/O error, only the directory itself is tried, and for
     * a missing path delete returns false.
     */
    public static boolean deleteRecursively(File directory) {
        if (directory.isDirectory()) {
            String[] children = directory.list();
            if (children != null) {
                for (String child : children) {
                    if (!deleteRecursively(new File(directory, child))) {
                        return false;
                    }
                }
            }
        }

        return directory.delete();
    }

    /**
     * Turns the first match of p into milliseconds by splitting on colons and dots into hours,
     * minutes, seconds and a trailing fraction. For 00:01:05.50 the tokens are 00, 01, 05 and 50,
     * giving 0 + 60000 + 5000 + 50 = 65050; the last token is added as it stands. Callers must
     * pass text containing a match, since without one group(1) throws IllegalStateException, and a
     * non-numeric token makes parseLong throw NumberFormatException.
     */
    private Long parseTimeMillis(String output, Pattern p) {
        Matcher matcher = p.matcher(output);
        matcher.find();
        String time = matcher.group(1);
        String[] timeTokens = time.split("[:.]");
        Log.d("KK", "time -> " + time);
        long total = TimeUnit.HOURS.toMillis(Long.parseLong(timeTokens[0])) + TimeUnit.MINUTES.toMillis(Long.parseLong(timeTokens[1]))
                + TimeUnit.SECONDS.toMillis(Long.parseLong(timeTokens[2])) + Long.parseLong(timeTokens[3]);
        return total;
    }

    /**
     * On API 26 and later a notification is shown only if its channel exists, so a channel is
     * created first with maximum importance, a red light, and no vibration or sound. The builder
     * must name the same channel id, because on those versions a notification naming an unknown
     * channel is not displayed.
     */
    private void createNotification() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "my_channel_id_01";
            CharSequence channelName = "Rendering Notification";

            String channelDescription = "Progress Details";
            int importance = NotificationManager.IMPORTANCE_MAX;
            NotificationChannel mChannel = new NotificationChannel(id, channelName, importance);
            mChannel.setDescription(channelDescription);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(false);
            mChannel.setSound(null, null);
            notificationManager.createNotificationChannel(mChannel);
        }
        notificationBuilder = new NotificationCompat.Builder(MainActivity.this, "my_channel_id_01");
        notificationBuilder.setAutoCancel(true).setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                .setTicker(getResources().getString(R.string.app_name))
                .setContentTitle("Rendering Video")
                .setContentText("Processing...")
                .setContentInfo("Information of video progress");
        // Reuses the activity's launch intent with MAIN and LAUNCHER so tapping the notification
        // brings the app forward; FLAG_UPDATE_CURRENT replaces the extras of an existing
        // PendingIntent with request code 0.
        Intent notificationIntent = getIntent();
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        PendingIntent intent = PendingIntent.getActivity(MainActivity.this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(intent);
    }

    /**
     * Posting defers the work until videoLayout has been laid out, so getWidth returns the real
     * width instead of 0.
     */
    private void configureVideoLayout() {
        videoLayout
                .post(
                        new Runnable() {
                            @Override
                            public void run() {
                                // keep the player at a 720x405 aspect ratio
                                previewHeight = (int) (videoLayout.getWidth() * (float) 405 / 720);
                                // For a 1080-pixel width the height is 1080 * 405 / 720 = 607.5,
                                // truncated to 607; the width is forced to match the parent.
                                ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
                                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                layoutParams.height = previewHeight;
                                videoLayout.setLayoutParams(layoutParams);
                                // The URI is set only after the resize, from the static value
                                // chosen in VideoSelectActivity.
                                Uri videoUri = VideoSelectActivity.videoUri;
                                videoView.setVideoURI(videoUri);
                                videoView.requestFocus();
                            }
                        });
    }

    /**
     * Non-cancelable, so OK is the only way out, and it finishes the activity.
     */
    private void showUnsupportedDialog() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Not Supported")
                .setMessage("Device Not Supported")
                .setCancelable(false)
                .setPositiveButton(
                        android.R.string.ok,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                .create()
                .show();
    }

    /**
     * Abort path for the icon in the progress dialog. On confirm it acts only if ffmpeg and
     * ffmpegTask both exist and ffmpeg.a(ffmpegTask) returns true: it calls ffmpeg.b(ffmpegTask),
     * hides progress, drops the ffmpeg instance and has initFfmpeg build a new one. Exceptions are
     * only logged, and unlike onBackPressed the activity stays open.
     */
    public void confirmAbort() {
        new SweetAlertDialog(MainActivity.this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Are you sure exit?")
                .setContentText("Video rendering is running!")
                .setConfirmText("Yes,abort it!")
                .setConfirmClickListener(
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                                try {
                                    if (ffmpeg != null && ffmpegTask != null) {
                                        if (ffmpeg.a(ffmpegTask)) {
                                            ffmpeg.b(ffmpegTask);
                                            hideProgress();
                                            ffmpeg = null;
                                            initFfmpeg();
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.d("KK", "abort failed : " + e);
                                }
                            }
                        })
                .setCancelText("Cancel")
                .setCancelClickListener(
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                            }
                        })
                .show();
    }

    /**
     * Runs once per output line. It shows the dialog each time, labels the part for states 8 to 10
     * (other states only log the line), adds each Duration value to totalDuration, and turns a
     * line containing "speed" into a percentage of that sum.
     */
    public void updateProgress(Context context, String progress) {
        progressDialog.show();
        if (renderState == 8) {
            partsText.setText("1/3");
        } else if (renderState == 9) {
            partsText.setText("2/3");
        } else if (renderState == 10) {
            partsText.setText("3/3");
        } else {
            Log.d("KK", "progress : " + progress);
        }
        if (progress.contains("Duration")) {
            // Added rather than assigned, because one run can print more than one Duration.
            totalDuration += parseTimeMillis(progress, durationPattern);
        } else if (progress.contains("speed")) {
            long durationTime = parseTimeMillis(progress, timePattern);
            // totalDuration must be above 0 by now, or the long division throws
            // ArithmeticException. For time 00:00:32.52 (32520 ms) against 65050 ms: 32520 * 100 /
            // 65050 = 49.
            long progressPercent = (durationTime * 100 / totalDuration);
            Log.d("KK", "currentTime -> " + durationTime + "s % -> " + progressPercent);
            // Values of 100 or more are skipped, so the bar and notification stop short of full;
            // hideProgress later resets the bar to 0.
            if (progressPercent < 100) {
                progressBar.setProgress((int) progressPercent);
                // Reposted under the same notificationId, so the notification updates in place
                // instead of stacking.
                notificationBuilder.setProgress(100, (int) progressPercent, false)
                        .setContentText(progressPercent + "%");
                notificationManager.notify(notificationId, notificationBuilder.build());
            }
        }
    }

    @Override
    public void a(MediaPlayer mediaPlayer) {
        Log.d("KK", "onPause UniversalVideoView callback");
    }

    @Override
    public void onScaleChange(boolean isFullscreen) {

    }

    /**
     * Needs a selected video; with videoUri null it only shows a 4-second snackbar. Only msg goes
     * into the dialog. OK checks audio, sets renderState and starts the matching render, and a
     * type other than the two known strings just closes the dialog.
     */
    public void showConfirmDialog(final String type, String title, String msg) {

        if (VideoSelectActivity.videoUri != null) {
            try {
                final Dialog dialog = new Dialog(MainActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(true);
                dialog.setContentView(R.layout.alert_dialog_confirm_render);

                ImageView cancel = dialog.findViewById(R.id.ivCancel);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                TextView tvDes = dialog.findViewById(R.id.tvDes);
                tvDes.setText(msg);

                TextView tvok = (TextView) dialog.findViewById(R.id.tvok);
                tvok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();
                        // Checked on every confirm so a silent source gets the commands without
                        // audio filters; hideProgress sets removeAudio back to false.
                        if (!hasAudioTrack(VideoSelectActivity.videoUri.getPath()))
                            removeAudio = true;
                        if (type.equals("increaseSpeed")) {
                            renderState = 6;
                            fastForwardVideo();
                        } else if (type.equals("decreaseSpeed")) {
                            renderState = 7;
                            slowMotionVideo();
                        }
                    }

                });

                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Snackbar.make(mainLayout, "Please upload a video",
                    4000).show();

        }
    }

    /**
     * Reads the has-audio metadata key, which is "yes" when an audio track exists, and returns
     * false for null or any other value. setDataSource throws IllegalArgumentException for a path
     * it can't open, and nothing here catches it.
     */
    public boolean hasAudioTrack(String sourcePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(sourcePath);
        String hasAudio = retriever
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
        try {
            // Released before returning so the retriever's native resources are freed; an
            // IOException from release is only printed.
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return hasAudio != null && hasAudio.equals("yes");
    }

    /**
     * Must run after setContentView. It attaches the controller to the player, leaves sizing and
     * URI loading to configureVideoLayout, and registers this activity as the view callback.
     */
    public void initVideoViews() {
        videoView = (UniversalVideoView) findViewById(R.id.videoView);
        videoLayout = findViewById(R.id.video_layout);
        TextView tvLoading = videoLayout.findViewById(R.id.loading_text);
        tvLoading.setText("Loading...");
        mediaController = (UniversalMediaController) findViewById(R.id.media_controller);
        videoView.setMediaController(mediaController);
        configureVideoLayout();
        videoView.setVideoViewCallback(this);
        videoView.a();
        try {
            // Any exception from setTitle is ignored so setup carries on.
            mediaController.setTitle("");
        } catch (Exception e) {
        }

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                Log.d("KK", "onCompletion ");
            }
        });
    }

    @Override
    public void b(MediaPlayer mediaPlayer) {
        Log.d("KK", "onStart UniversalVideoView callback");
        mediaPlayer.setLooping(false);
    }

    /**
     * Cancels by notificationId only once createNotification has set both the builder and the
     * manager.
     */
    public void cancelNotification(boolean t) {
        if (notificationBuilder != null && notificationManager != null) {
            notificationManager.cancel(notificationId);
        }
    }

    /**
     * Temp folders are removed before finish so the exit leaves none behind.
     */
    public void exitActivity() {
        deleteTempFiles();
        finish();
    }

    @Override
    public void c(MediaPlayer mediaPlayer) {
        Log.d("KK", "onBufferingStart UniversalVideoView callback");
    }

    /**
     * Targets three folders under external storage named after the app: .temp, and .VideoSplit and
     * .VideoPartsReverse inside Reverse Videos. They share one try, so an IOException on one skips
     * the ones after it, and it is only printed.
     */
    public void deleteTempFiles() {
        File dest = new File(Environment.getExternalStorageDirectory() + File.separator
                + getResources().getString(R.string.app_name) + File.separator + ".temp" + File.separator);
        File vSplit = new File(Environment.getExternalStorageDirectory() + File.separator + getResources()
                .getString(R.string.app_name) + File.separator + "Reverse Videos" + File.separator + ".VideoSplit");
        File vReverse = new File(Environment.getExternalStorageDirectory() + File.separator + getResources()
                .getString(R.string.app_name) + File.separator + "Reverse Videos" + File.separator + ".VideoPartsReverse");
        try {
            if (dest.exists())
                FileUtils.deleteDirectory(dest);
            if (vSplit.exists())
                FileUtils.forceDelete(vSplit);
            if (vReverse.exists())
                FileUtils.forceDelete(vReverse);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void d(MediaPlayer mp) {
        Log.d("KK", "onBufferingEnd UniversalVideoView callback");
    }

    /**
     * Creates the ffmpeg instance only while the field is null, which is why confirmAbort sets it
     * to null first. If b.a.a.h.a(this).a() returns false, or anything throws, the unsupported
     * dialog appears and its OK closes the activity.
     */
    public void initFfmpeg() {
        try {
            if (ffmpeg == null) {
                Log.d("KK", "ffmpeg : era nulo");
                ffmpeg = b.a.a.h.a(this);
            }

            if (!b.a.a.h.a(this).a()) {
                showUnsupportedDialog();
            }
        } catch (Exception e) {
            showUnsupportedDialog();
            Log.d("KK", "EXception no controlada : " + e);
        }

    }

    /**
     * Output goes to <external storage>/<app name>/Fast Forward Videos, created if needed, as
     * videoName_<epoch millis>.mp4. If that name is taken, a counter is appended before the
     * extension: clip_123.mp4, then clip_1231.mp4, clip_1232.mp4.
     */
    public void fastForwardVideo() {
        File dest = new File(Environment.getExternalStorageDirectory() + File.separator
                + getResources().getString(R.string.app_name) + File.separator + "Fast Forward Videos");
        if (!dest.exists()) {
            dest.mkdirs();
        }
        String fileName = VideoSelectActivity.videoName + "_" + new Date().getTime();
        String src = VideoSelectActivity.videoUri.getPath();
        File dest_file = new File(dest, fileName + ".mp4");
        int file_count = 0;
        while (dest_file.exists()) {
            file_count++;
            dest_file = new File(dest, fileName + file_count + ".mp4");
        }

        Log.d("KK", "startTrim: src: " + src);
        Log.d("KK", "startTrim: dest: " + dest_file.getAbsolutePath());
        // outputPath is shared with the success callback, the media scan and openPreview, so it
        // must be set before runFfmpeg.
        outputPath = dest_file.getAbsolutePath();
        // setpts divides timestamps by the factor to speed the video up. The atempo steps multiply
        // to the same factor: 2 * 2 = 4, 2 * 2 * 1.5 = 6, 2 * 2 * 2 = 8. The removeAudio variants
        // use -an and map only the video label. Every variant re-encodes with mpeg4 at 2097k and
        // 60 fps, and -y overwrites an existing file.
        String[] complexCommand = speedFactor.equals("2") ?
                removeAudio ?
                        new String[]{"-y", "-i", src, "-an", "-filter_complex",
                                "[0:v]setpts=PTS/2.0[v]", "-map", "[v]", "-b:v",
                                "2097k", "-r", "60", "-vcodec", "mpeg4", "-preset", "ultrafast", outputPath} :
                        new String[]{"-y", "-i", src, "-filter_complex",
                                "[0:v]setpts=PTS/2.0[v];[0:a]atempo=2.0[a]", "-map", "[v]",
                                "-map", "[a]", "-b:v", "2097k", "-r", "60", "-vcodec", "mpeg4", "-preset", "ultrafast", outputPath}
                : speedFactor.equals("4") ?
                removeAudio ?
                        new String[]{"-y", "-i", src, "-an", "-filter_complex",
                                "[0:v]setpts=0.25*PTS[v]", "-map", "[v]", "-b:v",
                                "2097k", "-r", "60", "-vcodec", "mpeg4", "-preset", "ultrafast", outputPath} :
                        new String[]{"-y", "-i", src, "-filter_complex",
                                "[0:v]setpts=0.25*PTS[v];[0:a]atempo=2.0,atempo=2.0[a]", "-map", "[v]",
                                "-map", "[a]", "-b:v", "2097k", "-r", "60", "-vcodec", "mpeg4", "-preset", "ultrafast", outputPath}
                :
                speedFactor.equals("6") ?
                        removeAudio ?
                                new String[]{"-y", "-i", src, "-an", "-filter_complex",
                                        "[0:v]setpts=PTS/6.0[v]", "-map", "[v]", "-b:v",
                                        "2097k", "-r", "60", "-vcodec", "mpeg4", "-preset", "ultrafast", outputPath} :
                                new String[]{"-y", "-i", src, "-filter_complex",
                                        "[0:v]setpts=PTS/6.0[v];[0:a]atempo=2.0,atempo=2.0,atempo=1.5[a]", "-map", "[v]",
                                        "-map", "[a]", "-b:v", "2097k", "-r", "60", "-vcodec", "mpeg4", "-preset", "ultrafast", outputPath}
                        :
                        removeAudio ?
                                new String[]{"-y", "-i", src, "-an", "-filter_complex",
                                        "[0:v]setpts=PTS/8.0[v]", "-map", "[v]", "-b:v",
                                        "2097k", "-r", "60", "-vcodec", "mpeg4", "-preset", "ultrafast", outputPath} :
                                new String[]{"-y", "-i", src, "-filter_complex",
                                        "[0:v]setpts=PTS/8.0[v];[0:a]atempo=2.0,atempo=2.0,atempo=2.0[a]", "-map", "[v]",
                                        "-map", "[a]", "-b:v", "2097k", "-r", "60", "-vcodec", "mpeg4", "-preset", "ultrafast", outputPath};


        runFfmpeg(complexCommand);
    }

    /**
     * Same folder creation and collision naming as fastForwardVideo, but in the Slow Motion
     * folder.
     */
    public void slowMotionVideo() {
        File dest = new File(Environment.getExternalStorageDirectory() + File.separator
                + getResources().getString(R.string.app_name) + File.separator + "Slow Motion");
        if (!dest.exists()) {
            dest.mkdirs();
        }
        String fileName = VideoSelectActivity.videoName + "_" + new Date().getTime();
        String src = VideoSelectActivity.videoUri.getPath();
        File dest_file = new File(dest, fileName + ".mp4");
        int file_count = 0;
        while (dest_file.exists()) {
            file_count++;
            dest_file = new File(dest, fileName + file_count + ".mp4");
        }

        Log.d("KK", "startTrim: src: " + src);
        Log.d("KK", "startTrim: dest: " + dest_file.getAbsolutePath());
        outputPath = dest_file.getAbsolutePath();
        // setpts multiplies timestamps by the factor, stretching the video. The atempo steps
        // multiply to the inverse: 0.5 * 0.5 = 0.25 for 4x, 0.5 * 0.5 * 0.6667 ≈ 0.1667 for 6x,
        // and 0.5 * 0.5 * 0.5 = 0.125 for 8x. Any factor other than 2, 4 or 6 takes the 8x arrays.
        String[] complexCommand = speedFactor.equals("2") ?
                removeAudio ?
                        new String[]{"-y", "-i", src, "-an", "-filter_complex",
                                "[0:v]setpts=2.0*PTS[v]", "-map", "[v]", "-b:v",
                                "2097k", "-r", "60", "-vcodec", "mpeg4", "-preset", "ultrafast", outputPath} :
                        new String[]{"-y", "-i", src, "-filter_complex",
                                "[0:v]setpts=2.0*PTS[v];[0:a]atempo=0.5[a]", "-map", "[v]",
                                "-map", "[a]", "-b:v", "2097k", "-r", "60", "-vcodec", "mpeg4", "-preset", "ultrafast", outputPath}
                : speedFactor.equals("4") ?
                removeAudio ?
                        new String[]{"-y", "-i", src, "-an", "-filter_complex",
                                "[0:v]setpts=4.0*PTS[v]", "-map", "[v]", "-b:v",
                                "2097k", "-r", "60", "-vcodec", "mpeg4", "-preset", "ultrafast", outputPath} :
                        new String[]{"-y", "-i", src, "-filter_complex",
                                "[0:v]setpts=4.0*PTS[v];[0:a]atempo=0.5,atempo=0.5[a]", "-map", "[v]",
                                "-map", "[a]", "-b:v", "2097k", "-r", "60", "-vcodec", "mpeg4", "-preset", "ultrafast", outputPath}
                :
                speedFactor.equals("6") ?
                        removeAudio ?
                                new String[]{"-y", "-i", src, "-an", "-filter_complex",
                                        "[0:v]setpts=6.0*PTS[v]", "-map", "[v]", "-b:v",
                                        "2097k", "-r", "60", "-vcodec", "mpeg4", "-preset", "ultrafast", outputPath} :
                                new String[]{"-y", "-i", src, "-filter_complex",
                                        "[0:v]setpts=6.0*PTS[v];[0:a]atempo=0.5,atempo=0.5,atempo=0.6667[a]", "-map", "[v]",
                                        "-map", "[a]", "-b:v", "2097k", "-r", "60", "-vcodec", "mpeg4", "-preset", "ultrafast", outputPath}
                        :
                        removeAudio ?
                                new String[]{"-y", "-i", src, "-an", "-filter_complex",
                                        "[0:v]setpts=8.0*PTS[v]", "-map", "[v]", "-b:v",
                                        "2097k", "-r", "60", "-vcodec", "mpeg4", "-preset", "ultrafast", outputPath} :
                                new String[]{"-y", "-i", src, "-filter_complex",
                                        "[0:v]setpts=8.0*PTS[v];[0:a]atempo=0.5,atempo=0.5,atempo=0.5[a]", "-map", "[v]",
                                        "-map", "[a]", "-b:v", "2097k", "-r", "60", "-vcodec", "mpeg4", "-preset", "ultrafast", outputPath};


        runFfmpeg(complexCommand);
    }

    /**
     * Sets isRendering, which makes Back ask before leaving and makes the Done text ignore taps
     * until hideProgress clears it.
     */
    public void showProgress() {
        if (videoView.c()) {
            videoView.e();
        }
        progressBar.setVisibility(View.VISIBLE);
        renderText.setVisibility(View.VISIBLE);
        partsText.setVisibility(View.VISIBLE);
        doneText.setVisibility(View.INVISIBLE);
        isRendering = true;
    }

    /**
     * Reverses showProgress and resets per-run state: the bar to 0, the parts label to 1/1 and
     * removeAudio to false. It also dismisses the dialog and cancels the notification.
     */
    public void hideProgress() {
        progressBar.setVisibility(View.INVISIBLE);
        renderText.setVisibility(View.INVISIBLE);
        partsText.setVisibility(View.INVISIBLE);
        progressBar.setProgress(0);
        partsText.setText("1/1");
        doneText.setVisibility(View.VISIBLE);
        isRendering = false;
        progressDialog.dismiss();
        removeAudio = false;
        cancelNotification(false);
    }

    /**
     * PreviewActivity receives the rendered file path in the filepath extra.
     */
    public void openPreview() {
        Intent i = new Intent(this, PreviewActivity.class);
        i.putExtra("filepath", outputPath);
        startActivity(i);
    }

    /**
     * Leaves at once when idle. During a render the confirm button calls ffmpeg.b(ffmpegTask) only
     * when ffmpeg.a(ffmpegTask) returns true, then hides progress and exits in any case, deleting
     * the temp folders.
     */
    @Override
    public void onBackPressed() {
        if (!isRendering) {
            exitActivity();
        } else {
            new SweetAlertDialog(MainActivity.this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Are you sure exit?")
                    .setContentText("Video rendering is running!")
                    .setConfirmText("Yes,abort it!")
                    .setConfirmClickListener(
                            new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();
                                    if (ffmpeg != null && ffmpeg.a(ffmpegTask)) {
                                        ffmpeg.b(ffmpegTask);
                                    }
                                    hideProgress();
                                    exitActivity();
                                }
                            })
                    .setCancelText("Cancel")
                    .setCancelClickListener(
                            new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();
                                }
                            })
                    .show();
        }
    }

    /**
     * Order matters here: the progress dialog and its views must exist before bindProgressView,
     * the radio listeners must be in place before the user picks, and initVideoViews runs last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();

        mAdView.loadAd(adRequest);

        progressDialogLayout = new ViewHolder(R.layout.alert_dialog_progress);
        progressDialog = DialogPlus.newDialog(this)
                .setContentHolder(progressDialogLayout)
                .setGravity(Gravity.CENTER)
                .setCancelable(false)
                .create();
        renderText = (TextView) progressDialog.findViewById(R.id.tvRender);
        partsText = (TextView) progressDialog.findViewById(R.id.tvParts);
        abortImage = (ImageView) progressDialog.findViewById(R.id.ivAbort);
        abortImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmAbort();
            }
        });
        // Uses progressDialog from above; it binds the bar and builds the notification before any
        // render can start.
        bindProgressView(progressDialog);

        fastMotionSubGroup = (RadioGroup) findViewById(R.id.radioFastMotionSub);
        slowMotionSubGroup = (RadioGroup) findViewById(R.id.radioSlowMotionSub);
        speedGroupMain = (RadioGroup) findViewById(R.id.radioGroup1);
        fastMotionSubLayout = (LinearLayout) findViewById(R.id.llSubFastMotion);
        slowMotionSubLayout = (LinearLayout) findViewById(R.id.llSubSlowMotion);

        // The fast and slow groups write the same speedFactor, so switching mode keeps the last
        // factor picked in either group; Auto maps to 2.
        fastMotionSubGroup.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {

                        RadioButton rb = (RadioButton) group.findViewById(checkedId);

                        switch (checkedId) {
                            case R.id.radioFastForwardSub2x:
                            case R.id.radioFastMotionSubAuto:
                                speedFactor = "2";
                                break;
                            case R.id.radioFastForwardSub4x:
                                speedFactor = "4";
                                break;
                            case R.id.radioFastForwardSub6x:
                                speedFactor = "6";
                                break;
                            case R.id.radioFastForwardSub8x:
                                speedFactor = "8";
                                break;
                            default:
                                break;
                        }

                        rb.isChecked();
                    }
                });
        slowMotionSubGroup.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {

                        RadioButton rb = (RadioButton) group.findViewById(checkedId);

                        switch (checkedId) {
                            case R.id.radioSlowMotionSub2x:
                            case R.id.radioSlowMotionSubAuto:
                                speedFactor = "2";
                                break;
                            case R.id.radioSlowMotionSub4x:
                                speedFactor = "4";
                                break;
                            case R.id.radioSlowMotionSub6x:
                                speedFactor = "6";
                                break;
                            case R.id.radioSlowMotionSub8x:
                                speedFactor = "8";
                                break;
                            default:
                                break;
                        }

                        rb.isChecked();
                    }
                });
        // Shows one sub-group and hides the other, and sets isSlowMotion, which the Done handler
        // reads to choose the render type.
        speedGroupMain.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {

                        RadioButton rb = (RadioButton) group.findViewById(checkedId);
                        if (checkedId == R.id.radioFastForward) {
                            slowMotionSubLayout.setVisibility(View.GONE);
                            fastMotionSubLayout.setVisibility(View.VISIBLE);
                            isSlowMotion = false;
                        } else if (checkedId == R.id.radioSlowMotion) {
                            slowMotionSubLayout.setVisibility(View.VISIBLE);
                            fastMotionSubLayout.setVisibility(View.GONE);
                            isSlowMotion = true;
                        }
                        rb.isChecked();
                    }
                });
        doneText = (TextView) findViewById(R.id.tvDone);
        mainLayout = (RelativeLayout) findViewById(R.id.mainlayout);
        // Runs before the Done listener is set, so the ffmpeg instance exists, or the unsupported
        // dialog is up, before any render request.
        initFfmpeg();
        doneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps during a render are ignored.
                if (!isRendering) {
                    try {
                        String type, title, description;
                        if (isSlowMotion) {
                            type = "decreaseSpeed";
                            title = "Slow Motion";
                            description = "Are you sure make slow motion this video?";
                        } else {
                            type = "increaseSpeed";
                            title = "Fast Forward";
                            description = "Are you sure fast forward this video?";
                        }
                        showConfirmDialog(type, title, description);
                    } catch (Exception e) {
                        Log.d("Error", e.getMessage());
                    }
                }
            }
        });
        findViewById(R.id.iVCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        startService(new Intent(this, WatchService.class));
        initVideoViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("KK", "onPause ");
        if (videoView != null && videoView.c()) {
            videoView.b();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 200:
                if (grantResults.length > 0) {
                }
                break;
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only logs the playback position; nothing is written into outState, so the position is
        // not restored.
        if (videoView != null) {
            Log.d("KK", "onSaveInstanceState Position=" + videoView.getCurrentPosition());
        }
    }

}
