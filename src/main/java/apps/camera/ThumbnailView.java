package apps.camera;

import danger.app.Event;
import danger.app.IPCRegistryRecord;
import danger.app.PhotoRecord;
import danger.app.PhotoRecordIPCPayload;
import danger.internal.Date;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.Screen;
import danger.ui.Style;
import danger.util.DEBUG;
import danger.util.LocaleUtils;
import danger.util.StringUtils;
import danger.util.format.DateFormat;

import java.lang.ref.SoftReference;
import java.util.Vector;

final class ThumbnailView extends PhotoBaseView implements Runnable {

    // --------------------------------------------------------------------
    // THUMBNAILS (private)
    
    // these keep track of our one-thumbnail-at-a-time lazy loading:
    // we use this lock variable to make sure only one thumbnail is being loaded at a time
    private static final Object sLock = new Object(); 
    
    private PhotoRecord mRecord;
    
    // since the thumbnail is sometimes purged from memory based on VM pressure, we keep
    // a soft reference for it.
    private SoftReference mBitmap;
    
    // this byte keeps track of the current status of the bitmap.  If the bitmap
    // is not available yet, it keeps track of whether we're loading it from disk (sort of
    // a "loading" state), or whether we've already tried to load the bitmap and failed
    private byte mBitmapStatus; 
    private static byte THUMBNAIL_STATUS_UNKNOWN = 0;
    private static byte THUMBNAIL_REQUESTED = 1;
    private static byte THUMBNAIL_LOADED    = 2;
    private static byte THUMBNAIL_UNAVAILABLE = 3;
    
    // the loading and broken images that get displayed under certain conditions
    private static final Bitmap kImageLoading = Camera.getInstance().getBitmap(ID_BITMAP_LOADING);
    private static final Bitmap kImageBroken  = Camera.getInstance().getBitmap(ID_BITMAP_LOADING_BROKEN); 
    
 
    // --------------------------------------------------------------------
    // CONTEXT MENUS (public)
    // Notice that ThumbnailView provides its own implementation of showContextMenu().  
    // ThumbnailView has more/different options in its context menu
    public final boolean showContextMenu(int flags) {
        
        // build the context menu from the resources
        Menu menu = new Menu("");
        menu.addFromResource(Camera.getInstance().getResources(), ID_PHOTO_PICKER_CONTEXT_MENU, this);
        
        // app mode 2 gets a "Send To..." item dropped in
        PhotoManager manager = getPhotoManager();
        if (manager != null && manager.getAppMode() == 2) {
            MenuItem sendToMenu = buildSendMenuItem(this, true);
            if (sendToMenu != null) {
                menu.addDivider(); 
                menu.addItem(sendToMenu);
                }
            }
        
        // let's only allow 'reduce size' on pictures that are larger than 640 x 480
        boolean allowReduceSize = false;
        PhotoRecord thisRecord = getPhotoRecord();
        if (thisRecord != null) {
            int width = thisRecord.getWidth();
            int height = thisRecord.getHeight();
            // A null record hides the item (ID 1) as well.
            if (CameraUtils.exceedsReduceSize(width, height)) { allowReduceSize = true; }
            }
        if (allowReduceSize == false) { menu.hideItemWithID(1); }
        
        // position the menu it in the upper-left corner of this view (with an offset of 10 pixels
        // in both dimensions)
        int mx = localToGlobalH(getFrame().left);
        int my = localToGlobalV(getFrame().top);
        menu.setWindow(manager);
        // The menu opens 10 pixels in from the view's upper-left corner, in global coordinates.
        menu.setPosition(mx + 10, my + 10);
        menu.enterMenu(flags);
        return true;           
        }
    
