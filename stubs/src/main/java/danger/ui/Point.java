// Stand-in for the host platform: a point (h across, v down).
package danger.ui;

public class Point {
    public int h;
    public int v;

    public Point(int h, int v) {
        this.h = h;
        this.v = v;
    }
}
