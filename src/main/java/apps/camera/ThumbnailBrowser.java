/*
 * Shows the photo records of one StorageController as a grid or list of ThumbnailView children
 * inside a FolderView, and keeps them in step with controller and selection events. load() starts
 * a background thread that runs run(), which sorts the controller's records and adds one view per
 * record under the view lock; setStorageController and onRemovedFromParent clear the views under
 * that same lock, and the loader returns once it sees the controller has been replaced or removed.
 * mThumbnailViews and the child list are kept in the same sorted order, because layout positions
 * views by their place in the vector while key navigation and range selection work on child
 * indices. Widget and raw-key events move focus across the grid, hand focus to the parent
 * FolderView at the edges, and select or clear ranges while a range key is held. Storage events
 * add, remove, re-sort or resize views only after load() has run, then reflow the layout and
 * notify the PhotoManager.
 */
package apps.camera;

import danger.app.Event;
import danger.app.PhotoRecord;
import danger.audio.Meta;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.ScrollView;
import danger.ui.View;
import danger.util.DEBUG;
import danger.util.VectorUtils;

import java.io.File;
import java.util.Vector;

/**
 * This class provides a scrolling list of thumbnails.
**/
final class ThumbnailBrowser extends PhotoBaseView implements CameraProResources, Runnable {
    /**
     * Pixel gap between neighbouring cells, used both in the cell width formula and in each cell's
     * X and Y offset in grid mode.
     */
    private static final int kThumbnailViewGap = 4;
    /**
     * Floor for the browser height, used when there are no children or when the last child ends
     * above this value.
     */
    private static final int kMinimumHeight = 10;

    /**
     * Both messages are fetched once, when the class is initialised, so Camera.getInstance() must
     * already return an instance by then.
     */
    private static final String mLoadingString = Camera.getInstance().getString(kStr_Loading);
    private static final String mAlbumEmptyString = Camera.getInstance().getString(kStr_AlbumEmpty);

    // Guard all access to thumbnail views with this object's lock: "synchronized (getViewLock()) {...}"
    private final Object mViewLock = new Object();

    /**
     * True only while one of the range keys is held, set in eventRawKeyDown and cleared in
     * eventRawKeyUp; focus moves extend a range only while this is set.
     */
    private boolean mInRangeSelectionMode;
    /**
     * Whether a range sets or clears selection; it is the opposite of the anchor thumbnail's state
     * when the key went down, so a range toggles starting from the anchor.
     */
    private boolean mRangeSelectionModeSelecting;
    /**
     * Anchor child of the current range; every range runs from this child to the newly focused
     * one.
     */
    private View mRangeSelectionStartContainer;
    /**
     * Counts selected records that live in this browser's folder; it is maintained by
     * updateSelectionCount rather than by counting views.
     */
    private int mNumSelectedThumbnails = 0;

    /**
     * Sorted by SortPhotosComparator and kept in the same order as the child views;
     * reflowThumbnails positions views by their index here while navigation uses child indices, so
     * the two orders must match.
     */
    private Vector mThumbnailViews = new Vector();
    private boolean mKeepLoading;
    private Thread mLoadingThread;

    /**
     * Source of records; it is swapped only under the view lock, which lets the loader thread
     * detect a change between records.
     */
    private StorageController mStorageController;
    /**
     * Set by load() and reset by setStorageController; storage updates that add, remove, reorder
     * or resize views are ignored while it is false.
     */
    private boolean mAlreadyLoaded;

    // PhotoBaseView methods ---------------------------------------------------

    public final void onRemovedFromParent()
    {
        super.onRemovedFromParent();

        // Nulling the controller also makes a running loader thread return at its next per-record
        // check, since it compares mStorageController with the controller it started with.
        if (mStorageController != null) {
            mStorageController.removeObserver(this);
            mStorageController = null;
        }

        // Remove this app's observer from the global observable Selection object.
        mSelection.removeObserver(this);

        // Clearing under the view lock keeps this from interleaving with the loader adding a view.
        synchronized (getViewLock()) {
            removeAllChildren();
            mThumbnailViews.removeAllElements();
        }
    }

    /**
     * Handles the selection and storage update commands here and passes every other event to
     * PhotoBaseView.
     */
    public final boolean receiveEvent(Event e)
    {
        boolean result = false;

        switch (e.type) {
        case kCmd_SelectionListUpdated:
            // the selection changed.
            result = true;
            updateSelectionCount(e);
            break;
        case kCmd_StorageControllerUpdated:
            // the storage controller changed.
            result = true;
            handleStorageControllerUpdate(e);
            break;
        }

        if (!result)
            result = super.receiveEvent(e);

        return result;
    }

    /**
     * Returns the folder-filtered counter, not the size of the global selection.
     */
    public final int getSelectionCount()
    {
        return mNumSelectedThumbnails;
    }

