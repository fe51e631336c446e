// Stand-in for the host platform: a pen that draws nothing. It keeps its font and the strings
// drawn through it, so the host can print the text a view paints; a bitmap drawn through it
// brings the text drawn on that bitmap.
package danger.ui;

import java.util.ArrayList;

public class Pen {
    Font mFont = Font.findSystemFont();
    final ArrayList mDrawn;
    final ArrayList mSaved = new ArrayList();

    public Pen() {
        this(new ArrayList());
    }

    /** A pen on a bitmap: the text drawn goes to the bitmap's. */
    Pen(ArrayList drawn) {
        mDrawn = drawn;
    }

    public void setFont(Font font) {
        mFont = font;
    }

    public Font getFont() {
        return mFont;
    }

    public void setColor(int color) {
    }

    public void setColor(Color color) {
    }

    /** Colour and alpha as one 0xAARRGGBB value. */
    public void setColorAlpha(int argb) {
    }

    public void setSize(int width, int height) {
    }

    /** Saves the pen's font; pop() brings it back. */
    public void push() {
        mSaved.add(mFont);
    }

    public void pop() {
        if (mSaved.isEmpty()) {
            return;
        }
        mFont = (Font) mSaved.remove(mSaved.size() - 1);
    }

    public void setTextOutlineColor(int color) {
    }

    public void drawText(int x, int y, String text) {
        if (text != null) {
            mDrawn.add(text);
        }
    }

    public void drawBitmap(int x, int y, Bitmap bitmap) {
        if (bitmap != null && bitmap.mText != mDrawn) {
            mDrawn.addAll(bitmap.mText);
        }
    }

    public void drawBitmap(int x, int y, Bitmap bitmap, boolean grayed) {
        drawBitmap(x, y, bitmap);
    }

    public void drawBitmap(int x, int y, Bitmap bitmap, Rect dest) {
        drawBitmap(x, y, bitmap);
    }

    public void drawRoundRect(Rect r, int rx, int ry) {
    }

    public void drawRoundRect(int left, int top, int right, int bottom, int rx, int ry) {
    }

    public void fillRoundRect(Rect r, int rx, int ry) {
    }

    public void fillRoundRect(int left, int top, int right, int bottom, int rx, int ry) {
    }

    public void setClip(int left, int top, int right, int bottom) {
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
    }

    public void drawRect(Rect r) {
    }

    public void fillRect(Rect r) {
    }

    public void drawRect(int left, int top, int right, int bottom) {
    }

    public void fillRect(int left, int top, int right, int bottom) {
    }

    /** The strings drawn through this pen, in order. */
    public ArrayList getDrawnText() {
        return mDrawn;
    }

    public void offset(int dx, int dy) {
    }
}
