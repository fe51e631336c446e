package apps.email;

/**
 * Helpers of the email app: folder display names, the store's usage, and its log.
 */
public class EmailUtils
{
  // The internal folder names, in the order the folder list and the move menu show them.
  public static final String[] kFolderNames = { "Inbox", "Sent", "Drafts", "Trash" };

  // The name shown for an internal folder name; unknown names are shown as they are.
  public static String GetFolderDisplayName(String inFolder)
  {
    for (int i = 0; i < kFolderNames.length; i++)
    {
      if (kFolderNames[i].equals(inFolder))
        return Email.GetInstance().getString(400 + i);
    }
    return inFolder;
  }

  // How full the mail store is, in percent of the space kept for it.
  public static int GetUsagePercentage()
  {
    long theUsed = 0;
    Email theEmail = Email.GetInstance();
    for (int i = 0; i < kFolderNames.length; i++)
    {
      MailFolder theFolder = theEmail.GetFolder(kFolderNames[i]);
      for (int j = 0; j < theFolder.size(); j++)
      {
        MailBody theMail = theFolder.elementAt(j);
        for (int k = 0; k < theMail.NumAttachments(); k++)
          theUsed += theMail.GetAttachmentTranscodedSize(k);
      }
    }
    return (int)(theUsed * 100 / kStoreSize);
  }

  // Log lines of level 0 are always printed; higher levels only with the setting "maildebug".
  public static void Println(int inLevel, String inText)
  {
    if (inLevel == 0 || danger.system.Settings.getIntValue("maildebug", 0) >= inLevel)
      System.out.println("email: " + inText);
  }

  static final long kStoreSize = 4 * 1024 * 1024;
}
