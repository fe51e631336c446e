/*
 * Shows one mail message in a ReadView child and builds the action menu from a menu resource to
 * suit the message's folder, read state and header mode. It turns menu commands, key presses and
 * navigation calls into events sent back to the window. Most commands are re-sent with their
 * target cleared and are followed by event 62 carrying this window. Whenever the full-headers flag
 * flips or a redisplay arrives, the view is refilled by AddContents and then shown, focused and
 * scrolled, in that order. The hide/show header shortcut is read lazily from menu resource 301 and
 * cached in static fields shared by every instance.
 */
package apps.email;

import danger.app.AppResources;
import danger.app.Event;
import danger.app.PhotoRecord;
import danger.audio.Meta;
import danger.internal.URLButton;
import danger.system.Config;
import danger.text.span.Spannable;
import danger.text.span.SpannableString;
import danger.text.span.Spanned;
import danger.text.span.URLSpan;
import danger.ui.AlertWindow;
import danger.ui.ImageImport;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.ScreenWindow;
import danger.ui.Shortcut;
import danger.ui.View;
import danger.util.format.StringFormat;

import java.util.Vector;

public class ReadWindow extends ScreenWindow implements EmailCommands, EmailResources, EmailStrings, AppResources
{
  /******* static *******/
  static char sHideShowHeaderKey = '\0';
  /**
   * Together with sHideShowHeaderKey, this caches the header shortcut. A key of '\0' means it is
   * not loaded yet, and the first eventKeyUp fills in both fields.
   */
  static int sHideShowHeaderModifiers;
  /******* Window *******/
  public void fixTitle()
  {
    setTitle(EmailUtils.GetFolderDisplayName(mMail.GetCurrentFolder()));
    // eqIndexOf is zero-based, so one is added for display. For example, index 2 in a folder of 10
    // passes "3" and "10" to format string 158.
    setSubTitle(StringFormat.fromRsrc(158, String.valueOf(mMail.mFolder.eqIndexOf(mMail) + 1), String.valueOf(mMail.mFolder.size())));
  }

  public final void hide()
  {
    // The child view is hidden first, and then the window itself.
    mView.hide();
    super.hide();
  }

