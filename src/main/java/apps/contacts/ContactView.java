package apps.contacts;

import danger.messaging.IMServices;
import danger.ui.Bitmap;
import danger.ui.Container;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.Screen;
import danger.util.StringUtils;

/**
 * Row view for the contact list: name on the left, info text right-aligned to the end of the
 * name-and-info column, then a label or a storage icon in the last column.
 */
public class ContactView extends Container implements Resources {
    
    // statics & constants
    private static Bitmap sDottedLineBitmap;
    private static Bitmap sExternalStorageBitmap;
    private static Bitmap sMyContactBitmap;
    private static Bitmap sFavoriteBitmap;
    static int            sNameColumnWidth;
    static int            sNameAndInfoColumnWidth;
    static int            kFavoriteIconSpacer;
    static int            kMyContactIconSpacer;
    
    final static int kInfoColumnWidth = 90;
    final static int kLabelColumnWidth = 40;

    //
    // Initialization
    // 
    public static void init() {
        // The zero and null guards make init() safe to call more than once, since only the first
        // call computes anything. It must run before any row builds its strings, because the
        // widths and spacers below are used there.
        if (sNameColumnWidth == 0) {
            // Example: a 240-pixel screen gives a 110-pixel name column (240 - 40 - 90) and a
            // 200-pixel name-and-info column.
            sNameColumnWidth = Screen.getWidth() - kLabelColumnWidth - kInfoColumnWidth;
            sNameAndInfoColumnWidth = sNameColumnWidth + kInfoColumnWidth;
        }

        if (sMyContactBitmap == null) {
            sMyContactBitmap = Contacts.mMe.getBitmap(kBitmap_MyContact_SmallIcon);
            // Each spacer is the icon width plus 4 pixels of gap before the text.
            kMyContactIconSpacer = sMyContactBitmap.getWidth() + 4;
         }
        
        if (sFavoriteBitmap == null) {
            sFavoriteBitmap = Contacts.mMe.getBitmap(kBitmap_Favorite_11x11_Icon);
            kFavoriteIconSpacer = sFavoriteBitmap.getWidth() + 4;
        }
    }
    
    //
    // Class Data
    //
    ContactDataRecord       mCacheItem; 
    boolean                 mIsSelected;

    String                  mNameText;
    String                  mInfoText;
    String                  mLabelText;

    int                     mNameTextWidth;
    int                     mInfoTextWidth;
    
    int                     mInfoTextColor;
    int                     mNameTextColor;
    int                     mLabelTextColor;
    
    int                     mIconOffset;


    Font                    mFontBold;
    int                     mAscent;
    
    public final void setCacheItem(ContactDataRecord item) {
        mCacheItem = item;
        buildDisplayStrings();
    }
    
    public final void setIsSelected(boolean inIsSelected) {
        mIsSelected = inIsSelected;
        updateColors();
    }
    
