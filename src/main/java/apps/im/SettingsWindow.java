package apps.im;

import danger.app.Event;
import danger.ui.ScreenWindow;

/**
 * The IM settings screen (screen 101), holding the ZettingzView (id 40). Back saves the settings
 * and closes it; the view's own events (reset smileys) go to the view.
 */
public class SettingsWindow extends ScreenWindow implements IMResources, IMEvents
{
  public void onDecoded()
  {
    mView = (ZettingzView)getDescendantWithID(40);
  }

  public boolean receiveEvent(Event e)
  {
    if (e.type == 32834)
      return mView.receiveEvent(e);
    return super.receiveEvent(e);
  }

  public boolean eventWidgetUp(int which, Event e)
  {
    if (which == -3)
    {
      mView.SaveSettings();
      hide();
      return true;
    }
    return super.eventWidgetUp(which, e);
  }

  ZettingzView mView;
}
