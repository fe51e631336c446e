/*
 * Each name in EmailUtils.kFolderNames gets one MailFolder, built in the constructor and filled
 * from the mail store by launch. receiveEvent dispatches on the event's type number: the argument
 * carries the mail, attachment, window or delivery, and data carries a flag or an index. Most
 * handlers build an IPCMessage keyed by the mail's Message-ID and send it to MailService. Moves,
 * removals and read toggles also change the folders and rewrite the mail's store record through
 * DataManager.TouchMail. Next, previous, reply and forward act on GetCurrentMail, the mail of the
 * tracked message window.
 */
package apps.email;

import danger.app.Application;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.IPCRegistryRecord;
import danger.app.Registrar;
import danger.audio.AudioManager;
import danger.io.ObjectOutputStream;
import danger.net.MailService;
import danger.ui.Window;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The email app: its folders, the folder list, the message window open on top of it, and the
 * mail service's deliveries. The message window sends it what the user asks for (reply, forward,
 * move, delete, next and previous, ...), mostly with the event's target cleared.
 */
public class Email extends Application implements EmailCommands, EmailResources, EmailStrings
{
  /**
   * The constructor sets sInstance, so this returns null until the app object exists. DataManager
   * and EmailUtils reach the app through it.
   */
  public static Email GetInstance()
  {
    return sInstance;
  }

  public Email()
  {
    sInstance = this;
    // The folders are kept in kFolderNames order, so a folder index sent with event 56 selects the
    // folder at the same position in that array.
    mFolders = new MailFolder[EmailUtils.kFolderNames.length];
    for (int i = 0; i < mFolders.length; i++)
      mFolders[i] = new MailFolder(EmailUtils.kFolderNames[i]);
  }

  public void launch()
  {
    // Loading runs first, so the folder view's first Refresh already lists and counts the stored
    // Inbox mails. The 100 passed to register below matches the type receiveEvent handles as a
    // delivery.
    DataManager.LoadMail(this);
    mFolderView = new FolderView(GetFolder("Inbox"));
    MailService.register(this, 100);
  }

  public void resume()
  {
    // The folder list is shown only when no window is in front, so an open message window stays on
    // top when the app resumes.
    if (getFrontWindow() == null)
      mFolderView.show();
  }

  public FolderView GetFolderView()
  {
    return mFolderView;
  }

  public MailFolder GetFolder(String inName)
  {
    for (int i = 0; i < mFolders.length; i++)
    {
      // Titles are the internal names, so a display name finds nothing and returns null; LoadMail
      // skips stored mails whose folder name gives null.
      if (mFolders[i].getTitle().equals(inName))
        return mFolders[i];
    }
    return null;
  }

  public MailFolder GetFolder(int inIndex)
  {
    // There is no range check: an index outside the folders array throws
    // ArrayIndexOutOfBoundsException.
    return mFolders[inIndex];
  }

  // The mail shown in the message window, or null when none is open.
  public MailBody GetCurrentMail()
  {
    // A message window that exists but is hidden counts as no current mail.
    return mReadWindow == null || !mReadWindow.isShowing() ? null : mReadWindow.mMail;
  }

  public boolean ShouldEnableNextMessageMenuItem()
  {
    MailBody theMail = GetCurrentMail();
    // Next is enabled while a later position exists; for example, position 2 in a folder of 3
    // gives 3 < 3, so it is disabled.
    return theMail != null && theMail.mFolder.eqIndexOf(theMail) + 1 < theMail.mFolder.size();
  }

  public boolean ShouldEnablePreviousMessageMenuItem()
  {
    MailBody theMail = GetCurrentMail();
    return theMail != null && theMail.mFolder.eqIndexOf(theMail) > 0;
  }

  // The "new mail" mark on the app's icon.
  public void SetPendingIconState(boolean inPending)
  {
    // Only the flag is stored here; ReceiveMail sets it true for each delivery.
    mPendingIcon = inPending;
  }

  public boolean GetPendingIconState()
  {
    return mPendingIcon;
  }

