/*
 * Shared helpers for the Robolectric tests: paths in the app's storage folder, real media made and
 * measured by ffmpeg and ffprobe, and ways to run the main looper until a condition holds or to
 * confirm a dialog. The media helpers start host programs, so those tools must be on the PATH of
 * the machine running the tests.
 */
package com.calvelia.slowmotionvideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.Callable;

public class TestSupport {

    public static File appFile(String path) {
        // E.g. "Slow Motion/clip_1.mp4" maps to Slow Motion Video Maker/Slow Motion/clip_1.mp4
        // under the external storage directory.
        return new File(Environment.getExternalStorageDirectory(), "Slow Motion Video Maker/" + path);
    }

    // a real clip with video and sound and a key frame every second, made by ffmpeg
    public static File clip(File file, int seconds) throws Exception {
        // The folder is made first, since ffmpeg writes to the path but does not create folders.
        file.getParentFile().mkdirs();
        // -y overwrites an existing file and -shortest ends the output at the shorter of the two
        // inputs.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=duration=" + seconds + ":size=320x240:rate=30",
                "-f", "lavfi", "-i", "sine=duration=" + seconds, "-c:v", "libx264", "-pix_fmt", "yuv420p",
                "-g", "30", "-c:a", "aac", "-shortest", file.getPath());
        return file;
    }

    public static double duration(File file) throws Exception {
        // csv=p=0 prints the bare number, e.g. 1.000000, and trim drops the trailing newline.
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", file.getPath()).trim());
    }

    // each stream's duration, video first
    public static String[] streamDurations(File file) throws Exception {
        return run("ffprobe", "-v", "error", "-show_entries", "stream=duration",
                "-of", "csv=p=0", file.getPath()).trim().split("\\s+");
    }

    /**
     * stderr is merged into stdout and read to the end before waitFor, so a full pipe cannot stall
     * the process; a non-zero exit fails the test with the output as message.
     */
    private static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(output, 0, process.waitFor());
        return output;
    }

    // runs the main looper until the condition holds
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Gives up after 60 seconds; fail throws, which ends the loop.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Each round runs the posted main-thread work, then sleeps 20 ms so background threads
            // can progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    // presses the confirm button of the SweetAlert dialog on screen
    public static void confirmSweetAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Runs what the click posted to the main thread, such as the delete it confirms.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