    // --------------------------------------------------------------------
    // EVENT HANDLING (public)
    public final boolean receiveEvent(Event event) {
        boolean handled = true;
        switch (event.type) {
            
            case CMD_SHOW_FULLSCREEN_VIEW:
                handleShowFullscreenView();
                break;
            
            case -100:
                // what 64 goes to the browser. Every other storage controller update drops the
                // cached thumbnail so it reloads. Both paths repaint and report the event handled.
                switch (event.what) {
                    case 64:
                        ThumbnailBrowser browser = (ThumbnailBrowser)getParent();
                        browser.handleStorageControllerUpdate(event);
                        break;
                
                    // break to default for all the other storage controller updates
                    default:
                        flushThumbnailBitmap();
                }
                // this will force a re-display of this particular thumbnail, so that we
                // can draw the appropriate focus rectangle (or not);
                invalidate();
                break;
            
            case kCmd_SendPhoto:
                handleSendPhoto((IPCRegistryRecord)event.argument);
                break;
            
            case kCmd_ShowRotateDialog: 
                showRotateDialog(mRecord);
                break; 
                
            case kCmd_ShowEditInfoDialog:
                showEditInfoDialog(mRecord);
                break;
            
            case handleShowDiscardAlert:
                handleShowDiscardRecordAlert();
                break;
            
            case kCmd_ShowReduceDialog:
                handleShowReduceAlert();
                break;
            
            default:
                handled = super.receiveEvent(event);
                break;                 
            }
        
        return handled;
        }
    
    public final boolean eventRawKeyUp(int key, Event event) {
        boolean handled = false;
        switch (key) {
            case 56:
                // Key code 56 with modifier bit 2 set discards the cached thumbnail and forces a
                // reload on the next paint.
                if ((event.modifiers & 2) != 0) {
                    handled = true;
                    flushThumbnailBitmap();
                    invalidate();
                    } 
                break;
            }
        if (!handled) handled = super.eventRawKeyUp(key, event);
        return handled;
        }
    
    public final boolean eventKeyUp(char key, Event event) {
        boolean handled = false;
        switch (key) {
            // Return, newline and space all toggle selection, the same as widget code -2.
            case 0xD: // RETURN
            case 0xA: // NEWLINE
            case 0x20: // SPACE:
                handled = true;
                toggleSelection();
                break;
            default: 
                break;
            }
        if (!handled) handled = super.eventKeyUp(key, event);
        return handled;
        }
    
    public final boolean eventWidgetUp(int which, Event event) {
        switch (which) {
            case -2:
                toggleSelection();
                return true;
            default:
                return super.eventWidgetUp(which, event);
            }
        }
    
