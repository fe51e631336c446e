/*
 * A message is held as flags, its header lines, its links, and ten parallel per-part arrays, all
 * sized once by the constructor. NumAttachments is their length, so a record's part count cannot
 * change after construction. WriteTo writes flags, headers, links, the part count and then each
 * part's fields, and ReadFrom reads the same order back. ReadFrom fills a record that is already
 * sized, which is why MailBody.FromBytes first calls PartCount on the same bytes. Only the header
 * lines are stored; SetHeaders rebuilds From, Subject and the other fields from them on reading.
 */
package apps.email;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The stored form of a message: its headers, flags and, for each part (index 0 is usually the
 * body text), the name, MIME types, sizes and the uids of its data and style records in
 * DataManager.
 */
public class MailDataRecord
{
  public MailDataRecord(int inNumParts)
  {
    // Every per-part array gets the same length, inNumParts, which NumAttachments later reports.
    mNames = new String[inNumParts];
    mPartIDs = new int[inNumParts];
    mOriginalTypes = new String[inNumParts];
    mOriginalSizes = new int[inNumParts];
    mTranscodedTypes = new String[inNumParts];
    mTranscodedSizes = new int[inNumParts];
    mUIDs = new int[inNumParts];
    mStyleUIDs = new int[inNumParts];
    mIsPhoto = new boolean[inNumParts];
    mPhotoReferences = new int[inNumParts];
    for (int i = 0; i < inNumParts; i++)
    {
      // The mail server numbers the parts from one.
      mPartIDs[i] = i + 1;
      // Strings start empty rather than null, because writeUTF throws NullPointerException on
      // null.
      mNames[i] = "";
      mOriginalTypes[i] = "";
      mTranscodedTypes[i] = "";
    }
  }

  public final int NumAttachments()
  {
    return mNames.length;
  }

  public final boolean GetFlag(int inFlag)
  {
    // Flags are bit masks; for example, with mFlags 3 and kFlagUnread 1, 3 & 1 = 1, so the result
    // is true.
    return (mFlags & inFlag) != 0;
  }

  public final void SetFlag(int inFlag, boolean inOn)
  {
    // Only the given bits change; for example, clearing 1 from 3 gives 3 & ~1 = 2.
    if (inOn)
      mFlags |= inFlag;
    else
      mFlags &= ~inFlag;
  }

  public final String GetAttachmentName(int inIndex)           { return mNames[inIndex]; }
  public final int GetAttachmentPartID(int inIndex)            { return mPartIDs[inIndex]; }
  public final String GetAttachmentOriginalType(int inIndex)   { return mOriginalTypes[inIndex]; }
  public final int GetAttachmentOriginalSize(int inIndex)      { return mOriginalSizes[inIndex]; }
  public final String GetAttachmentTranscodedType(int inIndex) { return mTranscodedTypes[inIndex]; }
  public final int GetAttachmentTranscodedSize(int inIndex)    { return mTranscodedSizes[inIndex]; }
  public final int GetAttachmentUID(int inIndex)               { return mUIDs[inIndex]; }
  public final int GetStyleUID(int inIndex)                    { return mStyleUIDs[inIndex]; }
  public final boolean GetIsPhoto(int inIndex)                 { return mIsPhoto[inIndex]; }
  public final int GetPhotoReference(int inIndex)              { return mPhotoReferences[inIndex]; }

  public final void SetAttachmentTranscodedType(int inIndex, String inType) { mTranscodedTypes[inIndex] = inType; }
  public final void SetAttachmentTranscodedSize(int inIndex, int inSize)    { mTranscodedSizes[inIndex] = inSize; }
  public final void SetAttachmentUID(int inIndex, int inUID)                { mUIDs[inIndex] = inUID; }
  public final void SetStyleUID(int inIndex, int inUID)                     { mStyleUIDs[inIndex] = inUID; }

  // Keeps the header lines and picks out the ones the message window shows.
  public final void SetHeaders(String[] inHeaders)
  {
    mHeaders = inHeaders;
    for (int i = 0; i < inHeaders.length; i++)
    {
      // A line without a colon stays in mHeaders but sets no field.
      int theColon = inHeaders[i].indexOf(':');
      if (theColon < 0)
        continue;
      // The value is everything after the first colon, so "Subject: Re: hi" gives "Re: hi". The
      // name is trimmed and lowercased, so "SUBJECT :" also matches.
      String theName = inHeaders[i].substring(0, theColon).trim().toLowerCase();
      String theValue = inHeaders[i].substring(theColon + 1).trim();
      // A repeated header overwrites the earlier one, so the last wins. A header that is absent
      // leaves its field as it was, which is "" on a new record.
      if (theName.equals("from"))
        mFrom = theValue;
      else if (theName.equals("to"))
        mTo = theValue;
      else if (theName.equals("cc"))
        mCc = theValue;
      else if (theName.equals("subject"))
        mSubject = theValue;
      else if (theName.equals("date"))
        mDate = theValue;
      else if (theName.equals("reply-to"))
        mReplyTo = theValue;
      else if (theName.equals("message-id"))
        mMessageID = theValue;
    }
  }

