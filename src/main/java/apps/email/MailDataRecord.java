package apps.email;

/**
 * The stored form of a message: its headers, flags and, for each part (index 0 is usually the
 * body text), the name, MIME types, sizes and the uids of its data and style records in
 * DataManager.
 */
public class MailDataRecord
{
  public MailDataRecord(int inNumParts)
  {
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
    return (mFlags & inFlag) != 0;
  }

  public final void SetFlag(int inFlag, boolean inOn)
  {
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

  public final void SetAttachment(int inIndex, String inName, String inOriginalType, int inOriginalSize)
  {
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
  int             mFlags;

  String[]  mNames;
  int[]     mPartIDs;
  String[]  mOriginalTypes;
  int[]     mOriginalSizes;
  String[]  mTranscodedTypes;
  int[]     mTranscodedSizes;
  int[]     mUIDs;
  int[]     mStyleUIDs;
  boolean[] mIsPhoto;
  int[]     mPhotoReferences;
}
