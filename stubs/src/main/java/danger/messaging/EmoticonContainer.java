// Stand-in for the host platform: one emoticon, its glyph (the text typed), label and icon.
package danger.messaging;

import danger.ui.Bitmap;

public class EmoticonContainer {
    private final String mGlyph;
    private final String mLabel;

    public EmoticonContainer(String glyph, String label) {
        mGlyph = glyph;
        mLabel = label;
    }

    public String getGlyph() {
        return mGlyph;
    }

    public String getLabel() {
        return mLabel;
    }

    public Bitmap getIcon() {
        return null;
    }
}
