package apps.email;

import danger.app.Event;
import danger.audio.RingToneObject;
import danger.audio.ToneGallery;
import danger.ui.Container;
import danger.ui.StaticText;
import danger.ui.View;

/**
 * The view of one part of a message. A named part starts with a header line (its name and type);
 * the body text has none. Attachment.MakeDisplayView adds the part's contents below it. A select
 * view (for choosing attachments) shows a thumbnail beside the header.
 */
public class AttachmentView extends Container implements EmailCommands
{
  public AttachmentView(Attachment inAttachment, boolean inSelect)
  {
    mAttachment = inAttachment;
    mSelect = inSelect;
    mFocusVisible = true;
    if (!inAttachment.IsBody())
    {
      StaticText theHeader = new StaticText(inAttachment.mName + " (" + inAttachment.mOriginalMIMEType + ", "
          + inAttachment.mOriginalSize + " bytes)");
      theHeader.setPosition(4, 0);
      theHeader.setSize(theHeader.getText().length() * 6, 14);
      addChild(theHeader);
      setHeight(14);
    }
  }

  public AttachmentView(Attachment inAttachment, boolean inSelect, int inWidth, View inThumb)
  {
    this(inAttachment, inSelect);
    setWidth(inWidth);
    if (inThumb != null)
    {
      inThumb.setPosition(2, getHeight() + 2);
      addChild(inThumb);
      inThumb.show();
      setHeight(getHeight() + inThumb.getHeight() + 4);
    }
  }

  public void SetFocusVisible(boolean inVisible)
  {
    mFocusVisible = inVisible;
  }

  public boolean receiveEvent(Event inEvent)
  {
    if (inEvent.type == 55)
    {
      // The sound becomes the ring tone of calls.
      Attachment theSound = (Attachment)inEvent.argument;
      RingToneObject theTone = ToneGallery.addRingTone(theSound.mName, DataManager.GetAttachmentData(theSound));
      if (theTone != null)
        ToneGallery.setDefaultCallRingTone(theTone);
      return true;
    }
    return super.receiveEvent(inEvent);
  }

  public Attachment mAttachment;
  boolean           mSelect;
  boolean           mFocusVisible;
}
