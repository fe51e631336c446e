/*
 * Wraps one part of a mail message: it loads the part's metadata and stored bytes from a
 * MailDataRecord, removes the LZSS markers from the transcoded MIME type and decompresses the
 * data, then sorts the part into a small type code. That type code decides how MakeDisplayView
 * builds the UI view: styled text with URL spans, images, audio buttons or a vCard import button.
 * MakeDisplayView then adds an install button or menu for handlers registered for the MIME type or
 * file extension. WriteDeviceAttachment writes the part for sending as a forwarded part id, a
 * photo gallery uid or inline data. findURLs and phoneIndexOf mark link text in displayed text,
 * and flattenText turns quote stripes back into '>' markers. Clone and the constructor both finish
 * by calling TypeFromMIMEType, which fills the mType that the display and thumbnail code switch
 * on.
 */
package apps.email;

import danger.app.Event;
import danger.app.IPCRegistryRecord;
import danger.app.PhotoGallery;
import danger.app.PhotoRecord;
import danger.app.Registrar;
import danger.io.ObjectOutputStream;
import danger.system.Config;
import danger.system.Settings;
import danger.text.span.SpanUtils;
import danger.text.span.Spannable;
import danger.text.span.SpannableString;
import danger.text.span.URLSpan;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.Container;
import danger.ui.Font;
import danger.ui.ImageCodec;
import danger.ui.ImageView;
import danger.ui.LinkTextBox;
import danger.ui.MenuItem;
import danger.ui.Pen;
import danger.ui.PopupMenu;
import danger.ui.Rect;
import danger.ui.SelectTextBox;
import danger.ui.StaticTextBox;
import danger.ui.View;
import danger.util.ByteArray;
import danger.util.Lzss;
import danger.util.StringUtils;
import danger.util.VectorUtils;
import danger.util.format.StringFormat;

import java.io.IOException;
import java.util.Comparator;
import java.util.Vector;

//# A wrapper for attachment data
//# @hide
public class Attachment implements EmailResources, EmailCommands
{
  //# this attachment has other, unknown data, which we'll just pass on later
  protected static final int UNKNOWN   = 0;
  //# text, which will be indented and inserted into the body of the message via quoting
  protected static final int TEXT      = 1;
  //# a png image
  protected static final int IMAGE_PNG = 2;
  //# a jpeg image
  protected static final int IMAGE_JPEG= 3;
  //# an audio file for a custom ringtone
  protected static final int AUDIO_FILE= 4;
  /**
   * A vCard part; TypeFromMIMEType picks it only when isVCard holds.
   */
  protected static final int VCARD     = 5;
  
  /**
   * Thumbnail bitmap size in pixels; MakeThumbnail centres the placeholder icon in a THUMB_WIDTH
   * by THUMB_HEIGHT box.
   */
  private static final int THUMB_HEIGHT = 28;
  public static final int THUMB_WIDTH = 35;
  private static final int FULL_WIDTH = 236;     // Hardcoded width for full-size images
    
  // A pointer to our owning message
  private MailDataRecord mMail;
  // The part of the owning message that we are attached to
  public int mPartID; 

  /**
   * File name of the part. NewTextAttachment leaves it empty, which is how IsBody tells body text
   * from a named text attachment.
   */
  public String mName;
  /**
   * Type of the part as sent. WriteDeviceAttachment writes this type, while mTranscodedMIMEType
   * describes the bytes held on the device.
   */
  public String mOriginalMIMEType;
  public int mOriginalSize;
  /**
   * After Clone this no longer carries any lzss marker; TypeFromMIMEType classifies by it.
   */
  public String mTranscodedMIMEType;
  public int mTranscodedSize;  
  public boolean mIsPhoto;
  /**
   * Gallery record found by mapping the stored photo reference through DataManager.getPhotoMap;
   * null when either value is 0.
   */
  public PhotoRecord mPhotoReference;
  /**
   * Set by MakeDisplayView when it adds an Import button under an image.
   */
  public boolean mImportCandidate;

  // What is our index in the mail message
  int mIndex;  
  // Our (simple) type
  int mType;
  
  // The bytes of our decoded full text
  // Images have binary data here...
  public byte[] mData;

  // Statics
  static Class stripeSpanClass;
  
  // First, some static members to inversely construct & destruct attachments to/from MailBody data
  
