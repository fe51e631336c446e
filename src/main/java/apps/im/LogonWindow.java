package apps.im;

import danger.text.span.Spanned;
import danger.text.span.TextWatcherSpan;
import danger.ui.Button;
import danger.ui.EditText;
import danger.ui.ScreenWindow;

/**
 * The sign-on screen (screen 100): screen name, password and the sign-on button.
 */
public class LogonWindow extends ScreenWindow implements IMResources, TextWatcherSpan
{
  public void onDecoded()
  {
    mScreenNameField = (EditText)getDescendantWithID(1);
    mPasswordField = (EditText)getDescendantWithID(2);
    mSignOnButton = (Button)getDescendantWithID(3);
    // Watches the name, so a name typed after the forgotten one was cleared enables sign-on again.
    mScreenNameField.setSpan(this, 0, mScreenNameField.length(), 2);
  }

  public void textWillChange(Spanned text, int start, int count) {}
  public void textChanged(Spanned text, int start, int before, int after) {}
  public void afterTextChanged(Spanned text)
  {
    if (mScreenNameField.length() > 0)
      mSignOnButton.enable();
  }

  EditText mScreenNameField;
  EditText mPasswordField;
  Button   mSignOnButton;
}
