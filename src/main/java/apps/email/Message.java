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
    theMail.SetHeaders(mHeaders);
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