  // The record's form in the mail store (after the folder's name).
  void WriteTo(DataOutputStream inOut) throws IOException
  {
    // This order must match ReadFrom and PartCount exactly, or every later field is read
    // misaligned.
    inOut.writeInt(mFlags);
    WriteStrings(inOut, mHeaders);
    WriteStrings(inOut, mLinks);
    // PartCount reads this count to size a record before ReadFrom runs.
    inOut.writeInt(NumAttachments());
    for (int i = 0; i < NumAttachments(); i++)
    {
      inOut.writeUTF(mNames[i]);
      inOut.writeInt(mPartIDs[i]);
      inOut.writeUTF(mOriginalTypes[i]);
      inOut.writeInt(mOriginalSizes[i]);
      inOut.writeUTF(mTranscodedTypes[i]);
      inOut.writeInt(mTranscodedSizes[i]);
      inOut.writeInt(mUIDs[i]);
      inOut.writeInt(mStyleUIDs[i]);
      inOut.writeBoolean(mIsPhoto[i]);
      inOut.writeInt(mPhotoReferences[i]);
    }
  }

  void ReadFrom(DataInputStream inIn) throws IOException
  {
    mFlags = inIn.readInt();
    SetHeaders(ReadStrings(inIn));
    mLinks = ReadStrings(inIn);
    // The stored count is skipped and the loop uses the array length instead. The record must
    // therefore have been built with PartCount's result for the same bytes.
    inIn.readInt();
    for (int i = 0; i < NumAttachments(); i++)
    {
      mNames[i] = inIn.readUTF();
      mPartIDs[i] = inIn.readInt();
      mOriginalTypes[i] = inIn.readUTF();
      mOriginalSizes[i] = inIn.readInt();
      mTranscodedTypes[i] = inIn.readUTF();
      mTranscodedSizes[i] = inIn.readInt();
      mUIDs[i] = inIn.readInt();
      mStyleUIDs[i] = inIn.readInt();
      mIsPhoto[i] = inIn.readBoolean();
      mPhotoReferences[i] = inIn.readInt();
    }
  }

  // The number of parts of the stored record that starts at inOffset.
  static int PartCount(byte[] inBytes, int inOffset) throws IOException
  {
    // A separate stream over the same bytes skips the flags and both string lists to reach the
    // count without filling any record. MailBody.FromBytes passes the offset just past the folder
    // name.
    DataInputStream theIn = new DataInputStream(new java.io.ByteArrayInputStream(inBytes, inOffset, inBytes.length - inOffset));
    theIn.readInt();
    ReadStrings(theIn);
    ReadStrings(theIn);
    return theIn.readInt();
  }

  static void WriteStrings(DataOutputStream inOut, String[] inStrings) throws IOException
  {
    inOut.writeInt(inStrings.length);
    for (int i = 0; i < inStrings.length; i++)
    {
      // A presence flag comes before each string, so null entries survive; ReadStrings turns a
      // false flag back into null.
      inOut.writeBoolean(inStrings[i] != null);
      if (inStrings[i] != null)
        inOut.writeUTF(inStrings[i]);
    }
  }

  static String[] ReadStrings(DataInputStream inIn) throws IOException
  {
    // The count read first sizes the array; a negative count throws NegativeArraySizeException.
    String[] theStrings = new String[inIn.readInt()];
    for (int i = 0; i < theStrings.length; i++)
      theStrings[i] = inIn.readBoolean() ? inIn.readUTF() : null;
    return theStrings;
  }

  public final void SetAttachment(int inIndex, String inName, String inOriginalType, int inOriginalSize)
  {
    // The part id, transcoded fields and uids are set by their own setters.
    mNames[inIndex] = inName;
    mOriginalTypes[inIndex] = inOriginalType;
    mOriginalSizes[inIndex] = inOriginalSize;
  }

  public String   mFrom = "";
  public String   mTo = "";
  public String   mCc = "";
  public String   mSubject = "";
  public String   mDate = "";
  public String   mReplyTo = "";
  public String   mMessageID = "";
  public String[] mHeaders = new String[0];  // every header line, for the full header view
  public String[] mLinks = new String[0];    // links the server found in the text parts
  /**
   * Bit flags tested through GetFlag; MailBody uses bit 1 for unread.
   */
  int             mFlags;

  /**
   * Each array is indexed by part, and all of them share NumAttachments as their length.
   */
  String[]  mNames;
  int[]     mPartIDs;
  String[]  mOriginalTypes;
  int[]     mOriginalSizes;
  String[]  mTranscodedTypes;
  int[]     mTranscodedSizes;
  int[]     mUIDs;
  /**
   * A style uid of 0 means no style record: DataManager.getTextStyle and RemoveMail both skip 0.
   */
  int[]     mStyleUIDs;
  boolean[] mIsPhoto;
  /**
   * DataManager.getPhotoMap turns these references into photo gallery uids, giving 0 when a
   * reference is not mapped.
   */
  int[]     mPhotoReferences;
}
