/*
 * Runs the messaging application as one instance that other objects reach through static
 * accessors. The constructor builds the folder manager, the radio and the worker thread, shows the
 * browser window, registers the provider and pending icons, and picks a starting state from SIM
 * and radio status. Window, phone-interface and IPC events all pass through receiveEvent. It opens
 * compose, read and settings windows, asks the folder manager to move or remove messages, or
 * queues tasks on the worker thread. setState shows and hides the alerts and the progress dialog.
 * Entering the loading state starts the worker thread, which posts a completion event that sets
 * the state back to normal.
 */
package apps.sms;

import danger.app.AppResources;
import danger.app.Application;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.audio.Meta;
import danger.audio.RingToneObject;
import danger.audio.ToneGallery;
import danger.helpers.AddToContactsHelper;
import danger.internal.BitmapIDs;
import danger.io.obex.VEntityField;
import danger.io.obex.VEntityParser;
import danger.io.obex.VTokenizer;
import danger.net.URL;
import danger.parsing.SMSParserConstants;
import danger.system.Authentication;
import danger.system.Bitmaps;
import danger.system.Hardware;
import danger.system.NetworkStatus;
import danger.system.phone.GSMSecurity;
import danger.system.phone.GSMStrings;
import danger.ui.AlertWindow;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.NotificationManager;
import danger.ui.Pen;
import danger.ui.View;
import danger.ui.Window;
import danger.ui.WindowManager;
import danger.util.DEBUG;
import danger.util.format.StringFormat;

import java.util.Iterator;
import java.util.Vector;

/**
 * The constructor stores itself in sInstance, so the static accessors below depend on exactly one
 * instance having been built.
 */
public final class SMS extends Application implements AppResources, BitmapIDs, SMSCommands, SMSParserConstants, SMSResources
{
     //
     //
     //  Constants
     //
     //

     private static final int kInvalidState          = -1;
     /**
      * kInvalidState is only assigned by the constructor, so the first setState call never matches
      * mState and always runs its switch. If no SIM is present, no state is set and mState stays
      * invalid until a phone event arrives.
      */
     private static final int kNormalState           =  0;
     /**
      * In this state, verifyWirelessOn and the discard confirmations show the wireless-off alert
      * instead of proceeding. setState itself does not show that alert.
      */
     private static final int kWirelessOffState      =  1;
     /**
      * Entering this state is the only thing that sets mWaitingForSimUnlock. A later -31 event
      * that finds SIM status 1 then moves on to the waiting state.
      */
     private static final int kSimPinRequiredState   =  2;
     /**
      * Shows the progress dialog with string resources 59 and 60 until the SIM-ready event moves
      * to loading.
      */
     private static final int kWaitingForSimState    =  3;
     /**
      * Entering this state starts worker-thread initialisation, and the worker's completion event
      * returns the app to kNormalState.
      */
     private static final int kLoadingMessagesState  =  4;

     //
     //
     //  Class Methods
     //
     //

     private static SMS sInstance;                                              
     /**
      * Returns null until the constructor has run.
      */
     public static final SMS getInstance() { return sInstance; }
     /**
      * This accessor and the two below dereference sInstance, so they throw NullPointerException
      * if called before an instance exists.
      */
     public static final SMSFolderManager getFolderManager() { return sInstance.mFolderManager; }
     public static final SMSWorkerThread getWorkerThread() { return sInstance.mWorkerThread; }
     public static final SMSRadio getRadio() { return sInstance.mRadio; }
     
     /**
      * Clears the pending "sms" icon only when the message list is the front window. Resuming onto
      * any other window leaves the indicator as it was.
      */
     public final void resume()
     {
          if (getFrontWindow() instanceof SMSBrowserWindow)
          {
               setNewMessagesIndication(false);
          }
     }

     /**
      * Dropping mReturnToCallerSafe means a compose window opened by a "send" or "send-vcard" IPC
      * stops reporting that returning to the caller is safe once the app has been suspended.
      */
     public final void suspend()
     {
          updatePreviewScreen();
          mReturnToCallerSafe = false;
     }
     
     /**
      * Tells the worker thread first, then removes each phone-interface and network listener that
      * the constructor registered, before handing over to the base class.
      */
     public final void quit()
     {
          mWorkerThread.onAppQuit();
          Hardware.getPhoneInterface().unregisterForSIMReady(this);
          Hardware.getPhoneInterface().unregisterForSysAT_OnChannelAvailable(this);
          Hardware.getPhoneInterface().unregisterForSysAT_OnChannelClose(this);
          NetworkStatus.instance().deregisterListener(this);
          
          super.quit();
     }
     
     /**
      * Compares the typed character with the lowercase form of item 1's shortcut in menu 89. An
      * uppercase incoming character therefore does not match here and goes to the base class.
      */
     public final boolean handleLauncherMenuShortcut(char shortcut)
     {
          Menu menu = getResources().getMenu(89);
          MenuItem item = menu.getItemWithID(1);
          if (shortcut == Character.toLowerCase(item.getShortcut()))
          {
               Window window = WindowManager.getFrontWindow(this);
               // The shortcut only composes when the browser or read window is in front. In any
               // other window it falls through to the default handling.
               if ((window instanceof SMSBrowserWindow) || (window instanceof SMSReadWindow))
               {
                    // Same as the compose command.
                    sendEvent(new Event(this, 32768));
                    return true;
               }
          }
          return super.handleLauncherMenuShortcut(shortcut);
     }
     
