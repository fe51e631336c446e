/*
 * Draws a lock screen from a full-screen background bitmap, an optional user message and an
 * operator name, all in one bold outline font. The background is read first from the
 * preference-stored flattened bitmap, then from the active theme (scaled to the screen), then from
 * a built-in bitmap. onEnter calls update, which refreshes the message and the operator name and
 * fetches the background. paint reuses the background held in the static weak reference and
 * reloads it when that reference is empty or cleared. The registered event refreshes only the
 * operator name and repaints.
 */
package apps.lock;

import danger.app.Application;
import danger.app.Event;
import danger.internal.theme.ThemeManager;
import danger.lock.CustomKeyGuardView;
import danger.system.Bitmaps;
import danger.system.Hardware;
import danger.system.Preferences;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Screen;
import danger.util.DEBUG;
import danger.util.StringUtils;

import java.lang.ref.WeakReference;

public class DefaultKeyGuardView extends CustomKeyGuardView {
    /**
     * Ascent and descent are read once here and used to place both text lines in paint and
     * updateOperatorName.
     */
    Font mOutlineFont = Font.findBoldOutlineSystemFont();
    int mOutlineFontAscent = mOutlineFont.getAscent();
    int mOutlineFontDescent = mOutlineFont.getDescent();
    String mOperatorAlphaName;
    /**
     * Position computed by updateOperatorName; it is recomputed only when a name is found.
     */
    int mOperatorAlpha_x;
    int mOperatorAlpha_y;
    /**
     * Null when there is no message, which tells paint to skip drawing it.
     */
    String mUserCustomMessage;

    private final Bitmap initBackgroundBitmap() {
        // first, try the user's custom designated bitmap
        byte customBitmapFlat[] = Preferences.getByteValue("KGCI");
        // If parsing the stored bytes throws, the exception is printed and the theme bitmap is
        // tried next.
        if (customBitmapFlat != null) {
            try {
                Bitmap backgroundBitmap = Bitmap.newFromFlattenedData(customBitmapFlat, 0);
                sCustomBackground = new WeakReference(backgroundBitmap);
                return backgroundBitmap;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        // next, try to grab the theme-specific override
        Bitmap themeBackgroundBitmap = ThemeManager.getActiveTheme().getBitmap("keyguard-background");
        if (themeBackgroundBitmap != null) {
            int w = Screen.getWidth();
            int h = Screen.getHeight();

            int bitmapW = themeBackgroundBitmap.getWidth();
            int bitmapH = themeBackgroundBitmap.getHeight();
            
            // A theme bitmap that already matches the screen is returned as is, with no copy.
            if ((w == bitmapW) && (h == bitmapH)) {
                // we're in luck - this is the exact size we need
                return themeBackgroundBitmap;
            }
            
            // otherwise, we'll scale to full screen
            try {
                // Making a screen-sized copy can exhaust memory, and then the unscaled theme
                // bitmap is used.
                Bitmap scaled = new Bitmap(w, h);
                scaled.copyScaled(themeBackgroundBitmap);
                return scaled;
            } catch (OutOfMemoryError oome) {
                // not enough memory to scale, use the theme bitmap unscaled
            }
            return themeBackgroundBitmap;   
        }

        // last but not least, the master default
        Bitmap bitmap = Bitmaps.get(-1375);
        sCustomBackground = new WeakReference(bitmap);
        return bitmap;
    }

    private final void update() {
        Bitmap bitmap = initBackgroundBitmap();
        int h = getHeight();
        int w = getWidth();

        String customMessage = Preferences.getStringValue("UMSG");
        // A null, empty or whitespace-only preference clears the message so that paint draws
        // nothing.
        if (StringUtils.isEmpty(customMessage) || StringUtils.isEmpty(customMessage.trim())) {
            mUserCustomMessage = null;
        } else {
            // Longer text is cut to fit MESSAGE_MAX_WIDTH pixels when measured in the outline
            // font.
            mUserCustomMessage = StringUtils.truncate(customMessage, MESSAGE_MAX_WIDTH,
                    mOutlineFont, 10);
        }

        updateOperatorName();
    }

    @Override
    public boolean receiveEvent(Event event) {
        boolean retval;
        int type = event.type;

        switch (type) {
           // Only the event type registered in the constructor is handled here; all other events
           // go to the superclass.
           case -124: 
               updateOperatorName();
               invalidate();
               retval = true;
               break;

            default:
                retval = super.receiveEvent(event);
        }   

        return retval;
    }

    public void paint(Pen pen) {
        try {
            Bitmap backgroundBitmap = null;
    
            // first, try for our cached background
            WeakReference myBackground = sCustomBackground;
            // The weak reference may be unset or cleared, and then the background is rebuilt.
            if (myBackground != null) {
                backgroundBitmap = (Bitmap) myBackground.get();
            }
            
            // if we don't have it hanging around, go regrab it
            if (backgroundBitmap == null) {
                backgroundBitmap = initBackgroundBitmap();
            }
            
            if (backgroundBitmap != null) {
                pen.drawBitmap(0, 0, backgroundBitmap);
            }

            if (mUserCustomMessage != null) {
                // draw the user custom message centered horizontally, 114px from the top
                pen.setFont(mOutlineFont);			    
			    pen.setColor(0);
			    pen.setTextOutlineColor(16777215);
                // The x value centres the text. For example, a width of 240 and text 100 pixels
                // wide give (240 - 100) / 2 = 70.
                pen.drawText((getWidth() - mOutlineFont.getWidth(mUserCustomMessage)) / 2, 114 + mOutlineFontAscent, mUserCustomMessage);
            }

            if (mOperatorAlphaName != null) {
                pen.setFont(mOutlineFont);
                pen.setTextOutlineColor(16777215);
                pen.drawText(mOperatorAlpha_x, mOperatorAlpha_y, mOperatorAlphaName);
            }
        } catch (Exception e) {
            // Any failure while painting is printed and swallowed, so later drawing steps are
            // skipped for this pass only.
            e.printStackTrace();
        }
    }
    
    public void onEnter() {
        update();
    }    
    
    public DefaultKeyGuardView() {
        // This registration is what lets the case in receiveEvent run.
        Application.registerForEvent(this, -124);
    }

    /**
     * Shared by all instances, and weak so the bitmap can be reclaimed.
     */
    static WeakReference sCustomBackground;

    static final int MESSAGE_MAX_WIDTH = 186;

    private final void updateOperatorName() {
        
        // Show the operator name at the bottom of the screen
        
        mOperatorAlphaName = Hardware.getPhoneInterface().getStandbyTextLine();
        
        // Check in case getStandbyTextLine returns null
        
        if (mOperatorAlphaName == null) {
            // This fallback runs only when there is no standby text. Any exception leaves the name
            // null.
            try {
                mOperatorAlphaName = Hardware.getPhoneInterface().getOperatorAlpha();
                DEBUG.p("Bug 34650: getting operator name from getOperatorAlpha(): " + mOperatorAlphaName); 
            } catch (Exception e) {}
	}
        
	// getOperatorAlpha() may also leave the name null
        
        if (mOperatorAlphaName != null) {
            mOperatorAlpha_x = (getWidth() - mOutlineFont.getWidth(mOperatorAlphaName)) / 2;
            // The baseline sits descent plus one pixel above the bottom edge. For example, a
            // height of 160 and a descent of 3 give 156.
            mOperatorAlpha_y = getHeight() - 1 - mOutlineFontDescent;
        }
    }
    
            
}