    // --------------------------------------------------------------------
    // PAINTING (public)
    public final void paint(Pen pen) {
        // we draw the image if we have it -- otherwise, schedule a reload.  The reload will happen
        // in the background and invalidate this view when it's complete
        
        // if the bitmap we're referencing is no longer cached in memory, treat it as missing,
        // so that another request for the thumbnail gets sent
        Bitmap bitmap = null;
        // A cleared soft reference is treated the same as no bitmap.
        if (mBitmap != null) {
            bitmap = (Bitmap)(mBitmap.get());
            if (bitmap == null) { mBitmap = null; }
            } 
        
        // if the bitmap is null, then queue it up for loading (provided it's not already requested)
        if (bitmap == null) { 
            // LOADED also counts here: once the soft reference has been cleared under memory
            // pressure, the bitmap must be fetched again. REQUESTED blocks a second loader thread
            // while one is pending. UNAVAILABLE keeps the broken image without retrying until
            // flushThumbnailBitmap resets the status.
            if (mBitmapStatus == THUMBNAIL_STATUS_UNKNOWN || mBitmapStatus == THUMBNAIL_LOADED) {
                mBitmapStatus = THUMBNAIL_REQUESTED;
                // schedule the bitmap to be pulled in
                new Thread(this, "ThumbnailView").start();
                } 
            }
        
        // Paired with the pop after the text, so colour, size and font changes here do not leak
        // into paintChildren.
        pen.push();
        
        
        
        int xpos = 0;
        int ypos = 0;
        int width = 0;
        int height = 0;
        int maxImageWidth = 0;
        int maxImageHeight = 0;
        int textBorder = 0;
        int height_scaled = getHeight();
        int zoomLevel = Prefs.getInstance().getZoomLevel();
        Bitmap display_bitmap = null;
        int displayMode = Prefs.getInstance().getDisplayMode();
        switch (displayMode) {
        
            case 0: 
                // choose a bitmap to display: based on whether it is loaded or not.  There's also
                // a special case: if the image failed to load, display a broken image
                if (bitmap != null) {
                    display_bitmap = bitmap;
                    } 
                else if (mBitmapStatus == THUMBNAIL_UNAVAILABLE)  {
                    display_bitmap = kImageBroken;
                    } 
                else {
                    display_bitmap = kImageLoading;
                    }
                
                // center this image in our rectangle
                width = display_bitmap.getWidth();
                height = display_bitmap.getHeight();
                xpos = (getWidth() - width) / 2;
                ypos = (height_scaled - height) / 2;
                
                // draw the image (centered in our rectangle)
                pen.drawBitmap(xpos, ypos, display_bitmap);
                
                // if there is no thumbnail yet, use nearly the whole view as bounds for the focus rect (see below).
                if (bitmap == null) {
                    // Recentering below turns this into a 2 pixel inset, e.g. a 100 wide view
                    // gives width 96 and xpos (100 - 96) / 2 = 2, so the focus rectangle drawn at
                    // xpos - 2 starts at the view edge.
                    xpos = 4;
                    ypos = 4;
                    width = getWidth() - 4;
                    height = getHeight() - 4;
                    }
                
                // recenter in our rectangle
                xpos = (getWidth() - width) / 2;
                ypos = (getHeight() - height) / 2;
                break;
            
            case 1:
            
                // our applet canvas
                textBorder = 2;
                int appletHeight = getHeight();
            
                // if we are selected, draw a check box
                if (Selection.getInstance().contains(mRecord)) {
                    Style.drawCheckBox(pen, mStyle, textBorder, (appletHeight - 11) / 2, true, true, true);
                    }
                // The checkbox and its gap take 22 pixels, so the preview column starts at x = 24.
                textBorder += 22;
            
                // choose the preview bitmap
                if (bitmap != null) {
                    display_bitmap = bitmap;
                    } 
                else if (mBitmapStatus == THUMBNAIL_UNAVAILABLE)  {
                    display_bitmap = kImageBroken;
                    } 
                else {
                    display_bitmap = kImageLoading;
                    }
                
                // now figure out the most we can squeeze into a 4x3 area
                maxImageHeight = appletHeight - 8;
                // The preview column is 4:3 with a 4 pixel margin above and below, e.g. a view 38
                // high gives 30 x 40.
                maxImageWidth = (int)(((float)maxImageHeight) * 4 / 3);
                
                // size of the preview bitmap
                width = display_bitmap.getWidth();
                height = display_bitmap.getHeight();
                              
                // center this bitmap in the left-hand column (where we put it)
                xpos = textBorder + (maxImageWidth - width) / 2;
                ypos = 4 + (maxImageHeight - height) / 2;
                
                // draw the preview (centered in that left hand column)
                pen.drawBitmap(xpos, ypos, display_bitmap);  
                
                // if there is no thumbnail yet, the focus rect covers the whole 4x3 area
                if (bitmap == null) {
                    xpos = textBorder;
                    ypos = 4;
                    width = maxImageWidth;
                    height = maxImageHeight;
                    }
                break;

            default:
                break;
            } 
         
        
        // possibly draw a focus rectangle under the preview bitmap (based on whether it is focused)
        if (isFocused()) {
            pen.setColor(0x000000);
            pen.setSize(2,2);
            // The focused frame is a 2 pixel black border outside a 1 pixel yellow one. The
            // unfocused frame is a single grey line 1 pixel outside the image.
            pen.drawRect(xpos - 2, ypos - 2, xpos + width + 1, ypos + height + 1);
            pen.setColor(0xFFFF00);
            pen.setSize(1,1);
            pen.drawRect(xpos, ypos, xpos + width, ypos + height);
            } 
        else {
            pen.setColor(0xBBBBBB);
            pen.drawRect(xpos - 1, ypos - 1, xpos + width, ypos + height);
            }

        // reset attributes
        pen.setSize(1,1);
        pen.setColor(0x000000);
        
        // checkbox for big thumbnails, text data for small thumbnails
        switch (displayMode) {
            case 0: 
                // add a checkbox if the record is selected
                if (Selection.getInstance().contains(mRecord)) {
                    Style.drawCheckBox(pen, mStyle, xpos, ypos + height - 11, true, true, true);
                    }
                break;
            case 1:
                // draw our text descriptors
                int currLine = 0;
                // Text starts 10 pixels to the right of the preview column.
                textBorder += maxImageWidth + 10;
                int textSpacing = 1;
                int height_per_line = pen.getFont().getAscent() + pen.getFont().getDescent() + textSpacing;
                int my_height = getHeight();
                // zoomLevel is the number of text lines shown: 1 is the name only, 2 adds the
                // date, 3 adds size and resolution. E.g. ascent 10, descent 3 and spacing 1 give
                // 14 per line; at zoom 3 that is 42, so a 50 high view starts the block at 4 with
                // the first baseline at 14.
                int textHeightTotal = height_per_line * zoomLevel;
                int startDrawingAt = (my_height - textHeightTotal) / 2;
                ypos = startDrawingAt + pen.getFont().getAscent();
                String text = mRecord.getName();
                
                // name in bold
                if (text != null) {
                    // Bold is set inside its own push/pop so the date and size lines use the
                    // regular font.
                    pen.push();
                    String currfont = pen.getFont().getName();
                    Font boldfont = Font.findBoldFont(currfont);
                    pen.setFont(boldfont);
                    // Each line is cut with an ellipsis to the width left after textBorder.
                    text = StringUtils.truncate(text, getWidth() - textBorder, pen.getFont(), '\u2026');
                    pen.drawText(textBorder, ypos, text);
                    pen.pop();
                    }
                
                // date
                if (zoomLevel > 1) {               
                    currLine++;
                    Date timestamp = mRecord.getDateCreated();
                    String timestampString = "";
                    if (timestamp != null) {
                        timestampString = new StringBuffer()
                            .append(DateFormat.withFormat(LocaleUtils.getMediumDateFormat(), timestamp))
                            .append("  ")
                            .append(DateFormat.withFormat(LocaleUtils.getShortTimeFormat(), timestamp))
                           .toString();
                        }
                    timestampString = StringUtils.truncate(timestampString, getWidth() - textBorder, pen.getFont(), '\u2026');
                    ypos = startDrawingAt + (currLine * height_per_line) + pen.getFont().getAscent();
                    pen.drawText(textBorder, ypos, timestampString);
                    }
                
                // size of media file 
                if (zoomLevel > 2) {
                    currLine++;
                    int fileSizeInBytes = mRecord.getRawBitmapDataSize();
                    int width_ = mRecord.getWidth();
                    int height_ = mRecord.getHeight();
                    String buff = StringUtils.makeSizeString(fileSizeInBytes) + ' ';
                    // Only these three resolutions get an extra label string. Any other size shows
                    // just the byte count and the dimensions.
                    if (width_ == 320 && height_ == 240) {
                        buff += Camera.getInstance().getString(kStr_Small);
                        } 
                    else if (width_ == 640 && height_ == 480) {
                        buff += Camera.getInstance().getString(kStr_Medium);
                        } 
                    else if (width_ == 1280 && height_ == 1024) {
                        buff += Camera.getInstance().getString(kStr_Large);
                        }
                    buff += " (" + width_ + " x " + height_ + ')';
                    ypos = startDrawingAt + (currLine * height_per_line) + pen.getFont().getAscent();
                    buff = StringUtils.truncate(buff, getWidth() - textBorder, pen.getFont(), '\u2026');
                    pen.drawText(textBorder, ypos, buff);
                    }
                
                break;
            default:
                break;
            }   // end of switch
        
        
        // restore graphic state
        pen.pop();
        
        // paint any subviews on top
        paintChildren(pen); 
        }
    