     //
     //
     //  Event Handling
     //
     //

     public final boolean receiveEvent(Event event)
     {
          // Handled cases return true. IPC events with another what value break out of the switch,
          // and every other type goes to the base class.
          switch(event.type)
          {
                 //
                 //
                 //  IPC
                 //
                 //

               case -34:
                         // The provider registrations in the constructor use 32822, so IPC
                         // requests arrive here. handleIPCMessage's result is returned, so
                         // rejected requests report false.
                         if (event.what == 32822)
                         {
                               return handleIPCMessage((IPCIncoming)event.argument);
                         }
                         else if (event.what == -1) // Open the URL carried by the IPC message
                         {
                              URL url = new URL(((IPCIncoming)event.argument).getMessage().findString("url"));
                              openURL(url);
                              return true;
                         }
                         break;

            case -31:
                      // While waiting for PIN entry, a SIM status of 1 advances to waiting for the
                      // SIM. Otherwise only a data value of 1 changes state, to wireless off; any
                      // other value leaves the state unchanged.
                      if (mWaitingForSimUnlock && (GSMSecurity.getSIMStatus() == 1))
                      {
                            setState(kWaitingForSimState);
                      }
                      else
                      {
                            if (event.data == 1) setState(kWirelessOffState);
                      }
                      return true;
                      
            case -23: // Pass on to the settings window
                      // Only the event type is forwarded, not its argument or data. If settings
                      // were never opened, the event is still consumed.
                      if (mSettingsWindow != null) sendEvent(new Event(mSettingsWindow, event.type));
                      return true;

                 //
                 //
                 //  SMS Window Events
                 //
                 //
                 
               case 32768: // Compose a new message
                         // Mode 2000 with no address, body or reference gives an empty compose
                         // window. The same mode serves edit-and-send, URL and IPC compose
                         // requests.
                         openComposeWindow(2000, null, null, null);
                         return true;
                         
               case 32769: // Reply
                         {
                              SMSMessageContainer reference = (SMSMessageContainer)event.argument;
                              // Only user data type 0 is copied into the reply body; any other
                              // type starts the reply with an empty body.
                              String body = (reference.getUserDataType() == 0)
                                     ? reference.getUserData() : "";
                              openComposeWindow(2001, reference.getAddress(), body, reference);
                         }
                         return true;
                         
               case 32770: // Forward
                         {
                              SMSMessageContainer reference = (SMSMessageContainer)event.argument;
                              // Messages of user data type 6 go through the vCard path, which
                              // parses a name for the attachment. Other types follow the same body
                              // rule as a reply.
                              if (reference.getUserDataType() == 6)
                                   openComposeWindowWithVCard(2002, reference.getAddress(),
                                                               reference.getUserData(), reference);
                              else
                              {
                                   String body = (reference.getUserDataType() == 0)
                                          ? reference.getUserData() : "";
                                   openComposeWindow(2002, reference.getAddress(), body, reference);
                              }
                         }
                         return true;
                         
               case 32771: // Edit and send
                         {
                              SMSMessageContainer reference = (SMSMessageContainer)event.argument;
                              // Same branching as forward, but with mode 2000, so the window opens
                              // as a fresh compose prefilled from the reference.
                              if (reference.getUserDataType() == 6)
                                   openComposeWindowWithVCard(2000, reference.getAddress(),
                                                               reference.getUserData(), reference);
                              else
                              {
                                   String body = (reference.getUserDataType() == 0)
                                          ? reference.getUserData() : "";
                                   openComposeWindow(2000, reference.getAddress(), body, reference);
                              }
                         }
                         return true;
                         
               case 32772: // Call back the sender
                         {
                              SMSMessageContainer reference = (SMSMessageContainer)event.argument;
                              // The sender's address goes to callBackNumber, which asks the
                              // telephone app to dial it.
                              callBackNumber(reference.getAddress());
                         }
                         return true;
                         
               case 32773: // Call voicemail
                         {
                              // The voicemail dial request carries only an action, no number.
                              IPCMessage dialVoicemailMessage = new IPCMessage();
                              dialVoicemailMessage.addItem("action", "dial-voicemail");
                              Registrar.sendMessage("telephone", dialVoicemailMessage, null);
                         }
                         return true;
                         
               case 32774:
                         // The argument is taken as the phone number. A null argument opens the
                         // helper without a number.
                         addToContacts((String)event.argument);
                         return true;
                         
               case 32775: // Queue a resend
                         {
                              // A resend is queued with retry off and no callback event, so
                              // nothing reports back when it finishes.
                              SMSTaskContainer task = new SMSTaskContainer(32864, event.argument, false, null);
                              mWorkerThread.queueTask(task);
                         }
                         return true;

               case 32776: // Move message to trash
                         {
                              SMSMessageContainer message = (SMSMessageContainer)event.argument;
                              // Stops the message's notification and clears the indicator before
                              // the move, so the pending icon does not outlive a trashed message.
                              message.stopNotification();
                              setNewMessagesIndication(false);
                              mFolderManager.moveMessageToFolder(message, mFolderManager.getTrashFolder());
                              Meta.play(1879048283);
                         }
                         return true;
                         
               case 32777: // Move message back to its original folder
                         {
                              SMSMessageContainer message = (SMSMessageContainer)event.argument;
                              SMSMessageFolder destinationFolder = mFolderManager.getInboxFolder();
                              // Stat values 2 and 3 are restored to drafts when flag 256 is set,
                              // otherwise to sent. Every other stat goes to the inbox. For
                              // example, stat 3 without flag 256 ends up in the sent folder.
                              if (message.getMessageStat() == 3 ||
                                             message.getMessageStat() == 2)
                              {
                                   if (message.isFlagSet(256))
                                        destinationFolder = mFolderManager.getDraftsFolder();
                                   else
                                        destinationFolder = mFolderManager.getSentFolder();
                              }
                              mFolderManager.moveMessageToFolder(message, destinationFolder);
                         }
                         return true;
                         
               case 32778:
                         browseNextMessage();
                         return true;

               case 32779:
                         browsePreviousMessage();
                         return true;

               case 32789:
                         openSettingsScreen();
                         return true;
                    
               case 32790: // Empty the trash
                         confirmDiscardFolderContents(mFolderManager.getTrashFolder());
                         return true;
                    
               case 32791:
                         confirmDiscardFolderContents((SMSMessageFolder)event.argument);
                         return true;

               case 32801: // Confirmed discard of a single message
                         {
                              SMSMessageContainer message = (SMSMessageContainer)event.argument;
                              // Only the alert button event built in confirmDiscardMessage
                              // produces this case, so the user has already confirmed.
                              mFolderManager.removeMessage(message, true);
                         }
                         return true;
                         
               case 32816:
                         confirmDiscardMessage((SMSMessageContainer)event.argument);
                         return true;
                         
               case 32817:
                         confirmMoveFolderContentsToTrash((SMSMessageFolder)event.argument);
                         return true;
                         
               case 32818:
                         readMessage(mBrowserWindow.selectedMessage());
                         return true;
                         
               case 32819: // Repair
                         {
                              SMSMessageContainer reference = (SMSMessageContainer)event.argument;
                              String body = (reference.getUserDataType() == 0)
                                     ? reference.getUserData() : "";
                              // Repair uses mode 2004 and the same body rule as a reply: only type
                              // 0 user data is prefilled.
                              openComposeWindow(2004, reference.getAddress(), body, reference);
                         }
                         return true;
                         
               case 32835: // Selected message moved to trash while reading
                         // After the move, the read window shows the browser's current selection
                         // rather than the trashed message.
                         mFolderManager.moveMessageToFolder((SMSMessageContainer)event.argument,
                                                               mFolderManager.getTrashFolder());
                         Meta.play(1879048283);
                         readMessage(mBrowserWindow.selectedMessage());
                         return true;
                         
               case 32836: // Confirmed discard of a folder's contents
                         {
                              SMSMessageFolder folder = (SMSMessageFolder)event.argument;
                              // A null folder, or one that has become empty since the alert was
                              // shown, does nothing, not even play the sound.
                              if (folder != null && folder.size() > 0)
                              {
                                   mFolderManager.removeAllMessagesFromFolder(folder);
                                   // Discarding clears the new-message indicator. Moving contents
                                   // to trash below does not.
                                   setNewMessagesIndication(false);
                                   Meta.play(1879048284);
                              }
                         }
                         return true;
                         
               case 32837: // Confirmed move of a folder's contents to trash
                         {
                              SMSMessageFolder folder = (SMSMessageFolder)event.argument;
                              if (folder != null && folder.size() > 0)
                              {
                                   // Everything in the folder moves to trash in one call, with a
                                   // single sound afterwards.
                                   mFolderManager.moveAllMessagesInFolder(folder, mFolderManager.getTrashFolder());
                                   Meta.play(1879048283);
                              }
                         }
                         return true;
                         
               case 32838: // Reload all messages
                         {
                              // Reload is queued like a resend: retry off and no callback event.
                              SMSTaskContainer task = new SMSTaskContainer(32865,
                                                            event.argument, false, null);
                              mWorkerThread.queueTask(task);
                         }
                         return true;
                         
               case 32840: // A send-noui task finished: the caller hears its result (1 sent)
                         {
                              IPCIncoming incoming = (IPCIncoming)event.argument;
                              // The send task's result is added to the caller's original message
                              // before completion. This is the completion that send-noui put off
                              // by turning auto-complete off.
                              incoming.getMessage().addItem("result", event.data);
                              Registrar.completeIPC(incoming);
                         }
                         return true;

               case 32839: // Worker thread is saying that it finished loading all messages.
                         // Hides every alert and the progress dialog via setState.
                         setState(kNormalState);
                         return true;
                    
                 //
                 //
                 //  System Events
                 //
                 //

               case 32833:
                         mBrowserWindow.show();
                         return true;

               case 32834:
                         callBackNumber((String)event.argument);
                         return true;
                    
               case 32812:
                         Authentication.simValidation();
                         return true;

               case 32823: // SIM ready
                         // SIM ready starts loading, which kicks off worker-thread initialisation.
                         setState(kLoadingMessagesState);
                         return true;
                    
               case 32824: // AT command channel available
                         // SIM status 2 means a PIN is required. Otherwise a present SIM means
                         // waiting for it. With no SIM the state does not change.
                         if (GSMSecurity.getSIMStatus() == 2)
                         {
                              setState(kSimPinRequiredState);
                         }
                         else if (Hardware.isSIMPresent())
                         {
                              setState(kWaitingForSimState);
                         }
                         return true;
                    
               case 32825: // AT command channel closed
                         // Closing the channel only hides the progress and PIN alerts. The
                         // wireless-off alert is shown later, on demand.
                         setState(kWirelessOffState);
                         return true;
                         
               default:
                         return super.receiveEvent(event);
          }
          
          // Only reached for unhandled IPC events.
          return false;
     }
     