  // "Inflate" an an attachment entry into an Attachment object
  // @param inMail MailDataRecord to fetch data payload from
  // @param inIndex of attachment in the MailDataRecord
  // @return a newly constructed Attachment, the basis for a UI view or other struct
  public static final Attachment Clone(MailDataRecord inMail, int inIndex)
  {
    // Unlike the constructor, Clone takes the part id from the index, loads the bytes into mData
    // and decompresses them when the type is marked compressed.
    Attachment theClone = new Attachment();
    boolean needDecompress = false;
    
    theClone.mMail = inMail;

    // Need to add 1 because we say 0 is the bodyText, but the email part id
    // scheme considers the first part "1"
    theClone.mPartID = (short)(inIndex + 1);
    theClone.mName = inMail.GetAttachmentName(inIndex);
    theClone.mOriginalMIMEType = inMail.GetAttachmentOriginalType(inIndex);
    theClone.mOriginalSize = inMail.GetAttachmentOriginalSize(inIndex);
    theClone.mTranscodedMIMEType = inMail.GetAttachmentTranscodedType(inIndex);
    theClone.mTranscodedSize = inMail.GetAttachmentTranscodedSize(inIndex);
    theClone.mIsPhoto = inMail.GetIsPhoto(inIndex);
    theClone.mPhotoReference = null;
    // A zero reference, or a zero after mapping, leaves mPhotoReference null.
    int reflink = inMail.GetPhotoReference(inIndex);
    if (reflink != 0) {
      reflink = DataManager.getPhotoMap(reflink);
      if (reflink != 0) {
        theClone.mPhotoReference = PhotoGallery.instance().getRecordWithUid(reflink);
      }
    } 
    theClone.mIndex = inIndex;
    // The stored bytes are fetched by the attachment uid and may still be LZSS-compressed at this
    // point.
    theClone.mData = DataManager.GetAttachmentData(inMail.GetAttachmentUID(inIndex));

    // Compressed data is marked in the transcoded type; decompress it here and
    // keep the plain transcoded type in memory.
    if (theClone.mTranscodedMIMEType.equals("text/lzss")) {
      theClone.mTranscodedMIMEType = "text/plain";
      needDecompress = true;
    }
    // The prefix audio/x-lzss- is 13 characters long, so for example audio/x-lzss-midi becomes
    // audio/midi; the prefix check ignores case.
    if (StringUtils.startsWithIgnoreCase(theClone.mTranscodedMIMEType, "audio/x-lzss-")) {
      theClone.mTranscodedMIMEType = "audio/" + theClone.mTranscodedMIMEType.substring(13);
      needDecompress = true;
    }
    
    // The generic 7-character prefix is stripped, so x-lzss-image/png becomes image/png.
    if (theClone.mTranscodedMIMEType.startsWith("x-lzss-")) {
      theClone.mTranscodedMIMEType = theClone.mTranscodedMIMEType.substring(7);
      needDecompress = true;
    }
    
    if (needDecompress) {
      // Compressed data starts with a 4-byte decompressed length read by ByteArray.readInt; null
      // data or fewer than 4 bytes gives -1 and so an empty result.
      int size = (theClone.mData != null && theClone.mData.length >= 4)
          ? ByteArray.readInt(theClone.mData, 0) : -1;
      byte [] decompressed = null;
      if (size >= 0) {
        try {
          // Running out of memory while sizing the output is caught and printed, leaving
          // decompressed null so the part becomes empty instead of throwing.
          decompressed = new byte[size];
        } catch (java.lang.OutOfMemoryError ooe) {
          ooe.printStackTrace();
        }
      }
      if (decompressed != null) {
        // Decodes the bytes after the 4-byte header into a buffer sized from that header.
        Lzss.decode(theClone.mData, 4, theClone.mData.length - 4, decompressed);
      } else {
        decompressed = new byte[0];
      }
      theClone.mData = decompressed;
    }
    
    // Classification runs on the transcoded type with the lzss markers already removed.
    theClone.TypeFromMIMEType();
    return theClone;
  }
    
  /**
   * Builds a text part with no owning mail, part id 0 and an empty name, so IsBody is true for it.
   * The sizes are the byte length from the platform default charset, not the character count.
   */
  static final Attachment NewTextAttachment(String plainText) {
    Attachment theClone = new Attachment();
    
    int length = plainText.length();
    
    theClone.mPartID = 0;
    theClone.mName = "";
    theClone.mOriginalMIMEType = "text/plain";
    theClone.mTranscodedMIMEType = "text/plain";
    theClone.mType = TEXT;
    theClone.mData = plainText.getBytes();
    theClone.mOriginalSize = theClone.mData.length;
    theClone.mTranscodedSize = theClone.mData.length;
    
    return theClone;
  }
  
  // Now, some runtime interface to the class
  
  //#Write out an attachment
  //#@param inStream  destination the attachment is written to
  //#@param inForward  if true, we are already on the server and can save wasted bandwidth
  public final void WriteDeviceAttachment(ObjectOutputStream inStream, boolean inForward) throws IOException {
  // Write out an attachment for sending off to the server
    int uid;
    
    // Every branch starts with a short. A nonzero short is the server part id to forward. A zero
    // short means inline content follows: the type string, then a photo gallery uid, or an int for
    // image types followed by a name and bytes.
    if (mIsPhoto) {
      
      // Photos are written out in full even when forwarding; the part id is only logged.
      if ((mPartID > 0) && (inForward)) {
        EmailUtils.Println(0, "Instead of forwarding part " + mPartID + ", sending data or photo gallery reference");
      }
      // The gallery reference is used only when its uid is positive and the gallery still has a
      // record for it; the uid then replaces both the name and the bytes.
      if ((mPhotoReference != null) && ((uid = mPhotoReference.getUid()) > 0)
          && (PhotoGallery.instance().getRecordWithUid(uid) != null)) {
        EmailUtils.Println(0, "using ref to photo " + mPhotoReference.getUid());
        inStream.writeShort((short)0);
        inStream.writeString(mOriginalMIMEType);
        inStream.writeInt(uid);
      } else {
        // Otherwise, toss the data around
        EmailUtils.Println(0, "using data for attachment");
        inStream.writeShort((short)0);
        inStream.writeString(mOriginalMIMEType);
        // For image types an extra int, written as 0, follows the type string.
        if (mOriginalMIMEType.startsWith("image")) {
          inStream.writeInt(0);
        }
        inStream.writeString(mName);
        inStream.writeBinary(DataManager.GetAttachmentData(this));
      }
      
    }
    // If we have the attachment on the server and are forwarding, just send the mPartID
    else if (mPartID > 0 && inForward) {
      // The server already holds this part, so only its one-based id is sent.
      inStream.writeShort((short)mPartID);
    } else {
      // Otherwise, toss the data around
      inStream.writeShort((short)0);

// We don't attempt to send data we haven't downloaded over.  We just say
// something about why it wasn't transmitted.
      
      inStream.writeString(mOriginalMIMEType);
      if (mOriginalMIMEType.startsWith("image")) {
        inStream.writeInt(0); // width
      }

      // Only JPEG data is sent inline here; every other type gets a fixed name string and an empty
      // body.
      if (mType == IMAGE_JPEG) {
        inStream.writeString(mName);
        inStream.writeBinary(DataManager.GetAttachmentData(this));      
      } else {
        inStream.writeString("attachment unavailable");
        inStream.writeBinary(new byte[0]);      
      }
    }
  }
  
