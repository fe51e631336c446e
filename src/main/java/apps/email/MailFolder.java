package apps.email;

import java.util.Vector;

/**
 * One folder of mail (Inbox, Sent, Drafts, Trash), its messages in the order they were filed.
 * Its title is the folder's internal name, the one MailBody.GetCurrentFolder() gives.
 */
public class MailFolder
{
  public MailFolder(String inTitle)
  {
    mTitle = inTitle;
    mMails = new Vector();
  }

  public String getTitle()
  {
    return mTitle;
  }

  public int size()
  {
    return mMails.size();
  }

  public MailBody elementAt(int inIndex)
  {
    return (MailBody)mMails.elementAt(inIndex);
  }

  // The position of this very mail, or -1.
  public int eqIndexOf(Object inMail)
  {
    for (int i = 0; i < mMails.size(); i++)
    {
      if (mMails.elementAt(i) == inMail)
        return i;
    }
    return -1;
  }

  public void add(MailBody inMail)
  {
    inMail.mFolder = this;
    mMails.addElement(inMail);
  }

  public void remove(MailBody inMail)
  {
    int theIndex = eqIndexOf(inMail);
    if (theIndex >= 0)
      mMails.removeElementAt(theIndex);
  }

  String  mTitle;
  Vector  mMails;
}
