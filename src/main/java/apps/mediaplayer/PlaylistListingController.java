/*
 * Builds the action menu for a screen that lists playlists, and carries out discarding the
 * selected playlists. adjustActionMenuState reloads the menu from a resource and then sets titles
 * and enabled states from the selection size, read-only mode and whether a search filter is
 * showing. Discarding takes two steps. handleDiscardSelectionRequested shows a confirmation alert
 * worded for one playlist or many. handleDiscardSelectionConfirmed then deletes through
 * PlaylistController and resets the title bar and selection. Both steps re-read the selection and
 * tell a single Playlist from a list of them by its type.
 */
package apps.mediaplayer;

import danger.ui.AlertWindow;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.util.format.StringFormat;

/**
 * A controller that manages a list of playlists.
 */
public class PlaylistListingController extends MusicListController
{
    /**
     * Rebuilds the menu from scratch on every call, so titles and disabled states from an earlier
     * selection do not carry over. The song info item stays enabled only while the progress pane
     * has focus.
     */
    public void adjustActionMenuState(Menu actionMenu)
    {
        MediaPlayer app = MediaPlayer.instance();
        actionMenu.removeAllItems();

        actionMenu.addFromResource(app.getResources(),
            Resources.kMenu_MainMenu_PlaylistListing, this);

        sharedMenuSetup(actionMenu);

        if (!mPlayProgressPane.isFocused())
            disableSongInfoItem(actionMenu);

        boolean multiSelect = selectionIsMultiple();
        if (multiSelect) {
            actionMenu.getItemWithID(Resources.kMenuItem_PlaySelection)
                .setTitle(app.getString(Resources.kString_MenuTitle_Play_Playlist_Plural));

            actionMenu.getItemWithID(Resources.kMenuItem_QueueSelection)
                .setTitle(app.getString(Resources.kString_MenuTitle_Queue_Playlist_Plural));
        } else {
            actionMenu.getItemWithID(Resources.kMenuItem_PlaySelection)
                .setTitle(app.getString(Resources.kString_MenuTitle_Play_Playlist));

            actionMenu.getItemWithID(Resources.kMenuItem_QueueSelection)
                .setTitle(app.getString(Resources.kString_MenuTitle_Queue_Playlist));
        }

        // If the app is read-only, the "edit" submenu is disabled.
        if (app.isReadOnly()) {
            actionMenu.getItemWithID(Resources.kMenuItem_EditSubmenu).disable();
        } else {
            Menu editPlaylistMenu =
                actionMenu.getItemWithID(Resources.kMenuItem_EditSubmenu).getSubMenu();

            MenuItem discardItem =
                editPlaylistMenu.getItemWithID(Resources.kMenuItem_Discard);

            // Discard is bound to backspace. The second argument is 1 while the search box is
            // showing and 0 otherwise, so the binding follows the search state each time the menu
            // is rebuilt.
            discardItem.setShortcut('\b',
                (mSearchContainer.isVisible() ? 1 : 0));

            // For a multi-selection, use the plural text and disable renaming.
            // For an empty list, disable the selection actions.
            // Otherwise use the singular text.
            if (multiSelect) {
                discardItem.setTitle(
                    app.getString(Resources.kString_MenuTitle_Discard_Playlist_Plural));
                editPlaylistMenu.getItemWithID(Resources.kMenuItem_Rename).disable();
            } else if (displayedList().size() == 0) {
                actionMenu.getItemWithID(Resources.kMenuItem_PlaySelection).disable();
                actionMenu.getItemWithID(Resources.kMenuItem_QueueSelection).disable();
                actionMenu.getItemWithID(Resources.kMenuItem_EditSubmenu).disable();
            } else {
                discardItem.setTitle(
                    app.getString(Resources.kString_MenuTitle_Discard_Playlist));
            }
        }

        // If the playlist is being filtered, change the search
        // menu item to be a "Clear Search" item.
        if (mSearchContainer.isVisible()) {
            actionMenu.getItemWithID(Resources.kMenuItem_Search).setTitle(
                app.getString(Resources.kString_ClearSearch));
        }
    }

    /**
     * First step of a discard: fills the DiscardSelection alert for the current selection and
     * shows it. Nothing is deleted until the alert leads to handleDiscardSelectionConfirmed.
     */
    protected void handleDiscardSelectionRequested()
    {
        MediaPlayer app = MediaPlayer.instance();
        AlertWindow alert = app.getAlert(Resources.kAlert_DiscardSelection, this);
        DisplayableList list = (DisplayableList)selection();

        // Update the delete text according to whether one or more items
        // are selected.
        if (list instanceof Playlist) {
            alert.setTitle(app.getString(Resources.kStr_DiscardTitle_Playlist));
            alert.setMessage(StringFormat.fromRsrc(Resources.kStr_DiscardText_Playlist,
                list.title()));
        } else {
            alert.setTitle(app.getString(Resources.kStr_DiscardTitle_Playlists));
            // Several playlists are described only by their count: with three selected, "3" is
            // filled into the text.
            alert.setMessage(StringFormat.fromRsrc(Resources.kStr_DiscardText_Playlists,
                String.valueOf(list.size())));
        }
        alert.show();
    }

    /**
     * Invoked from the DiscardSelection alert
     */
    protected void handleDiscardSelectionConfirmed()
    {
        // The selection is read again at confirmation, so the playlists deleted are the ones
        // selected at that moment. With nothing selected the method does nothing.
        DisplayableList list = (DisplayableList) selection();

        if (list == null)
            return;

        // Delete the selected playlist(s).
        boolean okay = true;
        PlaylistController plc = PlaylistController.instance();
        if (!(list instanceof Playlist)) {
            // Multi-select.
            int count = list.size();
            // The compound &= still calls deletePlaylist for every entry after a failure. With
            // three playlists where the second fails, all three are tried and okay ends false.
            for (int i =0; i < count; i++)
                okay &= plc.deletePlaylist((Playlist) list.get(i));
        } else {
            okay = plc.deletePlaylist((Playlist) list);
        }

        // A failure is only logged; the title bar update and selection clearing below run either
        // way.
        if (!okay) {
            // TODO (UI): Handle failed deletion.
            Monitor.print("Deletion failed for at least one file; UI TODO");
        }

        updateTitlebar();
        mListView.clearSelection();
    }
}
