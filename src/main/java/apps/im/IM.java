package apps.im;

import danger.app.Application;
import danger.app.Event;

import java.util.Vector;

/**
 * The IM app: the sign-on screen, the dialog that forgets saved sign-on names and the settings.
 * Signing on saves the screen name in IMPrefs; the IM service itself is a sign-in service that
 * is not part of the app.
 */
public class IM extends Application implements IMResources, IMEvents
{
  public void launch()
  {
    mApp = this;
    mShowIdleTimes = IMPrefs.GetShowIdleTimes() != 0;
    mUseExtraSmileys = IMPrefs.GetUseExtraSmileys() != 0;
    ResetSmileys();
    mLogonWindow = (LogonWindow)getScreen(100, this);
    mLogonWindow.show();
  }

  public boolean receiveEvent(Event e)
  {
    switch (e.type)
    {
      case 32822:
        signOn();
        return true;
      case 32823:
        RemoveNamesWindow.create(this).show();
        return true;
      case 32824:
        SettingsWindow w = (SettingsWindow)getScreen(101);
        w.mView.Init(this);
        w.show();
        return true;
    }
    return super.receiveEvent(e);
  }

  private void signOn()
  {
    String name = mLogonWindow.mScreenNameField.toString().trim();
    if (name.length() == 0)
      return;
    IMPrefs.AddUserName(name);
    mMyName = name;
    updatePreviewScreen();
  }

  /**
   * Rebuilds the smileys offered, from string array 20, plus array 21 with the extra smileys.
   */
  static void ResetSmileys()
  {
    Vector smileys = new Vector();
    String[] basic = mApp.getResources().getStringArray(20);
    for (int i = 0; i < basic.length; i++)
      smileys.addElement(basic[i]);
    if (mUseExtraSmileys)
    {
      String[] extra = mApp.getResources().getStringArray(21);
      for (int i = 0; i < extra.length; i++)
        smileys.addElement(extra[i]);
    }
    mSmileys = smileys;
  }

  static void showIdleTimes(boolean show)
  {
    mShowIdleTimes = show;
  }

  static void useExtraSmileys(boolean use)
  {
    mUseExtraSmileys = use;
    ResetSmileys();
  }

  static IM mApp;
  static LogonWindow mLogonWindow;
  static String mMyName = "";
  static int mClassID = 0x494d;
  static boolean mShowIdleTimes;
  static boolean mUseExtraSmileys;
  static Vector mSmileys = new Vector();
}
