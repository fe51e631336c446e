/*
 * Opens a dialog decoded from resource 119, where the user picks saved user names from a popup and
 * marks them for removal. Names are only collected while the dialog is open. They are removed from
 * preferences when event 32820 (Done) arrives. create calls init after decoding, because init uses
 * the widgets that onDecoded looked up.
 */
package apps.im;

import danger.app.Application;
import danger.app.Event;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.PopupMenu;

import java.util.Vector;

public class RemoveNamesWindow extends DialogWindow implements IMResources, IMEvents
{
  public static RemoveNamesWindow create(IM inApp)
  {
    RemoveNamesWindow rnw = (RemoveNamesWindow)inApp.getResources().getDialog(119);
    rnw.init();
    return rnw;
  }


  public void onDecoded()
  {
    // Widgets are found by descendant ID: 3 is the popup, 4 is Remove and 1 is Done.
    mNameMenu = (PopupMenu)getDescendantWithID(3);
    mRemoveButton = (Button)getDescendantWithID(4);
    mDoneButton = (Button)getDescendantWithID(1);
  }

  /* subroutines */
  public void init()
  {
    String[] names = IMPrefs.GetUserNames();

    mNamesToRemove = new Vector();

    if (names != null && names.length > 0)
    {
      for (int i = 0; i < names.length; i++)
        mNameMenu.addItem(names[i], kCmd_Name, i, null, this);
    }

    // With no names, the popup and Remove are disabled and Done gets focus.
    if (mNameMenu.itemCount() == 0)
    {
      mNameMenu.disable();
      mRemoveButton.disable();
      setDefaultFocus(mDoneButton);
    }
  }

  /* Window overrides */
  public boolean receiveEvent(Event e)
  {
    switch (e.type)
    {
      case 32820:
        handleDoneEvent();
        return true;
      case 32821:
        handleRemoveEvent();
        return true;
    }

    return super.receiveEvent(e);
  }

  private final void handleRemoveEvent()
  {
    // The selected name moves from the popup into the pending list, and the selection resets to
    // the first remaining item.
    int itemIndex = mNameMenu.getValue();

    mNamesToRemove.addElement(mNameMenu.getItem(itemIndex).getTitle());
    mNameMenu.removeItem(itemIndex);

    if (mNameMenu.itemCount() == 0)
    {
      mNameMenu.disable();
      mRemoveButton.disable();
      setFocusedChild(mDoneButton);
    }
    else
      mNameMenu.setValue(0);

    invalidate();
  }

  private final void handleDoneEvent()
  {
    int sz = mNamesToRemove.size();
    for (int i = 0; i < sz; i++)
    {
      String name = (String) mNamesToRemove.elementAt(i);

      // If a removed name matches the logon screen name, ignoring case, the logon fields are
      // cleared, sign-on is disabled, IM.mMyName is emptied and the preview is refreshed.
      if (name.equalsIgnoreCase(IM.mLogonWindow.mScreenNameField.toString()))
      {
        IM.mLogonWindow.mScreenNameField.clear();
        IM.mLogonWindow.mPasswordField.clear();
        IM.mLogonWindow.mSignOnButton.disable();
        IM.mMyName = "";
        IM.mLogonWindow.invalidate();
        Application.getCurrentApp().updatePreviewScreen();
      }

      IMPrefs.RemoveUserName(name);
    }
  }

  static final int kCmd_Name = 2;

  /*member vars */
  PopupMenu mNameMenu;
  Button    mRemoveButton;
  Button    mDoneButton;
  Vector    mNamesToRemove;
}
