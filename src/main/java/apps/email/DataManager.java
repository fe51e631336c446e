package apps.email;

import java.util.HashMap;

/**
 * Keeps the records behind the mail: attachment data and text styles, each under a uid that the
 * mail record holds, and the map from a mail's photo references to photo gallery uids.
 */
public class DataManager
{
  public static synchronized int AddAttachmentRecord(byte[] inData)
  {
    int theUID = ++sLastUID;
    sRecords.put(Integer.valueOf(theUID), inData);
    return theUID;
  }

  public static synchronized byte[] GetAttachmentData(int inUID)
  {
    return (byte[])sRecords.get(Integer.valueOf(inUID));
  }

  public static synchronized void SetAttachmentData(int inUID, byte[] inData)
  {
    sRecords.put(Integer.valueOf(inUID), inData);
  }

  public static synchronized void RemoveAttachmentRecord(int inUID)
  {
    sRecords.remove(Integer.valueOf(inUID));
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

  public static synchronized void setPhotoMap(int inReference, int inGalleryUID)
  {
    sPhotoMap.put(Integer.valueOf(inReference), Integer.valueOf(inGalleryUID));
  }

  // The mail changed: the folder list shows it anew.
  public static void TouchMail(MailBody inMail)
  {
    Email theEmail = Email.GetInstance();
    if (theEmail != null && theEmail.GetFolderView() != null)
      theEmail.GetFolderView().Refresh();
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

  private static final HashMap sRecords = new HashMap();
  private static final HashMap sPhotoMap = new HashMap();
  private static int sLastUID;
}
