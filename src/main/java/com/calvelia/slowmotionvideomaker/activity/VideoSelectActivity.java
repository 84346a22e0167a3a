/*
 * Lets the user either record a video with the camera app or pick one through a content chooser,
 * and passes it to the trimming screen when it is at least three seconds long. Both buttons set
 * captureMode. On Android 6.0 and later they go through the storage permission check first, then
 * launch an intent whose result arrives in onActivityResult. There the returned URI becomes a file
 * path, extractVideoInfo fills the static width, height and name fields and the duration, and a
 * successful trim (request code 101) opens MainActivity. Back press shows a rate/exit dialog whose
 * confirm button deletes the app's temporary working folders before finishing.
 */
package com.calvelia.slowmotionvideomaker.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.calvelia.slowmotionvideomaker.R;
import com.calvelia.slowmotionvideomaker.activity.videotrimmer.VideoTrimmerActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class VideoSelectActivity extends Activity {

    /**
     * Set true in onStart and false in onStop and onDestroy, so it tells whether this screen is
     * between start and stop. Because it is static, it can be read without a reference to the
     * activity.
     */
    public static boolean isActivityVisible = false;
    ImageView iconView;

    public static Uri videoUri;
    /**
     * These static fields are written by extractVideoInfo for the most recently read file, and
     * other classes can read them without an instance.
     */
    public static String videoName;
    public static int videoWidth;
    public static int videoHeight;
    /**
     * Duration in milliseconds from the last extractVideoInfo call; onActivityResult rejects
     * values under 3000, which means clips shorter than three seconds.
     */
    long videoDuration;
    private InterstitialAd interstitialAd;


    /**
     * Records which button started the flow. requestStoragePermissions and the permission callback
     * need it to decide between the camera and the chooser once permissions are settled.
     */
    boolean captureMode = false;

    /**
     * Opens this app's own store listing through a market: URI built from the package name; the
     * exit dialog's rate button uses it.
     */
    public static void openMarketPage(Context context) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
        context.startActivity(intent);
    }


    /**
     * Reads width, height and duration from the file's metadata into the fields above. It then
     * derives the name by dropping everything from the last dot, so "clip.final.mp4" becomes
     * "clip.final".
     */
    private void extractVideoInfo(File file) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(file.getAbsolutePath());
        videoWidth = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        videoHeight = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        videoDuration = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        // release() declares IOException, so it is wrapped; a failure here is only printed, and
        // the values already read are kept.
        try {
            mediaMetadataRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        videoName = file.getName().substring(0, file.getName().lastIndexOf("."));
    }


    /**
     * Resolves a content URI to a file-system path by asking its provider for the MediaStore DATA
     * column and reading the first row. It returns null when there is no cursor, no such column or
     * no rows, and onActivityResult treats null as nothing to do.
     */
    public String getPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor == null) {
                return null;
            }
            int column_index = cursor
                    .getColumnIndex(MediaStore.Images.Media.DATA);
            if (column_index < 0 || !cursor.moveToFirst()) {
                return null;
            }
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Checks the write and read external-storage permissions, collects only the missing ones and
     * requests them with code 100. If none are missing, it launches the camera or the chooser
     * right away according to captureMode. For example, with write granted and read denied, the
     * request array holds only the read permission.
     */
    public void requestStoragePermissions() {
        int writePermissionCheck =
                ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermissionCheck =
                ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);


        final List<String> permissionsList = new ArrayList<String>();
        String[] noPermissions = null;
        if (writePermissionCheck != PackageManager.PERMISSION_GRANTED)
            permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (readPermissionCheck != PackageManager.PERMISSION_GRANTED)
            permissionsList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        if (!permissionsList.isEmpty()) {
            noPermissions = permissionsList.toArray(new String[permissionsList.size()]);
        }

        if (noPermissions == null || noPermissions.length <= 0) {
            if (captureMode) {
                captureVideo();
            } else {
                pickVideo();
            }
        } else {
            // The outcome comes back in onRequestPermissionsResult under the same code 100.
            ActivityCompat.requestPermissions(this, noPermissions, 100);
        }
    }

    /**
     * Opens a chooser for any video type via ACTION_GET_CONTENT; code 100 sends the result to the
     * pick branch of onActivityResult. It does not clash with the permission request's 100 because
     * the two results arrive in different callbacks.
     */
    public void pickVideo() {
        try {
            Intent intent = new Intent();
            intent.setType("video/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // Any exception while launching the chooser is caught and ignored, so the tap then
            // simply does nothing.
            startActivityForResult(Intent.createChooser(intent, "Select Video"), 100);
        } catch (Exception e) {

        }
    }

    public void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);

    }


    /**
     * Launches the system video recorder only if some app resolves the intent, so on a device
     * without one the tap has no effect; the result returns under code 300.
     */
    public void captureVideo() {

        //use standard intent to capture a video
        Intent captureIntent = new Intent("android.media.action.VIDEO_CAPTURE");
        //we will handle the returned data in onActivityResult
        if (captureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(captureIntent, 300);
        }
    }


    /**
     * Replaces a direct exit on back press. The no button only dismisses, the rate button opens
     * the store listing and leaves the dialog up, and the yes button deletes temporary folders and
     * finishes the activity. An exception while building the dialog is printed and no dialog
     * appears.
     */
    public void showRateDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.exit_dailog);
            TextView rateText = (TextView) dialog.findViewById(R.id.txt_rateus);
            TextView yesText = (TextView) dialog.findViewById(R.id.txt_yes);
            ((TextView) dialog.findViewById(R.id.txt_no)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            rateText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    openMarketPage(VideoSelectActivity.this);
                }
            });
            yesText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                    deleteTempFiles();
                    finish();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes three working folders under the app folder on external storage: .temp, plus
     * .VideoSplit and .VideoPartsReverse under Reverse Videos, each recursively and only if it
     * exists. All three share one try block, so an IOException on an earlier folder leaves the
     * later ones in place.
     */
    public void deleteTempFiles() {
        File tempDir = new File(Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.app_name) + File.separator + ".temp" + File.separator);
        File splitDir = new File(Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.app_name) + File.separator + "Reverse Videos" + File.separator + ".VideoSplit");
        File reverseDir = new File(Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.app_name) + File.separator + "Reverse Videos" + File.separator + ".VideoPartsReverse");

        try {
            if (tempDir.exists())
                FileUtils.deleteDirectory(tempDir);
            if (splitDir.exists())
                FileUtils.forceDelete(splitDir);

            if (reverseDir.exists())
                FileUtils.forceDelete(reverseDir);


        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /*To get results from other activities*/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled pick, recording or trim, is
        // ignored.
        if (resultCode == RESULT_OK) {
            String path = null;
            // The pick (100) and capture (300) branches do the same work: resolve the URI to a
            // path, check that the file exists, read its metadata, then either reject the clip as
            // too short or start the trimmer with the path under EXTRA_PATH.
            if (requestCode == 100) {
                path = getPathFromUri(getApplicationContext(), data.getData());

                if (path == null) {
                    return;
                } else {
                    File file = new File(path);
                    if (file.exists()) {
                        extractVideoInfo(file);
                        // Example: a 2500 ms clip shows the length message and stays here, while a
                        // 3000 ms clip goes on to trimming.
                        if (videoDuration < 3000) {
                            Toast.makeText(this, getResources().getString(R.string.video_length_validation), Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            Intent intent = new Intent(this, VideoTrimmerActivity.class);
                            // Code 101 brings the trimmer's result back here, and
                            // overridePendingTransition(0, 0) turns off the switch animation.
                            startActivityForResult(intent.putExtra("EXTRA_PATH", path), 101);
                            overridePendingTransition(0, 0);
                        }


                    } else {
                        Toast.makeText(this, "Please select proper video", Toast.LENGTH_LONG).show();
                    }
                }
            } else if (requestCode == 300 && resultCode == RESULT_OK) {
                //capture video
                path = getPathFromUri(getApplicationContext(), data.getData());
                if (path == null) {
                    return;
                } else {
                    File file = new File(path);
                    if (file.exists()) {
                        extractVideoInfo(file);
                        if (videoDuration < 3000) {
                            Toast.makeText(this, getResources().getString(R.string.video_length_validation), Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            Intent intent = new Intent(this, VideoTrimmerActivity.class);
                            startActivityForResult(intent.putExtra("EXTRA_PATH", path), 101);
                            overridePendingTransition(0, 0);
                        }


                    } else {
                        Toast.makeText(this, "Please select proper video", Toast.LENGTH_LONG).show();
                    }


                }


            } else if (requestCode == 101 && resultCode == RESULT_OK) {
                // A successful trim opens MainActivity with startActivity alone, without finishing
                // this activity.
                openMainActivity();
                return;
            }

            return;

        }
    }

    @Override
    public void onBackPressed() {
        // Back never exits directly; the user leaves through the dialog's yes button.
        showRateDialog();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_select);
        iconView = (ImageView) findViewById(R.id.icon);
        AdView adView = (AdView) findViewById(R.id.adView);
        // The banner request marks one device as a test device, so that device receives test ads.
        AdRequest bannerRequest = new AdRequest.Builder()
                .addTestDevice("D7C2A4BE364F08D78EED121D8C7F397F")
                .build();
        adView.loadAd(bannerRequest);

        Typeface fontBold = Typeface.createFromAsset(getAssets(), "fonts/CALIFR.TTF");
        ((TextView) findViewById(R.id.title)).setTypeface(fontBold);

        findViewById(R.id.ivCaptureVideo).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // captureMode is set before the permission check, so the launch that follows the
                // permission callback starts the right intent.
                captureMode = true;
                // Runtime permission prompts exist only from API 23; earlier versions grant them
                // at install, so the camera opens directly.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    requestStoragePermissions();
                } else {
                    captureVideo();
                }
            }
        });

        findViewById(R.id.ivPickPhoto).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                captureMode = false;
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    requestStoragePermissions();
                } else {
                    pickVideo();
                }
            }
        });

        findViewById(R.id.tvRecentVideos).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // If an interstitial is ready, it is shown and onAdClosed opens RecentVideos
                // afterwards; otherwise RecentVideos opens at once, so both paths reach the same
                // screen.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();

                } else {
                    startActivity(new Intent(VideoSelectActivity.this, RecentVideos.class));
                }


            }
        });

        findViewById(R.id.tvMoreFromApp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio&hl=en"));
                startActivity(intent);
            }
        });
        // The ad is created after the click listeners are registered; the Recent Videos listener
        // reads it only on a click, which is handled after onCreate returns.
        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId(getResources().getString(R.string.intertialid));
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                startActivity(new Intent(VideoSelectActivity.this, RecentVideos.class));
                // A fresh ad is requested after each close because an interstitial can be shown
                // only once.
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                interstitialAd.loadAd(adRequest);

            }
        });

    }

    @Override
    public void onDestroy() {
        isActivityVisible = false;
        super.onDestroy();
    }

    @Override
    public void onStop() {
        isActivityVisible = false;
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Continues only when the request was not cancelled (empty results) and the first
        // requested permission was granted, then launches the camera or the chooser per
        // captureMode; otherwise nothing happens.
        switch (requestCode) {
            case 100: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    if (captureMode) {
                        captureVideo();
                    } else {
                        pickVideo();
                    }
                }
                return;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();
        isActivityVisible = true;
    }


}
