// Stand-in for the host platform: styled text runs. Series measures and draws a character
// sequence in a font (the stand-in's fonts have fixed widths, and drawing is kept by the Pen).
package danger.text.span;

import danger.ui.Font;
import danger.ui.Pen;

public class CharacterSpan {
    public static class Series {
        public static int getAdvance(Font font, CharSequence text) {
            return text == null ? 0 : font.getWidth(text.toString());
        }

        public static void drawText(Pen pen, int x, int y, CharSequence text) {
            if (text != null) {
                pen.drawText(x, y, text.toString());
            }
        }
    }
}
