/*
 * Draws one browse list, with each row showing an icon, a title column and a smaller subtitle
 * column, inside a colored rounded frame chosen by the list's browse context. setDisplayList
 * installs the list and its context. paintItemLine colors rows by selection, focus, move and
 * playing state, and itemActivated turns activation into an event posted to the active app window.
 * Fonts, icon width, the dotted border bitmap and the column widths are static, so every instance
 * shares them and the constructor loads them only once.
 */
package apps.mediaplayer;

import danger.app.Event;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.Screen;
import danger.ui.View;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

/** This class represents the UI for the song, playlist, queue and
 *  artist/album/composer/genre lists.
 *
 *  Activating a list item opens that list; activating a track
 *  plays it.
 */
public class ActiveMusicListView extends MultiActiveListView
    implements BrowseContext, MediaPlayerEvents, Resources {

    static final int kCornerRadius = 5;
    static final int kMargin = 3;
    static final int kColumnGutter = 3;
    static Font sBigFont;
    static Font sBigFontItalic;
    static Font sSmallFont;
    static int sLeftColWidth;
    static int sRightColWidth;
    static int sIconWidth;
    static Bitmap sDottedBorder;

    static final int kFrameWidth = 2;
    static final int kFrameArcWidth = 6;
    static final int kFrameBottomPad = 8;

    static final int kColor_Border_Album = 0x614f8b;
    static final int kColor_Border_Artist = 0xcd6803;
    static final int kColor_Border_Genre = 0x123c9e;
    static final int kColor_Border_Song = 0x9a0303;
    static final int kColor_Border_Queue = 0x13554c;
    static final int kColor_Border_Playlist = 0x12a0ff;
    static final int kColor_Background = 0xb3bcf6;

    static final int kColor_Focused = 0x123c9e;

    private int mContext;
    private int mBorderColor;
    private View mSpacerView;
    private int mLineHeight;

    void setDisplayList(DisplayableList list) {
        setList(list);
        // The border color is fixed here from the list's context, so a list whose context has no
        // color, such as CONTEXT_TOP, makes borderColor throw.
        mContext = list.mContext;
        mBorderColor = borderColor();
        invalidate();
    }

    protected void onSizeChanged(int oldWidth, int oldHeight) {
        // Splits the width inside the margins: width 160 gives w 154 and a left column of 102.
        // With a 12-pixel icon, the right column is 154 - 6 - 12 - 102 = 34. The widths are
        // static, so the most recently resized instance sets them for all.
        int w = getWidth() - 2 * kMargin;
        sLeftColWidth  = 2 * w / 3;
        sRightColWidth = w - 2 * kMargin - sIconWidth - sLeftColWidth;
        super.onSizeChanged(oldWidth, oldHeight);
    }

    protected void paintItemLine(Pen p, int left, int top, int right, int bottom, boolean focused, Object obj) {

        String leftCol = "";
        String rightCol = "";
        Bitmap icon = null;
        boolean isMoving = false;

        if (obj instanceof DisplayableList) {
            DisplayableList disp = (DisplayableList) obj;
            leftCol = disp.title();
            rightCol = disp.subtitle();
            // For a nested list the icon comes from the list being shown, not from the row's item,
            // so all groups in one list share an icon.
            DisplayableList list = (DisplayableList) getList();
            icon = list.icon();
            isMoving = disp.isMoving();
        } else if (obj instanceof DisplayableObject) {
            DisplayableObject disp = (DisplayableObject) obj;
            leftCol = disp.title();
            rightCol = disp.subtitle();
            icon = disp.icon();
            isMoving = disp.isMoving();
        } else {
            super.paintItemLine(p, left, top, right, bottom, focused, obj);
            return;
        }

        boolean isMultiSelect = selectionIsMultiple();
        boolean objectInSelection = isSelected(obj);

        int textcolor = mStyle.getLabelColor(true, false);
        int rectcolor = mStyle.getBackgroundColor(true, false);
        boolean drawOutline = false;
        boolean drawDottedOutline = false;

        // With several items selected, selected rows get the highlight colors and the focused row
        // gets an outline. With a single selection, a focused row being moved gets the dotted
        // border instead of the focus colors.
        if (isMultiSelect) {
            if (objectInSelection && !focused) {
                textcolor = mStyle.getLabelColor(true, true);
                rectcolor = mStyle.getColor(14);
            } else if (objectInSelection && focused) {
                textcolor = mStyle.getLabelColor(true, true);
                rectcolor = mStyle.getColor(14);
                drawOutline = true;
            } else if (focused) {
                drawOutline = true;
            }
        } else {
            if (isMoving && focused) {
                drawDottedOutline = true;
            } else if (focused) {
                textcolor = mStyle.getLabelColor(true, true);
                rectcolor = mStyle.getBackgroundColor(true, true);
            }
        }

        Font titleFont = sBigFont;

        // Playing state overrides the text color chosen above, with one color on focused or
        // selected rows and another elsewhere. Tracks that cannot be played get the italic title
        // font instead.
        if (obj instanceof PlayableTrack) {
            PlayableTrack track = (PlayableTrack) obj;
            if (track.isPlaying()) {
                if (focused || objectInSelection) {
                    textcolor = 0xff00;
                } else {
                    textcolor = 0x9933;
                }
            } else if (!track.canBePlayed()) {
                titleFont = sBigFontItalic;
            }
        }

        // Background first, then outline, then icon and text, so each layer draws over the
        // previous one.
        p.setColor(rectcolor);
        p.fillRoundRect(left, top, right, bottom, kCornerRadius, kCornerRadius);

        if (drawOutline) {
            p.setColor(mStyle.getColor(30));
            p.drawRoundRect(left, top, right - 1, bottom - 1, kCornerRadius, kCornerRadius);
        } else if (drawDottedOutline) {
            p.drawBitmap(left + 2, top, sDottedBorder, false);
        }

        p.setColor(textcolor);
        int x = left + kMargin;
        int y = top + titleFont.getAscent() + 1;

        if (icon != null) {
            int iconX = x;
            // Centers the icon vertically: a row from 20 to 36 with a 12-pixel icon gives ((20 +
            // 36) - 12) >> 1 = 22.
            int iconY = ((top + bottom) - icon.getHeight()) >> 1;
            Bitmap bitmap = icon;
            boolean grayed = false;

            // A grayscale icon is drawn grayed only on the focused row.
            if (focused && icon.isGrayscale()) {
                grayed = true;
            }
            p.drawBitmap(iconX, iconY, bitmap, grayed);
        }

        // x advances past the icon slot even when there is no icon, so columns line up across
        // rows.
        x += sIconWidth + kMargin;
        p.setFont(titleFont);
        p.drawText(x, y, StringUtils.makeDisplayString(leftCol, sLeftColWidth, titleFont));
        x += sLeftColWidth + kMargin;

        p.setFont(sSmallFont);
        p.drawText(x, y, StringUtils.makeDisplayString(rightCol, sRightColWidth, sSmallFont));
    }


    protected void paintEmptyList(Pen p, int width, int height) {
        DisplayableList list = (DisplayableList) getList();
        String message = list.emptyMessage();
        p.setFont(sBigFont);
        p.setColor(mStyle.getLabelColor(true, false));
        // Centers the message horizontally about a quarter of the way down: width 160, height 200,
        // message width 80 and ascent 10 give x 40 and y 45.
        int x = (width >> 1) - (sBigFont.getWidth(message) >> 1);
        int y = (height >> 2) - (sBigFont.getAscent() >> 1);
        p.drawText(x, y, message);
    }

    protected void itemActivated(Object item) {
        // Lists are sent with kEvent_ItemSelected, MusicFile and MusicFileProxy items with
        // kEvent_TriggerPlaylist, and any other item is ignored.
        if (item instanceof DisplayableList) {
            Event e = new Event(Screen.getActiveAppWindow(), kEvent_ItemSelected,
                                0, 0, (DisplayableList) item);
            e.sendToTarget();
        } else if (item instanceof MusicFile ||
                   item instanceof MusicFileProxy) {
            Event e = new Event(Screen.getActiveAppWindow(), kEvent_TriggerPlaylist,
                                0, 0, item);
            e.sendToTarget();
        }
    }

    protected CharSequence getToolTipForItem(Object item) {

        String s = null;

        // Track tooltips use the title-only format when the artist is empty; lists show their
        // title, and other items get null.
        if (item instanceof PlayableTrack) {
            PlayableTrack track = (PlayableTrack) item;
            int lenInMS = track.lengthInMsec();
            s = track.artist();
            if (StringUtils.isEmpty(s)) {
                s = StringFormat.fromRsrc(kFormat_TrackTooltipTitleOnly, track.title(),
                                          MediaPlayer.makeTimeString(lenInMS));
            } else {
                s = StringFormat.fromRsrc(kFormat_TrackTooltip, track.artist(),
                                          track.title(), MediaPlayer.makeTimeString(lenInMS));
            }
        } else if (item instanceof DisplayableList) {
            s = ((DisplayableList) item).title();
        }
        return s;
    }

    public void paint(Pen pen) {
        // The frame is drawn after the list so it sits on top. Its bottom is the lower of the
        // rows' end plus 3 and the view's bottom: with top 0, 4 rows of 15 pixels give 63 unless
        // the view is shorter. Its top is moved up by kFrameArcWidth.
        super.paint(pen);

        Rect r = getBounds();
        r.bottom = Math.min(getListSize()*mLineHeight + 3, getHeight() + r.top - 1);
        r.top -= kFrameArcWidth;
        r.right--;
        pen.setSize(kFrameWidth, kFrameWidth);
        pen.setColor(mBorderColor);
        pen.drawRoundRect(r, kFrameArcWidth, kFrameArcWidth);
    }

    /**
     * Artists and composers share a color, as do both playlist contexts; any other context throws.
     */
    private final int borderColor() {
        switch (mContext) {
          case CONTEXT_SONGS:
            return kColor_Border_Song;
          case CONTEXT_ALBUMS:
            return kColor_Border_Album;
          case CONTEXT_ARTISTS:
          case CONTEXT_COMPOSERS:
            return kColor_Border_Artist;
          case CONTEXT_GENRES:
            return kColor_Border_Genre;
          case CONTEXT_PLAYLIST:
          case CONTEXT_PLAYLIST_VIEW:
            return kColor_Border_Playlist;
          case CONTEXT_QUEUE:
            return kColor_Border_Queue;
        }
        throw new RuntimeException("Unrecognized what: " + mContext);
    }

    public boolean eventWidgetDown(int widget, Event e) {
        if (widget == -20) {
            // Ignore this widget.
            return false;
        }
        return super.eventWidgetDown(widget, e);
    }

    public ActiveMusicListView() {
        /** Initialize static data. */
        if (sSmallFont == null) {
            sSmallFont = Font.findSystemFont();
        }
        if (sBigFont == null) {
            sBigFont = Font.findFont("BortBold12");
        }
        if (sBigFontItalic == null) {
            sBigFontItalic = Font.findFont("BortItalic12");
        }
        if (sIconWidth == 0) {
            // The song-level icon's width sizes the icon slot of every row.
            sIconWidth = MediaPlayer.instance().getBitmap(kBitmap_Icon_SongLevel).getWidth();
        }
        if (sDottedBorder == null) {
            sDottedBorder = MediaPlayer.instance().getBitmap(kBitmap_DottedOutline);
        }
        // Row height is one pixel more than the big font's ascent plus descent; paint() also uses
        // it to size the frame.
        mLineHeight = (sBigFont.getAscent() + sBigFont.getDescent()) + 1;
        setItemHeight(mLineHeight);
        setHasScrollbar(true);
    }
}