  /**
   * Copies each part's transcoded type and size from a received Message into the body. When the
   * body is not yet synced, it also stores each part's bytes, and any style with entries, as
   * attachment records and saves their uids. Returns false if a part with a positive transcoded
   * size arrived without content.
   */
  public static final boolean ProcessArray(Message inMessage, MailBody inBody, boolean inIsSynced, String links[])
  {
    byte[] body;
    boolean clean = true;
    int len = inMessage.mTranscodedTypes.length;
    
    for (int i = 0; i < len; i++) {
      inBody.SetAttachmentTranscodedType(i, inMessage.mTranscodedTypes[i]);
            
      int tSize = inMessage.mTranscodedSizes[i];
      inBody.SetAttachmentTranscodedSize(i, tSize);
      
      body = inMessage.mContent[i];
      // A missing body becomes an empty array, so an attachment record is still created for it.
      if (body == null) {
        body = new byte[0];
        if (tSize > 0) {
          EmailUtils.Println(0, "Error: Did not receive attachment body for message");
          inBody.Dump();
          clean = false;
        }
      }

      if (inIsSynced == false) {
        int uid = DataManager.AddAttachmentRecord(body);
        inBody.SetAttachmentUID(i, uid);
        
        // A style is stored only when it has at least one entry; after storing it,
        // removeDuplicateLinksFromArray is called with the links array.
        if (inMessage.mStyle != null && inMessage.mStyle[i] != null && inMessage.mStyle[i].mCount > 0) {
          body = inMessage.mStyle[i].getBytes();
          if (body != null) {
            uid = DataManager.AddAttachmentRecord(body);        
            inBody.SetStyleUID(i,uid);
            inMessage.mStyle[i].removeDuplicateLinksFromArray(links);
          }
        }
      }
    }

    return clean;
  }

  /**
   * Order matters: the vCard check runs before the text/ check because vCard types also start with
   * text/. Example: original type text/x-vcard named card.vcf gives VCARD, while the same type
   * named card.txt gives TEXT when the transcoded type starts with text/. A text/ part whose
   * original type is text/lzss matches no branch and ends up UNKNOWN.
   */
  public final void TypeFromMIMEType() {
    if (StringUtils.isEmpty(mTranscodedMIMEType)) {
      mType = UNKNOWN;
    } else if (isVCard()) {
        mType = VCARD;
    } else if (mTranscodedMIMEType.startsWith("text/") && !mOriginalMIMEType.equals("text/lzss")) {
      mType = TEXT;
    } else if (mTranscodedMIMEType.equals("image/png")) {
      mType = IMAGE_PNG;    
    } else if (mTranscodedMIMEType.equals("image/jpeg")) {
      mType = IMAGE_JPEG;      
    } else if (mTranscodedMIMEType.startsWith("audio/")) {
      mType = AUDIO_FILE;
    } else {
      mType = UNKNOWN;
    }
  }

  /**
   * Needs both an original type of exactly text/directory or text/x-vcard and a name ending in
   * .vcf; only the name is compared ignoring case.
   */
  public final boolean isVCard() {
    if (!mOriginalMIMEType.equals("text/directory") && !mOriginalMIMEType.equals("text/x-vcard")) {
      return false;
    }
    if (!mName.toLowerCase().endsWith(".vcf")) {
      return false;
    }
    return true;
  }

  public final void WriteToStream(ObjectOutputStream inStream) throws IOException {
  };

  public static final AttachmentView MakeDisplayView(MailDataRecord inData, int inIndex, int inWidth, Vector inTextLinks) {
    Attachment theAttach;
    AttachmentView theView;
    
    // Clone loads the data and undoes the LZSS of a compressed part, which the constructor does not.
    theAttach = Clone(inData, inIndex);
    // wantInvert is true when flag 1<<20 of the mail is clear; only PNG images use it.
    boolean wantInvert = !inData.GetFlag(1<<20);
    theView = MakeDisplayView(theAttach, inWidth, wantInvert, inTextLinks);
    return theView;
  }
  
