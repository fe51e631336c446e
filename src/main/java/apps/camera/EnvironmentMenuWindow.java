package apps.camera;

import danger.app.Event;
import danger.app.Listener;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.View;
import danger.ui.Window;

/**
 * A popup row of borderless bitmap buttons. addItem places each new button 2 pixels right of the
 * last child and focuses the first button or a checked one. A press sends kCmd_ButtonInvoked back
 * here, and receiveEvent forwards the button's widget, state and argument to the target, using the
 * event type set by setTarget, then hides. setTarget must therefore be called before any press.
 */
final class EnvironmentMenuWindow extends Window implements
			CameraProCommands, CameraProResources {

	private static final int	kCmd_ButtonInvoked			= 10000;


	public final boolean	eventWidgetUp(int whichWidget, Event event) {
		switch (whichWidget) {
			case -20:
				hide();
				return(true);

			default:	return(super.eventWidgetUp(whichWidget, event));
		}
	}


	public final boolean	receiveEvent(Event event) {
		if (event.type == kCmd_ButtonInvoked) {
			mTarget.sendEvent(mEventType, event.what, event.data, event.argument);
			hide();
			return(true);
		} else {
			return(super.receiveEvent(event));
		}
	}


	public final void	paint(Pen pen) {
		Rect				bounds = getBounds();

		pen.setColorAlpha(0xBB0000FF);
		pen.fillRoundRect(bounds, 3, 3);
		pen.setColorAlpha(0xBBFFFFFF);
		pen.setSize(2, 2);
		// The border is inset one pixel on the right and bottom so the 2-pixel pen stays inside
		// the bounds.
		pen.drawRoundRect(bounds.left, bounds.top, bounds.right - 1, bounds.bottom - 1, 3, 3);

		paintChildren(pen);
	}


	final void	setTarget(Listener target, int cmdBase) {
		mTarget = target;
		mEventType = cmdBase;
	}


	final void	addItem(Bitmap normal, Bitmap dim, boolean isChecked, int whichWidget,
   						int state, Object argument) {
		Button 	button = new Button();
		button.setTransparent(true);
		button.setBitmap(normal, dim, null);
		button.setEvent(this, kCmd_ButtonInvoked, whichWidget, state, argument);
		button.setHasBorder(false);
		button.show();

		View	lastView = getLastChild();
		int		xPos = (lastView != null) ? lastView.getFrame().right + 2 : 0;
		button.setPosition(xPos, 0);
		addChild(button);

		// A later checked item takes focus from an earlier one.
		if ((getFocusedChild() == null) || isChecked)
			setFocusedChild(button);
	}


	private Listener	mTarget;
	private int			mEventType;
}
