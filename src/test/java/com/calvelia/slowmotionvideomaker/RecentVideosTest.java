/*
 * Drives RecentVideos under Robolectric against real folders and files in the app's storage
 * directory. Each test opens the activity, waits for the folder list to load and lays it out, then
 * checks the folder grid, the empty text, deleting a folder, and inside a folder the preview,
 * share and delete actions and how Back returns to the folder list.
 */
package com.calvelia.slowmotionvideomaker;

import static com.calvelia.slowmotionvideomaker.TestSupport.appFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvelia.slowmotionvideomaker.activity.PreviewActivity;
import com.calvelia.slowmotionvideomaker.activity.RecentVideos;
import com.calvelia.slowmotionvideomaker.activity.decoration.GridSpacingItemDecoration;
import com.calvelia.slowmotionvideomaker.activity.folder.FolderListFragment;
import com.calvelia.slowmotionvideomaker.activity.folder.FolderListFragment2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class RecentVideosTest {
    RecentVideos activity;

    private void open() throws Exception {
        activity = Robolectric.buildActivity(RecentVideos.class).setup().get();
        waitForList();
    }

    // waits until the shown list has loaded, then lays it out
    private RecyclerView waitForList() throws Exception {
        TestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The null check comes first because the fragment's view may not exist yet;
                // short-circuiting keeps list() from being used on a missing view.
                return activity.findViewById(R.id.recycler_view) != null
                        && (list().getAdapter() != null || emptyView().getVisibility() == View.VISIBLE);
            }
        });
        list().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list().layout(0, 0, 480, 800);
        return list();
    }

    /**
     * Looked up on every call because replacing the fragment brings a new list with the same id.
     */
    private RecyclerView list() {
        return activity.findViewById(R.id.recycler_view);
    }

    private View emptyView() {
        return activity.findViewById(R.id.tvNoCurrent);
    }

    private void folders() {
        // Both folders get the current time from mkdirs; the much older time set on Slow Motion
        // afterwards puts it second in a newest-first list.
        appFile("Slow Motion").mkdirs();
        appFile("Fast Forward Videos").mkdirs();
        // This must follow mkdirs, since a missing folder cannot take a timestamp.
        appFile("Slow Motion").setLastModified(1000000);
    }

    @Test
    public void listsFoldersNewestFirstInTwoColumns() throws Exception {
        folders();
        open();
        assertEquals(2, ((GridLayoutManager) list().getLayoutManager()).getSpanCount());
        assertTrue(list().getItemDecorationAt(0) instanceof GridSpacingItemDecoration);
        assertEquals(2, list().getChildCount());
        String[] names = {"Fast Forward Videos", "Slow Motion"};
        int[] icons = {R.drawable.folder_fastforward, R.drawable.folder_slow};
        for (int i = 0; i < 2; i++) {
            View item = list().getChildAt(i);
            assertEquals(names[i], ((TextView) item.findViewById(R.id.folderName)).getText().toString());
            ImageView icon = item.findViewById(R.id.ivPhoto);
            // The icon is matched by the drawable resource it was created from.
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        assertEquals(View.GONE, emptyView().getVisibility());
    }

    @Test
    public void noFoldersShowsTheEmptyText() throws Exception {
        open();
        assertEquals(View.VISIBLE, emptyView().getVisibility());
    }

    @Test
    public void longPressDeletesAFolder() throws Exception {
        folders();
        open();
        // Child 1 is Slow Motion, the older folder.
        list().getChildAt(1).performLongClick();
        // The delete happens only after the dialog's confirm button is pressed.
        TestSupport.confirmSweetAlert();
        assertFalse(appFile("Slow Motion").exists());
        // The list reloads after the delete, so it is waited for and laid out again.
        waitForList();
        assertEquals(1, list().getChildCount());
    }

    @Test
    public void aFoldersVideosOpenShareAndDelete() throws Exception {
        // A one-second clip made with ffmpeg; it also creates the Slow Motion folder, whose time
        // folders() then sets.
        File video = TestSupport.clip(appFile("Slow Motion/clip_1.mp4"), 1);
        folders();
        open();
        list().getChildAt(1).performClick();
        // Fragment commits run later; executing them now makes the replacing fragment findable at
        // once.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FolderListFragment2);
        // item is kept for the actions below, which all act on this one row.
        View item = waitForList().getChildAt(0);
        assertEquals(1, list().getChildCount());

        item.performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(video.getPath(), preview.getStringExtra("filepath"));
        // With fromRecent true, PreviewActivity only finishes on Back, returning here.
        assertTrue(preview.getBooleanExtra("fromRecent", false));

        item.findViewById(R.id.ivShare).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // Reading the shared content Uri through the resolver must give as many bytes as the file
        // has, showing it serves that file.
        assertEquals(video.length(), activity.getContentResolver().openInputStream(stream).readAllBytes().length);

        item.findViewById(R.id.ivDelete).performClick();
        TestSupport.confirmSweetAlert();
        assertFalse(video.exists());
        // With the only video gone the adapter is empty and the empty text shows.
        assertEquals(0, list().getAdapter().getItemCount());
        assertEquals(View.VISIBLE, emptyView().getVisibility());

        // Back pops the back stack entry that opening the folder pushed, bringing back the folder
        // list.
        activity.onBackPressed();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FolderListFragment);
        // Both folders still exist, the emptied Slow Motion included, so the list shows two items
        // again.
        assertEquals(2, waitForList().getAdapter().getItemCount());
    }
}
