/*
 * Shows the phone's call log as a two-line-per-row list that can be filtered to incoming, outgoing
 * or missed calls, and runs menu actions on the focused entry. The constructor wraps each CallInfo
 * from the shared CallLog in a CallLogViewItem and stores them in mRawViewItems in reverse of
 * CallLog order. FilteredViewItemList views that list through the current filter and feeds
 * MyActiveListView, which paints rows and handles dial clicks. The window is a CallLog delegate,
 * so later additions and removals update mRawViewItems until hide() unregisters it. An optional
 * IPCIncoming is completed when a call or forwarded action proceeds, and otherwise is returned to
 * the sender when the window hides.
 */
package apps.telephone;

import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.audio.Meta;
import danger.internal.PhoneNumberFormatter;
import danger.system.Bitmaps;
import danger.ui.ActiveListView;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.Menu;
import danger.ui.Pen;
import danger.ui.StaticTextBox;
import danger.util.ActiveList;
import danger.util.FilteredActiveList;
import danger.util.Pasteboard;
import danger.util.StdActiveList;

final class CallLogWindow extends PhoneSecondaryWindow
    implements Resources, TelephoneEvents, ActiveList.Delegate {

    private final MyActiveListView mListView;

    private final CallLog mCallLog;
    // raw list of items
    private final StdActiveList mRawViewItems;
    // view items with a filter
    private final FilteredViewItemList mViewItems;
    /**
     * Holds the event type of the last chosen filter; 32778, or any value outside 32779–32781,
     * means show everything.
     */
    private int mFilterMode;

    /**
     * Pending IPC request, or null once it has been completed or returned.
     */
    private IPCIncoming mIPCIncoming;    

    /**
     * Beyond hiding, this detaches every view item and the window from call log notifications; a
     * failing removeDelegate is caught and logged so the IPC below is still returned.
     */
    public final void hide()
    {
        super.hide();
        
        // Stop getting notified of call log activity and unregister
        // the view items from their events.
        unregisterViewItems();
        try {
            mCallLog.removeDelegate(this);
        } catch (Exception e) {
            System.err.println("hide: removeDelegate failed");
        }
    
        // Paths that already completed the IPC set mIPCIncoming to null, so this only returns
        // requests nothing else has finished.
        completeIPCReturnToSender();
    }
    
    /**
     * Completing first leaves mIPCIncoming null, so the completeIPCReturnToSender inside hide()
     * does nothing and the request is not answered twice.
     */
    private final void completeIPCAndHide()
    {
        completeIPC();
        hide();
    }

    private final void completeIPC()
    {
        // Clearing the field after answering ensures each request gets exactly one of complete or
        // completeReturnToSender.
        if (mIPCIncoming != null) {
            mIPCIncoming.complete();
            mIPCIncoming = null;
        }
    }
    
    private final void completeIPCReturnToSender()
    {
        if (mIPCIncoming != null) {
            mIPCIncoming.completeReturnToSender();
            mIPCIncoming = null;
        }
    }

    /**
     * Used before the raw list is emptied and when the window hides, so no item keeps receiving
     * events.
     */
    private final void unregisterViewItems()
    {
        final int size = mRawViewItems.size();
        for (int i=0; i < size; i++) {
            CallLogViewItem id = (CallLogViewItem)mRawViewItems.getItem(i);
            id.unregisterForAllEvents();
        }
    }

    private final void addViewItem(CallInfo newInfo)
    {
        CallLogViewItem logItem = new CallLogViewItem(newInfo);
        // Index 0 keeps new entries on top, consistent with the constructor's reversed fill order.
        mRawViewItems.insertItemAt(logItem, 0);
    }

    /**
     * Maps mFilterMode to a list filter and window title; 32778 and any unmatched value fall to
     * the default of showing all. invalidate() is needed because paintEmptyList also reads
     * mFilterMode, and setFilter refreshes only when the filter actually changes.
     */
    private final void filterModeChanged()
    {
        switch(mFilterMode) {
        case 32779:
            mViewItems.setFilter(FilteredViewItemList.INCOMING);
            setTitle(Telephone.sMe.getString(183));
            break;
        case 32780:
            mViewItems.setFilter(FilteredViewItemList.OUTGOING);
            setTitle(Telephone.sMe.getString(184));
            break;
        case 32781:
            mViewItems.setFilter(FilteredViewItemList.MISSED);
            setTitle(Telephone.sMe.getString(163));
            break;
        default:
            mViewItems.setFilter(FilteredViewItemList.ALL);
            setTitle(Telephone.sMe.getString(182));
        }
        invalidate();
    }

    public final boolean wantsSendButton()   { return true; }
    public final boolean wantsEndButton()    { return true; }

    public final boolean eventWidgetDown(int inWhichWidget, Event inEvent)
    {
        switch (inWhichWidget) {
        // Completes the IPC so a later hide no longer returns it to the sender; the event still
        // reaches the superclass.
        case -9:    // left button
            completeIPC();
            break;
        }
        
        return super.eventWidgetDown(inWhichWidget, inEvent);
    }
    
    public final boolean eventWidgetUp(int inWhichWidget, Event inEvent)
    {
        switch(inWhichWidget) {
        // Both buttons close the window, and hide() returns any uncompleted IPC.
        case -20:   // end button
        case -3:    // card button
            hide();
            return true;
        }
        return super.eventWidgetUp(inWhichWidget, inEvent);
    }

    /**
     * The menu is rebuilt from resource 295 on every call, then items are disabled or removed for
     * the focused entry. Items 2 and 3 are alternatives: 2 stays for outgoing entries, 3 for
     * incoming ones, and the survivor is disabled when PhoneController refuses a new call.
     */
    public final void adjustActionMenuState(Menu inMenu)
    {
        // Remove all items so we don't get duplicates
        inMenu.removeAllItems();
        // Build the action menu from resources
        inMenu.addFromResource(
            Telephone.sMe.getResources(), 295,
            this);
        
        // update menus based on selected item
        CallLogViewItem ci =
            (CallLogViewItem)mListView.getFocusedItem();
        CallInfo i = (ci != null) ? ci.mInfo : null;
        
        // With no focused entry, or one that cannot be called again, neither item 2 nor 3 is
        // usable: 3 is removed, 2 and 1 disabled.
        if ((i == null) || (!i.canCallAgain())) {
            inMenu.getItemWithID(2)
                .disable();
            inMenu.removeItemWithID(
                3);
            inMenu.getItemWithID(1)
                .disable();
        }
        else {
            if (i.isOutgoing()) {
                inMenu.removeItemWithID(
                    3);
                if (!PhoneController.getInstance().canMakeNewCall()) {
                    inMenu.getItemWithID(2)
                        .disable();
                }
            }
            else {
                inMenu.removeItemWithID(
                    2);
                if (!PhoneController.getInstance().canMakeNewCall()) {
                    inMenu.getItemWithID(3)
                        .disable();
                }
            }
        }
        // Item 4 needs a focused entry with a phone number that is not voicemail.
        if ((i == null) ||
            i.mIsVoiceMail ||
            (i.mPhoneNumber == null)) {
            inMenu.getItemWithID(4)
                .disable();
        }
        // Items 10 and 11 are alternatives: with contact info 10 remains, otherwise 11; with no
        // usable number 11 is removed and 10 disabled.
        if ((i != null) &&
            (i.mPhoneNumber != null) &&
            !i.mIsVoiceMail)
        {
            if (i.hasContactInfo()) {
                inMenu.removeItemWithID(
                    11);
            }
            else {
                inMenu.removeItemWithID(
                    10);
            }
        }
        else {
            inMenu.removeItemWithID(
                11);
            inMenu.getItemWithID(10)
                .disable();
        }
        
        // Item 12 remains only when the number already has a speed-dial slot; otherwise item 13
        // remains, disabled if there is no usable number or getAvailableSlots() is false.
        if ((i != null) &&
            (i.mPhoneNumber != null) &&
            !i.mIsVoiceMail &&
            SpeedDialInfo.findByNumber(i.mPhoneNumber) != null)
        {
            inMenu.removeItemWithID(13);
        }
        else {
            inMenu.removeItemWithID(12);
            if ((i == null) ||
                (i.mPhoneNumber == null) ||
                i.mIsVoiceMail ||
                !SpeedDialInfo.getAvailableSlots()) {
                inMenu.getItemWithID(13)
                    .disable();
            }
        }
        
        // In the submenu of item 5, the entry matching mFilterMode is marked: 32778 marks 1, 32779
        // marks 2, 32780 marks 3, 32781 marks 4.
        Menu m = inMenu.getItemWithID(
            5).getSubMenu();
        
        switch(mFilterMode) {
        case 32778:
            m.getItemWithID(1).setMarked(true);
            break;
        case 32779:
            m.getItemWithID(2).setMarked(true);
            break;
        case 32780:
            m.getItemWithID(3).setMarked(true);
            break;
        case 32781:
            m.getItemWithID(4).setMarked(true);
            break;
        }
        // Checks the unfiltered list, so item 7 stays enabled even when the current filter hides
        // every entry.
        if (mRawViewItems.size() == 0) {
            inMenu.getItemWithID(7).disable();
        }
        if (i == null) {
            inMenu.getItemWithID(6).disable();
        }
    }

    public final boolean receiveEvent(Event inEvent)
    {
        switch (inEvent.type) {
        
        // Filter events store their own type as the new mode.
        case 32779:
        case 32781:
        case 32780:
        case 32778:
            mFilterMode = inEvent.type;
            filterModeChanged();
            return true;
        case 32796:
            // filterModeChanged() is called afterwards to retitle and repaint.
            CallLog cl = CallLog.getCallLog();
            cl.clearCallLog();
            filterModeChanged();
            return true;
        case 32768:
            CallLogViewItem ci = (CallLogViewItem)mListView.getFocusedItem();
            // The number is formatted before it is copied to the pasteboard.
            if (ci != null && ci.mInfo.mPhoneNumber != null) {
                Pasteboard.setString(PhoneNumberFormatter.formatPhoneNumber(
                        ci.mInfo.mPhoneNumber));
            }
            return true;
        // When a call can be placed, the IPC is completed before dialing; the final hide() runs
        // whether or not a call was made.
        case 32782:
            ci = (CallLogViewItem)mListView.getFocusedItem();
            if (ci != null) {
                CallInfo i = ci.mInfo;
                if (i.canCallAgain()) {
                    completeIPCAndHide();
                    i.callAgain();
                }
            }
            hide();
            return true;
        // Opens the speed-dial dialog only for a number that already has a speed-dial entry.
        case 32783:
            ci = (CallLogViewItem)mListView.getFocusedItem();
            if (ci != null && ci.mInfo.mPhoneNumber != null) {
                SpeedDialInfo sdInfo = SpeedDialInfo.findByNumber(ci.mInfo.mPhoneNumber);
                if (sdInfo != null) {
                    SpeedDialDialog sdDialog = SpeedDialDialog.create(sdInfo);
                    sdDialog.show();
                }
            }
            return true;
        // Prefills a new speed-dial dialog from the focused entry, or opens a blank one when
        // nothing is focused.
        case 32784:
            ci = (CallLogViewItem)mListView.getFocusedItem();
            SpeedDialDialog sdDialog;
            if (ci != null) {
                sdDialog = SpeedDialDialog.create(ci.mInfo);
            } else {
                sdDialog = SpeedDialDialog.create();
            }
            sdDialog.show();
            return true;
        // Asks the registrar's "SMS" handler to start a message with an empty body to the focused
        // number; without a number nothing is sent and the window stays open.
        case 32847:
            IPCMessage md = new IPCMessage();
            ci = (CallLogViewItem)mListView.getFocusedItem();
            if (ci != null && ci.mInfo.mPhoneNumber != null) {
                md.addItem("action", "send");
                md.addItem("body", "");
                md.addItem("to", ci.mInfo.mPhoneNumber);
                Registrar.sendMessage("SMS", md, null);
                hide();
            }
            return true;
        // The alert to dismiss arrives as the event argument.
        case 32795:
        case 32856:
            ((AlertWindow)inEvent.argument).hide();
            return true;
        // Shows alert 229 naming the focused entry by name or number; 32857 then deletes that
        // entry from the shared CallLog.
        case 32855:
            ci = (CallLogViewItem)mListView.getFocusedItem();
            AlertWindow alert = Telephone.sMe.getAlert(229, this);
            alert.setMessageFormatText(ci.mInfo.getNameOrNumber());
            alert.show();
            return true;
        case 32857:
            ci = (CallLogViewItem)mListView.getFocusedItem();
            mCallLog.deleteCallInfo(ci.mInfo);
            return true;
        // These events are handed to the Telephone app with the focused CallInfo as argument,
        // after the IPC is completed.
        case 32810:
        case 32811:
            ci = (CallLogViewItem)mListView.getFocusedItem();
            inEvent.argument = ci.mInfo;
            completeIPC();
            return Telephone.sMe.receiveEvent(inEvent);
        case 32785:
            Telephone.sMe.showAlert(263, this);
            return true;
        default:
            return super.receiveEvent(inEvent);
        }
    }

    public final void onItemUpdated(ActiveList inList, Object inItem, int inItemPosition)
    {
        /* NOT IMPLEMENTED */
    }

    /**
     * The position is ignored; new entries always go to the top.
     */
    public final void onItemAdded(ActiveList inList, Object inItem, int inItemInsertedAt)
    {
        addViewItem((CallInfo)inItem);
    }

    /**
     * Each element is inserted at index 0 in turn, so a range [a, b] ends up as b, a at the top.
     */
    public final void onRangeAdded(ActiveList inList, Object[] inRange, int inRangeInsertedAt)
    {
        for (int i=0; i < inRange.length; i++) {
            addViewItem((CallInfo)inRange[i]);
        }
    }

    /**
     * Finds the view item wrapping inItem by identity and removes only the first match,
     * unregistering its events first.
     */
    public final void onItemRemoved(ActiveList inList, Object inItem, int inItemRemovedAt)
    {
        final int s = mRawViewItems.size();
        for (int i=0; i < s; i++) {
            CallLogViewItem id = (CallLogViewItem)mRawViewItems.getItem(i);
            if (id.mInfo == inItem) {
                id.unregisterForAllEvents();
                mRawViewItems.removeItemAt(i);
                break;
            }
        }
    }

    /**
     * Any range removal empties the entire raw list, whatever range was reported.
     */
    public final void onRangeRemoved(ActiveList inList, Object[] inRange, int inRangeRemovedAt)
    {
        unregisterViewItems();
        mRawViewItems.removeAllItems();
    }

    public final void onItemsReordered(ActiveList inList)
    {
        DebugUtils.debugAssert(false, "Call Log cannot be reordered!");
    }

    /**
     * Set in the constructor and read by paintItemLine for favorite names.
     */
    private int FAVORITE_NAME_COLOR;

    private final void initFavoriteNameColor()
    {
        FAVORITE_NAME_COLOR = 0x00dc0067;
    }

    CallLogWindow()
    {
        this(null);
    }

    /**
     * Order matters: sTextWidth must be set before any CallLogViewItem is created, and the list
     * must be filled before the delegate is added.
     */
    CallLogWindow(IPCIncoming inIPCIncoming)
    {
        initFavoriteNameColor();

        mIPCIncoming = inIPCIncoming;
        setTitle(Telephone.sMe.getString(182));
        setIcon(Telephone.sMe.mIcon_Small);

        mRawViewItems = new StdActiveList();
        mListView = new MyActiveListView(this);
        addChild(mListView);
        mListView.setSize(getWidth(), getHeight());
        mListView.show();
        mListView.setHasBorder(true);
        // Rows are two bold-font lines tall, (ascent + descent) * 2, matching the two text lines
        // paintItemLine draws.
        mListView.setItemHeight((Font.findBoldSystemFont().getAscent() +
              Font.findBoldSystemFont().getDescent()) * 2);
        mListView.setHasScrollbar(true);
        setFocusedChild(mListView);

        mCallLog = CallLog.getCallLog();
        // The shared text width is the content width minus the icon column, 6 plus the bitmap
        // width; with 200 content pixels and a 16-pixel bitmap it is 178.
        CallLogViewItem.sTextWidth =
            (mListView.getContentWidthAccessible() -
             (6 + Bitmaps.get(-1305).getWidth()));
        
        StdActiveList infos = mCallLog.getElements();
        // Walking from the last element puts CallLog's last entry first.
        for (int i = infos.size()-1; i >= 0; i--) {
            CallLogViewItem item = new CallLogViewItem((CallInfo)infos.getItem(i));
            mRawViewItems.addItem(item);
        }
        
        mViewItems = new FilteredViewItemList(mRawViewItems);
        mListView.setList(mViewItems);
        
        mCallLog.addDelegate(this);

        // Starts with the show-all mode.
        mFilterMode = 32778;
        filterModeChanged();
    }

    /**
     * Paints call log rows and the per-filter empty message, and turns activation or widget -13
     * into a redial.
     */
    static final class MyActiveListView extends ActiveListView {

        /**
         * The empty message depends on the window's filter mode and is centered vertically: with
         * height 100 and a 20-pixel text box, the offset is (100 - 20) / 2 = 40.
         */
        protected final void paintEmptyList(Pen inPen, int inWidth, int inHeight)
        {
            String message;
            
            switch(callLogWindow.mFilterMode) {
            case 32779:
                message = Telephone.sMe.getString(185);
                break;
            case 32780:
                message = Telephone.sMe.getString(186);
                break;
            case 32781:
                message = Telephone.sMe.getString(187);
                break;
            default:
                message = Telephone.sMe.getString(188);
                break;
            }

            Font font = Font.findBoldSystemFont();
            StaticTextBox box = new StaticTextBox();
            box.setFont(font);
            box.setHasBorder(false);
            box.setStyleColor(6, mStyle.getTextColor(true, false));
            box.setText(message);
            box.setWidth(inWidth);
            box.setAlignment(1);
            box.setAutoResize(true);
            inPen.push();
            inPen.offset(0, (inHeight-box.getHeight()) / 2);
            box.paint(inPen);
            inPen.pop();
        }
        
        /**
         * Each row shows the item's bitmap at x = 3, centered vertically. Text starts at LINE_X, 6
         * plus the bitmap width. Duration and date are right-aligned by subtracting their
         * precomputed widths from the row width.
         */
        protected final void paintItemLine(Pen inPen, int inMinX, int inMinY, int inMaxX, int inMaxY,
                                         boolean inIsFocus, Object inItem)
        {
            final int WIDTH = inMaxX - inMinX;
            final int HEIGHT = inMaxY - inMinY;

            Font boldFont = Font.findBoldSystemFont();
            Font font = Font.findSystemFont();
            Font labelFont = Font.findBoldSystemFont();

            int topLineColor = mStyle.getLabelColor(true, inIsFocus);
            int bottomLineColor = mStyle.getLabelColor(true, inIsFocus);
            int bottomLineLabelColor = mStyle.getLabelColor(inIsFocus, inIsFocus);

            // The top baseline sits one ascent below the row top, and the bottom baseline one
            // descent above the row bottom.
            int topY = inMinY + boldFont.getAscent();
            int bottomY = (inMinY + HEIGHT) - boldFont.getDescent();

            CallLogViewItem item = (CallLogViewItem)inItem;
            final int LINE_X = 6 + item.mCallLogBitmap.getWidth();

            boolean isFavorite = item.isFavorite();
            
            if (inIsFocus) {
                inPen.setColor(mStyle.getColor(30));
                inPen.fillRoundRect(inMinX, inMinY, inMaxX, inMaxY,
                                    2,
                                    2);
            }

            inPen.drawBitmap(3,
                             inMinY + (HEIGHT - item.mCallLogBitmap.getHeight())/2,
                             item.mCallLogBitmap);
            int topLineX = LINE_X;
            if (isFavorite) {
                Bitmap fav = Bitmaps.get(-1299);
                // Places the bitmap's bottom edge descent - 1 pixels below the top baseline; the
                // name then shifts right by the bitmap width plus 1.
                int favY = topY - fav.getHeight() + boldFont.getDescent() - 1;
                inPen.drawBitmap(topLineX, favY, fav);
                topLineX += fav.getWidth()+1;
            }

            inPen.setFont(boldFont);
            if (isFavorite) {
                inPen.setColor(callLogWindow.FAVORITE_NAME_COLOR);
            } else {
                inPen.setColor(topLineColor);
            }
            inPen.drawText(topLineX, topY, item.mTopLine);

            inPen.setFont(font);
            inPen.setColor(bottomLineColor);
            inPen.drawText(WIDTH-item.mDurationWidth, topY, item.mDuration);
            inPen.drawText(WIDTH-item.mDateWidth, bottomY, item.mDateString);
            inPen.drawText(LINE_X, bottomY, item.mBottomLine);

            inPen.setFont(labelFont);
            inPen.setColor(bottomLineLabelColor);
            // The label's x is LINE_X offset by the item's mBottomLineLabelY.
            inPen.drawText(LINE_X+item.mBottomLineLabelY, bottomY, item.mBottomLineLabel);
        }

        /**
         * A null or non-callable item plays a Meta sound. Otherwise, if wheel click dials, the
         * window completes the IPC, hides and calls. If not, the IPC is completed and
         * LamePatentAvoidanceDialog is shown instead of dialing.
         */
        protected final void itemActivated(Object inItem)
        {
            if (inItem == null) {
                Meta.play(1879048194);
            } else {
                CallInfo i = ((CallLogViewItem)inItem).mInfo;
                if (!i.canCallAgain()) {
                    Meta.play(1879048194);
                } else if (Telephone.doesWheelClickDial()) {
                    callLogWindow.completeIPCAndHide();
                    i.callAgain();
                } else {
                    callLogWindow.completeIPC();
                    LamePatentAvoidanceDialog.showLameDialog(i);
                }
            }
        }

        public final boolean eventWidgetUp(int inWhichWidget, Event inEvent)
        {
            switch(inWhichWidget) {
            // Dials the focused entry directly, without the wheel-click setting check that
            // itemActivated uses.
            case -13:
                {
                    CallLogViewItem focused = (CallLogViewItem)getFocusedItem();
                    CallInfo i = (focused != null) ? focused.mInfo : null;

                    if ((i == null) || (!i.canCallAgain())) {
                        Meta.play(1879048194);
                    }
                    else {
                        callLogWindow.completeIPCAndHide();
                        i.callAgain();
                    }
                }
                return true;
            }
            return super.eventWidgetUp(inWhichWidget, inEvent);
        }

        /**
         * Exposes the protected getContentWidth to the window's constructor.
         */
        final int getContentWidthAccessible() { return getContentWidth(); }
        MyActiveListView(CallLogWindow window) { callLogWindow = window; }
        final CallLogWindow callLogWindow;
    }
    
    /**
     * setFilter calls visibilityChanged() only when the filter really changes.
     */
    private static final class FilteredViewItemList extends FilteredActiveList {
        
        public static final int ALL = 0;
        public static final int INCOMING = 1;
        public static final int OUTGOING = 2;
        public static final int MISSED = 3;
        
        private int mFilter;
        
        public FilteredViewItemList(ActiveList l) {
            super(l);
            // default config is to show all, so no need to call filter changed
            mFilter = ALL;
        }
        
        public final void setFilter(int filter)
        {
            if (filter != mFilter) {
                mFilter = filter;
                visibilityChanged();
            }
        }

        /**
         * A missed call is excluded from INCOMING but matches MISSED whatever its direction, so
         * each missed incoming call appears only under MISSED and ALL.
         */
        protected final boolean isVisible(Object item)
        {
            switch(mFilter) {
            case INCOMING:
                {
                    CallLogViewItem cli = (CallLogViewItem)item;
                    return cli.mInfo.isIncoming() &&
                        !cli.mInfo.inCallState(BaseCall.kCallStateMissed);
                }
            case MISSED:
                {
                    CallLogViewItem cli = (CallLogViewItem)item;
                    return cli.mInfo.inCallState(BaseCall.kCallStateMissed);
                }
            case OUTGOING:
                {
                    CallLogViewItem cli = (CallLogViewItem)item;
                    return cli.mInfo.isOutgoing();
                }
            default:
                return true;
            }
        }
    }
}
