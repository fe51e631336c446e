// Stand-in for the host platform: a pen that draws nothing. It keeps its font and colours and
// the strings drawn through it, so the host can print the text a view paints.
package danger.ui;

import java.util.ArrayList;

public class Pen {
    Font mFont = Font.findSystemFont();
    int mColor;
    int mOutlineColor;
    final ArrayList mDrawn = new ArrayList();

    public Pen() {
    }

    public void setFont(Font font) {
        mFont = font;
    }

    public Font getFont() {
        return mFont;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }

    public void setTextOutlineColor(int color) {
        mOutlineColor = color;
    }

    public void drawText(int x, int y, String text) {
        if (text != null) {
            mDrawn.add(text);
        }
    }

    public void drawBitmap(int x, int y, Bitmap bitmap) {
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
}