    // Adjust the displayed count of selected thumbnails.
    private final synchronized void updateSelectionCount(Event e)
    {
        // The delta comes from the event argument: one for a single PhotoRecord, the vector size
        // for a batch, where the first record of the batch decides the folder for all of them.
        boolean dirty = false;
        int delta = 0;
        PhotoRecord record = null;

        if (e.argument instanceof PhotoRecord) {
            record = (PhotoRecord) e.argument;
            if (record != null)
                delta += 1;
        }
        else if (e.argument instanceof java.util.Vector) {
            Vector v = (Vector) e.argument;
            delta = v.size();
            record = (PhotoRecord) v.elementAt(0);
        }

        // get a file for the current record.
        File file = (record != null) ? record.getFile() : null;

        // get a file for its parent folder.
        File thisFolder = (file != null) ? file.getParentFile() : null;

        // get an absolute path from the parent folder.
        String thisPath = (thisFolder != null) ? thisFolder.getAbsolutePath() : "";

        // remove the trailing slash ("/") if present.
        if ((thisPath != null) && (thisPath.endsWith("/")))
            thisPath = thisPath.substring(0, thisPath.length() - 1);

        // The event counts only when the record's parent folder path, trimmed of a trailing slash,
        // equals the controller path; for example a record at /a/b/x.jpg gives /a/b and matches a
        // controller path of /a/b.
        String thisControllerPath = (mStorageController != null) ? mStorageController.getPath() : "";

        switch (e.what) {
        case kWhat_RecordAdded:
        case kWhat_RecordsAdded:
            if (thisPath.equals(thisControllerPath)) {
                mNumSelectedThumbnails += delta;
                dirty = true;
            }

            break;

        case kWhat_RecordRemoved:
        case kWhat_RecordsRemoved:
            if (thisPath.equals(thisControllerPath)) {
                // The counter is clamped at zero, so removing a batch of 3 when the count is 2
                // leaves 0 rather than -1.
                mNumSelectedThumbnails -= delta;

                if (mNumSelectedThumbnails < 0)
                    mNumSelectedThumbnails = 0;

                dirty = true;
            }

            break;

        // A cleared list resets the counter whatever folder the event came from, and repaints only
        // if the count was not already zero.
        case kWhat_ListCleared:
            if (mNumSelectedThumbnails != 0) {
                mNumSelectedThumbnails = 0;

                dirty = true;
            }

            break;
        }

        // Only a real change repaints, and the parent is cast to FolderView, so this browser must
        // sit directly inside a FolderView when a counted selection change arrives.
        if (dirty)
            ((FolderView) getParent()).invalidate();
    }

    public final boolean eventWidgetUp(int which, Event e)
    {
        boolean result = false;
        boolean rangeSelectionMode = false;

        // The local flag needs both a held range key and modifier 1; it only decides whether a
        // refused move plays a sound and whether focus may leave for the parent, while
        // focusThumbnailOrExtendRangeSelection extends a range whenever a range key is held.
        if ((mInRangeSelectionMode) && (e.modifierIsActive(1)))
            rangeSelectionMode = true;

        switch (which) {
        // Widget -11 jumps focus to the first thumbnail, but only with modifier 2 or in range
        // mode; otherwise the event falls through to the superclass.
        case -11:
            if ((rangeSelectionMode) || (e.modifierIsActive(2))) {
                result = true;

                // jump to the first thumbnail.
                View focusedChild = getFocusedChild();
                if (focusedChild != null) {
                    int focusedChildIndex = getChildIndex(focusedChild);
                    if (focusedChildIndex > 0) {
                        View nextChild = getChildAt(0);
                        focusThumbnailOrExtendRangeSelection(nextChild);
                    }
                    else {
                        // Already on the first thumbnail, so the move is refused with the same
                        // Meta sound used for every other refused move in this class.
                        Meta.play(1879048202);
                    }
                }
            }

            break;
        }

        // if we didn't handle it, give the superclass a crack at it.
        if (!result)
            result = super.eventWidgetUp(which, e);

        return result;
    }

