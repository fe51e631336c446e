/*
 * Builds a full-screen emergency dialing screen: a logo image, a centered title, a grouped note
 * and a list of emergency numbers read from string array 257. Choosing a row posts
 * kDialEmergencyNumber back to the screen, which dials through an EmergencyDialScreen created on
 * first use. The constructor runs layout(), which preselects the first number beginning with
 * codePrefix. Closing with the end or card button hides the screen and sends a copy of the
 * optional callback event. Show, hide and activation are reported to WindowController, and event
 * 32805 wipes settings and user data and reboots.
 */
package apps.telephone;

import danger.app.Event;
import danger.audio.Meta;
import danger.storage.StorageManager;
import danger.system.Settings;
import danger.system.SysApp;
import danger.ui.Font;
import danger.ui.ImageView;
import danger.ui.Layout;
import danger.ui.ScrollView;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;

final class EmergencyScreen extends BaseEmergencyScreen
    implements Resources, TelephoneEvents {

    private static final int LEFT_MARGIN = 6;
    private static final int RIGHT_MARGIN = 6;
    private static final int kGroupboxLeftMargin = LEFT_MARGIN;
    private static final int kGroupboxTopMargin = 6;
    private static final int kGroupboxRightMargin = RIGHT_MARGIN;
    private static final int kGroupboxBottomMargin = 4;

    private static final int kDialEmergencyNumber = 100;

    private EmergencyDialScreen mDialScreen;
    private final Event mCallbackEvent;

    private final void layout(char codePrefix)
    {
        final int screenWidth = getWidth(), screenHeight = getHeight();
        // Each nested level loses 12 pixels of width: on a 240-pixel screen the group is 228, the
        // note 216 and the list 204, with the list also inset 12.
        final int desiredGroupWidth = (screenWidth - kGroupboxLeftMargin - kGroupboxRightMargin);

        /*  Layout:

        Scrollview
            Image (phone logo)
            StaticText (title text) [aligned with image]
            Groupbox
                [local number StaticTextBox]
                ListView
        */
        ScrollView scrollView;
        scrollView = new ScrollView();
        scrollView.setPosition(0, 0);
        scrollView.setActualSize(screenWidth, screenHeight);
        addChild(scrollView);
        scrollView.show();
        
        setFocusedChild(scrollView);

        ImageView img;
        img = new ImageView(Telephone.sMe.getBitmap(74));
        img.setPosition(0, 0);
        scrollView.addChild(img);
        img.show();

        StaticText text;
        text = new StaticText(Telephone.sMe.getString(213));
        text.setFont(Font.findBoldSystemFont());
        text.setStyleColor(6, 0x00ffffff);
        text.setBackgroundColor(0x00000000);
        text.setAlignment(2);
        text.setWidth( text.getWidth() + 10 ); // overshoot just in case
        text.setHeight( img.getHeight() ); // same height as image
        // The title is a child of the window, not the scroll view, so it is centered in the window
        // and aligned vertically with the image.
        addChild(text);

        Layout.centerHorizontalInParent(text, this);
        Layout.alignVertical(text, img);

        text.show();

        TheGroupBox groupBox = new TheGroupBox();
        Layout.positionBelow( groupBox, img, 3);
        groupBox.setLeft(kGroupboxLeftMargin);
        groupBox.setWidth(desiredGroupWidth);
        groupBox.setHasBorder(false);
        groupBox.setBackgroundColor(mStyle.getFrameColor(true, false));
        scrollView.addChild(groupBox);
        groupBox.show();

        StaticTextBox localNumber;
        localNumber = new StaticTextBox("");
        localNumber.setPosition(kGroupboxLeftMargin, 0);
        localNumber.setWidth(desiredGroupWidth - kGroupboxLeftMargin - kGroupboxRightMargin);
        localNumber.setAcceptFocus(false);
        localNumber.setHasBorder(false);
        localNumber.setBackgroundColor(mStyle.getFrameColor(true, false));
        localNumber.setFont(sFont);
        localNumber.setAutoResize(true);
        localNumber.setText(Telephone.sMe.getString(254));
        groupBox.addChild(localNumber);
        localNumber.show();

        mListView = new TheListView();
        Layout.positionBelow( mListView, localNumber, 4);
        mListView.setLeft(12);
        mListView.setWidth(desiredGroupWidth - kGroupboxLeftMargin - kGroupboxRightMargin - 12);
        mListView.setFont(sBoldFont);
        mListView.setAcceptFocus(true);
        mListView.setHasBorder(true);
        // Fills the list and returns the index to select; setValue applies it only after the list
        // is in the group box.
        int newFocus = initListView(codePrefix);
        groupBox.addChild(mListView);
        mListView.show();

        // Sizes the group box around its children with the given margins before auto-resize is
        // turned on.
        groupBox.snapToChildren(kGroupboxLeftMargin, kGroupboxTopMargin, kGroupboxRightMargin, kGroupboxBottomMargin);
        groupBox.setAutoResize(true);

        scrollView.setFocusedChild(groupBox);
        groupBox.setFocusedChild(mListView);
        mListView.setValue(newFocus);

        return;
    }


    //
    //  finds the first item whose number begins with code (if any).
    //  if such an item exists, the return value is its index in to the resultant
    //  listview.  Otherwise, the return value is 0.
    //
    private final int initListView(char code)
    {
        int rv = 0;
        boolean foundTarget = false; // we only care about the first one.
        mListView.autoResize(false);
        mListView.removeAllItems();

        // entries have the form "number;description"
        String nums[] = Telephone.sMe.getStringArray(257);

        // Entries without a semicolon, with one at index 0, or with nothing after it are skipped;
        // "911;Police" becomes row text "911 - Police", which dials "911".
        for (int i = 0; nums != null && i < nums.length; i++) {
            int semi = nums[i].indexOf(';');
            if (semi > 0) {
                if (nums[i].length() > semi+1) {
                    String dialString = nums[i].substring(0,semi);
                    String listViewElem = dialString + " - " + nums[i].substring(semi+1);
                    mListView.addItem(listViewElem, this, kDialEmergencyNumber, 0, dialString);
                    if (!foundTarget) {
                        // charAt(0) cannot fail because semi > 0 guarantees a non-empty number.
                        // The default constructor's '\0' prefix matches nothing, so selection
                        // stays at 0.
                        char leading = dialString.charAt(0);
                        if (leading == code) {
                            // The row just added is the last one, so its index is the count minus
                            // 1.
                            rv = mListView.itemCount() - 1; // hack to get our index
                            foundTarget = true;
                        }
                    }
                }
            }
        }
        mListView.autoResize(true);

        return rv;
    }
    
    private final void emergencyDial(String numstring)
    {
        // Created once and reused for later dials, always with the same callback event.
        if (mDialScreen == null) {
            mDialScreen = new EmergencyDialScreen(mCallbackEvent);
        }
        mDialScreen.dialNumber(numstring);
        return;
    }


    // the window must block the chooser
    public final boolean blocksChooser() { return true; }

    public final boolean receiveEvent(Event inEvent)
    {
        switch (inEvent.type) {
        case kDialEmergencyNumber:
            {
                // The row was added with its number string as the event argument.
                String numstring = (String)inEvent.argument;
                emergencyDial(numstring);
                return true;
            }
        case 32805:
            resetToFactoryDefaults();
            return true;
        default:
            return super.receiveEvent(inEvent);
        }
    }

    public final boolean eventWidgetUp(int inWhichWidget, Event inEvent)
    {

        switch(inWhichWidget) {
        // window closing
        case -20:   // end button
        case -3:    // card button
            hide();
            
            // notify the caller that the screen was closed
            if (mCallbackEvent != null) {
                // A copy is sent, so mCallbackEvent can be sent again if the screen is closed
                // later.
                new Event(mCallbackEvent).sendToTarget();
            }
            
            return true;

        // do nothing
        case -9:    // left button
            // The left button is consumed with only a Meta sound, so the superclass never sees it.
            Meta.play(1879048194);
            return true;

        }
        return super.eventWidgetUp(inWhichWidget, inEvent);
    }

    public final boolean eventShortcut(char keychar, Event inEvent)
    {
        // Only 'Q' is handled; every other shortcut returns false.
        switch(keychar) {
        case 'Q':
            Telephone.sMe.getAlert(201, this).show();
            return true;
        }
        return false;
    }

    // clears settings and user data, then reboots
    private static final void resetToFactoryDefaults()
    {
        // Safe mode is turned off before settings are cleared and the device reboots.
        StorageManager.setSafeMode(false);
        Settings.clearToFactoryDefaults();
        SysApp.clearUserDataAndReboot();
    }

    public EmergencyScreen()
    {
        // No preselection prefix and no close callback.
        this('\0', null);
    }
    
    /**
     * The callback event, if any, is sent when the screen is closed.
     */
    public EmergencyScreen(char codePrefix, Event event)
    {
        mCallbackEvent = event;
        layout(codePrefix);
    }

    private TheListView mListView;

    public final void show() {
        super.show();
        // Shown and hidden states are reported so WindowController can track this screen as a
        // secondary window.
        WindowController.sMe.onSecondaryWindowShow();
    }

    public final void hide() {
        super.hide();
        WindowController.sMe.onSecondaryWindowHide(this);
    }

    public final void onScreenWindowActivate() {
        super.onScreenWindowActivate();
        WindowController.sMe.setActiveSecondaryWindow(this);
    }
}
