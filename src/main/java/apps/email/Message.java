package apps.email;

import danger.app.IPCMessage;

/**
 * A message as the mail server delivers it: its headers and, per part, the name, the original
 * and transcoded MIME types and sizes, the transcoded content and the text style the server
 * found in it (quote levels, links). Attachment.ProcessArray files it into a MailBody.
 */
public class Message
{
  public Message(IPCMessage inData)
  {
    mHeaders = strings(inData, "headers");
    mLinks = strings(inData, "links");
    mNames = strings(inData, "part_name");
    mOriginalTypes = strings(inData, "part_type");
    mTranscodedTypes = strings(inData, "part_transcoded_type");
    mOriginalSizes = ints(inData, "part_size", mNames.length);
    mTranscodedSizes = ints(inData, "part_transcoded_size", mNames.length);
    mContent = new byte[mNames.length][];
    mStyle = new TextStyle[mNames.length];
    for (int i = 0; i < mNames.length; i++)
    {
      mContent[i] = (byte[])inData.find("part" + i);
      byte[] theStyle = (byte[])inData.find("style" + i);
      if (theStyle != null)
        mStyle[i] = new TextStyle(theStyle);
    }
  }

  // A new, unread mail record with this message's headers and parts; the part data is filed by
  // Attachment.ProcessArray.
  public MailBody NewMailBody()
  {
    MailBody theMail = new MailBody(mNames.length);
    theMail.mHeaders = mHeaders;
    for (int i = 0; i < mHeaders.length; i++)
    {
      int theColon = mHeaders[i].indexOf(':');
      if (theColon < 0)
        continue;
      String theName = mHeaders[i].substring(0, theColon).trim().toLowerCase();
      String theValue = mHeaders[i].substring(theColon + 1).trim();
      if (theName.equals("from"))
        theMail.mFrom = theValue;
      else if (theName.equals("to"))
        theMail.mTo = theValue;
      else if (theName.equals("cc"))
        theMail.mCc = theValue;
      else if (theName.equals("subject"))
        theMail.mSubject = theValue;
      else if (theName.equals("date"))
        theMail.mDate = theValue;
      else if (theName.equals("reply-to"))
        theMail.mReplyTo = theValue;
      else if (theName.equals("message-id"))
        theMail.mMessageID = theValue;
    }
    for (int i = 0; i < mNames.length; i++)
      theMail.SetAttachment(i, mNames[i], mOriginalTypes[i], mOriginalSizes[i]);
    theMail.SetUnread(true);
    return theMail;
  }

  private static String[] strings(IPCMessage inData, String inKey)
  {
    String[] theValue = (String[])inData.find(inKey);
    return theValue == null ? new String[0] : theValue;
  }

  private static int[] ints(IPCMessage inData, String inKey, int inLength)
  {
    int[] theValue = (int[])inData.find(inKey);
    return theValue == null ? new int[inLength] : theValue;
  }

  public String[]    mHeaders;
  public String[]    mLinks;
  public String[]    mNames;
  public String[]    mOriginalTypes;
  public int[]       mOriginalSizes;
  public String[]    mTranscodedTypes;
  public int[]       mTranscodedSizes;
  public byte[][]    mContent;
  public TextStyle[] mStyle;
}