    public final boolean eventWidgetDown(int which, Event e)
    {
        boolean result = false;
        // Display mode 0 is the grid that reflowThumbnails lays out with zoomLevel columns; the
        // other mode moves one child per step, matching its one-column list layout.
        int displayMode = Prefs.getInstance().getDisplayMode();
        int zoomLevel = Prefs.getInstance().getZoomLevel();
        boolean rangeSelectionMode = false;

        // If in range-selection mode, then override any Gestures with RangeSelection.
        if ((mInRangeSelectionMode) && (e.modifierIsActive(1)))
            rangeSelectionMode = true;

        switch (which) {
        // Widget -32 carries horizontal and vertical counts; in the grid the new index is index +
        // horCount + verCount × zoomLevel, so with 4 columns, index 6, horCount 1 and verCount 1,
        // focus moves to 11.
        case -32:
            int horCount = e.getHorizontalCount();
            int verCount = e.getVerticalCount();
            int index, maxIndex;
            View nextChild = null;

            // remember which thumbnail is currently displayed.
            View focusedChild = getFocusedChild();
            if (focusedChild != null) {
                result = true;

                // moving between thumbnails.
                index = getChildIndex(focusedChild);
                if (displayMode == 0) {
                    // With modifier 16 focus snaps to a row edge: index 6 with 4 columns goes to
                    // the row start 4, and when horCount is positive on to 4 + 3 = 7, clamped to
                    // the last child in a short last row.
                    if (e.modifierIsActive(16)) {
                        // scroll all the way to the horizontal edge of the row.
                        index -= index % zoomLevel;
                        if (index < 0)
                            index = 0;

                        if (horCount > 0) {
                            index += zoomLevel - 1;
                            if (index >= childCount())
                                index = childCount() - 1;
                        }
                    }
                    else {
                        // adjust index for row.
                        index += (horCount + (verCount * zoomLevel));
                    }
                }
                else {
                    // Outside the grid only the vertical count moves focus, one child per step.
                    index += verCount;
                }

                // Modifier 2 skips the move within the browser, so the event reaches the edge
                // handling below instead.
                if ((index >= 0) && (index < childCount()) && (!e.modifierIsActive(2))) {
                    nextChild = getChildAt(index);
                    if ((nextChild != null) && (nextChild != focusedChild)) {
                        focusThumbnailOrExtendRangeSelection(nextChild);
                    }
                    else {
                        if (rangeSelectionMode) {
                            Meta.play(1879048202);
                        }
                        else {
                            // A vertical move that lands on the same child is returned unhandled
                            // so the superclass can act on it.
                            if (verCount != 0)
                                result = false;
                        }
                    }
                }
                else {
                    // Leaving the browser at an edge is allowed only outside range mode, so a
                    // range stays within this browser's children.
                    if (!rangeSelectionMode) {
                        if (verCount != 0) {
                            // ask parent to take focus.
                            FolderView parent = (FolderView) getParent();
                            // which2 is 0 for an upward move and 1 for a downward one;
                            // FolderView.focus(1) is called only when the parent has a sibling,
                            // while focus(0) is always allowed.
                            int which2 = ((verCount < 0) ? 0 : 1);

                            // moving toward the sibling needs one to exist.
                            if ((which2 == 0) || (parent.getSibling() != null)) {
                                // treat this as if it came directly from the FolderView.
                                parent.focus(which2);
                            }
                        }
                        else {
                            // A leftward move with modifier 2 collapses the folder, and focus
                            // moves to the parent before setExpanded(false) runs.
                            if ((horCount < 0) && (e.modifierIsActive(2))) {
                                FolderView parent = (FolderView) getParent();

                                // treat this as an expander/collapser event rather than a focus/defocussing event.
                                parent.focus(0);
                                parent.setExpanded(false);
                            }
                        }
                    }
                }
            }
            break;

        // Widget -12 mirrors -11 and jumps to the last child, with the same modifier and range
        // conditions.
        case -12:
            if ((rangeSelectionMode) || (e.modifierIsActive(2))) {
                result = true;

                // jump to the last thumbnail.
                focusedChild = getFocusedChild();
                if (focusedChild != null) {
                    index = getChildIndex(focusedChild);
                    maxIndex = childCount();
                    if (index < maxIndex - 1) {
                        nextChild = getChildAt(maxIndex - 1);
                        focusThumbnailOrExtendRangeSelection(nextChild);
                    }
                    else {
                        Meta.play(1879048202);
                    }
                }
            }

            break;

        // Widget -8 steps one row down in the grid (index + zoomLevel) or one item in the list;
        // stepping past the last child hands focus onward only when the folder has a sibling.
        case -8:
            focusedChild = getFocusedChild();
            if (focusedChild != null) {
                result = true;

                // moving between thumbnails.
                index = getChildIndex(focusedChild);
                if (displayMode == 0)
                    index += zoomLevel;
                else
                    index += 1;

                // Only the upper bound is checked because the index only grows in this case.
                if ((index < childCount()) && (!e.modifierIsActive(2))) {
                    nextChild = getChildAt(index);
                    if ((nextChild != null) && (nextChild != focusedChild)) {
                        focusThumbnailOrExtendRangeSelection(nextChild);
                    }
                    else {
                        if (rangeSelectionMode) {
                            Meta.play(1879048202);
                        }
                        else {
                            // Landing on the same child is not a move, so the event is left to the
                            // superclass.
                            result = false;
                        }
                    }
                }
                else {
                    if (!rangeSelectionMode) {
                        // ask parent to take focus toward the sibling.
                        FolderView parent = (FolderView) getParent();
                        if (parent.getSibling() != null)
                            parent.focus(1);
                    }
                }
            }

            break;

        // Widget -7 is always reported as handled, but it moves focus only in the grid and without
        // modifier 2; in the list display it is consumed without effect.
        case -7:
            result = true;

            if ((!e.modifierIsActive(2)) && (displayMode == 0)) {
                nextChild = null;
                if (e.modifierIsActive(16)) {
                    // move to the end of the current row.
                    focusedChild = getFocusedChild();
                    if (focusedChild != null)
                        index = getChildIndex(focusedChild);
                    else
                        index = 0;

                    // The row end for index 6 with 4 columns is 6 - 2 + 3 = 7, clamped to the last
                    // child; with no focused child the first row is used.
                    index -= index % zoomLevel;
                    if (index < 0)
                        index = 0;

                    index += zoomLevel - 1;
                    if (index >= childCount())
                        index = childCount() - 1;

                    nextChild = getChildAt(index);
                }
                else {
                    // Without modifier 16 the next focusable child after the focused one is used;
                    // a null result means there is none, and only range mode then plays the sound.
                    nextChild = getNextFocusableChild(getFocusedChild());
                }

                if (nextChild != null) {
                    focusThumbnailOrExtendRangeSelection(nextChild);
                }
                else {
                    if (rangeSelectionMode)
                        Meta.play(1879048202);
                }
            }

            break;

        // Widget -6 steps one row up (index - zoomLevel) or one item in the list; stepping above
        // the first child hands focus to the parent with focus(0), which needs no sibling.
        case -6:
            // remember which thumbnail is currently displayed.
            focusedChild = getFocusedChild();
            if (focusedChild != null) {
                result = true;

                // moving between thumbnails.
                index = getChildIndex(focusedChild);
                if (displayMode == 0)
                    index -= zoomLevel;
                else
                    index -= 1;

                if ((index >= 0) && (!e.modifierIsActive(2))) {
                    nextChild = getChildAt(index);
                    if ((nextChild != null) && (nextChild != focusedChild)) {
                        focusThumbnailOrExtendRangeSelection(nextChild);
                    }
                    else {
                        if (rangeSelectionMode) {
                            Meta.play(1879048202);
                        }
                        else {
                            result = false;
                        }
                    }
                }
                else {
                    if (!rangeSelectionMode) {
                        // ask parent to take focus.
                        FolderView parent = (FolderView) getParent();
                        parent.focus(0);
                    }
                }
            }
            break;

        // Widget -5 collapses the folder when modifier 2 is active outside range mode; otherwise,
        // in the grid only, it moves to the row start or to the previous focusable child.
        case -5:
            result = true;

            if ((!rangeSelectionMode) && (e.modifierIsActive(2))) {
                FolderView parent = (FolderView) getParent();

                // treat this as a collapser event rather than a focus event.
                parent.focus(0);
                parent.setExpanded(false);
            }
            else if (displayMode == 0) {
                nextChild = null;
                if (e.modifierIsActive(16)) {
                    // move to the start of the current row.
                    focusedChild = getFocusedChild();
                    if (focusedChild != null)
                        index = getChildIndex(focusedChild);
                    else
                        index = 0;

                    // The row start for index 6 with 4 columns is 4; if the focused child already
                    // starts its row, nothing moves and range mode plays the sound.
                    int rowStart = index - (index % zoomLevel);
                    if ((rowStart >= 0) && (rowStart != index))
                        nextChild = getChildAt(rowStart);
                }
                else {
                    nextChild = getPrevFocusableChild(getFocusedChild());
                }

                if (nextChild != null) {
                    focusThumbnailOrExtendRangeSelection(nextChild);
                }
                else {
                    if (rangeSelectionMode)
                        Meta.play(1879048202);
                }
            }

            break;
        }

        // if we didn't handle it, give the superclass a crack at it.
        if (!result)
            result = super.eventWidgetDown(which, e);

        return result;
    }

