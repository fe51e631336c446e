package apps.contacts;

import danger.app.DataFinder;
import danger.app.DataRecord;
import danger.app.DataStore;
import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.app.Timer;
import danger.audio.Meta;
import danger.contacts.ContactSearchResult;
import danger.contacts.ContactsManager;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.Menu;
import danger.ui.Pen;
import danger.ui.Screen;
import danger.ui.ScreenWindow;
import danger.util.StringUtils;
import danger.util.VectorUtils;

import java.util.Vector;

/**
 * Singleton picker window that other apps open by IPC. It lists contacts, filters them by the
 * lookup text and returns the chosen contact to the IPC sender.
 */
public class MiniAddressList extends ScreenWindow
    implements Resources
{
    static MiniAddressList sInstance = new MiniAddressList();

    /**
     * Each line-info pair starts at 0 and is moved only by the moveLineInfo helpers, which change
     * both entries together. So the line number and the contact index stay equal, and the index
     * stays within the display list.
     */
    final static int kLI_LineNumber = 0;    // Index to line number inside int[2] which refers to _displayList index
    final static int kLI_ContactIndex = 1;  // Index to contact index inside int[2] which refers to _displayList index
    
    final static int kTypedownRefinePauseMsec = 200;
    
    private static final int kWhat_MiniAddressList = 0x6164726c;    // 'adrl'
    private static final int kEvent_PhoneContextSelect = 1;

    // Layout
    final static int kPad = 2;
    final static int kLinePad = 1;
    
    // widen the space for the contact's name (contact names are all in LEFT justification mode)
    final static int LEFT_MARGIN = 6;
    final static int RIGHT_MARGIN = 2;
    
    final static int kNameFieldWidth = 110; // Total space between LEFT_MARGIN & kNumberFieldWidth
    final static int kNameFieldPad = 10; // Space between end of name and leading edge of phone #
    final static int kLabelFieldPad = 6; // Space between end of phone # and leading edge of label
    final static int kLabelFieldWidth = 39;
    // "(space)(pad)(name)(pad) (phone #)(pad) (label) (space)" <- Label is drawn left-justified
    final static int kNumberFieldWidth = Screen.getWidth() - (kNameFieldWidth + kNameFieldPad + (LEFT_MARGIN + RIGHT_MARGIN) + kLabelFieldPad + kLabelFieldWidth);
    
    // Height of the lookup view at the top of the window
    final static int kLookupViewHeight = 19;
    private static final Contacts kContactsInstance = Contacts.mMe;
    
    // Inputs
    DataFinder mFinder;
    IPCIncoming  mIPC;

    // Text items
    Font mFont;
    Font mNumberFont;

    // Current selected & first-displayed line info
    int[] mSelectedLineInfo;
    int[] mFirstDisplayLineInfo;
    
    // The PhoneNumberUID when 1+ phone numbers are available
    int mSelectedPhoneNumberUID;
    
    // Found array, formatted string array
    Vector mDisplayList;
        
    // Is the lookup view displayed?
    LookupView mLookupView;
    boolean mLookupViewDisplayed;
    
    // Did the user enter this screen with a search string already?
    boolean mEnteredWithSearchString;
    private boolean mShowContexMenu;
    
    // Cached display and dial strings
    String mTranslatedDisplayString;
    String mTranslatedDialString;
    
    //ME card indicator
    Bitmap sMyContactBitmap;

    // Timer for refining search results as user modifies the search string
    Timer mTypedownRefineTimer;

    // Create the class and display it
    void displayMiniAddressList()
    {
        // Hide the single-person lookup field
        Contacts.mBrowseWindow.hideMatchField();

        // Display the MiniAddressList window
        show();
        kContactsInstance.bringToForeground();
    }
    
    /**
     * Completes the pending IPC at most once, because mIPC is cleared afterwards. The sender is
     * brought forward only when fg is true.
     */
    private final void complete(boolean fg)
    {
        if ( mIPC != null )
        {
            Registrar.completeIPC(mIPC);
            if ( fg == true )
                Registrar.bringToForeground(mIPC.getSender());
            mIPC = null;
        }
    }
    
    /**
     * On suspend the pending request is completed without a result, and the caller is not brought
     * forward.
     */
    void onAppSuspend()
    {
        hide();
        complete(false);
    }
    
    void onAppResume() {}

    /**
     * Selection goes back to the top after every rebuild, because the old indexes may point past
     * the end of the new list.
     */
    final void refreshDisplay()
    {
        buildDisplayList();
        resetSelection();
        invalidate();
    }
    
    static void contactChanged()
    {
        // MiniAddressList
        sInstance.refreshDisplay();
    }
    
    /**
     * Only removes the record and repaints; the selection indexes are left as they are.
     */
    static void contactRemoved(ContactDataRecord inItem) 
    {
        VectorUtils.eqRemoveElement(sInstance.mDisplayList, inItem);
        sInstance.invalidate();
    }

    // Build the list of contacts to display, filtered by the text in the Lookup field if there is any
    void buildDisplayList()
    {
        // Fetch some handy context sensitive values
        ContactsManager manager = Contacts.sContactsManager;
        String keyString = mLookupView.mTextField.toString();
        
        //  Depending on whether or not there is text typed into the Lookup field, we either
        //      *   view the full list (if there is no text typed into the Lookup field)
        //      *   filter the list according to the text typed into the Lookup field
        int selectionPointer = -1;
        
        // If we already have a display list, then remember the contact on which the selection cursor currently sits
        int selectedContactUID = 0;
        // Checking the index against the list size keeps elementAt from throwing when the list has
        // shrunk.
        if ( ( mDisplayList != null ) && ( mSelectedLineInfo[ kLI_ContactIndex ] < mDisplayList.size() ) )
        {
            ContactDataRecord selectedCDR = ( ContactDataRecord )mDisplayList.elementAt( mSelectedLineInfo[ kLI_ContactIndex ] );
            selectedContactUID = selectedCDR.mUID;
        }
        
        // A non-empty lookup text filters the list; empty text shows the whole category.
        if ( keyString.length() > 0 )
        {
            // There is text in the Lookup field, i.e. the user wants us to filter on this
            // text string.
            Vector matches = manager.findMatchesInCategory( keyString, 0, -2 );
            int count = matches.size();
            Vector result = new Vector( count );
            for( int i = 0; i < count; i++ )
            {
                ContactSearchResult searchResult = ( ContactSearchResult )matches.elementAt( i );
                ContactDataRecord record = ( ContactDataRecord )searchResult.mContact;
                result.addElement( record );
                
                // If we still haven't set a selection pointer, check whether the
                // current selection is in the 'result' Vector we've just created
                if ( selectedContactUID == record.mUID )
                {
                    selectionPointer = result.size() - 1;
                    // Clearing the UID means only the first matching record can set
                    // selectionPointer.
                    selectedContactUID = 0;
                }
            }

            // The filtered list replaces the old one, so the selection must be reset before
            // anything indexes into it.
            mDisplayList = result;

            // Reset the selection cursor which will set it to the first contact
            resetSelection();
        }
        else
        {
            // There is no text in the Lookup field, i.e. the user wants us to display the full list
            mDisplayList = manager.getContactsInCategory( -2 );
        }

        //Move ME card to the top of the list if the IPC message asks for it
        if ( mIPC != null )
        {
            // The IPC request decides whether the caller's own card is pinned first. This is
            // checked on every rebuild while the request is pending.
            IPCMessage msg = mIPC.getMessage();
            String str = msg.findString("my-card-first");
            if (str != null && str.equals("true"))
                moveMyContactToTheTop(mDisplayList);
        }
    }
    
    /**
     * Hiding also closes the lookup view, which clears its text and rebuilds the unfiltered list
     * for the next time the window opens.
     */
    public void hide()
    {
        super.hide();
        if ( mLookupViewDisplayed )
            hideLookupView();
    }
    
    // Handle events sent to us. Only do special handling for the new
    // window mode and otherwise defer to the base class.
    public boolean receiveEvent(Event ev)
    {
        switch (ev.type)
        {
            case -34:
                if (ev.what == kWhat_MiniAddressList) 
                {
                    // The request stays pending until complete() runs, either from a selection or
                    // from the back button.
                    mIPC = ( IPCIncoming )ev.argument;      

                    // Use the IPC message to set up the list
                    IPCMessage msg = mIPC.getMessage();
                    String str = msg.findString( "action" );

                    // Only the "select" action opens the window; other actions leave it hidden.
                    if ( ( str != null ) && ( str.equals( "select"  ) ) )
                    {                                                   
                        mShowContexMenu = false;
                        str = msg.findString( "show-context-menu" );
                        if ( ( str != null ) && ( str.equals( "true" ) ) )
                            mShowContexMenu = true;

                        // Auto-completion is turned off so the IPC stays open while the user picks
                        // a contact.
                        mIPC.setAutoComplete( false );  

                        refreshDisplay();
                        displayMiniAddressList();
                    }
                }

                // Nothing more to redraw
                return true;
            // Timer events fall through to the shared rebuild and repaint below.
            case -26:
                // Timer: rebuild the list below
                break;
            case kEvent_PhoneContextSelect:
                // Grab the selected phone number.
                mSelectedPhoneNumberUID = ev.data;
                returnSelection();
                break;                               
            default:
                return super.receiveEvent(ev);     // send event to Superclass for further processing
        }
        
        buildDisplayList();
        invalidate();
        
        return true;
    }

    public void paint (Pen pen)
    {
        // First do the base window paint, which will do a fillRect()
        super.paint(pen);

        // Paint my part ... which is the list
        if ( !mLookupViewDisplayed && mDisplayList.size() == 0 )
        {
            drawEmptyContentString( pen, kContactsInstance.getString( kRsrc_NoEntries ) );
        }
        else if ( mDisplayList.size() == 0 )
        {
            // Nothing to draw when a search has no matches
        }
        else
        {
            // We have at least one record to display.  So let's display it!
            final int width = getWidth();
            final int height = getHeight();

            //
            //  Draw all of the contacts that fit on the screen, each cell with a backing
            //  rectangle (alternating colors) and the selection cursor highlighted
            //

            // Keeps some useful indexes below
            int[] curLineInfo = new int[2];
            DataRecord dr = new DataRecord(14);
            DataStore ds = Contacts.mMe.mContactsDB;

            // y present Y position at line's baseline origin ...
            int y;

            // some items can be reused in the loop ...
            pen.setFont( mFont );
            final int ascent = mFont.getAscent();
            final int descent = mFont.getDescent();
            // For example, an ascent of 10, a descent of 3 and kLinePad 1 give 14-pixel rows.
            final int lineHeight = ascent + descent + kLinePad;

            boolean inMatchMode;

            // Lookup view (when visible) takes the top of the window
            if ( mLookupViewDisplayed )
            {
                // With the lookup view open, the first baseline sits below it.
                y = ascent + mLookupView.getHeight() + kLinePad;
                inMatchMode = ( mLookupView.mTextField.toString().length() > 0 );
            }
            else
            {
                y = ascent;
                inMatchMode = false;
            }

            copyLineInfoToFrom( curLineInfo, mFirstDisplayLineInfo );
            // Draws from the first displayed record until the rows pass the bottom edge. It
            // returns early at the last record.
            while ( ( y - ascent ) < height )
            {
                // Convenience variable
                ContactDataRecord item = ( ContactDataRecord )mDisplayList.elementAt( curLineInfo[ kLI_ContactIndex ] );

                // This will be used to determine if we are on the selected record
                boolean selectedLine = ( curLineInfo[ kLI_LineNumber ] == mSelectedLineInfo[ kLI_LineNumber ] );

                // Every other line gets a grey backing rect
                boolean greyToggle = ( ( curLineInfo[ kLI_ContactIndex ] & 1 ) == 0 );

                // Fill in backing box for the list-backing ... then set for text drawing ...
                pen.setColor( greyToggle ?  mStyle.getColor( 28 ) : mStyle.getBackgroundColor( true, false ) );
                pen.fillRect( 0, y - ascent, width, ( y - ascent ) + lineHeight );

                // display the name in sort order, or the matched name field when searching
                String sortName;
                if ( Contacts.mMe.mSortType == 0 )
                    sortName = item.getDisplayNameFirst();
                else
                    sortName = item.getDisplayNameLast();

                if ( inMatchMode )
                {
                    switch ( item.mMatchField )
                    {
                        // Matched in the first name
                        case 1:
                        {
                            sortName = item.getDisplayNameFirst();        
                            break;
                        }

                        // Matched in the last name
                        case 2:
                        {
                            sortName = item.getDisplayNameLast();
                            break;
                        }

                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        {
                            item.getDisplayInfoString();
                            break;
                        }
                    }
                }

                // Load the record and look up the relevant fields
                dr.mData = ds.getRecordData( item.getIndex() );

                // Fillround a rect then draw the record's text
                if ( selectedLine )
                {
                    // Backing rect
                    pen.setColor( mStyle.getColor( 30 ) );
                    pen.fillRoundRect( 4, y - ascent, width - 2, ( y - ascent ) + lineHeight, 3, 3 );
                    pen.setColor( mStyle.getLabelColor( true, true ) );
                }
                else
                {
                    // Text over a normal background
                    pen.setColor( mStyle.getLabelColor( true, false ) );
                }

                // Text starts at the left margin; the badge below pushes it further right.
                int aux_x = LEFT_MARGIN;
                int cell_width = width  -(LEFT_MARGIN + RIGHT_MARGIN);
                
                // Check if the contact is ME
                if (item.isMine())
                {                    
                    // y is moved only to place the badge and is restored afterwards, so the name
                    // keeps the row's baseline.
                    final int my_y = y;
                   
                    // Align the pic to the vertical center of the cell
                    y = y - ascent + lineHeight /2 - sMyContactBitmap.getHeight() / 2;

                    pen.drawBitmap(aux_x, y , sMyContactBitmap);

                    // A 5-pixel gap follows the badge, and the name's clip width shrinks by the
                    // same amount.
                    final int itemImageWidth = sMyContactBitmap.getWidth() + 5;
                    aux_x += itemImageWidth;
                    y = my_y;
                    cell_width -= itemImageWidth;
               }
 
                // Draw the first or last name depending on the sequencing mode
                StringUtils.drawDisplayString( pen, aux_x, y, sortName, cell_width, mFont );

                if ( lineInfoAtEnd( curLineInfo ) )
                    return;

                y += lineHeight;
                moveLineInfoDownOne( curLineInfo );
            }
        }
    }

    // Button handling.
    public boolean eventWidgetUp(int inWhichWidget, Event ev)
    {
        switch (inWhichWidget)
        {
            case -2:
            {
                // When the caller asked for a context menu, the select key opens the phone menu
                // instead of returning at once.
                if (mShowContexMenu == true)
                {
                    showContextMenu(0);
                    return true;
                }
                
                returnSelection();
                return true;
            }

            case -20:
            case -3:
            {
                // Close the lookup view first unless we entered with a search string
                if ( mLookupViewDisplayed && !mEnteredWithSearchString )
                {
                    hideLookupView();
                    return true;
                }

                // Inform the finder there is nothing.
                if ( mIPC != null )
                {
                    // Bring the caller to the front
                    Registrar.bringToForeground(mIPC.getSender());
                    complete(true);
                }
                
                // Hide the finder window
                hide();
 
                // Reset the flag that indicates we entered with a search string
                mEnteredWithSearchString = false;

                return true;
            }

            case -1:
            {
                scrollUp();
                return true;
            }

            // page up a screen's worth
            case -11:
            {
                pageUp();
                return true;
            }
        }

        // pass us up the hierarchy ...
        return super.eventWidgetUp(inWhichWidget, ev);
    }

    /**
     * One menu item per phone number of the selected contact. Each item carries its phone UID as
     * event data, and picking one posts kEvent_PhoneContextSelect back to this window.
     */
    public boolean showContextMenu( int enterMenuFlags )
    {
        if ( mDisplayList.size() == 0 )
            return false;

        Menu menu = new Menu("");
        ContactDataRecord selectedItem = null;
        String [] sa = null;
        String number = null;
        String label = null;

        selectedItem = getSelectedContactDataRecord();

        // With no phone numbers the menu has no items.
        int numberCount = selectedItem.getPhoneCount();

        for ( int i = 0; i < numberCount; i++ )
        {
            sa = selectedItem.getPhoneNumberAndLabel( i );
            number = sa[ 0 ];
            label = sa[ 1 ];
            String title =  number + " : " + label;
            // The full number is passed along with the menu item
            menu.addItem( title,
                          kEvent_PhoneContextSelect,
                          selectedItem.getPhoneUID( i ),
                          number,
                          this
                        );
        }
        
        int lineHeight = mFont.getAscent() + mFont.getDescent() + kLinePad;
        int cMarginBorder = 1;
        int x = 71;
        int y = getTop() + cMarginBorder;
        // The menu is lowered by one row height for each line the selection sits below the first displayed line.
        y += ((mSelectedLineInfo[ kLI_LineNumber ] - mFirstDisplayLineInfo[ kLI_LineNumber ]) * lineHeight);
        
        menu.setWindow(this);
        menu.setPosition( x, y);
        
        menu.enterMenu( enterMenuFlags );
        
        return true;
    }
    
    // Button handling.
    public boolean eventWidgetDown(int inWhichWidget, Event ev)
    {
        switch (inWhichWidget)
        {
            case -6:
            {
                scrollUp();
                return true;
            }

            case -8:
            case -1:
            {
                scrollDown();
                return true;
            }

            case -12:
            {
                pageDown();
                return true;
            }
        }

        // pass us up the hierarchy ...
        return super.eventWidgetDown(inWhichWidget, ev);
    }

    // Handle repeat events for the joystick and function buttons.
    public boolean eventKeyRepeat (char c, Event  ev)
    {
        // Repeats are handled like key presses
        eventKeyDown(c, ev);
        return true;
    }

    public boolean eventKeyDown (char c, Event  ev)
    {
        // Returning false here leaves '\r' for eventKeyUp, which returns the selection.
        if ( c == '\r' )
        {
            // The '\r' will be handled in 'eventKeyUp'
            return false;
        }

        if ( StringUtils.isPrintable( c ) && ( !mLookupViewDisplayed ) )
        {
            // The view is shown and focused before the base class handles the key.
            showLookupView();
        }

        super.eventKeyDown( c, ev );
        return true;
    }

    public boolean eventKeyUp(char c, Event ev)
    {
        if ( c == '\r' )
        {
            returnSelection();
            return true;
        }

        return false;
    }

    // Space opens the lookup view
    public boolean eventShortcut(char c, Event ev)
    {
        if ( c == ' ' && ( !mLookupViewDisplayed ) )
            showLookupView();

        return super.eventShortcut(c, ev);    // send event to Superclass for further processing
    }

    /**
     * atEnd is not used; every typed character rebuilds the list and repaints.
     */
    public final void handleMatchCharacter (boolean atEnd)
    {
        buildDisplayList();
        invalidate();
    }

    // The screen will need to be redrawn where the popup was displayed
    private final void hideLookupView()
    {
        // Note that we're clearing the data in the LookupView each time the screen exits .. turns it into a "reset"
        mLookupView.mTextField.clear();
        mLookupViewDisplayed = false;
        mLookupView.hide();
        buildDisplayList();
        resetSelection();
        invalidate();
    }

    private final void showLookupView()
    {
        mLookupViewDisplayed = true;
        mLookupView.show();
        setFocusedChild(mLookupView);
        invalidate();
    }

    // Return the selected contact to the IPC sender
    private final void returnSelection()
    {
        if ( mDisplayList.size() == 0 )
            return;

        MutableContact contact = getSelectedMutableContact();
        IPCMessage msg = mIPC.getMessage();

        String returnAttr = msg.findString("return");

        // The caller's "return" value decides the reply. It is either the two UIDs, or, for any
        // other value, a vCard plus a file name.
        if (returnAttr != null && returnAttr.equals("contact-uid-and-phone-number-uid"))
        {
            Monitor.print("Adding UID to completion IPC message - UID : " + contact.mUID);
            Monitor.print("Adding Phone # UID to completion IPC message - # : " + mSelectedPhoneNumberUID);
            msg.addItem("contact-uid", contact.mUID);
            msg.addItem("phone-number-uid", mSelectedPhoneNumberUID);
        }
        else
        {
            String vCard = contact.toVCard();
            msg.addItem("vcard", vCard);
            
            // Use displayNameFirst as the vcard name
            msg.addItem("vcard_name", getSelectedContactDataRecord().getDisplayNameFirst() + ".vcf");  
        }
    
        // Take part in completing the IPCs and go away now ...
        complete(true);
        // The phone UID is reset so a later reply does not reuse the last menu choice.
        mSelectedPhoneNumberUID = -1;
        hide();
    }

    private final MutableContact getSelectedMutableContact()
    {
        return Contacts.mMe.getMutableContactFromRecord( getSelectedContactDataRecord() );
    }

    /**
     * Throws when the list is empty or the selection index is out of range.
     */
    private final ContactDataRecord getSelectedContactDataRecord()
    {
        return ( ContactDataRecord )mDisplayList.elementAt( mSelectedLineInfo[ kLI_ContactIndex ] );
    }

    /**
     * Sets both entries to the same value, in line with the rule that they move together.
     */
    private final void setSelection(int which)
    {
        mSelectedLineInfo[ kLI_LineNumber ] = which;
        mSelectedLineInfo[ kLI_ContactIndex ] = which;
    }

    // Put the selection and the first drawn record back at 0
    void resetSelection()
    {
        mSelectedLineInfo[ kLI_LineNumber ] = 0;
        mSelectedLineInfo[ kLI_ContactIndex ] = 0;
        mFirstDisplayLineInfo[ kLI_LineNumber ] = 0;
        mFirstDisplayLineInfo[ kLI_ContactIndex ] = 0;
    }

    // Simplest case is that the first drawn is the selected and we're at the beginning ...
    private final void scrollUp()
    {
        // Move the selection info up one "list" entry
        int prevLineNumber = mSelectedLineInfo[ kLI_LineNumber ];
        moveLineInfoUpOne( mSelectedLineInfo );
        
        // Then, if the # of records between the selection and the display start is less than 2, move the display start up one line
        if ( ( mSelectedLineInfo[ kLI_LineNumber ] - mFirstDisplayLineInfo[ kLI_LineNumber ] ) < 2 )
            moveLineInfoUpOne( mFirstDisplayLineInfo );

        // An audio cue plays when the selection did not move, that is, when it was already at the
        // first record.
        if ( prevLineNumber == mSelectedLineInfo[ kLI_LineNumber ] )
            Meta.play( 1879048202 );

        invalidate();
    }

    // Redraw from first-draw with selection on the next item
    private final void scrollDown()
    {
        // Walk to the last visible line, or to the end of the data
        boolean quitLooping = false;
        int[] lastDisplayLineInfo = new int[ 2 ];
        copyLineInfoToFrom( lastDisplayLineInfo, mFirstDisplayLineInfo );

        int numLines = getNumDisplayLines();
        for ( int i = 0; i < ( numLines - 1 ); i++ )
        {
            int prevLineNumber = lastDisplayLineInfo[ kLI_LineNumber ];
            moveLineInfoDownOne( lastDisplayLineInfo );
            if ( prevLineNumber == lastDisplayLineInfo[ kLI_LineNumber ] )
            {
                quitLooping = true;
                break;
            }
        }

        // Let's check if we're at the end of the records ...
        boolean letterJustify = false;

        if ( quitLooping || lineInfoAtEnd( lastDisplayLineInfo ) )
            letterJustify = true;

        int prevSelectedLineNumber = mSelectedLineInfo[ kLI_LineNumber ];
        moveLineInfoDownOne( mSelectedLineInfo );

        // Otherwise the view scrolls one line once the selection comes within 2 lines of the
        // bottom.
        if ( ( !letterJustify ) && ( ( lastDisplayLineInfo[ kLI_LineNumber ] - mSelectedLineInfo[ kLI_LineNumber ] ) < 2 ) )
            moveLineInfoDownOne( mFirstDisplayLineInfo );

        // An audio cue plays when the selection was already on the last record.
        if ( prevSelectedLineNumber == mSelectedLineInfo[ kLI_LineNumber ] )
            Meta.play( 1879048202 );

        invalidate();
    }

    /**
     * For example, with a height of 200 and 14-pixel rows, this gives 200 / 14 = 14 lines. With
     * the 19-pixel lookup view it gives (200 - 19 + 1) / 14 = 13.
     */
    private final int getNumDisplayLines()
    {
        // Compile the number of times this loop will execute ...
        int lineHeight = mFont.getAscent() + mFont.getDescent() + kLinePad;

        if ( mLookupViewDisplayed )
            return ( ( getHeight() - mLookupView.getHeight() + kLinePad ) / lineHeight );
        else
            return ( getHeight() / lineHeight );
    }

    // At the end of the Vector, I've got to be extra-specific about things.
    void pageDown()
    {
        // Do a search to see if the last line number is visible, if it is and there is more -->
        // set the selection to the last line number
        // let's walk until 'height' or end-of-data
        boolean quitLooping = false;
        int[] lastDisplayLineInfo = new int[ 2 ];
        copyLineInfoToFrom( lastDisplayLineInfo, mFirstDisplayLineInfo );

        // Compile the number of times this loop will execute ...
        int numLines = getNumDisplayLines();
        for ( int i = 0; i < ( numLines - 1 ); i++ )
        {
            int prevLineNumber = lastDisplayLineInfo[ kLI_LineNumber ];
            moveLineInfoDownOne( lastDisplayLineInfo );
            if ( prevLineNumber == lastDisplayLineInfo[ kLI_LineNumber ] )
            {
                quitLooping = true;
                break;
            }
        }

        // Now we know if the last line is visible --> indicates at end of display list
        boolean letterJustify = false;

        if ( quitLooping || lineInfoAtEnd( lastDisplayLineInfo ) )
            letterJustify = true;

        // When the list end is on screen, the selection jumps to that last record.
        if ( letterJustify == true )
        {
            if ( mSelectedLineInfo[ kLI_LineNumber ] == lastDisplayLineInfo[ kLI_LineNumber ] )
                Meta.play( 1879048202 );

            // The local array is taken over as the selection, which is safe because it was freshly
            // allocated above.
            mSelectedLineInfo = lastDisplayLineInfo;
        }
        else
        {
            // More than 2 lines from the bottom, the selection jumps to 2 lines above the last
            // visible row without scrolling.
            if ( ( lastDisplayLineInfo[ kLI_LineNumber ] - mSelectedLineInfo[ kLI_LineNumber ] ) > 2 )
            {
                // Size between selected and bottom-most is > 2 so let's just hop to the bottom
                mSelectedLineInfo = lastDisplayLineInfo;

                for ( int i = 0; i < 2; i++ )
                    moveLineInfoUpOne( mSelectedLineInfo );
            }
            else
            {
                // Scroll the whole page down, stopping at the end of the list
                int i;
                // Otherwise the selection, the top row and the bottom row advance together, by up
                // to one screen.
                for ( i = 0; i < numLines; i++ )
                {
                    if ( lineInfoAtEnd( lastDisplayLineInfo ) )
                        break;

                    moveLineInfoDownOne( mSelectedLineInfo );
                    moveLineInfoDownOne( mFirstDisplayLineInfo );
                    moveLineInfoDownOne( lastDisplayLineInfo );
                }

                // If the list ran out before a full page, the selection settles on the last
                // record.
                if ( i < numLines )
                    copyLineInfoToFrom( mSelectedLineInfo, lastDisplayLineInfo );
            }
        }

        // Now that everything is teed up, redraw the display ...
        invalidate();
    }

    void pageUp()
    {
        // When the view is already at the top, the selection goes to the first record, with an
        // audio cue if it is already there.
        if ( mFirstDisplayLineInfo[ kLI_LineNumber ] == 0 )
        {
            // At begin .. straight arrow to the top
            if ( mSelectedLineInfo[ kLI_LineNumber ] == 0 )
                Meta.play( 1879048202 );

            mSelectedLineInfo[ kLI_LineNumber ] = 0;
            mSelectedLineInfo[ kLI_ContactIndex ] = 0;
        }
        else if ( ( mSelectedLineInfo[ kLI_LineNumber ] - mFirstDisplayLineInfo[ kLI_LineNumber ] ) <= 2 )
        {
            // It's nearly to the top: move the selection up a page
            int numLines = getNumDisplayLines();

            for ( int i = 0; i < numLines; i++ )
                moveLineInfoUpOne( mSelectedLineInfo );

            // Display starts two lines above the selection
            copyLineInfoToFrom( mFirstDisplayLineInfo, mSelectedLineInfo );

            for ( int i = 0; i < 2; i++ )
                moveLineInfoUpOne( mFirstDisplayLineInfo );
        }
        else
        {
            // Move the selection to two lines below the first displayed line
            copyLineInfoToFrom( mSelectedLineInfo, mFirstDisplayLineInfo );
            moveLineInfoDownOne( mSelectedLineInfo );
            moveLineInfoDownOne( mSelectedLineInfo );
        }

        // now that everything is teed up, redraw the display ...
        invalidate();
    }
    
    void copyLineInfoToFrom( int[] toInfo, int[] fromInfo )
    {
        for ( int i = 0; i < 2; i++ )
            toInfo[ i ] = fromInfo[ i ];
    }

    /**
     * Stops at index 0, so repeated calls never go negative.
     */
    void moveLineInfoUpOne( int[] whichLine )
    {
        if ( whichLine[ kLI_ContactIndex ] > 0 )
        {
            whichLine[ kLI_LineNumber ]--;
            whichLine[ kLI_ContactIndex ]--;
        }
    }

    /**
     * Stops at the last record and does nothing on an empty list. The index therefore never
     * reaches size().
     */
    void moveLineInfoDownOne( int[] whichLine )
    {
        int countContactItems = mDisplayList.size();
        if ( countContactItems == 0 )
        {
            return;
        }
        
        ContactDataRecord item = ( ContactDataRecord )mDisplayList.elementAt( whichLine[ kLI_ContactIndex ] );
        if ( countContactItems > ( whichLine[ kLI_ContactIndex ] + 1 ) )
        {
            whichLine[ kLI_LineNumber ]++;
            whichLine[ kLI_ContactIndex ]++;
        }
    }

    /**
     * Empty lists count as at the end, which stops paint and the page loops at once.
     */
    boolean lineInfoAtEnd( int[] curLineInfo )
    {
        // True when the line refers to the last item, or the list is empty
        int countContactItems = mDisplayList.size();
        if ( countContactItems == 0 )
        {
            return true;
        }
        
        ContactDataRecord item = ( ContactDataRecord )mDisplayList.elementAt( curLineInfo[ kLI_ContactIndex ] );
        return countContactItems <= ( curLineInfo[ kLI_ContactIndex ] + 1 );
    }

    private final void drawEmptyContentString( Pen p, String contentString )
    {
        Font boldSmall = Font.findBoldSystemFont();
        p.setColor( mStyle.getLabelColor( true, false ) );
        p.setFont( boldSmall );
        // Centred horizontally; the vertical position is the baseline, set from the ascent only.
        p.drawText( ( getWidth() - boldSmall.getWidth( contentString ) ) / 2, ( getHeight() - boldSmall.getAscent() ) / 2, contentString );
    }

    /**
     * removeElement drops the first occurrence. The card is still inserted even if the lookup
     * filtered it out.
     */
    private final void moveMyContactToTheTop(Vector list)
    {
        ContactDataRecord cdr = Contacts.mMe.getMyContact();
        if (cdr != null)
        {
            list.removeElement(cdr);
            list.insertElementAt(cdr, 0);
        }
    }
    
    private final void initFields()
    {
        mSelectedLineInfo = new int[ 2 ];
        mFirstDisplayLineInfo = new int[ 2 ];
        mEnteredWithSearchString = false;
        mShowContexMenu = false;
    }

    /**
     * Runs once, when sInstance is created with the class. It registers this window as the
     * "MiniAddressList" provider so requests arrive as events tagged with kWhat_MiniAddressList.
     */
    private MiniAddressList()
    {
        initFields();

        String title = Contacts.mMe.getString( kRsrc_PhoneBookTitle );
        setTitle(title);
        
        // Register this application's icon
        setIcon( Contacts.mMe.getBitmap( kRsrc_VCard_Small_Icon ) );

        // Find the fonts I want to use
        mFont = Font.findFont( "BortBold12" );
        mNumberFont = Font.findSystemFont();

        // Setup the lookup view         
        mLookupView = new LookupView(this);
        mLookupView.setSize(getWidth(), kLookupViewHeight);
        addChild(mLookupView);

        // Register the finder app
        Registrar.registerProvider("MiniAddressList", this, kWhat_MiniAddressList);
        
        mFinder = new DataFinder( Contacts.mMe.mContactsDB, new DataRecord( 14 ) );
        
        // Set the timer used to make lookup fancy ...
        mTypedownRefineTimer = new Timer( kTypedownRefinePauseMsec, false, this ); 
        
        sMyContactBitmap = Contacts.mMe.getBitmap(kBitmap_MyContact_SmallIcon);
    }
}
