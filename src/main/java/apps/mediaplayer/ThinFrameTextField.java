/*
 * A text field that tells a MusicListController about every text change and paints its own thin
 * rounded frame. With a border, the frame is drawn as an outline whose top edge runs through the
 * title, leaving a gap behind the title text. Without a border, only the background is filled, and
 * any title is drawn inside the field's top-left corner.
 */
package apps.mediaplayer;

import danger.text.span.CharacterSpan;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.TextField;
import danger.util.StringUtils;

public class ThinFrameTextField extends TextField
{
	/**
	 * Must be set through setListener before the text first changes, because onTextChanged calls
	 * it without a null check.
	 */
	MusicListController mListener;

	public void onTextChanged(int startIndex, int oldLength, int newLength)
	{
		super.onTextChanged(startIndex, oldLength, newLength);

		mListener.onSearchTextChanged();
	}

	public void setListener(MusicListController inListener)
	{
		mListener = inListener;
	}


    protected void drawFrame(Pen painter, Rect bounds)
    {
		// The title branch moves bounds.top down, so the caller's top and bottom are saved here
		// and put back at the end.
		int odtop = bounds.top;
		int odbot = bounds.bottom;

        if (getHasBorder())
        {
			Font f = mStyle.getLabelFont(isEnabled());
			boolean hastitle;
			CharSequence title = getTitleSequence();
            hastitle = title.length() != 0;

        	int dy = 0;
			int round = 2;
			int shift = 0;
			int pen = 1;

                // A disabled field keeps round 2 and shift 0; an enabled one uses round 3 and
                // pulls the outline's right and bottom edges in by 1 pixel.
                if (isEnabled())
                {
                    round = 3;
                    shift = 1;
                    pen = 1;
                }

			if (hastitle)
			{
                // The outline's top edge is lowered to cut through the title. For example, with
                // ascent 10 and top 0, the frame top becomes 8 and the title baseline dy becomes
                // 10.
                bounds.top += f.getAscent() - 2;
                dy = bounds.top + 2;
                if (!isEnabled())
                    bounds.top++;
             }

             // Allows 8 pixels of margin on each side, matching the text start at left + 8.
             title = StringUtils.truncateSequence(title, getWidth() - 16, f, 2);

            if (!isTransparent())
            {
                painter.setColor(getBackgroundColor());
                painter.fillRoundRect(bounds.left, bounds.top, bounds.right-1, bounds.bottom-1, round, round);


                // clears title box...
                if (hastitle)
                {
                    // Erases a box from left + 6 to 2 pixels past the title's end, so the title
                    // reads cleanly over the frame line.
                    painter.fillRoundRect(bounds.left+6, dy-f.getAscent(), bounds.left + 10 + CharacterSpan.Series.getAdvance(f, title), dy+f.getDescent(), round, round);
                }
            }

            if (hastitle)
            {
                painter.setColor(getTextColor());
                painter.setFont(f);
                CharacterSpan.Series.drawText(painter, bounds.left + 8, dy, title);
            }

			painter.setSize(pen, pen);
            painter.setColor(mStyle.getFrameColor(isEnabled(), true));
            // Three clipped passes of the same outline draw the frame everywhere except the title
            // gap: the area below the title's descent, a strip left of left + 6, and the part
            // right of the title's end.
            if (hastitle)
            {
                painter.push();
                painter.setClip(bounds.left, dy+f.getDescent(), bounds.right, bounds.bottom);
                painter.drawRoundRect(bounds.left, bounds.top, bounds.right-shift, bounds.bottom-shift, round, round);
                painter.pop();

                painter.push();
                painter.setClip(bounds.left, dy-f.getAscent(), bounds.left + 6, dy+f.getDescent());
                painter.drawRoundRect(bounds.left, bounds.top, bounds.right-shift, bounds.bottom-shift, round, round);
                painter.pop();

                painter.push();
                painter.setClip(bounds.left + 10 + CharacterSpan.Series.getAdvance(f, title), dy-f.getAscent(), bounds.right, dy+f.getDescent());
                painter.drawRoundRect(bounds.left, bounds.top, bounds.right-shift, bounds.bottom-shift, round, round);
                painter.pop();
            }
            else
            {
                painter.drawRoundRect(bounds.left, bounds.top, bounds.right-shift, bounds.bottom-shift, round, round);
            }
        } else
        {
            if (!isTransparent())
            {
                final int round = 2;

                painter.setColor(getBackgroundColor());
                painter.fillRoundRect(bounds.left, bounds.top, bounds.right-1, bounds.bottom-1, round, round);
            }
            CharSequence title = getTitleSequence();
            if (title.length() != 0)
            {
                final Font f = mStyle.getLabelFont(isEnabled());
                // The title is inset by the focus padding only when the field accepts focus, and
                // it is truncated to the width left after padding on both sides.
                final int padding = getAcceptFocus() ? getFocusPadding() : 0;

                title = StringUtils.truncateSequence(title, getWidth() - 2*padding, f, 2);
                painter.setColor(getTextColor());
                painter.setFont(f);
                CharacterSpan.Series.drawText(painter, bounds.left + padding, bounds.top + f.getAscent() + padding, title);
            }
        }
        // Resets the pen width that was set for the frame, then restores the caller's bounds.
        painter.setSize(1, 1);
		bounds.top = odtop;
		bounds.bottom = odbot;
    }
}