    public final boolean eventRawKeyDown(int keyCode, Event e)
    {
        // select range of thumbnails from focused view to focused view.
        switch (keyCode) {
        // Either key starts range mode with the focused child as anchor and chooses set or clear
        // from that anchor's state; the key is still passed on to the superclass.
        case 0x0058:
        case 0x005A:
            mInRangeSelectionMode = true;
            mRangeSelectionStartContainer = getFocusedChild();
            if (mRangeSelectionStartContainer != null) {
                ThumbnailView thumbnail = (ThumbnailView) mRangeSelectionStartContainer;
                mRangeSelectionModeSelecting = !thumbnail.isSelected();
            }
            else {
                // default to selecting.
                mRangeSelectionModeSelecting = true;
            }

            break;
        }

        // pass up to superclass.
        return super.eventRawKeyDown(keyCode, e);
    }

    public final boolean eventRawKeyUp(int keyCode, Event e)
    {
        // select range of thumbnails from focused view to focused view.
        switch (keyCode) {
        // Releasing either key ends the range; selections already made stay as they are.
        case 0x0058:
        case 0x005A:
            mInRangeSelectionMode = false;
            mRangeSelectionStartContainer = null;
            break;
        }

        // pass up to superclass.
        return super.eventRawKeyUp(keyCode, e);
    }

    // accessors and mutators --------------------------------------------------

    public final ThumbnailView findViewForPhotoRecord(PhotoRecord record)
    {
        // Linear search of the sorted vector using equals, so record must be non-null; returns
        // null when no view holds an equal record.
        ThumbnailView result = null;

        int count2 = mThumbnailViews.size();
        for (int j = 0; j < count2; j++) {
            ThumbnailView thumbnail = (ThumbnailView) mThumbnailViews.elementAt(j);
            if (record.equals(thumbnail.getPhotoRecord())) {
                result = thumbnail;
                break;
            }
        }

        return result;
    }

