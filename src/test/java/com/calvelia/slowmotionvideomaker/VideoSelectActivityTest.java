/*
 * Tests VideoSelectActivity under Robolectric: picking or recording a clip and handing it to the
 * trimmer, refusing short or missing clips, ignoring picks with no file path, asking for storage
 * permission first, the recent-videos and store links, and the exit dialog. A test content
 * provider registered as media answers queries with the Uri's own path, and shadow metadata
 * supplies each file's values to the retriever.
 */
package com.calvelia.slowmotionvideomaker;

import static com.calvelia.slowmotionvideomaker.TestSupport.appFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.calvelia.slowmotionvideomaker.activity.MainActivity;
import com.calvelia.slowmotionvideomaker.activity.RecentVideos;
import com.calvelia.slowmotionvideomaker.activity.VideoSelectActivity;
import com.calvelia.slowmotionvideomaker.activity.videotrimmer.VideoTrimmerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoSelectActivityTest {
    VideoSelectActivity activity;
    ShadowActivity shadow;

    // the media store: a content Uri's _data column is the file path in the Uri
    public static class MediaProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{uri.getPath().equals("/document") ? "_display_name" : "_data"});
            if (!uri.getPath().equals("/empty")) {
                cursor.addRow(new Object[]{uri.getPath()});
            }
            return cursor;
        }

        /**
         * Returning true lets the provider count as loaded.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        activity = Robolectric.buildActivity(VideoSelectActivity.class).setup().get();
        shadow = shadowOf(activity);
    }

    private void grantStorage() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private Intent mediaResult(String name, String durationMs) throws Exception {
        File file = appFile(name);
        file.getParentFile().mkdirs();
        file.createNewFile();
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), 9, durationMs);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), 18, "320");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), 19, "240");
        return new Intent().setData(Uri.parse("content://media" + file.getPath()));
    }

    @Test
    public void pickedClipOpensTrimmer() throws Exception {
        grantStorage();
        // Storage is granted first, so the click goes straight to the chooser.
        activity.findViewById(R.id.ivPickPhoto).performClick();
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real pick Intent, which asks for any video type.
        assertEquals("video/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        // receiveResult delivers the result as the answer to the chooser request.
        shadow.receiveResult(chooser, Activity.RESULT_OK, mediaResult("clip.mp4", "5000"));
        Intent trimmer = shadow.getNextStartedActivity();
        assertEquals(VideoTrimmerActivity.class.getName(), trimmer.getComponent().getClassName());
        assertEquals(appFile("clip.mp4").getPath(), trimmer.getStringExtra("EXTRA_PATH"));
        // The static name is the file name without its extension.
        assertEquals("clip", VideoSelectActivity.videoName);
    }

    @Test
    public void shortOrMissingClipIsRefused() throws Exception {
        // Request code 100 is used directly; a 2999 ms clip gets the length toast and no trimmer.
        activity.onActivityResult(100, Activity.RESULT_OK, mediaResult("short.mp4", "2999"));
        assertEquals(activity.getString(R.string.video_length_validation), ShadowToast.getTextOfLatestToast());

        appFile("short.mp4").delete();
        activity.onActivityResult(100, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/none.mp4")));
        assertEquals("Please select proper video", ShadowToast.getTextOfLatestToast());
        // Neither case started anything.
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void documentWithoutAFilePathIsIgnored() {
        String[] picks = {"content://media/document", "content://media/empty", "content://nothing/clip.mp4"};
        for (String pick : picks) {
            // /document has no _data column, /empty has no row and authority nothing has no
            // provider; none of them starts an activity or shows a toast.
            activity.onActivityResult(100, Activity.RESULT_OK, new Intent().setData(Uri.parse(pick)));
        }
        assertNull(shadow.getNextStartedActivity());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickAsksForStorageFirst() {
        // Without granted storage the click requests permissions with code 100, which Robolectric
        // records and shows as a started permission Intent.
        activity.findViewById(R.id.ivPickPhoto).performClick();
        assertEquals(100, shadow.getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());

        grantStorage();
        // Answering that request with both permissions granted goes on to the chooser.
        activity.onRequestPermissionsResult(100, shadow.getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_CHOOSER, shadow.getNextStartedActivity().getAction());
    }

    @Test
    public void recordedClipOpensTrimmerAndItsResultTheEditor() throws Exception {
        grantStorage();
        ComponentName camera = new ComponentName("com.camera", "com.camera.Record");
        // The camera activity and its filter make VIDEO_CAPTURE resolvable; CATEGORY_DEFAULT is
        // needed for an implicit Intent to match.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter("android.media.action.VIDEO_CAPTURE");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(camera, filter);

        activity.findViewById(R.id.ivCaptureVideo).performClick();
        Intent capture = shadow.getNextStartedActivity();
        assertEquals("android.media.action.VIDEO_CAPTURE", capture.getAction());
        shadow.receiveResult(capture, Activity.RESULT_OK, mediaResult("recorded.mp4", "4000"));
        Intent trimmer = shadow.getNextStartedActivity();
        assertEquals(appFile("recorded.mp4").getPath(), trimmer.getStringExtra("EXTRA_PATH"));

        // The trimmer's RESULT_OK, even with no data, leads to MainActivity.
        shadow.receiveResult(trimmer, Activity.RESULT_OK, null);
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recentVideosAndMoreApps() {
        activity.findViewById(R.id.tvRecentVideos).performClick();
        assertEquals(RecentVideos.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.tvMoreFromApp).performClick();
        Intent store = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Only the prefix of the store link is checked.
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/developer"));
    }

    @Test
    public void backShowsExitDialog() {
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No closes the dialog without leaving.
        dialog.findViewById(R.id.txt_no).performClick();
        assertFalse(dialog.isShowing());

        activity.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.txt_rateus).performClick();
        assertEquals("market://details?id=com.calvelia.slowmotionvideomaker", shadow.getNextStartedActivity().getDataString());

        // mkdirs must succeed, so .temp did not exist before; Yes then removes it and finishes the
        // activity.
        assertTrue(appFile(".temp").mkdirs());
        dialog.findViewById(R.id.txt_yes).performClick();
        assertFalse(appFile(".temp").exists());
        assertTrue(activity.isFinishing());
    }
}
