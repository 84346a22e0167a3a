// Stand-in for the FFmpeg library (b.a.a.h), whose binaries are Android's: it runs Debian's ffmpeg,
// found on PATH, with the same arguments, and reports to the handler on the main thread.
package b.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class h {
    private static h instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static h a(Context context) {
        if (instance == null) {
            instance = new h();
        }
        return instance;
    }

    public boolean a() {
        String path = System.getenv("PATH");
        for (String dir : (path == null ? "" : path).split(File.pathSeparator)) {
            if (new File(dir, "ffmpeg").canExecute()) {
                return true;
            }
        }
        return false;
    }

    public i a(String[] args, final d handler) throws IOException {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(args));
        final i task = new i();
        post(task, new Runnable() {
            @Override
            public void run() {
                handler.a();
            }
        });
        task.process = new ProcessBuilder(command).redirectErrorStream(true).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final StringBuilder output = new StringBuilder();
                StringBuilder line = new StringBuilder();
                int exitCode = -1;
                try {
                    Reader reader = new InputStreamReader(task.process.getInputStream());
                    int c;
                    while ((c = reader.read()) != -1) {
                        output.append((char) c);
                        if (c != '\r' && c != '\n') {
                            line.append((char) c);
                        } else if (line.length() > 0) {
                            final String text = line.toString();
                            line.setLength(0);
                            post(task, new Runnable() {
                                @Override
                                public void run() {
                                    handler.c(text);
                                }
                            });
                        }
                    }
                    exitCode = task.process.waitFor();
                } catch (IOException | InterruptedException e) {
                    output.append(e);
                }
                final boolean success = exitCode == 0;
                post(task, new Runnable() {
                    @Override
                    public void run() {
                        task.finished = true;
                        if (success) {
                            handler.b(output.toString());
                        } else {
                            handler.a(output.toString());
                        }
                        handler.b();
                    }
                });
            }
        }).start();
        return task;
    }

    public boolean a(i task) {
        return task != null && !task.finished && !task.stopped;
    }

    public void b(i task) {
        task.stopped = true;
        task.process.destroy();
    }

    // a stopped task reports nothing more, as the library's cancelled task did
    private void post(final i task, final Runnable runnable) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!task.stopped) {
                    runnable.run();
                }
            }
        });
    }
}