    private final void focusThumbnailOrExtendRangeSelection(View view)
    {
        // Focus always moves first; the range step runs only while a range key is held and an
        // anchor exists.
        setFocusedChild(view);

        if (!mInRangeSelectionMode)
            return;

        View firstContainer = mRangeSelectionStartContainer;
        if (firstContainer == null)
            return;

        // The range covers the anchor and the new child in either order: anchor 7 and new focus 3
        // set children 3 to 7 to the anchor-derived state.
        int firstRecordIndex = getChildIndex(firstContainer);
        int lastRecordIndex = getChildIndex(view);

        // swap markers if necessary.
        int startRecordIndex = Math.min(firstRecordIndex, lastRecordIndex);
        int stopRecordIndex = Math.max(firstRecordIndex, lastRecordIndex);

        // very simply filter out bad values of startRecordIndex and stopRecordIndex.
        int maxRecordIndex = childCount();
        // An index outside the child range widens the range to the first or last child instead of
        // failing.
        if ((startRecordIndex < 0) || (startRecordIndex >= maxRecordIndex))
            startRecordIndex = 0;

        if ((stopRecordIndex < 0) || (stopRecordIndex >= maxRecordIndex))
            stopRecordIndex = maxRecordIndex - 1;

        boolean invalidate = false;
        // Only thumbnails whose state differs are changed, and the parent repaints only when at
        // least one changed.
        for (int i = startRecordIndex; i <= stopRecordIndex; i++) {
            ThumbnailView thumbnail = (ThumbnailView) getChildAt(i);
            if (thumbnail.isSelected() != mRangeSelectionModeSelecting) {
                invalidate = true;
                thumbnail.setSelected(mRangeSelectionModeSelecting);
            }
        }

        if (invalidate)
            getParent().invalidate();
    }

    /**
     * True when there is no controller, when the controller is not quiescent, or when it already
     * has records; it is false only for a quiescent controller with no records, which is exactly
     * when isEmpty is true.
     */
    public final boolean isLoading()
    {
        boolean keepLoading = false;
        if (mStorageController != null)
            keepLoading = mStorageController.isQuiescent();

        int count = (mStorageController != null) ? mStorageController.getRecordCount() : 0;

        return ((!keepLoading) || (count > 0));
    }

    /**
     * True only for a quiescent controller with zero records; a missing controller counts as
     * loading, not empty.
     */
    public final boolean isEmpty()
    {
        boolean keepLoading = false;
        if (mStorageController != null)
            keepLoading = mStorageController.isQuiescent();

        int count = (mStorageController != null) ? mStorageController.getRecordCount() : 0;

        return ((keepLoading) && (count == 0));
    }

    /**
     * Paint the contents of the view.
    **/
    public final void paint(Pen p)
    {
        boolean keepLoading = false;
        if (mStorageController != null)
            keepLoading = mStorageController.isQuiescent();

        int count = childCount();
        int total = (mStorageController != null) ? mStorageController.getRecordCount() : 0;

        View parent = getParent();

        // A message is drawn only while there are no thumbnail children; the loading text is
        // chosen whenever isLoading holds, otherwise the empty-album text.
        if (childCount() == 0) {
            int width, height, X, Y;
            Bitmap image = null;
            String message = null;
            if (isLoading())
                message = mLoadingString;
            else if (isEmpty())
                message = mAlbumEmptyString;

            if (message != null) {
                Font f = danger.ui.Font.findBoldSystemFont();
                width = f.getWidth(message);
                height = f.getAscent() + f.getDescent();

                // The text is centred horizontally; Y is the view height less the full text height
                // when the parent is a ScrollView, otherwise less only the descent, so the text
                // sits higher inside a ScrollView.
                X = (getWidth() - width) / 2;

                if (parent instanceof ScrollView)
                    Y = getHeight() - height;
                else
                    Y = getHeight() - f.getDescent();

                p.setFont(f);
                p.setColor(0);
                p.drawText(X, Y, message);
            }
        }

        // Children are painted after the message, so they draw over it.
        paintChildren(p);
    }

    // Runnable Methods --------------------------------------------------------

    /**
     * This method loads all of the photo records from the specified storage controller.
    **/
    public final void run()
    {
        // The controller is read once into a local so the loop can tell when setStorageController
        // or onRemovedFromParent has replaced it.
        StorageController controller = mStorageController;
        if (controller == null)
            return;

        // listen for further changes to the file system.
        controller.addObserver(this);

        // Build an index of the photo records, sorted in the current sort order.
        Vector records = new Vector();

        // Observing starts before the records are read, so records added during the load also
        // arrive as events; they are applied because load() sets mAlreadyLoaded before starting
        // this thread.
        int value = controller.getRecordCount();
        for (int i = 0; i < value; i++)
            VectorUtils.insertUniqueSorted(records, controller.getRecordAt(i), SortPhotosComparator.getInstance());

        // Each view is added under the view lock one record at a time, so other threads can act
        // between records; the controller comparison runs inside the lock, so a swap or detach
        // takes effect before the next add.
        value = records.size();
        for (int i = 0; i < value; i++) {
            PhotoRecord record = (PhotoRecord) records.elementAt(i);
            synchronized (getViewLock()) {
                // stop once the view is detached or given another controller.
                if (mStorageController != controller)
                    return;
                addThumbnailViewForRecord(record, true);
            }
        }

        // take focus initially.
        FolderView parent = (FolderView) getParent();
        // Focus is taken when this browser is focused or the parent draws no borders; the parent
        // then focuses this browser, and this browser focuses its first sorted thumbnail.
        boolean drawsBorders = true;
        if (parent != null)
            drawsBorders = parent.getDrawsBorders();

        if ((isFocused()) || (!drawsBorders)) {
            parent.setFocusedDescendant(this, true);
            if (mThumbnailViews.size() > 0) {
                ThumbnailView firstChild = (ThumbnailView) mThumbnailViews.elementAt(0);
                setFocusedDescendant(firstChild, true);
            }
        }
    }

