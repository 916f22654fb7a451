// Stand-in for the video engine's listener (not served): a() failure, b() success, c(progress 0..1).
package b;

public interface e_2 {
    void a();

    void b();

    void c(float progress);
}
