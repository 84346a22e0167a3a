// Stand-in for the FFmpeg library's response handler (b.a.a.d): a() start, c(line) each output line,
// b(output) success, a(output) failure, then b() finish, all on the main thread.
package b.a.a;

public interface d {
    void a();

    void a(String output);

    void b();

    void b(String output);

    void c(String output);
}