    /**
     * Replaces the storage controller and removes all thumbnails.
    **/
    final void setStorageController(StorageController storage)
    {
        // Everything is replaced under the view lock, so a loader thread for the old controller
        // sees the new one at its next check and returns without adding more views.
        synchronized (getViewLock()) {
            // remove all thumbnails.
            removeAllChildren();
            mThumbnailViews.removeAllElements();

            if (mStorageController != null) {
                mStorageController.removeObserver(this);
                mStorageController = null;
            }

            mStorageController = storage;
            // Resetting the flag lets load() run again for the new controller, and storage updates
            // are ignored until it does.
            mAlreadyLoaded = false;
        }
    }

    final StorageController getStorageController()
    {
        return mStorageController;
    }

    /**
     * Starts loading the thumbnails on a background thread, once.
    **/
    public final void load()
    {
        // Runs at most once per controller; later calls return until setStorageController resets
        // the flag, and the flag is set before the thread starts so controller events during the
        // load are handled.
        if (mAlreadyLoaded)
            return;

        mAlreadyLoaded = true;

        synchronized (getViewLock()) {
            removeAllChildren();
            mThumbnailViews.removeAllElements();
        }

        mKeepLoading = true;
        // The thread runs run() on this instance, and the calling thread returns at once.
        mLoadingThread = new Thread(this, "ThumbnailBrowserLoader");
        mLoadingThread.start();
    }

    /**
     * Add a thumbnail view for this photo record to the list of views.
    **/
    private final ThumbnailView addThumbnailViewForRecord(PhotoRecord record, boolean reflow)
    {
        // create and add the new thumbnail views in the correct position.
        ThumbnailView result = null;
        // The vector insert index is reused as the child index, which keeps child order equal to
        // vector order; only a non-negative index adds the child, and a view that was not added is
        // still returned.
        synchronized (getViewLock()) {
            try {
                result = new ThumbnailView(record);

                result.show();

                int index = VectorUtils.insertUniqueSorted(mThumbnailViews, result, SortPhotosComparator.getInstance());
                if (index >= 0) {
                    addChildAt(result, index);

                    if (reflow) {
                        // With reflow false the caller must reflow afterwards, as the batch add
                        // does with reflowThumbnails(0); reflowing from index repositions only the
                        // new view and those after it.
                        reflowThumbnails(index);

                        // take focus if nothing inside is focused yet.
                        if ((isFocused()) && (getFocusedChild() == null))
                            setFocusedDescendant(result, true);
                    }
                }
            }
            catch (Exception ex) {
                // Any failure is logged with the record and the view built so far; the method then
                // returns result, which may be null or a view that was never added.
                DEBUG.p("addThumbnailViewForRecord caught exception: " + ex.toString());
                ex.printStackTrace();
                DEBUG.p("record: " + record);
                DEBUG.p("thumbnailView: " + result);
            }
        }

        return result;
    }

    private final void removeThumbnailView(ThumbnailView thumbnail, boolean reflow)
    {
        synchronized (getViewLock()) {
            try {
                // The record leaves the global Selection, the child list and the vector, in that
                // order.
                PhotoRecord record = thumbnail.getPhotoRecord();
                Selection selection = Selection.getInstance();

                // remove this thumbnail from the currently selection.
                selection.removeElement(record);

                // remove the child from its parent.
                removeChild(thumbnail);

                // The returned position is both where reflowing resumes and the place of the next
                // focus candidate.
                int index = VectorUtils.eqRemoveElement(mThumbnailViews, thumbnail);

                if (reflow)
                    reflowThumbnails(index);

                // choose a view to focus to.
                View nextFocusedDescendant = null;
                int max = childCount();
                // Focus goes to the view that moved into the removed one's place, or to the new
                // last child when the removed one was last: removing index 5 of 6 leaves 5
                // children and focus goes to index 4.
                if (index >= max)
                    index = max - 1;

                if (childCount() > 0)
                    nextFocusedDescendant = getChildAt(index);

                // if this view has focus...
                if (isFocused()) {
                    // focus to another view entirely.
                    if (getParent() instanceof FolderView) {
                        // With no thumbnail left here, focus moves to the folder's first child.
                        FolderView folderView = (FolderView) getParent();
                        if (nextFocusedDescendant != null)
                            setFocusedChild(nextFocusedDescendant);
                        else {
                            View child = folderView.getFirstChild();
                            if (child != null)
                                folderView.setFocusedChild(child);
                        }
                    }
                    else  {
                        // Try to focus to another child.
                        if (nextFocusedDescendant != null)
                            setFocusedChild(nextFocusedDescendant);
                    }
                }
            }
            catch (Exception ex) {
                DEBUG.p("removeThumbnailView caught exception: " + ex.toString());
                ex.printStackTrace();
            }
        }
    }

