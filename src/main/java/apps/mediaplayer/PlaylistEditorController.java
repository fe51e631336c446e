/*
 * Controller for reordering and pruning a playlist or play queue. adjustActionMenuState() rebuilds
 * the action menu from scratch each time: a separate resource menu while in moving mode, otherwise
 * the standard menu plus shared setup, with items disabled for read-only mode, multiple selection
 * or an empty list. The remove-from-playlist event removes the selection from the backing list
 * (and from the filtered view when one is active), saves, warns on a failed save, then refreshes
 * the title bar and clears the selection.
 */
package apps.mediaplayer;

import danger.app.Event;
import danger.ui.Menu;

import java.util.List;

/**
 * This class is the UI controller for editing (reorganizing)
 * playlists and playqueues.
 */

public class PlaylistEditorController extends MusicListController
{
	//
	// --- Menu management
	//
	
	
	public void adjustActionMenuState(Menu actionMenu)
	{
		MediaPlayer app = MediaPlayer.instance();
		
		// Clearing first means each adjustment starts from a fresh menu rather than accumulating
		// items.
		actionMenu.removeAllItems();
		
		if (mMovingMode)
		{
			actionMenu.addFromResource(app.getResources(), 43, this);
			// Moving mode shows only its own menu, skipping all the state-based disabling below.
			return;
		}
		
		actionMenu.addFromResource(app.getResources(), 147, this);
		sharedMenuSetup(actionMenu);
		if (app.isReadOnly())
		{
			actionMenu.getItemWithID(15).disable();
			actionMenu.getItemWithID(6).disable();
		}
		else
		{
		
			// some special work to do for playlist editing
			if (selectionIsMultiple())
			{
				disableSongInfoItem(actionMenu);
				// With several tracks selected, the queue item's title switches to the plural
				// wording.
				actionMenu.getItemWithID(9).setTitle(app.getString(Resources.kString_MenuTitle_Queue_Track_Plural));
				actionMenu.getItemWithID(15).disable();
			}
			else
			{
				int count;
				List songs = sourceList();
				// A missing source list is treated the same as an empty one.
				if (songs == null)
					count = 0;
				else
					count = songs.size();
					
				if (count == 0)
				{
					// this playlist or queue is empty
					disableSongInfoItem(actionMenu);
					actionMenu.getItemWithID(6).disable();
					actionMenu.getItemWithID(9).disable();
					actionMenu.getItemWithID(10).disable();
					actionMenu.getItemWithID(6).disable();
					actionMenu.getItemWithID(15).disable();
					actionMenu.getItemWithID(5).disable();
					actionMenu.getItemWithID(9).disable();
				}
			}	// if selection is multiple
		}	// if readonly
	}
	
	
	public boolean receiveEvent(Event e)
	{
		switch (e.type)
		{
			case MediaPlayerEvents.kEvent_PlaylistRemoveFrom:
				handleRemoveFromPlaylist();
				return true;
		}
		
		return super.receiveEvent(e);
	}
	
	
	private final void handleRemoveFromPlaylist()
	{
		Object sel = selection();
		if (sel == null)
			return;
			
		// The source list is assumed to be a Playlist here, since save() is called on it below.
		Playlist source = (Playlist) sourceList();
		if (sel instanceof MusicFileProxy)
		{
			int idx = selectionIndex();
			// With a filter active, the selection index refers to the filtered list, so removal
			// there is by index while removal from the source is by object.
			if (mFilteredList != null)
			{
				mFilteredList.remove(idx);
				source.remove(sel);
			}
			else
			{
				source.remove(idx);
			}
		}
		else if (sel instanceof DisplayableList)
		{
			if (mFilteredList != null)
				mFilteredList.removeAll((DisplayableList) sel);
			// A list selection removes all of its entries from the source.
			source.removeAll((DisplayableList) sel);
		}
	
		// A nonzero result from save() signals failure and raises the warning alert; the list
		// edits are already applied either way.
		if (source.save() != 0)
			MediaPlayer.instance().getAlert(kAlert_BadThingWarning, this).show();
		updateTitlebar();
		mListView.clearSelection();
	}
	

}
