package apps.email;

import danger.app.Event;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.ScreenWindow;
import danger.ui.StaticText;

/**
 * The list of the messages of one folder, one line each (unread ones marked "*", the selected
 * one ">"). Up and down move the selection, select opens it; the menu opens the selection or
 * shows another folder. It also builds the message window's move menu and finds the next and
 * previous unread message.
 */
public class FolderView extends ScreenWindow implements EmailCommands, EmailResources
{
  public FolderView(MailFolder inFolder)
  {
    SetFolder(inFolder);
  }

  public MailFolder GetFolder()
  {
    return mFolder;
  }

  public void SetFolder(MailFolder inFolder)
  {
    mFolder = inFolder;
    mSelected = 0;
    Refresh();
  }

  // Shows the mail's folder with the mail selected.
  public void Select(MailBody inMail)
  {
    mFolder = inMail.mFolder;
    mSelected = mFolder.eqIndexOf(inMail);
    Refresh();
  }

  public MailBody GetSelectedMail()
  {
    if (mSelected < 0 || mSelected >= mFolder.size())
      return null;
    return mFolder.elementAt(mSelected);
  }

  public void Refresh()
  {
    setTitle(EmailUtils.GetFolderDisplayName(mFolder.getTitle()));
    setSubTitle(String.valueOf(mFolder.size()));
    if (mSelected >= mFolder.size())
      mSelected = mFolder.size() - 1;
    if (mSelected < 0)
      mSelected = 0;
    removeAllChildren();
    for (int i = 0; i < mFolder.size(); i++)
    {
      MailBody theMail = mFolder.elementAt(i);
      StaticText theLine = new StaticText((i == mSelected ? ">" : " ") + (theMail.IsUnread() ? "*" : " ")
          + " " + theMail.mFrom + ": " + theMail.mSubject);
      theLine.setId(i + 1);
      theLine.setPosition(0, i * 14);
      theLine.setSize(getWidth(), 14);
      addChild(theLine);
    }

    Menu theMenu = new Menu(getTitle());
    theMenu.addItem(new MenuItem(Email.GetInstance().getString(410), 110, 0, null, this)).setId(1);
    Menu theFolders = new Menu(Email.GetInstance().getString(411));
    for (int i = 0; i < EmailUtils.kFolderNames.length; i++)
    {
      MenuItem theItem = theFolders.addItem(EmailUtils.GetFolderDisplayName(EmailUtils.kFolderNames[i]));
      theItem.setEvent(this, 111, i, null);
      theItem.setId(11 + i);
    }
    theMenu.addSubMenu(theFolders).setId(2);
    setActionMenu(theMenu);
  }

  public boolean receiveEvent(Event inEvent)
  {
    switch (inEvent.type)
    {
      case 110:
        OpenSelected();
        return true;
      case 111:
        SetFolder(Email.GetInstance().GetFolder(inEvent.data));
        return true;
    }
    return super.receiveEvent(inEvent);
  }

  public boolean eventWidgetUp(int inWhichWidget, Event inEvent)
  {
    switch (inWhichWidget)
    {
      case -6:
        if (mSelected > 0)
          mSelected--;
        Refresh();
        return true;
      case -8:
        if (mSelected + 1 < mFolder.size())
          mSelected++;
        Refresh();
        return true;
      case -2:
        OpenSelected();
        return true;
    }
    return super.eventWidgetUp(inWhichWidget, inEvent);
  }

  void OpenSelected()
  {
    MailBody theMail = GetSelectedMail();
    if (theMail != null)
      Email.GetInstance().ShowMail(theMail);
  }

  // One item per folder, each sending event 56 (data = folder index, argument = the mail) to
  // inWindow; with inSkipCurrent set, the mail's own folder is left out.
  public void BuildMoveMenu(Menu inMenu, MailBody inMail, ReadWindow inWindow, int inSkipCurrent)
  {
    for (int i = 0; i < EmailUtils.kFolderNames.length; i++)
    {
      if (inSkipCurrent != 0 && EmailUtils.kFolderNames[i].equals(inMail.GetCurrentFolder()))
        continue;
      MenuItem theItem = inMenu.addItem(EmailUtils.GetFolderDisplayName(EmailUtils.kFolderNames[i]));
      theItem.setId(i + 1);
      theItem.setEvent(inWindow, 56, i, inMail);
    }
  }

  // The first unread mail after the selected one, or null.
  public MailBody FindNextUnread()
  {
    for (int i = mSelected + 1; i < mFolder.size(); i++)
    {
      if (mFolder.elementAt(i).IsUnread())
        return mFolder.elementAt(i);
    }
    return null;
  }

  // The last unread mail before the selected one, or null.
  public MailBody FindPrevUnread()
  {
    for (int i = Math.min(mSelected, mFolder.size()) - 1; i >= 0; i--)
    {
      if (mFolder.elementAt(i).IsUnread())
        return mFolder.elementAt(i);
    }
    return null;
  }

  MailFolder  mFolder;
  int         mSelected;
}