    // --------------------------------------------------------------------
    // THUMBNAIL LOADING (public)
    
    // Code to scale and store the thumbnail. This is run on a separate thread to keep the UI live.
    public final void run() {
            // sLock is static, so all ThumbnailView loader threads queue on it and only one
            // thumbnail is decoded and scaled at any moment across the whole browser.
            synchronized (sLock) {
                try {
                    // Views already detached or scrolled out of sight skip the load. The parent
                    // check also guards mRecord, which onRemovedFromParent sets to null.
                    if (getParent() != null && isVisibleOnScreen()) {
                        
                        // our canvas size as occupied by the image
                        int appletWidth = 0;
                        int appletHeight = 0;
                        Prefs.getInstance().getZoomLevel();
                        int displayMode = Prefs.getInstance().getDisplayMode();
                        switch (displayMode) {
                            // These areas must match what paint() reserves for each display mode,
                            // or the scaled thumbnail will not fit its focus rectangle.
                            case 0:
                                appletHeight = getHeight() - 4;
                                appletWidth = getWidth() - 4;
                                break;
                            case 1:
                                appletHeight = getHeight() - 8;
                                appletWidth = (int)(((float)appletHeight) * 4 / 3);
                                break;
                            default:
                                break;
                            }
                        
                        // now let's find the image, and CAREFULLY attempt to shrink it down to
                        // thumbnail size (minimize the amount of extra memory used)
                        Bitmap tempBmp = null;
                        Bitmap thumbnail_data = mRecord.getThumbnailBitmapWithHints(Screen.getWidth(), Screen.getHeight());
                        
                        // if the record gave us a thumbnail, scale it into a bitmap of our size
                        if (thumbnail_data != null) {
                            Rect destination = 
                                CameraUtils.calculateThumbnailRect(appletWidth, appletHeight, thumbnail_data.getWidth(), thumbnail_data.getHeight());
                            appletWidth = destination.getWidth();
                            appletHeight = destination.getHeight();
                            // The scaled bitmap takes the size CameraUtils.calculateThumbnailRect
                            // returns for the available area and the source dimensions, so nothing
                            // larger than that is allocated.
                            tempBmp = new Bitmap(appletWidth, appletHeight);
                            tempBmp.copyScaled(thumbnail_data);
                            } 
                        
                        // now store the scaled bitmap
                        if (tempBmp != null) { mBitmap = new SoftReference(tempBmp); } 
                        
                    } else {
                        // if the applet is off-screen, then flush the thumbnail display
                        flushThumbnailBitmap();
                        }
                } catch (Exception ex) {
                    // Exceptions are logged and swallowed so the finally block still settles the
                    // status and repaints. A failed load then shows the broken image rather than
                    // retrying on every paint.
                    DEBUG.p("ThumbnailView.run() caught exception: " + ex.toString());
                    ex.printStackTrace();
                } finally {
                    // regardless of what happened, this THUMBNAIL_REQUESTED is a zombie
                    // (either we got a bitmap, or we didn't), however the requests are finished
                    // at this point
                    if (mBitmapStatus == THUMBNAIL_REQUESTED) {
                        mBitmapStatus = (mBitmap != null ? THUMBNAIL_LOADED : THUMBNAIL_UNAVAILABLE);
                        }
                    // repaint
                    invalidate();
                    }  // finally
            } // thread synchronized  
        } // run
    