     public final void openURL(URL url)
     {
          // Brings the app forward first, so the draft save and the new compose window happen in
          // the foreground.
          bringToForeground();
          // If a compose window is up, save as draft and hide.
          if (getFrontScreenWindow() instanceof SMSComposeWindow)
          {
               SMSComposeWindow window = (SMSComposeWindow)getFrontScreenWindow();
               window.saveAsDraft();
               window.hide();
          }
          // e.g. "sms:<number>"
          String address = url.getFile();
          // Strips the scheme prefix. For example, "sms:5551234" becomes "5551234", and a string
          // without the prefix is used as is.
          if (address.startsWith("sms:"))
          {
               // Get just the phone number.
               address = address.substring("sms:".length(), address.length());
          }
          openComposeWindow(2000, address, null, null);
     }
     
     public final void setVoicemailIndication(boolean setActive)
     {
          // Activating updates the pending icon, shows the voicemail alert and sets the phone's
          // message-waiting flag. Deactivating clears the icon and the flag but leaves any shown
          // alert alone.
          if (setActive)
          {
               // Play a sound only if a valid voicemail ring tone is set.
               RingToneObject ring = ToneGallery.getDefaultVoicemailRingTone();
               boolean hasRingTone = (ring != null && ring.isValid());
               NotificationManager.setPendingIconVisible("voicemail", true, hasRingTone);
               
               // The alert is created once and keeps the tone that was current then. A voicemail
               // tone changed later is not applied to it.
               if (mVoicemailAlert == null)
               {
                    mVoicemailAlert = getAlert(107, this);
                    mVoicemailAlert.setShowTone(ring);
               }
               
               // The alert is shown only when its show state is 0; in any other show state it is
               // left as it is.
               if (mVoicemailAlert.getShowState() == 0)
               {
                    mVoicemailAlert.show();
               }
               Hardware.getPhoneInterface().setMessageWaitingFlag(true);
          }
          else
          {
               NotificationManager.setPendingIconVisible("voicemail", false);
               Hardware.getPhoneInterface().setMessageWaitingFlag(false);
          }
     }
     