  /**
   * Lays the view out top to bottom. ypos starts below the AttachmentView's own height, and each
   * case places its children at ypos and moves it down. Handler buttons go below that, and the
   * final ypos becomes the view height.
   */
  public static final AttachmentView MakeDisplayView(Attachment inAttach, int inWidth, boolean wantInvert, Vector inTextLinks) {
    AttachmentView theView;
    int i;
    StaticTextBox theBox;  
    int ypos = 0;
    int xoffset = 0;
    
    theView = new AttachmentView(inAttach, false);
    // The view is 2 pixels wider than requested; text boxes then use the view width minus 8.
    theView.setWidth(inWidth + 2);

    ypos += theView.getHeight();
    
    boolean addStubs = false;
    byte[] data;
    
    try {
      // Bytes already in memory are preferred. Running out of memory while loading returns a view
      // that shows only the out-of-memory string.
      data = (inAttach.mData != null ? inAttach.mData : DataManager.GetAttachmentData(inAttach));
    } catch (java.lang.OutOfMemoryError ooe) {
      ooe.printStackTrace();
      theBox = new StaticTextBox();
      theBox.setHasBorder(false);
      theBox.setWidth(theView.getWidth() - 8);
      theBox.setPosition(xoffset + 4, ypos);
      theBox.setAutoResize(true);
      theBox.setWantQuoteHack(true);
      theView.addChild(theBox);
      String errstr = Email.GetInstance().getString(318);  //#S Out Of Memory
      theBox.setText(errstr);
      theBox.show();
      ypos += theBox.getHeight() + 4;
      theView.setHeight(ypos);
      return theView;
    }
    
    switch (inAttach.mType) {
      case Attachment.UNKNOWN:
        break;
      case Attachment.TEXT:
        theView.SetFocusVisible(false);
        theView.setAcceptFocus(true);

        // The stored style, if any, is applied to the spannable text before findURLs runs, so
        // findURLs' overlap check sees any URL spans already present.
        TextStyle theStyle = DataManager.getTextStyle(inAttach);
        
        LinkTextBox theTextBox = new BalancedTextBox();
        theTextBox.setAcceptFocusOnlyWhenLinksVisible(true);
        theTextBox.setHasBorder(false);
        String theFont = Settings.getStringValue("mailfont");
        if (theFont != null)
          theTextBox.setFont(Font.findFont(theFont));

        // Select text boxes get a few extra pixels, taken from the left margin
        int extra = 0;
        // The extra 4 pixels widen the box and move it left by the same amount, so its right edge
        // stays at the view width minus 4 either way (x 0 and width W-4, against x 4 and width
        // W-8).
        if ((Object) theTextBox instanceof SelectTextBox)
          extra = 4;
        theTextBox.setWidth(theView.getWidth() - 8 + extra);
        theTextBox.setPosition(xoffset + 4 - extra, ypos);
        theTextBox.setAutoResize(true);
        theTextBox.setWantQuoteHack(true);
        theView.addChild(theTextBox);

        String text;
          
        try {
            text = new String(data);
        } catch (java.lang.OutOfMemoryError e) {
            e.printStackTrace();
            text = Email.GetInstance().getString(318);  //#S Out Of Memory
        }
        SpannableString levels = new SpannableString(text);
        if (theStyle != null)
          theStyle.apply(levels, inTextLinks);

        findURLs(inTextLinks, levels, text);
        theTextBox.setText(levels);
        theTextBox.show();

        ypos += theTextBox.getHeight() + 4;
        break;
     case Attachment.IMAGE_PNG:
     case Attachment.IMAGE_JPEG:
       LazyImageView theImage;
       // A decoded bitmap already held by the photo record is shown as is. Otherwise LazyImageView
       // works from the bytes at FULL_WIDTH, using the photo record when there is one.
       if ((inAttach.mPhotoReference != null) && (inAttach.mPhotoReference.decodedBitmapAvailable())) {
         ImageView iv = new ImageView(inAttach.mPhotoReference.getDecodedBitmap(false, null, null));
         iv.setPosition(2, ypos);
         theView.addChild(iv);
         iv.show();
         ypos += iv.getHeight() + 3;
         break;
       }
       if (inAttach.mPhotoReference != null) {
         theImage = new LazyImageView(inAttach.mPhotoReference, data, FULL_WIDTH);
         theImage.setPosition(2, ypos);
         theView.addChild(theImage);
         theImage.show();
         ypos += theImage.getHeight() + 3;
         break;
       }
       theImage = new LazyImageView(data, FULL_WIDTH);
       if (theImage != null) {
         theImage.setPosition(2, ypos);
         theView.addChild(theImage);
         theImage.show();
         // Inversion and the Import button are only reached for images without a photo record.
         if (inAttach.mType == Attachment.IMAGE_PNG && wantInvert)
             theImage.mInvertBitmap = true;
         // The Import button sends event 96, with the attachment as argument, to the image view.
         // ypos then covers the image, the button and 8 pixels of spacing, 4 above the button and
         // 4 below.
         if (Config.hasOption("import_images_from_email") || Config.SIMULATOR()) {
           inAttach.mImportCandidate = true;
           String importMsg = Email.GetInstance().getResources().getString(330); // #S Import
           Button importButton = new Button(importMsg);
           importButton.setRight(theView.getRight() - 4);
           importButton.setTop(theImage.getBottom() + 4);
           importButton.show();
           theView.addChild(importButton);
           theView.setAcceptFocus(true);
           ypos += theImage.getHeight() + importButton.getHeight() + 8;
           importButton.setEvent(96);
           importButton.setEventArg(inAttach);
           importButton.setEventListener(theImage);
         } else {
           ypos += theImage.getHeight() + 3;
         }
       }
       break;
     case Attachment.AUDIO_FILE:
      // Empty audio gets no buttons at all.
      if (data == null || data.length == 0)
        break;
      
      theView.SetFocusVisible(false);
      theView.setAcceptFocus(true);
      
      int ext = 0;
      String soundButtonText = Email.GetInstance().getString(254);
      Button playSound = new Button(soundButtonText);
      theView.addChild(playSound);
      
      // Buttons are placed right to left: the ringer button sits at the right edge, and Play goes
      // left of it by the ringer width plus 2. Without the ringer option, ext stays 0 and Play
      // takes the right edge.
      if (!Config.hasOption("no_ringtones_from_mail")) {
        String ringerButtonText = Email.GetInstance().getString(255);
        Button setRinger = new Button(ringerButtonText);
        setRinger.setPosition(theView.getWidth() - setRinger.getWidth() - 4, ypos);
        theView.addChild(setRinger);
        setRinger.show();
        setRinger.setEvent(theView, 55, 0, 0, inAttach);
        ext = setRinger.getWidth() + 2;
      }
      
      playSound.setPosition(theView.getWidth() - playSound.getWidth() - ext - 4, ypos);
      playSound.show();
      playSound.setEvent(null, 54, 0, 0, inAttach);

      ypos += playSound.getHeight() + 3;
      break;
    case Attachment.VCARD:
      if (data == null || data.length == 0)
        break;
     
      theView.SetFocusVisible(false);
      theView.setAcceptFocus(true);
      
      String vcardButtonText = Email.GetInstance().getString(157);
      Button vcardImport = new Button(vcardButtonText);
      // The vCard button sits above ypos, beside the header, so ypos grows by only 2.
      vcardImport.setPosition(theView.getWidth() - vcardImport.getWidth() - 2, ypos - vcardImport.getHeight() - 2);
      theView.addChild(vcardImport);
      vcardImport.show();
      vcardImport.setEvent(null, 52, 0, 0, inAttach);
      
      ypos += 2;
      break;      
    }

    IPCRegistryRecord[] results = null;
    String type;
    
    // Handlers are looked up by transcoded type when there is data and by original type otherwise.
    // The lzss markers are stripped again so a type still carrying one, as ReceiveMessagePart
    // sets, maps to the plain type.
    if (data != null && data.length != 0) {
      type = inAttach.mTranscodedMIMEType;
    } else {
      type = inAttach.mOriginalMIMEType;
    }
    
    if (data != null) {
      if (type.equals("text/lzss")) {
        type = "text/plain";
      }
      if (type.startsWith("audio/x-lzss-")) {
        type = "audio/" + type.substring(13);
      }
      if (type.startsWith("x-lzss-")) {
        type = type.substring(7);
      }
    
      // Providers registered under mime.<type>, and under ext.<extension> when the name has an
      // extension, are combined by mergeHandlerLists.
      results = Registrar.getProviderList("mime." + type);      
      
      String pathExtension = inAttach.getExtension();
      IPCRegistryRecord[] fileHandlers;

      if (StringUtils.isEmpty(pathExtension))
        fileHandlers = null;
      else
        fileHandlers = Registrar.getProviderList("ext." + pathExtension);
      results = mergeHandlerLists(results, fileHandlers);
      
      // No handler adds nothing, several handlers give a popup menu with one item each, and
      // exactly one gives a single button labelled with its name.
      if (results == null || results.length == 0)
        results = null;
      else if (results.length != 1) {  
        //#S Install
        String menuLabel = Email.GetInstance().getString(309);
        PopupMenu installMenu = new CheatingPopupMenu(menuLabel);
        MenuItem aMenu;
        Object[] eventargs;

        // Each item carries the handler, data, type, name, mail and attachment, in that index
        // order. With data it sends event 82; with empty data it sends event 86 with the part id
        // as argument.
        for (i = 0; i < results.length; i++) {
          aMenu = new MenuItem(results[i].getBundle().getDisplayName());
          eventargs = new Object[6];
          eventargs[0] = results[i];
          eventargs[1] = data;
          eventargs[2] = type;
          eventargs[3] = inAttach.mName;
          eventargs[4] = inAttach.mMail;
          eventargs[5] = inAttach;
          if (data.length != 0)
            aMenu.setEvent(Email.GetInstance(), 82, 0, eventargs);
          else {
            aMenu.setEvent(Email.GetInstance(), 86, inAttach.mPartID, eventargs);
          }
          installMenu.addItem(aMenu);
        }

        installMenu.show();
        theView.addChild(installMenu);
        installMenu.setPosition(theView.getWidth() - installMenu.getWidth() - 4, ypos);
        ypos += installMenu.getHeight() + 4;
        theView.SetFocusVisible(false);
        theView.setAcceptFocus(true);
      } else {
        
        //#S Install
        String buttonText = StringFormat.fromRsrc(308, results[0].getBundle().getDisplayName());
        Button installButton = new Button(buttonText);        
        Object[] eventargs = new Object[6];
        eventargs[0] = results[0];
        eventargs[1] = data;
        eventargs[2] = type;
        eventargs[3] = inAttach.mName;
        eventargs[4] = inAttach.mMail;
        eventargs[5] = inAttach;
        if (data.length != 0)        
          installButton.setEvent(Email.GetInstance(), 82, 0, eventargs);
        else
          installButton.setEvent(Email.GetInstance(), 86, inAttach.mPartID, eventargs);
        installButton.show();
        theView.addChild(installButton);
        installButton.setPosition(theView.getWidth() - installButton.getWidth() - 4, ypos);
        ypos += installButton.getHeight() + 4;
        theView.SetFocusVisible(false);
        theView.setAcceptFocus(true);
      }    
    }
    
    // The height is set before any focus stubs are added, because addFocusStubs places its lower
    // stub from this height.
    theView.setHeight(ypos);
    if (addStubs) {
      theView.SetFocusVisible(false);
      theView.setAcceptFocus(true);
      addFocusStubs(theView);
    }
    return theView;
  }
  
