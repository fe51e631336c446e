/*
 * Dialog for entering a playlist name, reused for creating a playlist, renaming one and saving the
 * play queue as a playlist. Each of those events reads the name field's text and hands it to the
 * matching MusicListController method; without a controller set through setController() they do
 * nothing. onDecoded() looks up the name and question fields and ties the bottom-right button's
 * enabled state to the name field not being empty.
 */
package apps.mediaplayer;

import danger.app.Event;
import danger.ui.DialogWindow;
import danger.ui.StaticTextBox;
import danger.ui.TextField;

public class PlaylistDialog extends DialogWindow
							implements MediaPlayerEvents, Resources
{
	private MusicListController mController;
	private TextField mNameField;
	private StaticTextBox mQuestionField;
	private Playlist mPlaylist;


	//
	// --- Event handling
	//
	
	public void onDecoded()
	{
		mNameField = (TextField) getDescendantWithID(kPlaylistNameField);
		mQuestionField = (StaticTextBox) getDescendantWithID(kPlaylistCreateQuestion);
		
		// Keeps the confirm button disabled while the name is empty, so the handlers below
		// normally see a non-empty title.
		disableBottomRightButtonOnEmptyField(mNameField);
	}
	
	
	public boolean receiveEvent(Event event)
	{
		switch (event.type)
		{
			case kEvent_RenamePlaylistConfirmed:
				handleRename();
				return true;
				
			case kPlaylistDialog_Accept:
				handleAccept();
				return true;
			
			case kPlaylistDialog_Cancel:
				// Cancel only hides; no controller method runs.
				hide();
				return true;
				
			case kEvent_SaveQueueAsPlaylist:
				handleSaveQueue();
				return true;
		}
		
		return super.receiveEvent(event);
	}
	

	final void setController(MusicListController controller)
	{
		mController = controller;
	}
	
	
	final void setMessage(String message)
	{
		mQuestionField.setText(message);
	}
	
	
	public void hide()
	{
		mPlaylist = null;
		super.hide();
	}
	
	
	private final void handleAccept()
	{
		// The name is taken as the field's string form at the moment the event arrives.
		final String title = mNameField.toString();
		if (mController != null)
			mController.handleNewPlaylistCreate(title);
	}
	
	private final void handleRename()
	{
		final String title = mNameField.toString();
		if (mController != null)
			mController.handlePlaylistRenameConfirmed(title);
	}
	
	private final void handleSaveQueue()
	{
		final String title = mNameField.toString();
		if (mController != null)
			mController.saveQueueAsPlaylist(title);
	}
}