     public final void setNewMessagesIndication(boolean setActive)
     {
          // The title bar indicator should already match this value.
          if (mTitleBarIndication == setActive)
          {
               return;
          }
          
          if (setActive)
          {
               // Play a sound only if a valid new-message tone is set.
               RingToneObject ring = SMSSettings.instance().getNewMessageNotification();
               boolean hasRingTone = (ring != null && ring.isValid());
               NotificationManager.setPendingIconVisible("sms", true, hasRingTone);
               mTitleBarIndication = true;
          }
          else
          {
               NotificationManager.setPendingIconVisible("sms", false);
               mTitleBarIndication = false;
          }
     }
     
     public final void renderSplashScreen(View inView, Pen inPen)
     {
          mBrowserWindow.renderSplashScreen(inView, inPen);
     }

     /**
      * True from a "send" or "send-vcard" IPC opening a compose window until the next suspend.
      */
     public final boolean returnToCallerSafe()
     {
          return mReturnToCallerSafe;
     }

     /**
      * Returns false and shows the wireless-off alert while wireless is off, so callers can use
      * the result to skip network work.
      */
     final boolean verifyWirelessOn()
     {
          if (mState == kWirelessOffState)
          {
               mWirelessOffAlert.show();
               return false;
          }
          return true;
     }

     //
     //
     //  Browsing and reading messages.
     //
     //

     private final void browseNextMessage()
     {
          // advanceSelectedMessage returns false when there is nothing further. A sound then plays
          // and the read window is left unchanged; reverseSelectedMessage is used the same way
          // below.
          if (mBrowserWindow.advanceSelectedMessage())
          {
               readMessage(mBrowserWindow.selectedMessage());
          }
          else
          {
               Meta.play(1879048202);
          }
     }

     private final void browsePreviousMessage()
     {
          if (mBrowserWindow.reverseSelectedMessage())
          {
               readMessage(mBrowserWindow.selectedMessage());
          }
          else
          {
               Meta.play(1879048202);
          }
     }

     private final void readMessage(SMSMessageContainer message)
     {
          // The read window is created on first use from screen 96 and reused afterwards; each
          // call only replaces its message.
          if (mReadingWindow == null) mReadingWindow = (SMSReadWindow)getResources().getScreen(96);
          mReadingWindow.setMessage(message);
          mReadingWindow.show();
     }

     private final SMSComposeWindow openComposeWindow(int mode, String address, String body, SMSMessageContainer reference)
     {
          SMSComposeWindow window = (SMSComposeWindow)getResources().getScreen(95);
          // The fields are filled before show. Events queued in the browser are forwarded only
          // once the window is showing.
          window.setComposeFields(mode, address, body, reference);
          window.show();
          mBrowserWindow.forwardQueuedEvents(window);
          return window;
     }

