package apps.email;

import danger.ui.LinkTextBox;

/**
 * The text box of a message's text part: a link text box.
 */
public class BalancedTextBox extends LinkTextBox
{
  public BalancedTextBox()
  {
  }
}
