/*
 * Whenever focus arrives or leaves, sends a copy of a configured event to its target before the
 * base class handles the change. With no event set, it behaves like a plain ButtonLike.
 */
package apps.mediaplayer;

import danger.app.Event;

//! sends a copy of the focus-changed event whenever this gains or loses focus.
public class NotifyWhenFocusedContainer extends ButtonLike
{
    Event mFocusChangedEvent;

    public void takeFocus(
        boolean inFromAbove )
    {
        if ( null != mFocusChangedEvent ) {
            // A new Event is built on each change, so the stored one stays intact for reuse.
            Event e = new Event( mFocusChangedEvent );
            e.sendToTarget();
        }
        super.takeFocus( inFromAbove );
    }


    public void loseFocus()
    {
        if ( null != mFocusChangedEvent ) {
            Event e = new Event( mFocusChangedEvent );
            e.sendToTarget();
        }
        super.loseFocus();
    }


    void setOnFocusChangedEvent(
        Event e )
    {
        mFocusChangedEvent = e;
    }
    
}
