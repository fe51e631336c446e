package apps.email;

import danger.app.DataStore;

import java.util.HashMap;

/**
 * Keeps the records behind the mail in data stores, so a restart finds them: attachment data and
 * text styles (store "EmailAttachments", each under the uid the mail record holds), and the mail
 * records themselves (store "EmailMail"); also the map from a mail's photo references to photo
 * gallery uids.
 */
public class DataManager
{
  static synchronized DataStore Attachments()
  {
    if (sAttachments == null)
      sAttachments = DataStore.createDataStore("EmailAttachments", false);
    return sAttachments;
  }

  static synchronized DataStore Mail()
  {
    if (sMail == null)
      sMail = DataStore.createDataStore("EmailMail", false);
    return sMail;
  }

  // The index of the record with that uid in the store, or -1.
  static int IndexOf(DataStore inStore, int inUID)
  {
    for (int i = inStore.getRecordCount() - 1; i >= 0; i--)
    {
      if (inStore.getRecordUID(i) == inUID)
        return i;
    }
    return -1;
  }

  public static synchronized int AddAttachmentRecord(byte[] inData)
  {
    return Attachments().getRecordUID(Attachments().addRecord(inData));
  }

  public static synchronized byte[] GetAttachmentData(int inUID)
  {
    int theIndex = IndexOf(Attachments(), inUID);
    return theIndex < 0 ? null : Attachments().getRecordData(theIndex);
  }

  public static synchronized void SetAttachmentData(int inUID, byte[] inData)
  {
    int theIndex = IndexOf(Attachments(), inUID);
    if (theIndex >= 0)
      Attachments().setRecordData(theIndex, inData);
  }

  public static synchronized void RemoveAttachmentRecord(int inUID)
  {
    int theIndex = IndexOf(Attachments(), inUID);
    if (theIndex >= 0)
      Attachments().removeRecord(theIndex);
  }

  // The attachment's data: what it holds already (Clone undoes compression), else its record.
  public static byte[] GetAttachmentData(Attachment inAttachment)
  {
    if (inAttachment.mData != null)
      return inAttachment.mData;
    return GetAttachmentData(inAttachment.GetAttachmentUID());
  }

  public static TextStyle getTextStyle(Attachment inAttachment)
  {
    int theUID = inAttachment.GetStyleUID();
    byte[] theBytes = theUID == 0 ? null : GetAttachmentData(theUID);
    return theBytes == null ? null : new TextStyle(theBytes);
  }

  // The photo gallery uid a mail's photo reference stands for, or 0.
  public static synchronized int getPhotoMap(int inReference)
  {
    Integer theUID = (Integer)sPhotoMap.get(Integer.valueOf(inReference));
    return theUID == null ? 0 : theUID.intValue();
  }

  // The mail changed: its record is written again and the folder list shows it anew.
  public static synchronized void TouchMail(MailBody inMail)
  {
    int theIndex = IndexOf(Mail(), inMail.mRecordUID);
    if (inMail.mFolder == null)
    {
      if (theIndex >= 0)
        Mail().removeRecord(theIndex);
    }
    else if (theIndex >= 0)
      Mail().setRecordData(theIndex, inMail.GetBytes());
    else
      inMail.mRecordUID = Mail().getRecordUID(Mail().addRecord(inMail.GetBytes()));

    Email theEmail = Email.GetInstance();
    if (theEmail != null && theEmail.GetFolderView() != null)
      theEmail.GetFolderView().Refresh();
  }

  // The kept mails, each in the folder it was in.
  public static synchronized void LoadMail(Email inEmail)
  {
    for (int i = 0; i < Mail().getRecordCount(); i++)
    {
      MailBody theMail = MailBody.FromBytes(Mail().getRecordData(i));
      MailFolder theFolder = inEmail.GetFolder(theMail.mFolderName);
      if (theFolder == null)
        continue;
      theMail.mRecordUID = Mail().getRecordUID(i);
      theFolder.add(theMail);
    }
  }

  // The records of a mail that is removed for good.
  public static void RemoveMail(MailBody inMail)
  {
    for (int i = 0; i < inMail.NumAttachments(); i++)
    {
      RemoveAttachmentRecord(inMail.GetAttachmentUID(i));
      if (inMail.GetStyleUID(i) != 0)
        RemoveAttachmentRecord(inMail.GetStyleUID(i));
    }
  }

  private static DataStore sAttachments;
  private static DataStore sMail;
  private static final HashMap sPhotoMap = new HashMap();
}
