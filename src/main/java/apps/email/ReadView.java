package apps.email;

import danger.app.Event;
import danger.ui.ScrollView;
import danger.ui.StaticText;
import danger.ui.View;

import java.util.Vector;

/**
 * The scrolling body of the message window: the headers (a few, or all of them), then each part
 * of the message as Attachment.MakeDisplayView builds it (the text with its quotes and links,
 * images, sounds, vCards, ...). Showing it marks the message read, unless told not to.
 */
public class ReadView extends ScrollView implements EmailCommands, EmailResources
{
  public ReadView()
  {
    mMarkRead = true;
    mAttachments = new View[0];
  }

  public void Init(MailBody inMail)
  {
    mMail = inMail;
  }

  public void DontMarkReadWhenDisplayed()
  {
    mMarkRead = false;
  }

  public void AddContents(boolean inFullHeaders)
  {
    removeAllChildren();
    int theTop = 0;
    String[] theHeaders;
    if (inFullHeaders)
      theHeaders = mMail.mHeaders;
    else
    {
      Vector theShort = new Vector();
      theShort.addElement("From: " + mMail.mFrom);
      theShort.addElement("To: " + mMail.mTo);
      if (mMail.mCc.length() != 0)
        theShort.addElement("Cc: " + mMail.mCc);
      theShort.addElement("Subject: " + mMail.mSubject);
      if (mMail.mDate.length() != 0)
        theShort.addElement("Date: " + mMail.mDate);
      theHeaders = new String[theShort.size()];
      theShort.copyInto(theHeaders);
    }
    for (int i = 0; i < theHeaders.length; i++)
    {
      StaticText theLine = new StaticText(theHeaders[i]);
      theLine.setPosition(2, theTop);
      theLine.setSize(getWidth() - 4, 14);
      addChild(theLine);
      theTop += 14;
    }

    // The message's links are looked for in its text parts; each is linked once.
    Vector theLinks = new Vector();
    for (int i = 0; i < mMail.mLinks.length; i++)
    {
      if (mMail.mLinks[i] != null)
        theLinks.addElement(mMail.mLinks[i]);
    }
    mAttachments = new View[mMail.NumAttachments()];
    for (int i = 0; i < mAttachments.length; i++)
    {
      AttachmentView theView = Attachment.MakeDisplayView(mMail, i, getWidth() - 8, theLinks);
      theView.setPosition(2, theTop + 2);
      addChild(theView);
      theView.show();
      mAttachments[i] = theView;
      theTop += theView.getHeight() + 4;
    }
    setActualSize(getWidth(), Math.max(theTop, getHeight()));
  }

  // n and p go to the next and previous message, N and P to the next and previous unread one.
  public boolean eventKeyUp(char inKey, Event inEvent)
  {
    ReadWindow theWindow = (ReadWindow)getWindow();
    switch (inKey)
    {
      case 'n':
        theWindow.NextMessage();
        return true;
      case 'p':
        theWindow.PreviousMessage();
        return true;
      case 'N':
        theWindow.NextUnreadMessage();
        return true;
      case 'P':
        theWindow.PreviousUnreadMessage();
        return true;
    }
    return super.eventKeyUp(inKey, inEvent);
  }

  // Back to the top of the message.
  public void SetScroll()
  {
    setOrigin(0, 0);
  }

  // The message window's Top item (event 4).
  public boolean receiveEvent(Event inEvent)
  {
    if (inEvent.type == 4)
    {
      SetScroll();
      return true;
    }
    return super.receiveEvent(inEvent);
  }

  public void show()
  {
    super.show();
    if (mMarkRead && mMail != null && mMail.IsUnread())
    {
      mMail.SetUnread(false);
      DataManager.TouchMail(mMail);
    }
  }

  // The text a reply or forward quotes: the focused text part, else the message's body text,
  // with a '>' per quote level at the start of each line.
  public Object findReplyQuote()
  {
    View theFocused = getFocusedChild();
    if (theFocused instanceof AttachmentView && ((AttachmentView)theFocused).mAttachment.mType == Attachment.TEXT)
      return ((AttachmentView)theFocused).mAttachment.flattenText();
    for (int i = 0; i < mAttachments.length; i++)
    {
      if (!(mAttachments[i] instanceof AttachmentView))
        continue;
      Attachment theAttachment = ((AttachmentView)mAttachments[i]).mAttachment;
      if (theAttachment.mType == Attachment.TEXT && theAttachment.IsBody())
        return theAttachment.flattenText();
    }
    return "";
  }

  MailBody  mMail;
  boolean   mMarkRead;
  View[]    mAttachments;
}