    //
    // Drawing
    //
    public void paint(Pen p) {
        // Text is drawn on a baseline at top + ascent, and the view height is ascent + descent.
        Rect r = getBounds();
        
        boolean online = false;
        boolean favorite = Contacts.sFavoritesManager.isFavorite(mCacheItem);
        int x = r.left + 3;
        int y = r.top + mAscent;
        
        final int eraseColor = mStyle.getForegroundColor(true, !mIsSelected);
        
        // if we have no cache item, we're just an empty row
        if (mCacheItem == null) {
            // An empty row only erases its bounds, so none of the cached strings are used.
            p.setColor(eraseColor);
            p.fillRect(r);
            return;
        }
        
        p.setFont(mFontBold);
        
        // Determine whether or not we should show this person in the 'selected'
        // state.
        if (mIsSelected) {
            p.setColor(mStyle.getBackgroundColor(true, true));
            p.fillRoundRect(r, 3, 3);
        }
        
        // check if this contact is online or not.
        int numIM = mCacheItem.getIMCount();
        if (Contacts.mMe.getShowOnlineStatus()) {
            // The loop stops at the first online account, and accounts are checked only when
            // showing online status is turned on.
            for (int i = 0; i < numIM && (online == false); i++) {
                String label = mCacheItem.getIMLabel(i);
                String name = mCacheItem.getIMAccount(i);
    
                if (IMServices.isBuddyOnline(name, label)) {
                    online = true;
                }
            }
        }

        // draw the dotted line between the name and the info.
        p.setColor(mStyle.getForegroundColor(true, mIsSelected));
        if (sDottedLineBitmap == null) {
            sDottedLineBitmap = Contacts.mMe.getBitmap(ID_DottedLineBitmap);
        }
        
        // Draw the dots
        p.drawBitmap(x, y - 1, sDottedLineBitmap);
        
        // calculate the width of the name text highlight
        int width = mNameTextWidth;
        
        // compensate for favorites icon
        if (favorite) {
            width += kFavoriteIconSpacer;
        }
        
        // compensate for the 'me' icon
        if (mCacheItem.isMine()) {
            width += kMyContactIconSpacer;
        }
            
        // and draw a solid line behind the name.
        p.setColor(eraseColor);
        // This solid line in the erase color covers the dots under the name, and it is widened for
        // the favorite icon so the icon sits on a clear background too.
        p.drawLine(x, y - 1, x + width, y - 1);
        
        // select the best color to draw the text
        if (favorite) {
            // A favorite color takes precedence over the online color, which takes precedence over
            // the normal name color.
            p.setColor(0x00dc0067);
        } else if (online) {
            p.setColor(0x00006600);
        } else {
            p.setColor(mNameTextColor);
        }
        
        
        // render the 'me' icon next to the correct contact.
        if (mCacheItem.isMine()) {
            int yTmp = y;
            // The y position is restored after each icon so that the text still uses the baseline.
            y = (r.getHeight() / 2) - (sMyContactBitmap.getHeight() / 2);
            p.drawBitmap(x, y, sMyContactBitmap);
            // The x position is set from r.left rather than advanced, so the favorite icon is
            // always placed after the 'me' icon.
            x = r.left + kMyContactIconSpacer;
            y = yTmp;
        }
        
        // render the favorite icon next to people that are favorites.
        if (favorite) {
            int yTmp = y;
            y = (r.getHeight() / 2) - (sFavoriteBitmap.getHeight() / 2);
            p.drawBitmap(x, y, sFavoriteBitmap);
            x += kFavoriteIconSpacer;
            y = yTmp;
        }
        
        // draw name text, unless the name is empty.
        if (mNameTextWidth > 0) {
            p.drawText(x, y, mNameText);
        }
        
        // draw a light line behind the info text.
        x = r.left + sNameAndInfoColumnWidth - mInfoTextWidth; 
        p.setColor(eraseColor);
        // The line extends 2 pixels past each side of the info text.
        p.drawLine(x - 2, y - 1, x + mInfoTextWidth + 2 , y - 1);
        
        // render the info text.
        p.setColor(mInfoTextColor);
        p.drawText(x, y, mInfoText);
        
        // check to see if we have a label or an icon.
        if (mCacheItem.mCategory == -3) {
            // Rows in category -3 show an icon at the right edge in place of the label text.
            if (sExternalStorageBitmap == null)
                sExternalStorageBitmap = Contacts.mMe.getBitmap(ID_SIMIcon);
            x = r.left + r.getWidth() - sExternalStorageBitmap.getWidth() - 7;
            y = (r.getHeight() / 2) - (sExternalStorageBitmap.getHeight() / 2);
            p.drawBitmap(x, y, sExternalStorageBitmap);
        } else {
            x += mInfoTextWidth + 2;
            
            if (StringUtils.isEmpty(mLabelText) == false) {
                p.setColor(mLabelTextColor);
                p.drawText(x, y, mLabelText);
            }         
        }
    }

