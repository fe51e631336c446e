/*
 * Wraps the progress view in a focusable frame that draws one of four frame bitmaps, chosen by
 * focus and whether playback is running, and then paints its children over it. The constructor
 * registers for play-state-change events, and receiveEvent() feeds them to updateFrame(), which
 * records the playing flag and repaints. Activating the frame, by widget release or an activate
 * key, opens the now-playing screen. Focus gain and loss start and stop the inner view's title
 * scrolling, so onDecoded() must have found the child with ID 1 before focus moves.
 */
package apps.mediaplayer;

import danger.app.Event;
import danger.ui.Container;
import danger.util.StringUtils;

public class PlayProgressViewFrame extends Container
									implements MediaPlayerEvents, Resources
{
	// --- Fields
	private PlayProgressView mPlayProgressView;
	private boolean mIsPlaying;
	
	// --- static data
	static danger.ui.Bitmap sFrameBitmap;
	static danger.ui.Bitmap sFrameBitmapFocused;
	static danger.ui.Bitmap sFramePauseBitmap;
	static danger.ui.Bitmap sFramePauseBitmapFocused;
	
	
	
	public void onDecoded()
	{
		// The frame takes the height of its artwork.
		setHeight(sFrameBitmap.getHeight());
		mPlayProgressView = (PlayProgressView) getDescendantWithID(1);
		
		super.onDecoded();
	}
	
	
	//
	//-- event handlers
	public boolean eventWidgetUp(int inWhichWidget, Event inEvent)
	{
		// Widget code -2 is the one treated as activation; all others go to the superclass.
		if (inWhichWidget == -2)
		{
			selected();
		    return true;
		}
		else
			return super.eventWidgetUp(inWhichWidget, inEvent);
	}
	
	public boolean eventKeyUp(char inChar, Event inEvent)
	{
		if (StringUtils.isActivateChar(inChar))
		{
		    selected();
			return true;
		}
		else
			return super.eventKeyUp(inChar, inEvent);
	}
	
	@Override public void paint(danger.ui.Pen pen)
	{
		// clear the background, then draw the frame bitmap over it
		super.clear(pen);
		
		if (isFocused())
		{
			// While playing, the art set named "Pause" is drawn; otherwise the plain frame.
			if (mIsPlaying)
				pen.drawBitmap(0, 0, sFramePauseBitmapFocused);
			else
				pen.drawBitmap(0, 0, sFrameBitmapFocused);
		}
		else
		{
			if (mIsPlaying)
				pen.drawBitmap(0, 0, sFramePauseBitmap);
			else
				pen.drawBitmap(0, 0, sFrameBitmap);
		}
		
		// draw the guts of the widget
		paintChildren(pen);
	}
	
	
	void selected()
	{
		MediaPlayer.instance().showNowPlaying();
	}
	
	public boolean receiveEvent(Event e)
	{
		switch (e.type)
		{
			// The event argument carries the PlayState for the change.
			case kEvent_PlayStateChanged:
				updateFrame((PlayState) e.argument);
				return true;
				
			default:
				return super.receiveEvent(e);
		}
	}
	
	
	final void updateFrame(PlayState state)
	{
		mIsPlaying = (state.mState == MediaPlayer.kState_Playing);
		invalidate();
	}	
	
	
	public void loseFocus()
	{
		super.loseFocus();
		mPlayProgressView.stopScrolling();
	}
	
	public void takeFocus(boolean fromAbove)
	{
		super.takeFocus(fromAbove);
		mPlayProgressView.startScrolling();
	}
	
	
	
	//
	// --- Initializers
	//
	
	private final void initFields()
	{
		mIsPlaying = false;
		// other fields 0, default
	}
	
	
	public PlayProgressViewFrame()
	{
		// reset fields
		initFields();
		
		// load art
		if (sFrameBitmap == null)
		{
			sFrameBitmap = MediaPlayer.sMe.getBitmap(kBitmap_Browse_Progress_Frame);
			sFrameBitmapFocused = MediaPlayer.sMe.getBitmap(kBitmap_Browse_Progress_Frame_Focused);
			
			sFramePauseBitmap = MediaPlayer.sMe.getBitmap(kBitmap_Browse_Progress_Frame_Paused);
			sFramePauseBitmapFocused = MediaPlayer.sMe.getBitmap(kBitmap_Browse_Progress_Frame_Focused_Paused);
		}
		
		// interested in playback status
		MediaPlayer.instance().registerForPlayStateChanged(this,
															kEvent_PlayStateChanged);
	}
	
	
}
