// Stand-in for the FFmpeg library's running task (b.a.a.i): one ffmpeg process.
package b.a.a;

public class i {
    Process process;
    volatile boolean finished = false;
    volatile boolean stopped = false;
}