     private final SMSComposeWindow openComposeWindowWithVCard(int mode, String address, String vcard, SMSMessageContainer reference)
     {
          SMSComposeWindow window = (SMSComposeWindow)getResources().getScreen(95);
          window.setComposeFields(mode, address, "", reference);

          // The name is taken from the vCard's N field: the first token is the family name and the
          // second the given name. For example, "Doe;Jane" gives "Jane Doe".
          String person = "vcard";  // title bar text used if no name can be parsed
          // Any Throwable during parsing is printed and swallowed, so the window still opens,
          // titled "vcard".
          try
          {
               if (vcard != null && vcard.length() > 0)
               {
                    VEntityParser vparser = new VEntityParser(vcard);
                    Vector nvec = vparser.getFields("N");
                    if (!nvec.isEmpty())
                    {
                         VEntityField nf = (VEntityField) nvec.elementAt(0);
                         VTokenizer tok = new VTokenizer(nf.mValue);
                         String lastname = tok.next();
                         String firstname = tok.next();
                         person = firstname + ' ' + lastname;
                    }
               }
          }
          catch (Throwable e)
          {
               e.printStackTrace();
          }

          // Uses the same "vcard" and "vcard_name" keys as the send-vcard IPC message, so
          // attachVCard handles both paths alike.
          IPCMessage msg = new IPCMessage();
          msg.addItem("vcard", vcard);
          msg.addItem("vcard_name", person);
          window.attachVCard(msg);
          window.show();
          mBrowserWindow.forwardQueuedEvents(window);
          return window;
     }

     /**
      * Builds an IPC message for the telephone app. Only the action differs between showing the
      * pad and dialing.
      */
     private static final void callBackNumber(String number)
     {
          // Send an IPC message off to the telephone app
          IPCMessage ipc = new IPCMessage();
          ipc.addItem("number", number);
          // "123" brings up the dial pad instead of dialing directly
          if (number.equals("123")) {
               ipc.addItem("action", "dial-show-pad");
          } else {
               ipc.addItem("action", "dial");
          }
          Registrar.sendMessage("telephone", ipc, null);
     }

     //
     //
     //  Other Windows
     //
     //

     private final void openSettingsScreen()
     {
          // The settings window is created on first use from screen 97 and reused afterwards. The
          // -23 event case relies on this field being null until then.
          if (mSettingsWindow == null) mSettingsWindow = (SMSSettingsWindow)getResources().getScreen(97);
          mSettingsWindow.show();
     }

     //
     //
     // State changes; each state shows or hides the alerts and the progress dialog.
     //
     //

     private final void setState(int state)
     {
          // Repeating the current state returns before the switch, so alerts and the progress
          // dialog are not shown again.
          if (mState == state)
          {
               // No change.
               return;
          }

          // Cleared on every real state change, so the -31 handler only treats a SIM status of 1
          // as unlocking while the PIN alert is up.
          mWaitingForSimUnlock = (state == kSimPinRequiredState) ? true : false;
          
          // kInvalidState has no case. Each state hides the dialogs it doesn't use. Wireless off
          // hides the others without showing its own alert.
          switch(state)
          {
                    case kNormalState:
                              {
                                   mWirelessOffAlert.hide();
                                   mSimPinRequiredAlert.hide();
                                   mProgressDialog.hide();
                              }
                              break;
                              
                    case kWirelessOffState:
                              {
                                   mProgressDialog.hide();
                                   mSimPinRequiredAlert.hide();
                              }
                              break;
                              
                    case kSimPinRequiredState:
                               {
                                   mWirelessOffAlert.hide();
                                   mProgressDialog.hide();
                                   mSimPinRequiredAlert.show();
                              }
                              break;
                              
                    case kWaitingForSimState:
                              {
                                   mWirelessOffAlert.hide();
                                   mSimPinRequiredAlert.hide();
                                   mProgressDialog.setTitle(getString(59));
                                   mProgressDialog.setDescription(getString(60));
                                   mProgressDialog.show();
                              }
                              break;
                              
                    case kLoadingMessagesState:
                              {
                                   mSimPinRequiredAlert.hide();
                                   mWirelessOffAlert.hide();
                                   mProgressDialog.setTitle(getString(61));
                                   mProgressDialog.setDescription(getString(62));
                                   mProgressDialog.show();
                                   
                                   // Play a sound only if a valid new-message tone is set.
                                   RingToneObject ring = SMSSettings.instance().getNewMessageNotification();
                                   boolean hasRingTone = (ring != null && ring.isValid());
                                   
                                   // Restores the voicemail icon from the phone's message-waiting
                                   // flag. It uses whether a new-message tone is valid, not the
                                   // voicemail tone used by setVoicemailIndication.
                                   NotificationManager.setPendingIconVisible("voicemail",
                                                                             Hardware.getPhoneInterface().getMessageWaitingFlag(),
                                                                             hasRingTone);

                                   // The worker thread gets a completion event aimed at this app.
                                   // When posted, it becomes the 32839 case, which returns to
                                   // kNormalState.
                                   mWorkerThread.initialize(new Event(this, 32839));
                              }
                              break;
          }
          
          // mState is updated only after the switch, so during the switch it still holds the
          // previous state.
          mState = state;
     }
     
     //
     //
     //  Add to contacts.
     //
     //

