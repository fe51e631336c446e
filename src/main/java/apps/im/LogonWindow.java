package apps.im;

import danger.ui.Button;
import danger.ui.EditText;
import danger.ui.ScreenWindow;

/**
 * The sign-on screen (screen 100): screen name, password and the sign-on button.
 */
public class LogonWindow extends ScreenWindow implements IMResources
{
  public void onDecoded()
  {
    mScreenNameField = (EditText)getDescendantWithID(1);
    mPasswordField = (EditText)getDescendantWithID(2);
    mSignOnButton = (Button)getDescendantWithID(3);
  }

  EditText mScreenNameField;
  EditText mPasswordField;
  Button   mSignOnButton;
}
