/*
 * Button drawn as a rounded rectangle around a centered bitmap, filled with the style's background
 * color when focused and a fixed light color otherwise, then outlined in white.
 */
package apps.camera;

import danger.ui.Button;
import danger.ui.Pen;
import danger.ui.Rect;

final class PhotoPickerButton extends Button {
    private Rect mFrameRect;

    public final void onDecoded() {
        mFrameRect = this.getBounds();
    }

    public final void calcSize() {
        if (mBitmap != null) {
            // Adds a two-pixel margin on each side; a 20×16 bitmap gives a 24×20 button, and the
            // bitmap is then drawn at (2, 2).
            int width = mBitmap.getWidth() + 4;
            int height = mBitmap.getHeight() + 4;

            setSize(width, height);
        }
    }

    public final void paint(Pen inPen) {
        int textColor;
        if (this.isFocused()) {
            textColor = this.mStyle.getBackgroundColor(true);
        } else {
            textColor = 0x00EEEEEE;
        }

        inPen.setColor(textColor);
        inPen.fillRoundRect(mFrameRect, 3, 3);

        if (mBitmap != null) {
            int xpos = ((getWidth() - mBitmap.getWidth()) / 2);
            int ypos = ((getHeight() - mBitmap.getHeight()) / 2);

            inPen.drawBitmap(xpos, ypos, mBitmap);
        }

        inPen.setColor(0x00FFFFFF);
        inPen.setSize(1, 1);
        inPen.drawRoundRect(mFrameRect, 3, 3);
    }
}
