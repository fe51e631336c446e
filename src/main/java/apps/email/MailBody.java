package apps.email;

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

  public MailFolder mFolder;
}