    private final void renameThumbnailViewForRecord(PhotoRecord record)
    {
        // only sort modes 2 and 3 need a re-sort after a rename.
        int sortMode = Prefs.getInstance().getSortMode();
        if ((sortMode != 2) && (sortMode != 3))
            return;

        int max = childCount();
        for (int j = 0; j < max; j++) {
            ThumbnailView thumbnailView = (ThumbnailView) getChildAt(j);
            PhotoRecord record2 = thumbnailView.getPhotoRecord();
            // The renamed record is found by equals and re-inserted by removing and adding its
            // view, which puts it at its new sorted position; removal drops the record from
            // Selection, so selection and focus are read first and restored afterwards.
            if (record2.equals(record)) {
                // get copies of the old container's properties, selection and focus.
                boolean isFocused = thumbnailView.isFocused();

                // Preserve selected state.
                Selection selection = Selection.getInstance();

                // Is this thumbnail in the current selection?
                boolean isSelected = selection.contains(record);

                // remove this thumbnail from the currently selection.
                removeThumbnailView(thumbnailView, true);

                // create and add the new thumbnail views in the correct position.
                ThumbnailView result = addThumbnailViewForRecord(record, true);

                if (isSelected)
                    selection.addElement(record);

                if (isFocused)
                    setFocusedChild(result);

                // stop looking.
                break;
            }
        }
    }

    private final void reorderThumbnails()
    {
        synchronized (getViewLock()) {
            // The sorted vector is rebuilt from the old one, then each child is moved to its
            // vector index, walking from the end, so child order matches vector order again before
            // the full reflow.
            Vector oldThumbnailsVector = mThumbnailViews;
            mThumbnailViews = new Vector();

            int max = oldThumbnailsVector.size();
            for (int i = 0; i < max; i++)
                VectorUtils.insertUniqueSorted(mThumbnailViews, oldThumbnailsVector.elementAt(i), SortPhotosComparator.getInstance());

            max = mThumbnailViews.size();
            for (int i = max - 1; i >= 0; i--) {
                ThumbnailView thumbnail = (ThumbnailView) mThumbnailViews.elementAt(i);
                moveChildToIndex(thumbnail, i);
            }

            reflowThumbnails(0);
        }
    }

    /**
     * Flushes all thumbnail bitmaps and lays the thumbnails out again.
    **/
    private final void relayoutThumbnails()
    {
        // flush the internal bitmap of the ThumbnailView.
        int max = mThumbnailViews.size();
        // Each cached bitmap is dropped before reflowThumbnails(0) resizes every view.
        for (int i = 0; i < max; i++) {
            ThumbnailView view = (ThumbnailView) mThumbnailViews.elementAt(i);
            view.flushThumbnailBitmap();
        }

        reflowThumbnails(0);
    }

    /**
     * Sizes and positions the thumbnails from the given index on.
    **/
    private final void reflowThumbnails(int index)
    {
        int zoomLevel = Prefs.getInstance().getZoomLevel();
        int displayMode = Prefs.getInstance().getDisplayMode();
        int thumbnailWidth = 0, thumbnailHeight = 0;

        switch (displayMode) {
        case 0:
            // Grid cells share the width left after the gaps: width 240 with 3 columns gives (240
            // - 8) / 3 = 77 pixels wide and (int)(77 × 0.8) = 61 high; widths below 20 are raised
            // to 20.
            thumbnailWidth = (getWidth() - ((zoomLevel - 1) * kThumbnailViewGap)) / zoomLevel;

            if (thumbnailWidth < 20)
                thumbnailWidth = 20;

            thumbnailHeight = (int) (((float) thumbnailWidth) * 0.8);
            break;
        case 1:
            thumbnailWidth = getWidth();
            // The list display uses full-width rows 20 × zoomLevel pixels high, stacked without
            // gaps.
            thumbnailHeight = 20 * zoomLevel;
            break;
        }

        int start = 0;
        // A negative index starts the reflow at 0.
        if (index >= 0)
            start = index;

        int max = mThumbnailViews.size();
        for (int i = start; i < max; i++) {
            ThumbnailView view = (ThumbnailView) mThumbnailViews.elementAt(i);
            view.setSize(thumbnailWidth, thumbnailHeight);

            int X = 0, Y = 0;
            switch (displayMode) {
            case 0:
                // determine position.
                int row = i / zoomLevel;
                int col = i % zoomLevel;
                X = (thumbnailWidth * (col)) + (kThumbnailViewGap * (col));
                Y = (thumbnailHeight * (row)) + (kThumbnailViewGap * (row));
                break;
            case 1:
                X = 0;
                Y = i * thumbnailHeight;
                break;
            }

            view.setPosition(X, Y);
        }

        // The height follows the last child's bottom, and the browser accepts focus only while it
        // has children.
        adjustHeight();

        boolean acceptFocus = false;
        if (childCount() > 0)
            acceptFocus = true;

        setAcceptFocus(acceptFocus);
    }

    /**
     * This function adjusts the height of the container based on the child thumbnails.
    **/
    private final void adjustHeight()
    {
        // The last child is the bottom-most view because child order matches vector order and
        // positions grow with the index.
        if (childCount() > 0)
            setHeight(Math.max(getLastChild().getBottom(), kMinimumHeight));
        else
            setHeight(kMinimumHeight);

        if (getParent() instanceof FolderView) {
            FolderView folderView = (FolderView) getParent();
            // Expanding an already expanded folder again makes it take up the new height; a
            // collapsed folder is left alone.
            if (folderView.isExpanded()) {
                // expand again so the folder picks up the new height.
                folderView.setExpanded(true);
            }
        }
    }