  /**
   * Example: photo.tar.gz gives gz, while notes and dir. both give an empty string; a name such as
   * .vcf gives vcf.
   */
  public final String getExtension() {
    int dotPosition = mName.lastIndexOf('.');
    
    // if there's no dot, there's no extension
    if (-1 == dotPosition) return "";
    
    // if the dot is last (eg 'dir.'), there's no extension
    if (dotPosition == mName.length() - 1) return "";
    
    // else it's the whole thing after the dot
    return mName.substring(dotPosition + 1);
  }

  /**
   * When either list is null the other is returned unchanged. Otherwise both are inserted one by
   * one through VectorUtils.insertUniqueSorted with IPCRegistryRecordComparator, and the vector is
   * copied into a new array.
   */
  private static final IPCRegistryRecord[] mergeHandlerLists(IPCRegistryRecord[] inArray1, IPCRegistryRecord[] inArray2) {
    IPCRegistryRecord[] result;
    
    if (inArray1 == null) return inArray2;
    if (inArray2 == null) return inArray1;
    
    Comparator theComparator = new IPCRegistryRecordComparator();
    Vector temp = new Vector();
    
    for (int i = 0; i < inArray1.length; i++)
      VectorUtils.insertUniqueSorted(temp, inArray1[i], theComparator);

    for (int i = 0; i < inArray2.length; i++)
      VectorUtils.insertUniqueSorted(temp, inArray2[i], theComparator);
    
    result = new IPCRegistryRecord[temp.size()];
    temp.copyInto(result);
    return result;
  }

