/*
 * Shows one entry of the current playlist in a scrolling label. Two trackball widget events step
 * the browsed position mIndex forward and back without starting playback, and selecting the tab
 * plays the entry shown. mIndex returns to the player's current index when focus leaves, or when a
 * hidden tab is told of a song change. The tab registers as a playlist delegate, so every list
 * change rebuilds the label. onDecoded must run before any browsing or list callback, because it
 * sets mPlaylist and attaches the scroller.
 */
package apps.mediaplayer;

import danger.app.Event;
import danger.audio.Meta;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.Font;
import danger.ui.Pen;
import danger.util.ActiveList;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

/**
  * tab that shows the current track of the "now playing" list.  it has
  * arrows so you can use the trackball to step between songs in the list.
*/

public class NowPlayingTab extends Button
    implements Resources,
               MediaPlayerEvents,
               ActiveList.Delegate
{

    DisplayableList mPlaylist;
    int mIndex;




    
    //////////
    //
    //  non-api methods
    //
    //////////


    TextMarquee mNowPlayingScroller;    
    
    /** sets up the scrolling label and listens to the current playlist */
    public void onDecoded()
    {
        mNowPlayingScroller.setFont(Font.findBoldSystemFont());
        mNowPlayingScroller.setColor( 0 );
        mNowPlayingScroller.setAcceptFocus( true );
        
        addChild(mNowPlayingScroller);
        mNowPlayingScroller.show();

        mPlaylist = MediaPlayer.instance().getCurrentPlaylist();
        mPlaylist.addDelegate( this );
    }


    protected void onSizeChanged(
        int oldWidth,
        int oldHeight )
    {
        if ( null == mNowPlayingScroller ) return;
        
        /**
          * keep a border around the scrolling field for the arrows
          */
        mNowPlayingScroller.setSize(
            getWidth() - ( 20 << 1 ),
            getHeight() );
        // A 20-pixel margin on each side, width minus 40 (20 << 1) starting at x 20, leaves room
        // for the arrows; a 160-wide tab gets a 120-wide label.
        mNowPlayingScroller.setLeft( 20 );
        mNowPlayingScroller.setTop( 1 );

        super.onSizeChanged( oldWidth, oldHeight );
    }

    

    //////////
    //
    //  methods
    //
    //////////


    final void setCurrentSong()
    {
        // Only follows the player while hidden, so browsing in the visible tab is not pulled back
        // to the playing song.
        if ( ! isVisible() ) {
            pointToCurrent();
            updateDisplayText();
        }
            
    }


    private final void pointToCurrent()
    {
        mIndex = MediaPlayer.instance().mCurPlaylistIndex;
    }


    public void paint(
        Pen pen )
    {
        super.paint( pen );

        // Children are painted first so the arrows stay on top. Each arrow is drawn only when a
        // move in its direction is allowed.
        paintChildren( pen );

        // paint the arrows
        Bitmap b;
        if ( canMoveToPrevious() ) {
            b = MediaPlayer.instance().getResources().getBitmap( kBitmap_Arrow_Left );
            pen.drawBitmap( 12,
                            b.getHeight() >> 1,
                            b );
        }
        if ( canMoveToNext() ) {
            b = MediaPlayer.instance().getResources().getBitmap( kBitmap_Arrow_Right );
            pen.drawBitmap( getWidth() - 17,
                            b.getHeight() >> 1,
                            b );
        }
    }

    
    public boolean eventWidgetUp(
        int wid,
        Event ev )
    {
        // Codes -7 and -5 step forward and back only when this modifier bit is set; any other
        // event goes to Button.
        boolean isTrackball = ( 0 != ( ev.modifiers & 0x40 ) );

        if ( isTrackball ) {
            switch ( wid ) {
            case -7:
                moveToNextSong();
                return true;
            case -5:
                moveToPreviousSong();
                return true;
            }
        }
        
        return super.eventWidgetUp( wid, ev );
    }


    public boolean receiveEvent(
        Event ev )
    {
        switch ( ev.type ) {
        case kEvent_TabSelected:
            // Selecting the tab plays the browsed entry, which may differ from the one currently
            // playing.
            handleActivation();
            return true;
        default:
            return super.receiveEvent( ev );
        }
    }


    public void loseFocus()
    {
        // Leaving focus discards any browsing and shows the player's current entry again; the mini
        // player's scroller is toggled only if one exists.
        MiniPlayer mp = MediaPlayer.instance().mMiniPlayer;
        if ( mp != null )
            mp.toggleScroller();

        pointToCurrent();
        updateDisplayText();
            
        super.loseFocus();
    }
    

    final void handleActivation()
    {
        MediaPlayer.instance().playItemInCurrentPlaylist( mIndex );
        updateDisplayText();
    }
    

    private final boolean canMoveToPrevious()
    {
        // Under repeat-all, moving back is always allowed, even in an empty list; otherwise only
        // while mIndex is above 0.
        if ( null == mPlaylist )
            return false;
        else if ( MediaPlayerSettings.repeatMode() == MediaPlayerSettings.kRepeatMode_All )
            return true;
        else
            return ( mIndex > 0 );
    }

    
    
    private final void moveToPreviousSong()
    {
        if ( ! canMoveToPrevious() ) {
            // A refused move plays a feedback sound and leaves mIndex as it was.
            Meta.play( 1879048202 );
            return;
        }

        mIndex -= 1;
        // Wraps from the first entry to the last, so back from 0 in a 5-entry list gives 4;
        // reachable only under repeat-all.
        if ( mIndex < 0 )
            mIndex = mPlaylist.size() - 1;
        updateDisplayText();
    }
    
    private final boolean canMoveToNext()
    {
        if ( null == mPlaylist )
            return false;
        else if ( MediaPlayerSettings.repeatMode() == MediaPlayerSettings.kRepeatMode_All )
            return true;
        else
            return ( mIndex < mPlaylist.size() -1 );
    }

    private final void moveToNextSong()
    {
        if ( ! canMoveToNext() ) {
            Meta.play( 1879048202 );
            return;
        }

        mIndex += 1;
        // Wraps past the last entry to 0, so forward from 4 in a 5-entry list gives 0.
        if ( mIndex > mPlaylist.size() - 1 )
            mIndex = 0;
        updateDisplayText();
    }


    private final void updateDisplayText()
    {
        // If the list shrank below the browsed index, fall back to the player's index; tabLabel
        // still resets an index that stays out of range to 0.
        if ( mIndex > mPlaylist.size() - 1 )
            pointToCurrent(); // edited/cleared

        mNowPlayingScroller.setText( tabLabel() );
        invalidate();
    }


    private final String tabLabel()
    {
        if ( null == mPlaylist ) return null;

        int sz = mPlaylist.size();
        // An empty list shows its entry count, with the playlist title when there is one.
        // Otherwise an index outside 0..size-1 is reset to 0.
        if ( sz == 0 ) {
            String s = mPlaylist.title();
            if ( StringUtils.isEmpty( s ) )
                return StringFormat.fromRsrc( kStr_MP_TabText, String.valueOf(  mPlaylist.size() ) );
            else
                return StringFormat.fromRsrc(
                    kStr_MP_TabTextPlaylist,
                    s,
                    String.valueOf( mPlaylist.size() ) );
        } else if ( mIndex < 0 || mIndex >= sz )
            mIndex = 0;

        // Items are cast to PlayableTrack. The label shows the 1-based position, so mIndex 2
        // appears as "3" with that track's title.
        PlayableTrack mf = (PlayableTrack)( mPlaylist.get( mIndex ) );
        return StringFormat.fromRsrc(
            kFmt_MP_TabSongTitle,
            String.valueOf( mIndex + 1 ),
            mf.title() );
    }
    

    public void onItemUpdated(
        ActiveList list,
        Object item,
        int index )
    {
        // Every list callback only rebuilds the label without shifting mIndex, so after an insert
        // or removal earlier in the list the same index may name a different entry.
        updateDisplayText();
    }

    public void onItemAdded(
        ActiveList list,
        Object item,
        int index )
    {
        updateDisplayText();
    }

    public void onRangeAdded(
        ActiveList list,
        Object[] items,
        int start )
    {
        updateDisplayText();
    }

    public void onItemRemoved(
        ActiveList list,
        Object item,
        int index )
    {
        updateDisplayText();
    }

    public void onRangeRemoved(
        ActiveList list,
        Object[] removedItems,
        int start )
    {
        updateDisplayText();
    }

    public void onItemsReordered(
        ActiveList list )
    {
        updateDisplayText();
    }
    

    //////////
    //
    //  object
    //
    //////////

    private final void init()
    {
        mIndex = 0;
        // The scroller is created here but only styled and attached in onDecoded.
        mNowPlayingScroller = new TextMarquee();
    }
    
    public NowPlayingTab()
    {
        init();
    }

}