     private static final void addToContacts(String phoneNumber)
     {
          // A number is put in the first phone slot only when one is given; otherwise the helper
          // opens empty.
          AddToContactsHelper helper = AddToContactsHelper.newPhoneInterface(1);
          if (phoneNumber != null)
          {
               helper.setPhone(0, phoneNumber);
          }
          helper.show();
     }

     //
     //
     //  Message discarding methods.
     //
     //

     private final void confirmDiscardMessage(SMSMessageContainer message)
     {
          // With wireless off, no confirmation appears. Otherwise alert 103's button 1 posts a
          // 32801 event carrying the message, and that case does the removal.
          if (mState == kWirelessOffState)
          {
               mWirelessOffAlert.show();
          }
          else
          {
               AlertWindow alert = getResources().getAlert(103, mFolderManager);
               Event deleteEvent = new Event(this, 32801, 0, 0, message);
               alert.setEventForControlWithID(1, deleteEvent);
               alert.show();
          }
     }

     /**
      * Unlike the single-message path, the folder itself is the event argument. The 32836 case
      * checks it again before discarding.
      */
     private final void confirmDiscardFolderContents(SMSMessageFolder folder)
     {
          if (mState == kWirelessOffState)
          {
               mWirelessOffAlert.show();
          }
          else
          {
               AlertWindow alert;
               int buttonID;
               
               // The trash folder has its own confirmation alert.
               if (folder == mFolderManager.getTrashFolder())
               {
                    alert = getResources().getAlert(105, mFolderManager);
                    buttonID = 1;
               }
               else
               {
                    alert = getResources().getAlert(104, mFolderManager);
                    buttonID = 1;
               }

               Event discardFolderContents = new Event(this, 32836, 0, 0, folder);
               alert.setEventForControlWithID(buttonID, discardFolderContents);
               alert.show();
          }
     }

     /**
      * This path has no wireless-off check, unlike the discard confirmations. The alert text is
      * resource 48 formatted with the folder's title.
      */
     private final void confirmMoveFolderContentsToTrash(SMSMessageFolder folder)
     {
          String alertText = StringFormat.fromRsrc(48, folder.getTitle());
          AlertWindow alert;
          int buttonID;
               
          alert = getResources().getAlert(106, mFolderManager);
          buttonID = 1;

          Event moveToTrashEvent = new Event(this, 32837, 0, 0, folder);
          alert.setMessage(alertText);
          alert.setEventForControlWithID(buttonID, moveToTrashEvent);
          alert.show();
     }
     
     //
     //
     //  Handle Incoming IPC Calls
     //
     //
     
     /**
      * Whether an IPC sender is one of the bundles in app space, the only ones sending and
      * debugging commands are taken from.
      */
     static final boolean isFromAppSpace(Bundle sender)
     {
          // A sender passes only when its bundle name starts with "apps.". For example, "apps.sms"
          // is accepted, and a null sender is rejected.
          return sender != null && sender.getName().startsWith("apps.");
     }