  public boolean receiveEvent(Event inEvent)
  {
    switch (inEvent.type)
    {
      case 100:
        ReceiveMail((IPCMessage)inEvent.argument);
        return true;
      // Types 5 and 57 both reply with the quote string from the argument. Type 57 addresses the
      // Reply-To value and type 5 addresses From.
      case 5:
      case 57:
        Reply(GetCurrentMail(), (String)inEvent.argument, inEvent.type == 57);
        return true;
      case 6:
        Forward(GetCurrentMail(), (String)inEvent.argument);
        return true;
      case 7:
      {
        // The message's source, with its full headers when the window shows them (data 1).
        IPCMessage theRequest = Request((MailBody)inEvent.argument);
        theRequest.addItem("full-headers", inEvent.data);
        MailService.send("source", theRequest);
        return true;
      }
      case 43:
        MailService.send("send-again", Request((MailBody)inEvent.argument));
        return true;
      // Type 13 steps one position forward and type 14 one back; for example, a mail at position 4
      // goes to 5 or 3. A target outside the folder does nothing, so at either end the current
      // mail stays shown.
      case 13:
      case 14:
      {
        MailBody theMail = GetCurrentMail();
        if (theMail != null)
        {
          int theIndex = theMail.mFolder.eqIndexOf(theMail) + (inEvent.type == 13 ? 1 : -1);
          if (theIndex >= 0 && theIndex < theMail.mFolder.size())
            ShowMail(theMail.mFolder.elementAt(theIndex));
        }
        return true;
      }
      case 65:
        ShowMail((MailBody)inEvent.argument);
        return true;
      case 15:
      {
        MailBody theMail = (MailBody)inEvent.argument;
        // The read state is toggled, and the record is rewritten so the store and the folder
        // list's "*" mark agree.
        theMail.SetUnread(!theMail.IsUnread());
        DataManager.TouchMail(theMail);
        return true;
      }
      // Deleting only moves the mail to Trash. Type 38 removes it for good only when data is 1;
      // any other data value does nothing.
      case 37:
        MoveMail((MailBody)inEvent.argument, GetFolder("Trash"));
        return true;
      case 38:
        if (inEvent.data == 1)
          RemoveMail((MailBody)inEvent.argument);
        return true;
      case 56:
        // data comes from the move menu's items, which carry positions in kFolderNames, the same
        // order as mFolders.
        MoveMail((MailBody)inEvent.argument, mFolders[inEvent.data]);
        return true;
      case 62:
      {
        Window theWindow = (Window)inEvent.argument;
        theWindow.hide();
        // The field is cleared only when the closing window is the tracked one. An older window
        // closing after ShowMail has opened a newer one leaves the newer one current.
        if (theWindow == mReadWindow)
          mReadWindow = null;
        return true;
      }
      case 52:
        ImportVCard((Attachment)inEvent.argument);
        return true;
      case 54:
      {
        Attachment theSound = (Attachment)inEvent.argument;
        // The sound is played in its transcoded type, from the data the attachment holds or else
        // from its record.
        AudioManager.play(DataManager.GetAttachmentData(theSound), theSound.mTranscodedMIMEType, theSound.mName);
        return true;
      }
      case 82:
        OpenWith((Object[])inEvent.argument);
        return true;
      case 86:
      {
        // The part is still on the server: ask for it.
        Object[] theArgs = (Object[])inEvent.argument;
        // The fetch request needs the mail at index 4 of the argument array; the part id travels
        // in data.
        IPCMessage theRequest = Request((MailBody)theArgs[4]);
        theRequest.addItem("part", inEvent.data);
        MailService.send("fetch", theRequest);
        return true;
      }
    }
    return super.receiveEvent(inEvent);
  }

  // Files a message from the mail service in the Inbox, unread.
  void ReceiveMail(IPCMessage inData)
  {
    Message theMessage = new Message(inData);
    MailBody theMail = theMessage.NewMailBody();
    String[] theLinks = theMessage.mLinks;
    Attachment.ProcessArray(theMessage, theMail, false, theLinks);
    // The server's links are copied onto the mail after its parts are processed, and TouchMail
    // then stores the mail and refreshes the folder list.
    theMail.mLinks = theLinks;
    GetFolder("Inbox").add(theMail);
    SetPendingIconState(true);
    DataManager.TouchMail(theMail);
  }

  // Opens the mail in a new message window; the window that asked closes itself with event 62.
  public ReadWindow ShowMail(MailBody inMail)
  {
    mFolderView.Select(inMail);
    mReadWindow = new ReadWindow(inMail);
    mReadWindow.show();
    return mReadWindow;
  }

