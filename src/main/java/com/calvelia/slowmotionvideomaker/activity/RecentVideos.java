/*
 * Hosts the recent-videos browser in a single container, where a folder list is shown first and
 * later fragments replace one another on a back stack. A static field holds the live activity from
 * onCreate until onDestroy clears it.
 */
package com.calvelia.slowmotionvideomaker.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calvelia.slowmotionvideomaker.R;
import com.calvelia.slowmotionvideomaker.activity.folder.FolderListFragment;

public class RecentVideos extends FragmentActivity {
    public static RecentVideos instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_recent_videos);
        // After a recreation the fragment manager restores the shown fragment itself; adding again
        // here would stack a second folder list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new FolderListFragment()).commit();
        }
    }

    public void addFragment(Fragment fragment, String name) {
        // The replaced fragment is kept on the back stack under the given name, so Back brings it
        // back.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(name).commit();
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }
}