  /**
   * Adds two transparent, focusable views 1 pixel high across the container width, one at the top
   * and one 2 pixels above the bottom; the container height must already be set.
   */
  private static final void addFocusStubs(Container inContainer) {
    View theView;
    
    theView = new View();
    theView.setTransparent(true);
    theView.setAcceptFocus(true);
    theView.setSize(inContainer.getWidth(), 1);
    theView.setPosition(0, 0);
    theView.show();
    inContainer.addChild(theView);
    
    theView = new View();
    theView.setTransparent(true);
    theView.setAcceptFocus(true);
    theView.setSize(inContainer.getWidth(), 1);
    theView.setPosition(0, inContainer.getHeight() - 2);
    theView.show();
    inContainer.addChild(theView);
  }
  
  public static final void findURLs(Vector inLinks, Spannable et, String text) {
    int l;
    int x;
    int n;

    n = inLinks.size();

    for (int i = n - 1; i >= 0; i--) {

      String link = (String)inLinks.elementAt(i);
      String find = link;
      int prefix = 0;
      boolean lookin_phones = false;

      if (link.startsWith("mailto:") && link.length() > 7) {
        find = link.substring(7);
        prefix = 7;
      }

      else if (link.startsWith("http://") && link.length() > 7) {
        find = link.substring(7);
        prefix = 7;
      }

      else if (link.startsWith("phone:") && link.length() > 6) {
        find = link.substring(6);
        prefix = 6;
        lookin_phones = true;
      }

      int here = 0;
      while (true) {

        if (lookin_phones) {
          // phoneIndexOf packs the match start in the low 32 bits and the matched length,
          // formatting characters included, in the high 32 bits; a result of -1 gives x = -1.
          long v = phoneIndexOf(text, find, here);
          x = (int)v;
          l = (int)(v>>32);
        } else {
          x = text.indexOf(find, here);
          l = find.length();
        }

        if (x >= 0) {
          // this url may be inside another url already highlighted
          if (et.getSpansOverlapping(x, x+l, danger.text.span.URLSpan.URL_SPAN_TYPE) != null) {
            here = x+1;
            continue;
          }

          // We want to select the link text including its prefix, when present
          if (x>=prefix && text.regionMatches(x-prefix, link, 0, link.length())) {
            danger.text.span.SpanUtils.addURL(et, x-prefix, (x-prefix)+link.length(), link);
          } else {
            danger.text.span.SpanUtils.addURL(et, x, x+l, link);
          }
          inLinks.removeElementAt(i);
        }
        break;
      }
    }
  }

  /**
   * Finds phoneno in s starting at where, allowing the characters ( ) space - . and , between its
   * digits once the first character has matched. Returns start | (length << 32), or -1. Example: s
   * = "call (555) 123" and phoneno = "555123" match at 6 and end at 14, giving 6 | (8 << 32),
   * which covers "555) 123".
   */
  private static final long phoneIndexOf(String s, String phoneno, int where)
  {

    int len, phonelen, pi, si, x;
    char c;
    char cc;

    c = phoneno.charAt(0);
    len = s.length();
    phonelen = phoneno.length();
    while (true) {
      x = s.indexOf(c, where);
      // No further occurrence of the first character means no match.
      if (x<0) return -1;
      pi=1; si=x+1;
      while (pi < phonelen && si < len) {
        cc = s.charAt(si);
        if (cc==phoneno.charAt(pi)) {
          pi++; si++;
          continue;
        } else if (cc=='(' || cc==')' || cc==' ' ||
            cc=='-' || cc=='.' || cc==',') {
          // valid formatting
          si++;
        } else {
          break;
        }
      }
      // A match counts only when every character of phoneno was consumed; otherwise the search
      // restarts one past x.
      if (pi==phonelen) {
        // winner
        return (long)x | 
             (((long)(si - x))<<32);
      }
      where = x+1;
    }
  }

