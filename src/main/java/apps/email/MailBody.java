package apps.email;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A message as the app holds it: the stored record plus the folder it is filed in and its read
 * state.
 */
public class MailBody extends MailDataRecord
{
  public static final int kFlagUnread = 1;

  public MailBody(int inNumParts)
  {
    super(inNumParts);
  }

  // The folder's internal name ("Inbox", "Sent", "Drafts", "Trash"), the same as its title.
  public final String GetCurrentFolder()
  {
    return mFolder.getTitle();
  }

  public final boolean HasReplyTo()
  {
    return mReplyTo != null && mReplyTo.length() != 0;
  }

  public final boolean IsUnread()
  {
    return GetFlag(kFlagUnread);
  }

  public final void SetUnread(boolean inUnread)
  {
    SetFlag(kFlagUnread, inUnread);
  }

  public final Attachment[] GetAttachments()
  {
    Attachment[] theAttachments = new Attachment[NumAttachments()];
    for (int i = 0; i < theAttachments.length; i++)
      theAttachments[i] = Attachment.Clone(this, i);
    return theAttachments;
  }

  public final void Dump()
  {
    EmailUtils.Println(0, "mail \"" + mSubject + "\" from " + mFrom + " in " + mFolder.getTitle());
    for (int i = 0; i < NumAttachments(); i++)
      EmailUtils.Println(0, "  part " + GetAttachmentPartID(i) + " " + GetAttachmentName(i) + " "
          + GetAttachmentOriginalType(i) + " -> " + GetAttachmentTranscodedType(i) + " (" + GetAttachmentTranscodedSize(i) + ")");
  }

  // The record's form in the mail store: the folder's name, then the stored record.
  public final byte[] GetBytes()
  {
    try
    {
      ByteArrayOutputStream theBytes = new ByteArrayOutputStream();
      DataOutputStream theOut = new DataOutputStream(theBytes);
      theOut.writeUTF(mFolder.getTitle());
      WriteTo(theOut);
      return theBytes.toByteArray();
    }
    catch (IOException e)
    {
      throw new IllegalStateException("cannot write mail: " + e);
    }
  }

  public static MailBody FromBytes(byte[] inBytes)
  {
    try
    {
      DataInputStream theIn = new DataInputStream(new ByteArrayInputStream(inBytes));
      String theFolder = theIn.readUTF();
      MailBody theMail = new MailBody(PartCount(inBytes, inBytes.length - theIn.available()));
      theMail.ReadFrom(theIn);
      theMail.mFolderName = theFolder;
      return theMail;
    }
    catch (IOException e)
    {
      throw new IllegalStateException("cannot read mail: " + e);
    }
  }

  public MailFolder mFolder;
  String            mFolderName;  // the folder a record read from the store was in
  int               mRecordUID;   // its record in the mail store, 0 until it is kept
}