    /**
     * This is called whenever the StorageController changes.
    **/
    public final synchronized void handleStorageControllerUpdate(Event e)
    {
        // This method synchronizes on the instance, which is a different lock from the view lock.
        switch (e.what) {

        case 5:
            // update the focus highlight, if applicable.
            updateFocus();

            invalidate();
            break;

        case 8:
            // the sort order has changed.
            if (mAlreadyLoaded)
                reorderThumbnails();

            break;

        // Display-mode and zoom commands all lead to the same full relayout.
        case CMD_SET_LIST_DISPLAY_MODE:
        case CMD_ZOOM_VIEW_IN:
        case CMD_ZOOM_VIEW_OUT:
        case CMD_SET_ICON_DISPLAY_MODE:
            // relayout all the thumbnails again.
            if (mAlreadyLoaded)
                relayoutThumbnails();

            break;

        case 64:
            // the name of an existing record has changed.
            // The argument is the PhotoRecord.
            if (mAlreadyLoaded) {
                PhotoRecord record = (PhotoRecord) e.argument;
                renameThumbnailViewForRecord(record);
            }

            break;

        case kWhat_RecordAdded:
            // A single added record is reflowed from its own index, then focus is updated and the
            // PhotoManager is told the count changed.
            if (mAlreadyLoaded) {
                PhotoRecord record = (PhotoRecord) e.argument;
                addThumbnailViewForRecord(record, true);

                updateFocus();

                // let the PhotoManager know the count has changed.
                PhotoManager app = getPhotoManager();
                if (app != null)
                    app.sendEvent(new Event(app, kCmd_UpdateRemainingItems));
            }

            break;

        case kWhat_RecordRemoved:
            if (mAlreadyLoaded) {
                int max2 = childCount();
                for (int k = 0; k < max2; k++) {
                    ThumbnailView thumbnailView = (ThumbnailView) getChildAt(k);
                    PhotoRecord record2 = thumbnailView.getPhotoRecord();
                    // Views are matched to the removed record by reference here, unlike
                    // findViewForPhotoRecord, which uses equals; the loop stops after the first
                    // match.
                    if (record2 == (PhotoRecord) e.argument) {
                        removeThumbnailView(thumbnailView, true);

                        // let the PhotoManager know the count has changed.
                        PhotoManager app = getPhotoManager();
                        if (app != null) {
                            app.sendEvent(new Event(app, kCmd_UpdateRemainingItems));
                        }

                        break;
                    }
                }
            }

            break;

        case kWhat_RecordsAdded:
            if (mAlreadyLoaded) {
                Vector records = (Vector) e.argument;
                // A batch is added without per-record reflow, then laid out once from index 0.
                int max = records.size();
                for (int i = 0; i < max; i++) {
                    PhotoRecord record = (PhotoRecord) records.elementAt(i);
                    addThumbnailViewForRecord(record, false);
                }

                reflowThumbnails(0);

                updateFocus();

                // let the PhotoManager know the count has changed.
                PhotoManager app = getPhotoManager();
                if (app != null)
                    app.sendEvent(new Event(app, kCmd_UpdateRemainingItems));
            }

            break;

        case kWhat_RecordsRemoved:
            if (mAlreadyLoaded) {
                Vector v3 = (Vector) e.argument;
                int max3 = v3.size();
                for (int j = 0; j < max3; j++) {
                    PhotoRecord record = (PhotoRecord) v3.elementAt(j);

                    // remove it from the albums.
                    int max4 = childCount();
                    // Each record removes at most one view without reflowing; the child count is
                    // read again for each record because the list shrinks, and one reflow from 0
                    // follows the whole batch.
                    for (int k = 0; k < max4; k++) {
                        ThumbnailView thumbnailView = (ThumbnailView) getChildAt(k);
                        PhotoRecord record2 = thumbnailView.getPhotoRecord();
                        if (record2 == record) {
                            removeThumbnailView(thumbnailView, false);
                            break;
                        }
                    }
                }

                reflowThumbnails(0);

                // let the PhotoManager know the count has changed.
                PhotoManager app = getPhotoManager();
                if (app != null)
                    app.sendEvent(new Event(app, kCmd_UpdateRemainingItems));
            }

            break;
        }
    }

    /**
     * Take focus to this FolderView, if necessary.
    **/
    public final synchronized void updateFocus()
    {
        FolderView parent = (FolderView) getParent();
        if (parent == null)
            return;

        // With a borderless parent, focus goes to this browser and its first thumbnail, the same
        // rule run() applies after loading.
        if (!parent.getDrawsBorders()) {
            parent.setFocusedDescendant(this, true);
            if (mThumbnailViews.size() > 0) {
                ThumbnailView child = (ThumbnailView) mThumbnailViews.elementAt(0);
                setFocusedDescendant(child, true);
            }
        }
    }

    // constructors and finalizers --------------------------------------------

    public final Object getViewLock()
    {
        return mViewLock;
    }

    /**
     * The default constructor.
    **/
    public ThumbnailBrowser()
    {
        super();

        // Registration with the global Selection here is paired with removeObserver in
        // onRemovedFromParent.
        mNumSelectedThumbnails = 0;

        setTransparent(true);
        // Starts at kMinimumHeight because there are no children yet, and refuses focus until
        // reflowThumbnails finds children.
        adjustHeight();
        setAcceptFocus(false);

        // Initialize the selection object.
        mSelection = Selection.getInstance();

        // Add this app's observer to the global observable Selection object.
        mSelection.addObserver(this);
    }
}
