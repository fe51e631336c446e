/*
 * Shows a folder's name, last-modified date and a record-count and byte-size summary, and lets the
 * user rename the folder. setFolderView must run after onDecoded has bound the fields, because it
 * fills them and sets mOriginalFolderName, which afterTextChanged compares against to enable Done
 * only for a non-empty, changed name. Saving builds a sibling path from the edited name and asks
 * the folder controller to rename. On success it repoints the first removable mount's new-photo
 * path if that path named the old folder, then hides; on failure it shows an alert.
 */
package apps.camera;

import danger.app.Event;
import danger.internal.Date;
import danger.storage.MountPoint;
import danger.storage.MountPointList;
import danger.storage.StorageManager;
import danger.system.Config;
import danger.text.span.Spanned;
import danger.text.span.TextWatcherSpan;
import danger.ui.Button;
import danger.ui.StaticText;
import danger.ui.TextField;
import danger.util.DEBUG;
import danger.util.StringUtils;
import danger.util.TextInputFilter;
import danger.util.format.DateFormat;
import danger.util.format.StringFormat;

import java.io.File;

///////////////////////////////////////////////////////////////////////////////
//////////////// Private class: FolderInfoDialog //////////////////////
///////////////////////////////////////////////////////////////////////////////
final class FolderInfoDialog extends CameraDialogWindow implements CameraProCommands,
                                                                    CameraProResources,
                                                                    TextWatcherSpan{
   private Button   mDoneButton;
   private StaticText mDateField;
   private TextField  mNameField;
   private StaticText mSizeField;
   private FolderView mFolderView;
   private FolderController mFolderController;
   private String mPath;
   private String mOriginalFolderName;


   public final void onDecoded() {
      super.onDecoded();

      // Set OVERRIDE handlers and register
      setHideOnButtonEvent(false);
      // Because automatic hiding is turned off, cancel sends kCmd_Hide so that receiveEvent hides
      // the window itself.
      setCancelButtonEvent(new Event(this, kCmd_Hide));
      mDoneButton = getFrameButtonWithID(0);

      // IDs 2, 4 and 6 must match the decoded layout, and the casts fail if those widgets are of
      // other types.
      mNameField = (TextField)getDescendantWithID(2);
      mSizeField = (StaticText)getDescendantWithID(4);
      mDateField = (StaticText)getDescendantWithID(6);

      // Configure the Name Field
      mNameField.setAutoText(true);
      mNameField.setAutoCap(true);
      // Typed names are capped at 32 characters and also pass through FilterFatFilenames before
      // reaching the field.
      mNameField.attachInputFilter(TextInputFilter.newLengthFilter(32));
      mNameField.attachInputFilter(new FilterFatFilenames());
      // Registers this dialog as a text watcher over the field's whole current text, so edits call
      // afterTextChanged.
      mNameField.setSpan(this, 0, mNameField.length(), 2);
   }

   /**
    * Called immediately before text within the span is about to change.
    */
   public final void textWillChange(Spanned text, int untilIndex, int countAdded)
   {
      // Stub
   }


   /**
    * Called when text within the span has changed.
    */
   public final void textChanged(Spanned text, int startOffset,
                                         int oldLength, int newLength)
   {
      // Stub
   }


   /**
    * Called after the text buffer has change.
    */
   public final void afterTextChanged(Spanned text)
   {
      boolean enableDone = false;

      if (mNameField.getText().length() > 0){
         // This depends on setFolderView having set mOriginalFolderName. For example, with
         // original "Trip", the text "Trip" disables Done, "Trip2" enables it, and "" disables it.
         if (mOriginalFolderName.equals(mNameField.getText()) == false){
            enableDone = true;
         }
      }
      mDoneButton.setEnabled(enableDone);
   }

   public final boolean receiveEvent(Event ev) {
      switch(ev.type){
         // Every event of type -120 is consumed here, but only one whose what is -4 hides the
         // dialog.
         case -120:
            if (ev.what == -4){
               hide();
            }
            return true;
         case kCmd_Hide:
            hide();
            return true;

         case kCmd_SaveFolderInfo:
            saveFolderInfo();
            return true;
      }
      return super.receiveEvent(ev);
   }

   final void setFolderView(FolderView folderView){
      mFolderView = folderView;
      // Assumes the view's storage controller is a FolderController; mPath is read once here and
      // later used to build the rename target.
      mFolderController = (FolderController)mFolderView.getStorageController();
      mPath = mFolderController.getPath();
      File f = new File(mPath);
      mOriginalFolderName = f.getName();

      mNameField.setText(mOriginalFolderName);
      // lastModified is in milliseconds and is turned into whole seconds for Date; for example,
      // 1500000000123 becomes 1500000000.
      Date d = new Date(((int)(f.lastModified()/1000)));

      mDateField.setText( DateFormat.getLongDate( d ) );
      int c = mFolderController.getRecordCount();

      // An empty folder gets the fixed empty string. One record or several records pick the
      // singular or plural pattern, which is filled with the size string and the count.
      if (c == 0){
         mSizeField.setText(Camera.getInstance().getString(kStr_FolderSizeInfoEmpty));
      } else if (c == 1) {
         String ptn = Camera.getInstance().getString(kStr_FolderSizeInfoSingular);
         mSizeField.setText(StringFormat.withFormat(ptn,
                  StringUtils.makeSizeString(mFolderController.getBytes()),
                  Integer.toString(mFolderController.getRecordCount())));
      } else {
         String ptn = Camera.getInstance().getString(kStr_FolderSizeInfoPlural);
         mSizeField.setText(StringFormat.withFormat(ptn,
                  StringUtils.makeSizeString(mFolderController.getBytes()),
                  Integer.toString(mFolderController.getRecordCount())));
      }
   }

   private final void saveFolderInfo(){
      // For example, mPath "/sd/DCIM/Trip" with name "Beach" gives parent "/sd/DCIM", then
      // "/sd/DCIM/", then "/sd/DCIM/Beach".
      String newPath = new File(mPath).getParent();
      if (newPath.endsWith("/") == false) {
         newPath = new StringBuffer().append(newPath).append('/').toString();
      }
      newPath = new StringBuffer().append(newPath).append(mNameField.getText()).toString();

      // Make sure it's valid
      File mNewFile = new File(newPath);
      newPath = mNewFile.getAbsolutePath();

      // Make sure it's valid
      if ((newPath != null) && newPath.endsWith("/")){
         // A trailing separator from getAbsolutePath is dropped so the new path ends in the folder
         // name.
         newPath = newPath.substring(0, (newPath.length() - 1));
      }

      // The pre-rename path is kept so it can be compared with the stored new-photo path
      // afterwards.
      String oldName = mFolderController.getPath();
      boolean result = mFolderController.renameFolder(newPath);
      if (result == true){
         // Update the default path
         // --------------------------------------------------------------------
         MountPointList mpl = StorageManager.getRemovableMounts();
         if (mpl != null){
            if (mpl.size() > 0){
               // Only the first removable mount is checked, and its path is updated only when it
               // equals the old folder path exactly.
               MountPoint mp = mpl.getMount(0);
               String vPath = CameraUtils.getPathForNewPhotos(mp);
               if (vPath.equals(oldName)){
                  CameraUtils.setPathForNewPhotos(mp, newPath);
               }
            }
         }
         // --------------------------------------------------------------------
         this.hide();
      } else {
         String title = null;
         String msg   = null;
         // After a failed rename, an existing target is reported as a name clash; any other
         // failure gets the bad-name message.
         if (mNewFile.exists()){
            title = Camera.getInstance().getString(kStr_DirectoryExistsTitle);
            String ptn = Camera.getInstance().getString(kStr_DirectoryExists);
            msg = StringFormat.withFormat(ptn, mNameField.getText());
         } else {
            DEBUG.p("mFolderController.renameFolder() failure");
            title = Camera.getInstance().getString(kStr_BadAlbumNameTitle);
            String ptn = Camera.getInstance().getString(kStr_BadAlbumNameChangeError);
            msg = StringFormat.withFormat(ptn, mNameField.getText());
         }

         if ((title != null) && (msg != null)){
            CameraAlertWindow alert = new CameraAlertWindow(title, msg);
            alert.show();
         }
      }
   }

   public FolderInfoDialog() {
      if (Config.SIMULATOR() == false){
         // Registers for storage device events only when not running in the simulator.
         StorageManager.registerStorageDeviceListener(this);
      }
   }
}