     /**
      * Returns false for a missing action or a rejected sender. Any action that matches no branch
      * still falls through and returns true.
      */
     private final boolean handleIPCMessage(IPCIncoming incoming)
     {
          Bundle sender = incoming.getSender();
          IPCMessage message = incoming.getMessage();   
          String command = message.findString("action");
          if (command == null) return false;
                    
          if (command.equals("send-noui"))
          {
               //
               //  send-noui
               //  send a message without the user interface involved
               //  
               //  data-type              (number)
               //  src-port               (number)
               //  dst-port               (number)
               //  save-to-sent-folder    (number)  1 || 0
               //  request-reply          (number)  1 || 0
               //  delivery-report        (number)  1 || 0
               //  message-class          (number)  0 = flash, 1, 2, 3, or 4 (default)
               //  body                   (string or byte[])
               //  recipients             (string or string[])

               // only accepted from bundles in app space
               if (!isFromAppSpace(sender))
               {
                    return false;
               }
               SMSTransaction transaction = new SMSTransaction();

               // A body of any other type leaves the transaction's user data unset.
               switch (message.findType("body"))
               {
                    case 3: transaction.setUserData(message.findString("body")); break;
                    case 6: transaction.setUserData(message.findByteArray("body")); break;
               }

               // Only an explicit 1 turns the flag on; a missing or other value counts as off.
               // Delivery reports below follow the same rule.
               boolean requestReply = (message.findInt("request-reply") == 1) ? true : false;
               transaction.setRequestReply(requestReply);

               boolean deliveryReport = (message.findInt("delivery-report") == 1) ? true : false;
               transaction.setRequestDeliveryReport(deliveryReport);

               // The class is read only when the item has type 1; otherwise class 4 is used. A
               // request without message-class therefore gets 4.
               transaction.setMessageClass((message.findType("message-class") == 1) ?
                             message.findInt("message-class") : 4);

               transaction.setPorts(message.findInt("src-port"), message.findInt("dst-port"));

               transaction.setUserDataType(message.findInt("data-type"));

               // The validity period comes from the app's settings, not from the caller.
               transaction.setMessageValidityPeriod(SMSSettings.instance().getMessageValidityPeriod());

               // Add recipient(s)
               if ( message.findType("recipients") == 3 )
               {
                    transaction.addRecipient(message.findString("recipients"));
               }
               else if ( message.findType("recipients") == 4 )
               {
                    // With the array form, each entry is added in order. A recipients item of any
                    // other type adds no recipient at all.
                    String recipients[] = message.findStringArray("recipients");
                    for (int i = 0, c = recipients.length; i < c; i++)
                    {
                         transaction.addRecipient(recipients[ i ]);
                    }
               }

               // Only an explicit 1 leaves the transaction's own save setting in place; a missing
               // value turns saving to sent off.
               if (message.findInt("save-to-sent-folder") != 1)
               {
                    transaction.setSaveToSentFolder(false);
               }

               boolean isType14 = false;

               // Only data type 14 is retried.
               if (14 == transaction.getUserDataType())
               {
                    isType14 = true;
               }

               // Retry is on only for user data type 14. For example, a data-type of 0 is sent
               // once without retry.
               boolean retry = isType14;

               // log writes only when SMSDebug.DEBUG_BUILD is set, so these lines print nothing
               // while that flag is off.
               if (debug)
               {
                    log("SMS IPC send-noui call");
                    log("User data: " + getBodyString(transaction.getUserData()));
                    log("src port: " + transaction.getSrcPort());
                    log("dest port: " + transaction.getDstPort());
                    log("message-class: " + transaction.getMessageClass());
                    log("data-type: " + transaction.getUserDataType());

                    Vector array = transaction.getRecipients();
                    Iterator iterator = array.iterator();

                    while (iterator.hasNext())
                    {
                         log("recipents: " + iterator.next());
                    }

                    log("retry: " + retry);
               }

               // the caller hears the result when the send task completes (32840)
               incoming.setAutoComplete(false);
               // The callback event carries the incoming request. When the send task posts it, the
               // 32840 case adds the result and completes the IPC.
               Event callbackEvent = new Event(this, 32840, 0, 0, incoming);
               SMSTaskContainer sendTask = new SMSTaskContainer(32866, transaction, retry, callbackEvent);
               mWorkerThread.queueTask(sendTask);
          }
          else if (command.equals("send"))
          {
               //
               //  send
               //  opens a compose window with the supplied info
               //
               //  to (string)
               //  body (string)
               //

               incoming.setAutoComplete(false);
               String body = message.findString("body");
               String to = message.findString("to");
               // Any compose window already in front is saved as a draft and hidden, so the
               // caller's message replaces it without losing the user's text.
               if (getFrontScreenWindow() instanceof SMSComposeWindow)
               {
                    SMSComposeWindow window = (SMSComposeWindow)getFrontScreenWindow();
                    window.saveAsDraft();
                    window.hide();
               }
               final SMSComposeWindow composeWindow = openComposeWindow(2000, to, body, null);
               // The compose window keeps the incoming request, because auto-complete was turned
               // off above and the request is completed from there.
               composeWindow.setCallingIPC(incoming);
               mReturnToCallerSafe = true;
               bringToForeground();
          }
          else if (command.equals("send-vcard"))
          {
               //
               //  send-vcard
               //  opens a compose window with the supplied vCard attached
               //
               //  vcard
               //  vcard_name
               //

               incoming.setAutoComplete(false);
               if (getFrontScreenWindow() instanceof SMSComposeWindow)
               {
                    SMSComposeWindow window = (SMSComposeWindow)getFrontScreenWindow();
                    window.saveAsDraft();
                    window.hide();
               }
               // Opens with an empty address and body. attachVCard reads the vCard and its name
               // directly from the caller's message.
               final SMSComposeWindow composeWindow = openComposeWindow(2000, "", "", null);
               composeWindow.setCallingIPC(incoming);
               composeWindow.attachVCard(message);
               mReturnToCallerSafe = true;
               bringToForeground();
          }


          // sms debugging - only accepted from bundles in app space
          else if (command.equals("routeMsgToMyFave"))
          {
               // Each debugging command below is refused with false for senders outside app space.
               if (!isFromAppSpace(sender)) return false;
               // Only a yesno of 1 turns routing on; any other value turns it off.
               mWorkerThread.setRouteMsgToMyFave((message.findInt("yesno") == 1)? true : false);
          }
          else if (command.equals("retryDelay"))
          {
               if (!isFromAppSpace(sender)) return false;
               // scaleInMin of 1 selects minute-scaled retry delays; any other value, including a
               // missing one, selects hours.
               mWorkerThread.setRetryDelayScale((message.findInt("scaleInMin") == 1)? SMSWorkerThread.RETRY_DELAY_SCALE_MIN : SMSWorkerThread.RETRY_DELAY_SCALE_HOUR);
          }
          else if (command.equals("smsdebug"))
          {
               if (!isFromAppSpace(sender)) return false;
               // This flag is static and shared, so it also switches logging on or off for the
               // send-noui trace above.
               SMSDebug.DEBUG_BUILD = (message.findInt("yesno") == 1)? true : false;
               DEBUG.p("SMSDebug is " + SMSDebug.DEBUG_BUILD);
          }

          return true;
    }



     //
     //
     //  Utils
     //
     //

     public final String getBodyString(Object body)
     {
          // A string is returned unchanged, and a byte array becomes two hex digits per byte, so 3
          // bytes give 6 characters. A null or any other type gives an empty string.
          StringBuffer strBody = new StringBuffer();
          byte bytes[] = null;
          if (body instanceof String) strBody.append((String)body);
          else if (body instanceof byte[])
          {
               bytes = (byte[])body;
               int length = bytes.length;
               for(int i = 0; i < length; i++)
               {
                    strBody.append(GSMStrings.toHexString(bytes[i], 2)); // prints 8 bits
               }
          }
          return strBody.toString();
     }

