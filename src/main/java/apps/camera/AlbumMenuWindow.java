package apps.camera;

import danger.app.Event;
import danger.app.Listener;
import danger.storage.MountPoint;
import danger.storage.StorageManager;
import danger.system.Bitmaps;
import danger.system.Config;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.ScrollView;
import danger.ui.View;
import danger.ui.Window;

import java.io.File;
import java.util.Vector;

/**
 * Pop-up list of album locations: recent photos, each SD card folder, then the device gallery.
 * Choosing a row sends mEventID with that row's path to mEventTarget and hides the window.
 */
final class AlbumMenuWindow extends Window implements CameraProCommands,
        CameraProResources
{
    // ------------
    // CONSTANTS
    // ------------
    private static final int MAX_ITEMS_VISIBLE = 6;
    /**
     * These statics are set when the class first loads and call Camera.getInstance(). The Camera
     * constructor must therefore already have set sInstance, or class initialisation fails.
     */
    private static final Font kFont = Font.findFont("BortBoldOutline9");
    private static final Bitmap kMarkedIcon = Bitmaps.get(-7260);
    private static final String kCaptureToTitle =
        Camera.getInstance().getString(kStr_CaptureToWindowTitle);
    private static final String kViewAlbumTitle =
        Camera.getInstance().getString(kStr_ViewAlbumWindowTitle);
    private static final String kRecentPhotosTitle =
        Camera.getInstance().getString(kStr_RecentPhotosTitle);
    private static final String kDeviceGalleryTitle =
        Camera.getInstance().getString(kStr_DeviceGallery);

    // --------
    // MEMBERS
    // --------
    private ScrollView mScrollView;
    /**
     * May be null; choosing an item then only hides the window.
     */
    private Listener mEventTarget;
    private int mEventID;
    private boolean mCaptureToMode;

    // ----------------
    // PUBLIC METHODS
    // ----------------
    /**
     * Handle System Events from the OS.
     *
     * @param event The System event.
     */
    public final boolean receiveEvent(Event event)
    {
        boolean consumed = false;

        switch (event.type)
        {
        // Every event of this type is consumed here and never reaches the superclass; only the -4
        // variant closes the window.
        case -120:
            consumed = true;
            if (event.what == -4)
                hide();
            break;

        default:
            break;
        }
        if (!consumed)
            consumed = super.receiveEvent(event);
        return consumed;
    }

    /**
     * Handle cancel events from our UI.
     *
     * @param whichWidget The WidgetID of the widget generating the event.
     * @param event The UI event.
     * @return <code>true</code> if consumed; <code>false</code> otherwise.
     */
    public final boolean eventWidgetUp(int whichWidget, Event event)
    {
        switch (whichWidget)
        {
        // Both widgets close the menu without notifying mEventTarget.
        case -20:
        case -3:
            hide();
            return true;

        default:
            break;
        }
        return super.eventWidgetUp(whichWidget, event);
    }

    /**
     * Draw the window background and title.
     *
     * @param pen The pen.
     */
    public final void paint(Pen pen)
    {
        Rect rect = getBounds();

        // Draw a rectangle around the perimeter of the window.
        pen.setColor(0x888888);
        // The full-bounds grey fill is left showing as a 2-pixel border around the white title
        // strip painted next.
        pen.fillRoundRect(rect, 3, 3);

        // Fill its interior with white; this keeps any translucency
        // from showing through and enhances legibility with the border.
        pen.setColor(0xFFFFFF);
        // The title strip spans rows top+2 to top+18; the scroll view is placed at top 18 to sit
        // just under it.
        pen.fillRoundRect
            (rect.left + 2, rect.top + 2, rect.right - 2, rect.top + 18, 3, 3);

        // Cover the bottom half of the interior with transparency, so
        // it doesn't look too opaque
        pen.setColorAlpha(0x888888);
        // The translucent band covers rows top+16 to top+18, the lower edge of the title strip.
        pen.fillRect
            (rect.left + 2, rect.top + 3 + 13, rect.right - 2, rect.top + 18);

        // Draw center-justified title
        String title =
            mCaptureToMode ? kCaptureToTitle : kViewAlbumTitle;
        int wd = kFont.getWidth(title);
        // Centred title, e.g. a 120-pixel window and a 60-pixel title give x = 30; y is the text
        // baseline.
        int x = (getWidth() - wd) / 2;
        int y = 11 + 1;
        pen.setFont(kFont);
        pen.setColor(0x000000);
        pen.setTextOutlineColor(0xFFFFFF);
        pen.drawText(x, y, title);

        // Draw the child view.
        paintChildren(pen);
    }

    /**
     * Set the context for this window.  The AlbumMenu window uses this to
     * construct itself from the path to the SD card.
     *
     * @param target The <code>Listener</code> of users of this modal dialog,
     * or <code>null</code>.  When an item is chosen, the Listener will
     * receive the generated event.
     * @param eventID The event ID.
     * @param selectedPath The OS path to the currently selected location.
     * @param picker The <code>PhotoManager</code> whose mount point will
     * be used to source the menu.
     * @param captureMode <code>true</code> if this menu is in response to
     * CaptureTo; <code>false</code> if it is in response to ViewAlbum.
     */
    final void setModeInfo
        (Listener target, int eventID, String selectedPath,
         PhotoManager picker, boolean captureMode)
    {
        // Clear all prior notification details, including our children.
        mEventTarget = target;
        mEventID = eventID;
        mCaptureToMode = captureMode;
        // Children are removed before the null-picker check, so a null picker leaves an empty
        // window.
        removeAllChildren();

        // If no picker, get out now.
        if (picker == null)
            return;

        // Otherwise, create the ScrollView and its contents.
        mScrollView =
            new ScrollView(0, 0, getWidth() - 50, getHeight() - 50);
        mScrollView.setLeft(2);
        mScrollView.setTop(18);
        mScrollView.setTransparent(true);
        mScrollView.show();
        addChild(mScrollView);

        // Dividers go only between groups. With an SD card and two folders the rows are: Recent,
        // divider, F1, F2, divider, Device. With no folders: Recent, divider, Device. With no
        // card: Device only.
        boolean pendingDividerNeeded = false;

        // Add our mount points.
        MountPoint sDMP = picker.getSDCardMountPoint();
        if (sDMP != null)
        {
            // "Recent photos" is a special case.
            String name = kRecentPhotosTitle;
            String path = CameraUtils.getBasePathForRecentPhotos(sDMP);
            addAlbumMenuItem(name, path, selectedPath);
            pendingDividerNeeded = true;

            Vector folders = picker.getSDCardFolders();
            if (folders == null)
                return;
            for (int ii = 0, numItems = folders.size(); ii < numItems; ++ii)
            {
                if (pendingDividerNeeded)
                {
                    addDivider();
                    pendingDividerNeeded = false;
                }
                File fld = (File) folders.elementAt(ii);
                name = fld.getName();
                path = fld.getAbsolutePath();
                addAlbumMenuItem(name, path, selectedPath);
            }
            pendingDividerNeeded = true;
        }
        if (pendingDividerNeeded)
        {
            addDivider();
            pendingDividerNeeded = false;
        }

        // Device mount point
        String name = kDeviceGalleryTitle;
        // The device gallery is identified by an empty path. That is what the listener receives
        // for it, and it is what selectedPath must equal for this row to be marked.
        String path = "";
        addAlbumMenuItem(name, path, selectedPath);

        // Prime focus
        setFocusedChild(getFirstChild());

        // Now, get the max width of the items.
        // Also, get the max height of the first n items, where n is
        // the max items visible.
        int maxItemWidth = 0, maxItemHeight = 0;
        // Every scroll view child is an AlbumItem, dividers included, so the cast holds.
        int numItems = mScrollView.childCount();
        for (int ii = 0; ii < numItems; ++ii)
        {
            AlbumItem item = (AlbumItem) mScrollView.getChildAt(ii);
            int wd = item.getTextWidth();
            if (wd > maxItemWidth)
                maxItemWidth = wd;
            // The height spans from the top of child 0 to the bottom of the last of the first
            // MAX_ITEMS_VISIBLE children, so at most that many rows show before scrolling.
            if (ii < MAX_ITEMS_VISIBLE)
                maxItemHeight =
                    mScrollView.getChildAt(ii).getBottom()
                    - mScrollView.getChildAt(0).getTop();
        }
        // Neither dimension may exceed the scroll view's initial size.
        maxItemWidth = Math.min(maxItemWidth, mScrollView.getWidth());
        maxItemHeight = Math.min(maxItemHeight, mScrollView.getHeight());

        // Set the width for each child now.
        for (int ii = 0; ii < numItems; ++ii)
            mScrollView.getChildAt(ii).setWidth(maxItemWidth);

        // Set the actual width for the scroll view.
        mScrollView.setActualWidth(maxItemWidth + 8);

        // Now, set our width and height.
        setWidth(mScrollView.getLeft() + mScrollView.getWidth());
        // Set the actual height for the scroll view.
        mScrollView.setActualHeight(maxItemHeight + 0);
        // The title strip height plus the visible rows.
        setHeight(mScrollView.getTop() + maxItemHeight + 0);
    } // end setModeInfo()

    /**
     * The row matching currentPath gets the marked icon and is disabled, so it cannot take focus.
     * A null currentPath marks nothing; path must not be null.
     */
    private final void addAlbumMenuItem
        (String name, String path, String currentPath)
    {
        boolean enabled = true;
        boolean marked = false;

        if (path.equals(currentPath))
        {
            enabled = false;
            marked = true;
        }

        addItem(name, path, enabled, marked);
    }

    private final void addItem
        (String name, String path, boolean enabled, boolean marked)
    {
        AlbumItem album = new AlbumItem(this, name, path, enabled, marked, false);
        addItem(album);
    }

    private final void addDivider()
    {
        // Dividers have no text or path and are disabled, so isFocusable() rejects them.
        AlbumItem album = new AlbumItem(this, "", "", false, false, true);
        addItem(album);
    }

    private final void addItem(AlbumItem album)
    {
        // Start at the wider of the text and the window; setModeInfo later trims every row to a
        // common width. Dividers are 3 pixels tall, items 15.
        int wd = Math.max(album.getTextWidth(), getWidth());
        album.setSize(wd, album.isDivider() ? 3 : 15);

        // Place the new item directly below the last one.
        View anchor = mScrollView.getLastChild();
        // The first row goes at (2, 1); each later one keeps the previous left and starts one
        // pixel below its bottom, e.g. bottom 16 gives y = 17.
        int x = anchor != null ? anchor.getFrame().left : 2;
        int y = anchor != null ? anchor.getFrame().bottom + 1 : 1;
        album.setPosition(x, y);
        album.show();

        mScrollView.addChild(album, 0);
    }

    private final void invoke(String path)
    {
        // The chosen path travels as the event argument; the window hides even when there is no
        // target.
        if (mEventTarget != null)
            mEventTarget.sendEvent(mEventID, 0, 0, path);
        hide();
    }

    // ------
    // CTOR
    // ------
    AlbumMenuWindow()
    {
        // The storage listener is registered only on a real device, never in the simulator.
        if (!Config.SIMULATOR())
            StorageManager.registerStorageDeviceListener(this);
    }

    // ---------
    // ALBUM
    // ---------
    private static final class AlbumItem extends View
    {
        final AlbumMenuWindow albumMenuWindow;

        // --------
        // MEMBERS
        // --------
        private String mText;
        private String mPath;
        private boolean mIsEnabled;
        private boolean mIsMarked;
        private boolean mIsDivider;

        // --------
        // METHODS
        // --------
        /**
         * Handle a selection from our UI.
         */
        public final boolean eventWidgetUp(int whichWidget, Event event)
        {
            switch (whichWidget)
            {
            // A selection reports this row's path through the owning window.
            case -2:
                albumMenuWindow.invoke(mPath);
                return true;

            default:
                break;
            }
            return super.eventWidgetUp(whichWidget, event);
        }

        public final int getTextWidth()
        {
            // Space for the marked icon plus a 4-pixel gap is reserved on every row, so text lines
            // up. This must match the text x in paint().
            return
                getLeft() + kMarkedIcon.getWidth()  + 4 + kFont.getWidth(mText);
        }

        public final boolean isDivider()
        {
            return mIsDivider;
        }

        public final boolean isFocusable()
        {
            // Disabled items and dividers cannot take focus.
            return mIsEnabled && !mIsDivider;
        }

        public final void paint(Pen pen)
        {
            // The pen state is saved here and restored by pop(), so colour and outline changes
            // stay inside this row.
            pen.push();
            if (isFocused())
            {
                // The highlight is drawn first so the text paints over it.
                pen.setColorAlpha(0x880000FF);
                pen.fillRoundRect(getBounds(), 3, 3);
            }
            if (mIsDivider)
            {
                // Only paint divider border
                pen.setColor(0x1B);
                // The divider line runs through the vertical middle; a 3-pixel divider gives y =
                // 1.
                pen.drawLine
                    (getLeft() + 2, getHeight() / 2, getWidth() - 4, getHeight() / 2);
            }
            else
            {
                // Paint marked icon
                if (mIsMarked)
                {
                    // The icon is centred vertically, rounding down; e.g. a 9-pixel icon in a
                    // 15-pixel row sits at y = 3.
                    pen.drawBitmap
                        (getLeft(),
                         (getHeight() - kMarkedIcon.getHeight() + 1) / 2,
                         kMarkedIcon);
                }

                // Set up the common pen properties before painting text.
                pen.setFont(kFont);

                // Text color depends on focus state and enabled state.
                int textColor = isFocused() ? 0x000000 : 0xFFFFFF;
                // Disabled grey overrides the focus colour.
                textColor = mIsEnabled ? textColor : 0x444444;
                pen.setColor(textColor);

                // If item is enabled, flip the outline color
                if (mIsEnabled)
                    pen.setTextOutlineColor(isFocused() ? 0xFFFFFF : 0x000000);

                // Paint the album.
                pen.drawText(getLeft() + kMarkedIcon.getWidth() + 4, 11, mText);
            }
            pen.pop();
        }

        // ------
        // CTOR
        // ------
        AlbumItem
            (AlbumMenuWindow albumMenuWindow, String text, String path,
             boolean enabled, boolean marked, boolean divider)
        {
            this.albumMenuWindow = albumMenuWindow;
            // Every row accepts focus here; isFocusable() then filters out disabled rows and
            // dividers.
            setAcceptFocus(true);
            mText = text;
            mPath = path;
            mIsEnabled = enabled;
            mIsMarked = marked;
            mIsDivider = divider;
        }
    }
}