    private final void updateColors() {
        mNameTextColor = mStyle.getLabelColor(true, mIsSelected);
        mLabelTextColor = mStyle.getLightTextColor(mIsSelected);
        // The placeholder info text is drawn in the lighter label color, while real info uses the
        // name color.
        if (mInfoText != null && mInfoText.equals(Contacts.GetAppString(kStr_NA))) {
            mInfoTextColor = mLabelTextColor;
        } else { 
            mInfoTextColor = mNameTextColor;
        }
    }

    private final void buildDisplayStrings() {
        if (mCacheItem == null)
            return;
        
        // determine the 'me' and 'favorite' icon offset, so that we can
        // save this room when fitting the contact name.
        mIconOffset = 0;
        // mIconOffset reserves room for the icons drawn before the name, so the fitting below
        // leaves space for them.
        if (mCacheItem.isMine())
            mIconOffset += kMyContactIconSpacer;
        
        if (Contacts.sFavoritesManager.isFavorite(mCacheItem))
            mIconOffset += kFavoriteIconSpacer;
        
        final int sortType = Contacts.mMe.mSortType; 
        // A sort type of 0 shows the first-name form of the name, and any other value shows the
        // last-name form.
        mNameText = (sortType == 0) ? mCacheItem.getDisplayNameFirst() : mCacheItem.getDisplayNameLast();

        mInfoText = mCacheItem.getDisplayInfoString();

        // convert the current label to the display version and cache it.
        mLabelText = StringUtils.truncate(TranslationMap.getTranslation(TranslationMap.sLabels, mCacheItem.getDisplayLabel()), kLabelColumnWidth - 2, mFontBold, 2);
        // When flag bit 1 is clear, the info text is truncated with flags 2, and when it is set,
        // with flags 12.
        final boolean truncateInfoAtEnd = (mCacheItem.mFlags & 1) == 0; 

        // if we have name text, measure how big it is.  
        if (mNameText != null) {
            mNameTextWidth = mFontBold.getWidth(mNameText);
        } else {
            mNameTextWidth = 0;
        }
        
        // The info text must be replaced with the placeholder before updateColors runs, because
        // updateColors compares against it.
        if (StringUtils.isEmpty(mInfoText))
            mInfoText = Contacts.GetAppString(kStr_NA);

        // pick the appropriate color.
        updateColors();
        
        // measure how big the info string is.
        mInfoTextWidth = mFontBold.getWidth(mInfoText);
        
        // if we're too wide to fit in the allocated area, go through
        // the dance of trying to get us to fit in.
        if (mNameTextWidth + mInfoTextWidth + 8 + mIconOffset > sNameAndInfoColumnWidth) {
            // truncate our name to the maximum allowed size
            mNameText = StringUtils.truncate(mNameText, sNameColumnWidth - (6 + mIconOffset), mFontBold, 2);
            
            // check our width with this name again.
            mNameTextWidth = mFontBold.getWidth(mNameText);
        
            // Still too wide, let's truncate the info section too.  
            if (mNameTextWidth + mInfoTextWidth + 8 + mIconOffset > sNameAndInfoColumnWidth) {
                int truncFlags = 12;
                
                // Different types of info text truncate differently.
                if (truncateInfoAtEnd) {
                    truncFlags = 2;
                }
                
                // the info area should get however much is left.
                mInfoTextWidth = sNameAndInfoColumnWidth - (mNameTextWidth + 8 + mIconOffset);
                
                // and do the truncation.
                mInfoText = StringUtils.truncate(mInfoText, mInfoTextWidth, mFontBold, truncFlags);
                
                // recalculate our display width
                mInfoTextWidth = mFontBold.getWidth(mInfoText);
            }
        }
    }
    
    /**
     * The constructor does not build the display strings; setCacheItem must be called for that.
     */
    public ContactView (ContactDataRecord item, int inWidth) {        
        mCacheItem = item;

        mFontBold = Font.findBoldSystemFont();
        mAscent = mFontBold.getAscent();
        int height = mAscent + mFontBold.getDescent();
        
        setSize(inWidth, height); 
    }
}