  //# Make a visual thumbnail from an Attachment, and wrap it with info for the user to select the item
  //# @param inWidth the width of the view
  //# @return a view to add to a view heirarchy
  public final AttachmentView MakeSelectView(int inWidth) {
    // The thumbnail is null for empty data or for types other than audio and images, and
    // AttachmentView is given that value as is.
    View thumb = MakeThumbnail();
    AttachmentView att = new AttachmentView(this, true, inWidth, thumb);
    att.setAcceptFocus(true);
    att.snapToChildren(3, 3, 3, 3);
    att.setWidth(inWidth);
    return att;
  }
  
  /**
   * Audio gets a Play Sound button sending event 54 with this attachment, images get a placeholder
   * thumbnail, and empty data or any other type gives null.
   */
  View MakeThumbnail() {
    View theThumb;
    
    if (mData == null || mData.length == 0)
      return null;
    
    switch (mType) {
      case AUDIO_FILE:
        Button play = new Button(Email.GetInstance().getString(254));  //#S Play Sound
        play.setEvent(null, 54, 0, 0, this);
        theThumb = play;
        break;
      case IMAGE_JPEG:
      case IMAGE_PNG:
        // it's an image, so make a thumbnail
        theThumb = MakeThumbnail(mPhotoReference, mData);
        break;
      default:
        theThumb = null;
    }

    return theThumb;
  }

  View MakeThumbnail(PhotoRecord ref, byte[] data) {
    // Fills a THUMB_WIDTH by THUMB_HEIGHT bitmap with one colour and centres icon bitmap 22 in it;
    // a 16 by 16 icon, for example, lands at offset (9, 6).
    Bitmap buffer = new Bitmap(THUMB_WIDTH, THUMB_HEIGHT);
    Rect destR;
    Pen aPen;
    Bitmap loaded;
    ImageView theView;

    loaded = Email.GetInstance().getBitmap(22);
    aPen = buffer.createPen();
    aPen.setColor(16777215);
    aPen.fillRect(0, 0, THUMB_WIDTH, THUMB_HEIGHT);
    int xoffset = (THUMB_WIDTH - loaded.getWidth()) / 2;
    int yoffset = (THUMB_HEIGHT - loaded.getHeight()) / 2;
    Rect sourceRect = new Rect(0, 0, loaded.getWidth(), loaded.getHeight());
    destR = new Rect(xoffset, yoffset, xoffset + loaded.getWidth(), yoffset + loaded.getHeight());
    loaded.copyBitsTo(buffer, destR, sourceRect);
    theView = new ImageView(buffer);
    // Show the icon for now; a low priority event scales the real image into the view later.
    Object eventdata[] = new Object[4];
    int[] rectdata;
    rectdata = new int[2];
    eventdata[0] = data;
    eventdata[1] = theView;
    eventdata[2] = rectdata;
    eventdata[3] = ref;
    rectdata[0] = THUMB_WIDTH;          // target thumbnail bounds
    rectdata[1] = THUMB_HEIGHT;
    // The handler for event 74 gets the payload as bytes, view, target width and height pair, and
    // photo record, at indices 0 to 3.
    Email.GetInstance().sendLowPriorityEvent(new Event(74, 0, 0, eventdata));
    return theView;
  }
  
  /**
   * True only for a text/ transcoded type with an empty name, such as the part NewTextAttachment
   * builds.
   */
  public final boolean IsBody() {
    if (!mTranscodedMIMEType.startsWith("text/")) {
      return false;
    }
    
    if (StringUtils.isEmpty(mName)) {
      return true;
    }

    return false;
  }

  /**
   * The empty array is kept in mData, so later calls return that same array.
   */
  public final byte[] GetBytes() {
    // Attachments without data get an empty array
    if (mData == null) {
      mData = new byte[0];
    }
    return mData;
  }
  
  /**
   * Needs an owning mail; GetStyleUID checks for one, but this method does not.
   */
  public final int GetAttachmentUID() {
    return mMail.GetAttachmentUID(mIndex);
  }

  public final int GetStyleUID() {
    if (mMail == null)
      return 0; // no owning message
    return mMail.GetStyleUID(mIndex);
  }

    ////////////////////////////////////////////////////////
  /////////////////////////////// Attachment Data Management
  public void ReceiveMessagePart(MailBody inBody, int inPartID, int inCompressed, byte[] inData, String inMIMEType) {
    // Stores the downloaded bytes under the part's existing uid and updates its size and type in
    // the body. Compressed data gets an x-lzss- prefix on its type so Clone decompresses it later.
    // The transcoded type and size are copied into this object; mData is left as it was.
    inPartID--; // part IDs are one-based, attachment indices are not
    int olduid = inBody.GetAttachmentUID(inPartID);
    DataManager.SetAttachmentData(olduid, inData);
    inBody.SetAttachmentTranscodedSize(inPartID, inData.length);
    if(inCompressed != 0) {
        inMIMEType = "x-lzss-"+inMIMEType;
    }
    inBody.SetAttachmentTranscodedType(inPartID, inMIMEType);
    
    mTranscodedMIMEType = inBody.GetAttachmentTranscodedType(inPartID);
    mTranscodedSize = inData.length;
    DataManager.TouchMail(inBody);
  }