  public void adjustActionMenuState(Menu inMenu)
  {
    String theCurFolder = mMail.mFolder.getTitle();
    boolean isDeletedFolder = theCurFolder.equals("Trash");
    boolean isOutboxFolder = theCurFolder.equals("Sent");
    boolean isDraftsFolder = theCurFolder.equals("Drafts");

    MenuItem theMenuItem = null;

    // The menu is rebuilt from resource 295 on every call, so items removed on an earlier call
    // come back before this call's filtering.
    inMenu.removeAllItems();
    inMenu.addFromResource(Email.GetInstance().getResources(), 295, this);

    super.adjustActionMenuState(inMenu);

    View theFocusedView = mView.getFocusedChild();
    // A focused URLButton's text is wrapped in a URLSpan that covers the whole string. That gives
    // the span's context menu, which is attached under item 11 after enabling it.
    if (theFocusedView instanceof URLButton)
    {
      String theURL = ((URLButton)theFocusedView).getString();
      Spannable theSpannable = new SpannableString(theURL);
      URLSpan theSpan = new URLSpan(theURL);
      theSpannable.setSpan(theSpan, 0, theSpannable.length(), 1);

      theMenuItem = inMenu.getItemWithID(11);
      theMenuItem.enable();
      theMenuItem.addSubMenu(theSpan.getContextMenu((Spanned)theSpannable));
    }
    theMenuItem = inMenu.getItemWithID(1);
    theMenuItem.setEvent(null, 3, 0, this);
    // In the "Sent" folder, reply items 3 to 5 are dropped and item 2 stays. Elsewhere, item 2 is
    // dropped, and item 4 stays only when the message has a reply-to. Each reply event carries the
    // view's reply quote.
    if (isOutboxFolder)
    {
      inMenu.removeItemWithID(3);
      inMenu.removeItemWithID(4);
      inMenu.removeItemWithID(5);
      theMenuItem = inMenu.getItemWithID(2);
      theMenuItem.setEvent(null, 43, 0, mMail);
    }
    else
    {
      inMenu.removeItemWithID(2);
      theMenuItem = inMenu.getItemWithID(3);
      theMenuItem.setEvent(null, 5, 0, mView.findReplyQuote());
      if (mMail.HasReplyTo())
      {
        theMenuItem = inMenu.getItemWithID(4);
        theMenuItem.setEvent(null, 57, 0, mView.findReplyQuote());
      }
      else
      {
        inMenu.removeItemWithID(4);
      }
      theMenuItem = inMenu.getItemWithID(5);
      theMenuItem.setEvent(null, 6, 0, mView.findReplyQuote());
    }

    theMenuItem = inMenu.getItemWithID(6);
    // The event data is 1 while full headers are shown, and 0 otherwise.
    theMenuItem.setEvent(null, 7, mShowFullHeaders ? 1 : 0, mMail);

    // Only one of items 7 and 8 survives, chosen by unread state. Both send event 15 to this
    // window, and receiveEvent suppresses mark-as-read before forwarding it.
    if (mMail.IsUnread())
    {
      inMenu.removeItemWithID(8);
      theMenuItem = inMenu.getItemWithID(7);
      theMenuItem.setEvent(this, 15, 0, mMail);
    }
    else
    {
      inMenu.removeItemWithID(7);
      theMenuItem = inMenu.getItemWithID(8);
      theMenuItem.setEvent(this, 15, 0, mMail);
    }

    // Only one of items 9 and 10 stays, chosen by header mode. Either one sends event 23, which
    // toggles the headers.
    if (mShowFullHeaders)
    {
      inMenu.removeItemWithID(9);
      theMenuItem = inMenu.getItemWithID(10);
      theMenuItem.setEvent(this, 23, 0, mMail);
    }
    else
    {
      inMenu.removeItemWithID(10);
      theMenuItem = inMenu.getItemWithID(9);
      theMenuItem.setEvent(this, 23, 0, mMail);
    }

    // Only attachment views whose attachment is an import candidate are counted. With 2 or more,
    // item 13 stays and item 12 goes. With exactly 1, item 12 stays enabled. With 0, item 12 stays
    // but is disabled.
    if (Config.hasOption("import_images_from_email") || Config.SIMULATOR())
    {
      int theNumAttachments = 0;
      for (int i = 0; i < mView.mAttachments.length; i++)
      {
        if (mView.mAttachments[i] instanceof AttachmentView)
        {
          AttachmentView theAttachmentView = (AttachmentView)mView.mAttachments[i];
          if (theAttachmentView.mAttachment.mImportCandidate)
            theNumAttachments += 1;
        }
      }
      if (theNumAttachments > 1)
      {
        inMenu.removeItemWithID(12);
      }
      else
      {
        inMenu.removeItemWithID(13);
        if (theNumAttachments == 0)
        {
          inMenu.getItemWithID(12).disable();
        }
      }
    }
    else
    {
      inMenu.removeItemWithID(12);
      inMenu.removeItemWithID(13);
    }

    theMenuItem = inMenu.getItemWithID(14);
    theMenuItem.setEvent(mView, 4, 0, mMail);

    // The same Menu object is reused, so it is cleared before BuildMoveMenu refills it for this
    // message.
    mMoveMenu.removeAllItems();
    Email.GetInstance().GetFolderView().BuildMoveMenu(mMoveMenu, mMail, this, 1);
    mMoveMenu.enablePrefixHilite(true);

    theMenuItem = inMenu.getItemWithID(15);
    theMenuItem.addSubMenu(mMoveMenu);
    // In "Sent" or "Drafts", Move is disabled unless flag 1024 is set on the message.
    if ((isOutboxFolder || isDraftsFolder) && !mMail.GetFlag(1024))
      theMenuItem.disable();

    // In "Trash", event 39 is sent, which shows a confirmation alert first. Other folders send
    // event 37 directly.
    theMenuItem = inMenu.getItemWithID(16);
    if (isDeletedFolder)
      theMenuItem.setEvent(this, 39, 0, mMail);
    else
      theMenuItem.setEvent(this, 37, 0, mMail);

    // Items 1 and 2 of item 17's submenu are next and previous. They are enabled according to the
    // application's checks.
    theMenuItem = inMenu.getItemWithID(17).getSubMenu().getItemWithID(1);
    theMenuItem.setEvent(this, 13, 0, null);
    theMenuItem.setEnabled(Email.GetInstance().ShouldEnableNextMessageMenuItem());
    theMenuItem = inMenu.getItemWithID(17).getSubMenu().getItemWithID(2);
    theMenuItem.setEvent(this, 14, 0, null);
    theMenuItem.setEnabled(Email.GetInstance().ShouldEnablePreviousMessageMenuItem());
  }

  public void ToggleShowFullHeaders()
  {
    // The flag is flipped before AddContents so the view is rebuilt in the new mode.
    mShowFullHeaders = !mShowFullHeaders;
    mView.AddContents(mShowFullHeaders);
    mView.show();
    setFocusedChild(mView);
    mView.SetScroll();
  }