  void MoveMail(MailBody inMail, MailFolder inFolder)
  {
    // Moving a mail into its own folder sends nothing and leaves the store untouched.
    if (inMail.mFolder == inFolder)
      return;
    IPCMessage theRequest = Request(inMail);
    // The source folder's title is recorded before the mail is taken out of that folder.
    theRequest.addItem("from-folder", inMail.mFolder.getTitle());
    theRequest.addItem("to-folder", inFolder.getTitle());
    inMail.mFolder.remove(inMail);
    inFolder.add(inMail);
    MailService.send("move", theRequest);
    // The store record begins with the folder name (MailBody.GetBytes), so rewriting it makes a
    // restart file the mail in its new folder.
    DataManager.TouchMail(inMail);
  }

  void RemoveMail(MailBody inMail)
  {
    inMail.mFolder.remove(inMail);
    // mFolder must be null by the time TouchMail runs, so that TouchMail deletes the store record
    // instead of rewriting it. DataManager.RemoveMail first drops each part's data and style
    // records.
    inMail.mFolder = null;
    DataManager.RemoveMail(inMail);
    MailService.send("delete", Request(inMail));
    DataManager.TouchMail(inMail);
  }

  void Reply(MailBody inMail, String inQuote, boolean inToReplyTo)
  {
    IPCMessage theRequest = Request(inMail);
    theRequest.addItem("to", inToReplyTo ? inMail.mReplyTo : inMail.mFrom);
    theRequest.addItem("subject", "Re: " + inMail.mSubject);
    // A null quote is sent as the empty string.
    theRequest.addItem("quote", inQuote == null ? "" : inQuote);
    MailService.send("reply", theRequest);
  }

  // Forwards the quoted text and the attachments; parts the server holds go by their part id.
  void Forward(MailBody inMail, String inQuote)
  {
    IPCMessage theRequest = Request(inMail);
    theRequest.addItem("subject", "Fwd: " + inMail.mSubject);
    theRequest.addItem("quote", inQuote == null ? "" : inQuote);
    Attachment[] theAttachments = inMail.GetAttachments();
    ByteArrayOutputStream theBytes = new ByteArrayOutputStream();
    // The non-body attachments are written one after another into a single byte array. Their count
    // is sent separately so the receiver knows how many to read.
    ObjectOutputStream theOut = new ObjectOutputStream(theBytes);
    int theCount = 0;
    try
    {
      for (int i = 0; i < theAttachments.length; i++)
      {
        if (theAttachments[i].IsBody())
          continue;
        theAttachments[i].WriteDeviceAttachment(theOut, true);
        theCount++;
      }
    }
    catch (IOException e)
    {
      // On an IOException the forward is still sent, with the attachments written before the
      // failure and their matching count.
      EmailUtils.Println(0, "forward: " + e);
    }
    theRequest.addItem("attachment-count", theCount);
    theRequest.addItem("attachments", theBytes.toByteArray());
    MailService.send("forward", theRequest);
  }

  // The vCard goes to the contacts app, which adds it.
  void ImportVCard(Attachment inAttachment)
  {
    IPCMessage theMessage = new IPCMessage();
    theMessage.addItem("action", "add");
    theMessage.addItem("vcard", DataManager.GetAttachmentData(inAttachment));
    theMessage.addItem("vcard_name", inAttachment.mName);
    Registrar.sendMessage("Contacts", theMessage, null);
  }

  // Hands the attachment to the app that registered for its type: {record, data, type, name,
  // mail, attachment}.
  void OpenWith(Object[] inArgs)
  {
    IPCMessage theMessage = new IPCMessage();
    theMessage.addItem("action", "open");
    // Only elements 0 to 3 are used; the mail and the attachment at 4 and 5 are not sent.
    theMessage.addItem("data", (byte[])inArgs[1]);
    theMessage.addItem("type", (String)inArgs[2]);
    theMessage.addItem("name", (String)inArgs[3]);
    Registrar.sendMessage((IPCRegistryRecord)inArgs[0], theMessage, null);
  }

  private static IPCMessage Request(MailBody inMail)
  {
    IPCMessage theRequest = new IPCMessage();
    // The message is identified by its Message-ID header value, or "" when the header was absent.
    theRequest.addItem("message-id", inMail.mMessageID);
    return theRequest;
  }

  static Email  sInstance;
  MailFolder[]  mFolders;
  FolderView    mFolderView;
  /**
   * The message window treated as current; it is replaced by ShowMail and cleared when that window
   * closes through event 62.
   */
  ReadWindow    mReadWindow;
  boolean       mPendingIcon;
}