    // --------------------------------------------------------------------
    // STATE ACCESSORS (public)
    final PhotoRecord getPhotoRecord() { return mRecord; }
    
    public final void setSelected(boolean flag) {
        // This toggles only when the state differs, so setting the current value again neither
        // changes the shared Selection nor repaints.
        if (isSelected() != flag) { toggleSelection(); }
        }
    
    public final boolean isSelected() {
        Selection list = Selection.getInstance();
        return list.contains(mRecord);
        }
    
    // --------------------------------------------------------------------
    // STATE MUTATORS (private)
    private final void toggleSelection() {
        // Selection is a shared singleton keyed by record. The repaint updates the checkbox.
        Selection list = Selection.getInstance();
        if (list.contains(mRecord)) {
            list.removeElement(mRecord);
            } 
        else {
            list.addElement(mRecord);
            }
        invalidate();
        }
    
    private final void handleShowFullscreenView() {             
        ThumbnailBrowser browser = (ThumbnailBrowser)getParent();
        StorageController controller = browser.getStorageController();
        if (controller != null) {
            controller.setFocusedRecord(getPhotoRecord());
            showFullScreenView(controller);
            } 
        }
    
    private final void handleShowDiscardRecordAlert() {
        // it's simple -- we want to discard this photo record and nothing else
        DiscardAlert dialog = (DiscardAlert)Camera.getInstance().getAlert(ID_PHOTO_PICKER_DISCARD_ALERT, null);
        // Mode 2000 with this single record and no further list discards only this photo.
        dialog.setDiscardMode(2000, getPhotoRecord(), null);
        dialog.show();
        }
    