     //
     //
     //  Quick access items
     //
     //
     
     final void addQuickAccessItem(CharSequence text, Object data)
     {
          // Every quick-access item added this way uses bitmap -1014.
          addQuickAccessItem(getBitmap(-1014), text, data);
     }
     
     //
     //
     //  Debug log
     //
     //
     private final void log(String msg)
     {
          // Messages are dropped unless SMSDebug.DEBUG_BUILD is set.
          if (SMSDebug.DEBUG_BUILD) SMSDebug.Print(msg);
     }

     //
     //
     //  Constructor
     //
     //
     
     public SMS()
     {
          // sInstance is assigned first, so the static accessors work for anything built later in
          // this constructor.
          sInstance = this;
          SMSDebug.init();
          mFolderManager = new SMSFolderManager(false);
          
          mRadio = new SMSRadioImpl();
          // The worker thread gets the same radio and folder manager held here, so queued tasks
          // act on the objects the UI uses.
          mWorkerThread = new SMSWorkerThread(mRadio, mFolderManager, false);

          mWaitingForSimUnlock = false;
          // Starting from kInvalidState makes the first setState below take effect.
          mState = kInvalidState;
          
          mBrowserWindow = (SMSBrowserWindow)getResources().getScreen(94);
          mBrowserWindow.show();
          
          Registrar.registerURLSchemeHandler("sms:");
          // Both provider registrations deliver to event 32822, which receiveEvent passes to
          // handleIPCMessage.
          Registrar.registerProvider("SMS", this, 32822);
          Registrar.registerProvider("send-via", this, 32822,
                                   Bitmaps.get(-1174),
                                   getString(49));

          // The pending icons are registered before any setState call, because the loading state
          // sets the voicemail icon.
          NotificationManager.registerPendingIcon("sms",
                                   Bitmaps.get(-1174),
                                   Bitmaps.get(-1175));

          NotificationManager.registerPendingIcon("voicemail",
                                   Bitmaps.get(-1176),
                                   Bitmaps.get(-1177));
          updatePreviewScreen();

          // The dialog and alerts must be assigned before the setState calls below, which show and
          // hide them.
          mProgressDialog = (SMSProgressDialog)getDialog(98, null);

          // Alerts
          mWirelessOffAlert = getAlert(119, this);
          mSimPinRequiredAlert = getAlert(120, this);
          // The PIN alert stays up when its button is pressed; setState hides it when the state
          // leaves PIN-required.
          mSimPinRequiredAlert.setHideOnButtonEvent(false);
          
          // Determine current states.
          if (Hardware.isSIMPresent())
          {
               // With a SIM present, the state is wireless off, PIN required or waiting. Without a
               // SIM, no state is set.
               if (!Hardware.isRadioEnabled())
               {
                    setState(kWirelessOffState);
               }
               else if(GSMSecurity.getSIMStatus() == 2)
               {
                    setState(kSimPinRequiredState);
               }
               else
               {
                    setState(kWaitingForSimState);
               }
          }
          
          // Watch for state-change notifications.
          Hardware.getPhoneInterface().registerForSIMReady(this, 32823);
          // The listeners are registered only after the starting state is chosen. Their events
          // then drive later changes through receiveEvent.
          Hardware.getPhoneInterface().registerForSysAT_OnChannelAvailable(this, 32824);
          Hardware.getPhoneInterface().registerForSysAT_OnChannelClose(this, 32825);
          NetworkStatus.instance().registerListener(this);

          // Posted to the folder manager as the last step, after state, alerts and listeners are
          // set up.
          mFolderManager.sendEvent(new Event(32826));
     }

    // --- MEMBERS -------------------------------------------------------------------  
     private final AlertWindow mWirelessOffAlert;
     /**
      * Configured in the constructor so that pressing a button does not hide it.
      */
     private final AlertWindow mSimPinRequiredAlert;
     /**
      * Created on the first voicemail activation and kept with the tone chosen then.
      */
     private AlertWindow mVoicemailAlert;
     private final SMSProgressDialog mProgressDialog;
                         
     private final SMSWorkerThread mWorkerThread;
     private final SMSFolderManager mFolderManager;
     private final SMSRadio mRadio;

     private final SMSBrowserWindow mBrowserWindow;
     /**
      * Null until the first message is read, then reused.
      */
     private SMSReadWindow mReadingWindow;
     /**
      * Null until settings are first opened; the -23 case checks for this.
      */
     private SMSSettingsWindow mSettingsWindow;
     
     /**
      * Last value passed to setNewMessagesIndication, used to skip repeated calls with the same
      * value.
      */
     private boolean mTitleBarIndication;
     /**
      * True only while in kSimPinRequiredState, because setState recomputes it on every change.
      */
     private boolean mWaitingForSimUnlock;
     /**
      * Holds one of the state constants, starting at kInvalidState.
      */
     private int mState;
     /**
      * Set by the send and send-vcard IPC actions, cleared by suspend.
      */
     private boolean mReturnToCallerSafe;

     // debugging
     private boolean debug = true;
}