  // Returns the text with a '>' quote marker per stripe level at the start of each line

  public String flattenText() {
    // Splits the text after each carriage return (character 13), with the last line ending at the
    // end of the text. Each line gets one '>' for every StripeSpan overlapping the range from its
    // start to the next stripe transition, so a line inside two nested stripes becomes ">>"
    // followed by the line.
    String text = new String(DataManager.GetAttachmentData(this));
    TextStyle theStyle = DataManager.getTextStyle(this);
    
    if (theStyle == null) return text;
    
    SpannableString levels = new SpannableString(text);
    theStyle.apply(levels, new Vector());
    int p, q;
    Object[] ds = null;
    StringBuffer sb = new StringBuffer();
    int spanEnd = -1;
    int quoteDepth;

    int len = text.length();

    for (p = 0; p < len; p = q) {
      q = text.indexOf((char)13, p)+1;
      if (q==0) q = len;
      // the quote level only changes at stripe span transitions
      if (p>=spanEnd) {
        Class c;
        if ((c = stripeSpanClass) == null)
          stripeSpanClass = c = classForName("[Ldanger.text.span.StripeSpan;", false);
        spanEnd = levels.nextSpanTransition(p, len, c);
        if ((c = stripeSpanClass) == null)
          stripeSpanClass = c = classForName("[Ldanger.text.span.StripeSpan;", false);
        ds = levels.getSpansOverlapping(p, spanEnd, c);
      }
      if (ds != null) {
        quoteDepth = ds.length;
        for (int i=0; i<quoteDepth; i++) {
          sb.append('>');
        }  
      }
      sb.append(text.substring(p,q));
    }

    return sb.toString();
  }

	/**
	 * Returns null for non-JPEG parts or when no bytes are found. With a decoded bitmap in the
	 * photo record, the new record is built from its pixels; otherwise it is built from the JPEG
	 * bytes, which are decoded only to get the width and height.
	 */
	public PhotoRecord getScaledPhotoRecord()
	{
		if (mType != IMAGE_JPEG) {
	    EmailUtils.Println(1, "getScaledPhotoRecord- not a JPEG, type:" + mTranscodedMIMEType);
			return null;
		}
    Bitmap bitmap;
    byte[] data;
    if ((mPhotoReference != null) && (mPhotoReference.decodedBitmapAvailable())) {
      bitmap = mPhotoReference.getDecodedBitmap(false, null, null);
      data = bitmap.getPixels();
    } else {
      data = (mData != null ? mData : DataManager.GetAttachmentData(this));
      if (data == null)
        return null;
      bitmap = ImageCodec.decodeJPEG(data);
      EmailUtils.Println(1, "getScaledPhotoRecord, bitmap:" + bitmap.toString());
    }
    PhotoRecord rec = new PhotoRecord(data, data.length, 2, bitmap.getWidth(), bitmap.getHeight());
    return rec;
	}

  // Looks up a class by name; for an array class name, returns the component type unless keepArray is set
  static Class classForName(String className, boolean keepArray) {
      // ClassNotFoundException is rethrown as the unchecked NoClassDefFoundError with the same
      // message, so callers such as flattenText need no try block.
      try {
          Class c = Class.forName(className);
          if (keepArray) return c;
          else
            return c.getComponentType();
      } catch (java.lang.ClassNotFoundException e) {
          String msg = e.getMessage();
          throw new NoClassDefFoundError(msg);
    }
  }

  private final void initFields() {
    // Shared field setup for the constructors
    mImportCandidate = false;
  }

  Attachment() {
    initFields();
  }

  //# Create an attachment from a message
  Attachment(MailDataRecord inMail, int inIndex) {
    // Unlike Clone, this reads the stored part id, loads no data and keeps any lzss marker in the
    // transcoded type, so a type with the x-lzss- prefix is classified UNKNOWN here.
    initFields();
    mMail = inMail;

    mName = inMail.GetAttachmentName(inIndex);
    mPartID = inMail.GetAttachmentPartID(inIndex);
    mOriginalMIMEType = inMail.GetAttachmentOriginalType(inIndex);
    mOriginalSize = inMail.GetAttachmentOriginalSize(inIndex);
    mTranscodedMIMEType = inMail.GetAttachmentTranscodedType(inIndex);
    mTranscodedSize = inMail.GetAttachmentTranscodedSize(inIndex);
    
    // Save the index of this attachment
    mIndex = inIndex;

    // Photo details
    mIsPhoto = inMail.GetIsPhoto(inIndex);
    mPhotoReference = null;
    int reflink = inMail.GetPhotoReference(inIndex);
    if (reflink != 0) {
      reflink = DataManager.getPhotoMap(reflink);
      if (reflink != 0) {
        mPhotoReference = PhotoGallery.instance().getRecordWithUid(reflink);
      }
    } 
    
    mImportCandidate = false;
    TypeFromMIMEType();
  }

}