    private final void handleShowReduceAlert() {
        PhotoRecord thisRecord = getPhotoRecord();
        if (thisRecord != null) {
            ReduceAlert reduceAlert = 
                (ReduceAlert)Camera.getInstance().getAlert(ID_PHOTO_PICKER_REDUCE_ALERT, null);
            reduceAlert.setPhotoRecord(thisRecord);
            reduceAlert.show();
            }
        }
    
    private final void handleSendPhoto(IPCRegistryRecord regRecord) {
        PhotoRecordIPCPayload message = new PhotoRecordIPCPayload();
        message.setRegistryRecord(regRecord);
        // The payload always carries exactly this one record.
        Vector v = new Vector(1);
        v.addElement(mRecord);
        message.addRecords(v);
        sendPhotosToDestination(message);
        }
    
    public final void flushThumbnailBitmap() { 
        // Clearing the reference and resetting to UNKNOWN makes the next paint start a new
        // background load.
        mBitmap = null;
        mBitmapStatus = THUMBNAIL_STATUS_UNKNOWN;
        }
    
    public final void onRemovedFromParent() {
        super.onRemovedFromParent();
        if (mRecord != null) {
            // This undoes the observer registration made in the constructor. After this mRecord is
            // null.
            mRecord.removeObserver(this);
            mRecord = null;
            }
        }
    
    public final void takeFocus(boolean direction) {
        super.takeFocus(direction);
        ThumbnailBrowser browser = (ThumbnailBrowser)getParent();
        StorageController controller = browser.getStorageController();
        if (controller != null) {
            // This keeps the controller's focused record in step with keyboard focus before event
            // 32794 goes to the manager.
            controller.setFocusedRecord(getPhotoRecord());
            }
        PhotoManager manager = getPhotoManager();
        if (manager != null) {
            manager.sendEvent(new Event(manager, kCmd_UpdateRemainingItems));
            }
        }
    
    // --------------------------------------------------------------------
    // CONSTRUCTOR (public)
    public ThumbnailView(PhotoRecord record) {
        super();
        mRecord = record;
        // record must be non-null here. It is dereferenced at once.
        mRecord.addObserver(this);
        }

    } // class
