package apps.email;

import danger.app.Event;
import danger.app.PhotoRecord;
import danger.ui.Bitmap;
import danger.ui.ImageCodec;
import danger.ui.ImageImport;
import danger.ui.Pen;
import danger.ui.View;

import java.util.Vector;

/**
 * An image part of a message, scaled down to fit a width. The image is decoded when it is first
 * needed and kept; a PNG may be shown inverted. Its Import button (event 96) puts the image into
 * the photo gallery.
 */
public class LazyImageView extends View implements EmailCommands
{
  public LazyImageView(PhotoRecord inPhoto, byte[] inData, int inMaxWidth)
  {
    this(inData, inMaxWidth);
    mPhoto = inPhoto;
  }

  public LazyImageView(byte[] inData, int inMaxWidth)
  {
    mData = inData;
    mMaxWidth = inMaxWidth;
    Bitmap theBitmap = GetBitmap();
    if (theBitmap == null || theBitmap.getWidth() == 0)
      setSize(16, 16);
    else if (theBitmap.getWidth() <= inMaxWidth)
      setSize(theBitmap.getWidth(), theBitmap.getHeight());
    else
      setSize(inMaxWidth, theBitmap.getHeight() * inMaxWidth / theBitmap.getWidth());
  }

  // The decoded image, or null when the data is no image.
  Bitmap GetBitmap()
  {
    if (mBitmap == null && !mFailed)
    {
      if (mData != null)
        mBitmap = ImageCodec.decodeImage(mData);
      mFailed = mBitmap == null;
    }
    return mBitmap;
  }

  public void paint(Pen inPen)
  {
    Bitmap theBitmap = GetBitmap();
    // an image wider than the view is drawn scaled down to it, once
    if (theBitmap != null && mShown == null)
      mShown = theBitmap.getWidth() > getWidth() ? theBitmap.scaleTo(getWidth(), getHeight()) : theBitmap;
    if (mShown != null)
      inPen.drawBitmap(0, 0, mShown);
  }

  public boolean receiveEvent(Event inEvent)
  {
    if (inEvent.type == 96)
    {
      Attachment theAttachment = (Attachment)inEvent.argument;
      ImageImport theImport = new ImageImport();
      PhotoRecord theRecord = theImport.createImportRecord(mData, theAttachment.mName);
      if (theRecord != null)
      {
        Vector theRecords = new Vector();
        theRecords.addElement(theRecord);
        theImport.addImagesDialog(theRecords);
      }
      return true;
    }
    return super.receiveEvent(inEvent);
  }

  public String dumpText()
  {
    Bitmap theBitmap = GetBitmap();
    if (theBitmap == null)
      return "no image";
    return "image " + theBitmap.getWidth() + "x" + theBitmap.getHeight() + (mInvertBitmap ? " inverted" : "")
        + " shown " + getWidth() + "x" + getHeight();
  }

  public boolean mInvertBitmap;
  PhotoRecord    mPhoto;
  byte[]         mData;
  int            mMaxWidth;
  Bitmap         mBitmap;
  Bitmap         mShown;
  boolean        mFailed;
}