  //can we cache the contents of the ReadWindow based on whether its full headers or not?
  //this might be quicker than redisplaying with the new header state
  public void RedisplayBody()
  {
    // Nothing happens while the window is hidden.
    if (isVisible())
    {
      mView.AddContents(mShowFullHeaders);
      mView.show();
      setFocusedChild(mView);
      mView.SetScroll();
    }
  }

  public void NextMessage()
  {
    // When there is no next message, a sound plays instead. Otherwise event 13 is sent, followed
    // by event 62.
    if (!Email.GetInstance().ShouldEnableNextMessageMenuItem())
      Meta.play(1879048202);
    else
    {
      sendEventToWindow(new Event(13));
      sendEventToWindow(new Event(62, 0, 0, this));
    }
  }

  public void PreviousMessage()
  {
    if (!Email.GetInstance().ShouldEnablePreviousMessageMenuItem())
      Meta.play(1879048202);
    else
    {
      sendEventToWindow(new Event(14));
      sendEventToWindow(new Event(62, 0, 0, this));
    }
  }

  public void NextUnreadMessage()
  {
    // A null result means no unread message was found, so a sound plays. Otherwise event 65
    // carries the found message.
    MailBody theMail = Email.GetInstance().GetFolderView().FindNextUnread();
    if (theMail == null)
      Meta.play(1879048202);
    else
    {
      sendEventToWindow(new Event(65, 0, 0, theMail));
      sendEventToWindow(new Event(62, 0, 0, this));
    }
  }

  public void PreviousUnreadMessage()
  {
    MailBody theMail = Email.GetInstance().GetFolderView().FindPrevUnread();
    if (theMail == null)
      Meta.play(1879048202);
    else
    {
      sendEventToWindow(new Event(65, 0, 0, theMail));
      sendEventToWindow(new Event(62, 0, 0, this));
    }
  }

  public boolean receiveEvent(Event inEvent)
  {
    // Each forwarded event is copied first and its target set to null, so the original event is
    // not changed.
    switch (inEvent.type)
    {
      case 3:
      case 13:
      case 14:
      case 37:
      case 56:
      {
        Event theEvent = new Event(inEvent);
        theEvent.target = null;
        sendEventToWindow(theEvent);
        sendEventToWindow(new Event(62, 0, 0, this));
        return true;
      }
      case 15:
      {
        // Event 15 does not send event 62 afterward. Marking read on display is turned off before
        // the event is forwarded.
        mView.DontMarkReadWhenDisplayed();
        Event theEvent = new Event(inEvent);
        theEvent.target = null;
        sendEventToWindow(theEvent);
        return true;
      }
      case 23:
      {
        ToggleShowFullHeaders();
        return true;
      }
      case 32:
        break;
      case 38:
      {
        // Event 38 comes from the delete confirmation alert, whose event has data 1. A sound plays
        // before the event is forwarded.
        Meta.play(1879048283);
        Event theEvent = new Event(inEvent);
        theEvent.target = null;
        sendEventToWindow(theEvent);
        sendEventToWindow(new Event(62, 0, 0, this));
        return true;
      }
      case 39:
      {
        WarnDeleteMessage((MailBody)inEvent.argument);
        return true;
      }
      case 53:
      {
        RedisplayBody();
        return true;
      }
      case 93:
        Meta.play(1879048283);
        break;
      case 32781:
      {
        addAllImagesToGallery();
        return true;
      }
      default:
        return super.receiveEvent(inEvent);
    }

    // events 32 and 93 are passed on as event 40 only when their data is 1
    if (inEvent.data == 1)
    {
      Event theEvent = new Event(inEvent);
      theEvent.target = null;
      theEvent.type = 40;
      sendEventToWindow(theEvent);
      sendEventToWindow(new Event(62, 0, 0, this));
    }
    return true;
  }

  private final void addAllImagesToGallery()
  {
    // The method returns early when there are no attachments. Only PNG and JPEG attachments are
    // converted. Null import records are skipped, and the dialog opens only if at least one record
    // was made.
    int theCount = mMail.NumAttachments();
    if (theCount == 0)
      return;

    Attachment[] theAttachments = mMail.GetAttachments();
    ImageImport theImport = new ImageImport();
    Vector theVec = new Vector();
    for (int i = 0; i < theCount; i++) {
      Attachment theAtt = theAttachments[i];
      if (theAtt.mType == Attachment.IMAGE_PNG || theAtt.mType == Attachment.IMAGE_JPEG) {
        PhotoRecord thePhotoRec = theImport.createImportRecord(DataManager.GetAttachmentData(theAtt), theAtt.mName);
        if (thePhotoRec != null)
          theVec.add(thePhotoRec);
      }
    }

    if (theVec.size() != 0)
      theImport.addImagesDialog(theVec);
  }

