// Stand-in for the host platform: a rectangle (left, top, right, bottom).
package danger.ui;

public class Rect {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public Rect() {
    }

    public Rect(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public Rect(Rect other) {
        this(other.left, other.top, other.right, other.bottom);
    }

    public int getWidth() {
        return right - left;
    }

    public int getHeight() {
        return bottom - top;
    }

    /** Moves the rectangle so its top left is (left, top); its size stays. */
    public void setPosition(int left, int top) {
        right += left - this.left;
        bottom += top - this.top;
        this.left = left;
        this.top = top;
    }

    public void inset(int d) {
        left += d;
        top += d;
        right -= d;
        bottom -= d;
    }

    public String toString() {
        return "Rect[" + left + "," + top + "," + right + "," + bottom + "]";
    }

    /** A rectangle of that size at 0, 0. */
    public Rect(int width, int height) {
        this(0, 0, width, height);
    }

    /** Sets this to the intersection of a and b. */
    public void clip(Rect a, Rect b) {
        int l = Math.max(a.left, b.left);
        int t = Math.max(a.top, b.top);
        int r = Math.min(a.right, b.right);
        int bo = Math.min(a.bottom, b.bottom);
        left = l;
        top = t;
        right = Math.max(l, r);
        bottom = Math.max(t, bo);
    }
}
