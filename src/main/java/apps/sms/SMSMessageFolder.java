package apps.sms;

import danger.util.Folder;

import java.util.Comparator;

final class SMSMessageFolder extends Folder implements SMSResources {
    // ****** BEGIN PUBLIC INTERFACE *******
    
    /**
     * Compares SMSMessageFolders by their sort order position.
     */
    public static final Comparator sSortOrderComparator = new SortOrderComparator();
    
    
    //
    // Public inherited methods
    //
    
    public final void onItemAdded(Object inMessage, int initialIndex) {
        SMSMessageContainer message = (SMSMessageContainer)inMessage;
        
        // Update the folder affiliation of the message.
        message.setFolder(this);
        
        // Update our count off all unread messages in this folder.
        if (message.isFlagSet(2)) {
            ++mNumUnread;            
        }
        
        SMSMessageFolderView view = (SMSMessageFolderView) getView();
        if (view != null) {
            view.restoreSelectionHack();
        }
    }
    
    public final void beforeItemAdded(Object inMessage) {
        SMSMessageFolderView view = (SMSMessageFolderView)getView();
        if (view != null)
            view.recordSelectionHack();
    }
    
    public final void onItemRemoved(Object inMessage, int removedIndex) {
        SMSMessageContainer message = (SMSMessageContainer)inMessage;
        
        // Update the count off all unread messages in this folder.
        if (message.isFlagSet(2)) {
            mNumUnread = (mNumUnread - 1 < 0) ? 0 : mNumUnread - 1;
        }
    }
    
    public final void onRemoveAllItems() {
        mNumUnread = 0;
    }
    
    //
    // Public non-inherited methods
    //
    
    public final int getFolderID() { return mFolderID; }
    
    final int getSortOrderPosition() { return mSortOrderPosition; }
    
    public final SMSMessageContainer getMessage(int presentationIndex) { return (SMSMessageContainer)getItem(presentationIndex); }
    
    public final void markMessageRead(SMSMessageContainer message) {
        if (message.isFlagSet(2)) {
            mNumUnread = (mNumUnread - 1 < 0) ? 0 : mNumUnread - 1;
            SMS.getFolderManager().setFlagOnMessage(2, false, message);
            message.stopNotification();
            SMS.getInstance().setNewMessagesIndication(false);
        }    
    }
    
    public final int getNumUnread() { return mNumUnread; }
    
    // ******* END PUBLIC INTERFACE *******
    
    SMSMessageFolder(int folderID, String name, int sortOrderPosition) {
        super(name);
        
        // Remember the folder ID.
        mFolderID = folderID;
        
        // Remember where this folder wishes to sort itself with respect
        // to other message folders.
        mSortOrderPosition = sortOrderPosition;
        
        // There have been no messages associated with this folder so far,
        // hence the zero unread.
        mNumUnread = 0;
    }
    
    // ******* BEGIN IMPLEMENTATION DETAILS *******
 
    private static final class SortOrderComparator implements Comparator {
        //
        // Public inherited methods
        //
        
        public final int compare(Object key1, Object key2) {
            // Return a negative integer, zero, or a positive integer as the first 
            // argument is less than, equal to, or greater than the second.
            SMSMessageFolder o1 = (SMSMessageFolder)key1;
            SMSMessageFolder o2 = (SMSMessageFolder)key2;
            return o1.getSortOrderPosition() - o2.getSortOrderPosition();
        }
    }
    
    //
    // Member variables
    //
    
    // The folder ID uniquely identifies a message folder.
    private final int mFolderID;
    
    // The present sort order of the message folder.
    private final int mSortOrderPosition;
    
    // The number of unread messages in this folder.
    private int mNumUnread;

    // ******* END IMPLEMENTATION DETAILS *******
}