  public final boolean eventKeyUp(char inDirection, Event inEvent)
  {
    // The shortcut is loaded from item 1 of menu 301 the first time any ReadWindow gets a key-up.
    if (sHideShowHeaderKey == '\0')
    {
      Menu theMenu = Email.GetInstance().getResources().getMenu(301);
      MenuItem theItem = theMenu.getItemWithID(1);
      sHideShowHeaderKey = theItem.getShortcut();
      sHideShowHeaderModifiers = theItem.getShortcutModifiers();
    }

    if (inDirection == '\b')
    {
      // Modifier value 1 is treated as shift.
      if (inEvent.modifiers == 1)
      {
        //shift -- don't want to trash anything
        Meta.play(1879048194);
      }
      else
      {
        // Backspace in "Trash" asks for confirmation first. In other folders it plays a sound and
        // sends event 37, then event 62.
        if (mMail.GetCurrentFolder().equals("Trash"))
          WarnDeleteMessage(mMail);
        else
        {
          Meta.play(1879048283);
          sendEventToWindow(new Event(37, 0, 0, mMail));
          sendEventToWindow(new Event(62, 0, 0, this));
        }
      }
      return true;
    }

    // The key is uppercased before it is compared with the stored shortcut. The modifiers must
    // also match exactly.
    int theKey = Character.toUpperCase((char)inEvent.data);
    int theModifiers = Shortcut.getShortcutModifiersForEvent(inEvent);
    if (theKey == sHideShowHeaderKey && theModifiers == sHideShowHeaderModifiers)
    {
      ToggleShowFullHeaders();
      return true;
    }

    return super.eventKeyUp(inDirection, inEvent);
  }

  public boolean eventWidgetUp(int inWhichWidget, Event inEvent)
  {
    // Only widgets -3 and -20 close the window. They first clear the pending icon state.
    if (inWhichWidget != -3 && inWhichWidget != -20)
      return super.eventWidgetUp(inWhichWidget, inEvent);

    Email.GetInstance().SetPendingIconState(false);
    hide();
    return true;
  }

  /******* Private *******/

  private final void WarnDeleteMessage(MailBody inMail)
  {
    // Control 1 of alert 265 is given event 38 with data 1 and the message. receiveEvent forwards
    // that event as the confirmed delete.
    AlertWindow theWin = Email.GetInstance().getAlert(265, this);
    theWin.setTitleFormatText(Email.GetInstance().getString(71));
    theWin.setMessageFormatText(Email.GetInstance().getString(76));
    theWin.setEventForControlWithID(1, new Event(38, 0, 1, inMail));
    theWin.show();
  }

  /******* Construct *******/

  public ReadWindow(MailBody inMail)
  {
    // mMail must be set before fixTitle, which reads its folder.
    mMail = inMail;
    mShowFullHeaders = false;

    setIcon(Email.GetInstance().getBitmap(-1005));
    setBackgroundColor(mStyle.getColor(28));

    fixTitle();

    EmailUtils.GetUsagePercentage();

    // The view is placed at the window's origin and sized to the window before it is added as a
    // child.
    mView = new ReadView();
    mView.setPosition(0, 0);                          // top left aligned
    mView.setActualSize(getWidth(), getHeight()); // initial size to frame
    mView.setSize(mView.getWidth(), mView.getHeight()); // and freeze
    mView.setHasScrollbar(true);

    // Messages opened from "Sent" are not marked read when displayed.
    if (mMail.mFolder.getTitle().equals("Sent"))
      mView.DontMarkReadWhenDisplayed();

    // The view is added as a child before Init and AddContents fill it, and is then shown, focused
    // and scrolled.
    addChild(mView);
    mView.Init(mMail);
    mView.AddContents(mShowFullHeaders);
    mView.show();
    setFocusedChild(mView);
    mView.SetScroll();

    // The move menu is created once here and refilled on each adjustActionMenuState call.
    mMoveMenu = new danger.ui.Menu("Move");

    setAtAndSpacePage(true);
  }

  ReadView    mView;
  MailBody    mMail;
  boolean     mShowFullHeaders;
  danger.ui.Menu mMoveMenu;
}
