/*
 * A started service with no binding that, when the user removes the app's task, deletes three
 * working folders under the app's folder on external storage and then stops itself. Returning
 * START_STICKY asks the system to recreate it if its process is killed.
 */
package com.calvelia.slowmotionvideomaker.activity.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.calvelia.slowmotionvideomaker.R;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class WatchService extends Service {

    public WatchService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_STICKY;
    }

    public void cleanUpFiles() {
        deleteTempFiles();
    }

    public void deleteTempFiles() {
        // All three paths sit under the external storage root in a folder named by the app_name
        // string resource; the last two are hidden folders inside Reverse Videos.
        File dir = new File(Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.app_name) + File.separator + ".temp" + File.separator);
        File splitDir = new File(Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.app_name) + File.separator + "Reverse Videos" + File.separator + ".VideoSplit");
        File reverseDir = new File(Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.app_name) + File.separator + "Reverse Videos" + File.separator + ".VideoPartsReverse");
        // The deletions share one try block, so an IOException from one skips the deletions after
        // it.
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
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Remove the working folders when the app is swiped away
        cleanUpFiles();
        super.onTaskRemoved(rootIntent);
        stopSelf();
    }
}
