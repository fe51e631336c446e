/*
 * Advanced phone settings page. show copies preferences and the PhoneController caller-ID flags
 * into its checkboxes, radio group and buttons, and save writes the checkboxes and radio group
 * back to Preferences. The caller-ID events apply immediately rather than on save. Call waiting is
 * read and changed through ModemDriver requests that post kEvent_CallWaitingInterrogateDone or
 * kEvent_CallWaitingSetDone back to receiveEvent, with a please-wait indicator spanning each
 * request. onDecoded must run before show, since it binds every view field.
 */
package apps.telephone;

import danger.app.Event;
import danger.system.Config;
import danger.system.Preferences;
import danger.system.Settings;
import danger.ui.CheckBox;
import danger.ui.DialogWindow;
import danger.ui.GroupBox;
import danger.ui.RadioGroup;
import danger.ui.ScrollView;
import danger.ui.View;
import danger.util.AsyncResult;

import java.util.Vector;

public final class SettingsAdvancedWindow extends SettingsWindow
                                          implements TelephoneEvents, Resources {

    private CheckBox mCallerIDCheck;
    private CheckBox mSpeedDialKeysCheck;
    private CheckBox mVoiceMailHintsOptionCheck;
    private CheckBox mSpeakerphoneShoulderCheck;
    private CheckBox mMuteShoulderCheck;
    private RadioGroup mToneLengthRadioGroup;
    /**
     * These four views are alternatives; updateCallerIDState shows exactly one of them at a time.
     */
    private View mCallerIDButtonShowNextDefaultShow;
    private View mCallerIDButtonHideNextDefaultShow;
    private View mCallerIDButtonShowNextDefaultHide;
    private View mCallerIDButtonHideNextDefaultHide;

    protected final int getSettingsSubMenuItemID()
    {
        return 4;
    }
        
    /**
     * Private event codes that ModemDriver posts back to this window when a call-waiting request
     * completes.
     */
    private static final int kEvent_CallWaitingInterrogateDone = 3;
    private static final int kEvent_CallWaitingSetDone = 4;

    private final void updateDisplay()
    {
        // The checkbox is inverted relative to the preference: a stored value of 0 or below,
        // including the -1 fallback, shows as checked. save writes the inverse back, so an unset
        // preference becomes 0 after saving with the box checked.
        mSpeedDialKeysCheck.setValue(Preferences.getIntValue(Settings.JUMP_SHORTCUTS_ENABLED, -1) > 0 ? 0 : 1);
        mSpeakerphoneShoulderCheck.setValue(Telephone.getSettingRightShoulderSpeakerphone() ? 1 : 0);
        mMuteShoulderCheck.setValue(Telephone.getSettingLeftShoulderMute() ? 1 : 0);
        mVoiceMailHintsOptionCheck.setValue(Telephone.getShowVoiceMailHints() ? 1 : 0);

        // Maps stored tone lengths 0, 1 and 2 to radio items 11, 12 and 13. Any other value falls
        // through to item 12.
        switch (Preferences.getIntValue("phonechop:phone-tone-length", 1)) {
            case 0:
                mToneLengthRadioGroup.selectItemWithID(11);
                break;
            default:
            case 1:
                mToneLengthRadioGroup.selectItemWithID(12);
                break;
            case 2:
                mToneLengthRadioGroup.selectItemWithID(13);
                break;
        }

        updateCallerIDState();
    }

    private final void updateCallerIDState()
    {
        // Two flags pick the button to show. Both on shows HideNextDefaultShow, default on only
        // shows ShowNextDefaultShow, override on only shows HideNextDefaultHide, and neither shows
        // ShowNextDefaultHide.
        boolean callerIDDefaultOn = PhoneController.getDefaultSendCallerID();
        boolean callerIDOverrideOn = PhoneController.getInstance().getNextCallSendCallerID();

        mCallerIDCheck.setValue(callerIDDefaultOn ? 1 : 0);

        View buttonToShow;

        if (callerIDDefaultOn && callerIDOverrideOn)
            buttonToShow = mCallerIDButtonHideNextDefaultShow;
        else if (callerIDDefaultOn && !callerIDOverrideOn)
            buttonToShow = mCallerIDButtonShowNextDefaultShow;
        else if (callerIDOverrideOn)
            buttonToShow = mCallerIDButtonHideNextDefaultHide;
        else
            buttonToShow = mCallerIDButtonShowNextDefaultHide;

        View[] buttons = {
            mCallerIDButtonShowNextDefaultShow,
            mCallerIDButtonHideNextDefaultShow,
            mCallerIDButtonHideNextDefaultHide,
            mCallerIDButtonShowNextDefaultHide,
        };

        // show the right button; hide the others, and if one of them
        // was focused, move the focus to the shown button
        buttonToShow.show();
        for (int i = 0, s = buttons.length; i < s; i++) {
            if (buttons[i] != buttonToShow) {
                buttons[i].hide();
                // Moves focus to the visible button so it does not stay on a view that was just
                // hidden.
                if (buttons[i].isFocused())
                    setFocusedDescendant(buttonToShow);
            }
        }
    }

    public final void show()
    {
        // Refreshed on every show, so changes made elsewhere since the last visit are picked up.
        updateDisplay();
        super.show();
    }

    public final void onDecoded()
    {
        mCallerIDCheck = (CheckBox)getDescendantWithID(5);    
        mCallerIDButtonShowNextDefaultShow = getDescendantWithID(7);
        mCallerIDButtonHideNextDefaultShow = getDescendantWithID(6);
        mCallerIDButtonShowNextDefaultHide = getDescendantWithID(8);
        mCallerIDButtonHideNextDefaultHide = getDescendantWithID(9);
        mSpeedDialKeysCheck = (CheckBox)getDescendantWithID(16);
        mSpeakerphoneShoulderCheck = (CheckBox)getDescendantWithID(1);
        mMuteShoulderCheck = (CheckBox)getDescendantWithID(2);
        mVoiceMailHintsOptionCheck = (CheckBox)getDescendantWithID(18);
        mToneLengthRadioGroup = (RadioGroup)getDescendantWithID(14);
        GroupBox vmHintsGroup = (GroupBox)getDescendantWithID(19);
        // Without the config option the hints group is removed from its ScrollView, and calcBottom
        // recomputes the scrollable extent. mVoiceMailHintsOptionCheck is still bound above and
        // stays in use by updateDisplay and save.
        if (!Config.hasOption("show_voicemail_hints")) {
            ScrollView parent = (ScrollView)vmHintsGroup.getParent();
            parent.removeChild(vmHintsGroup);
            parent.calcBottom();
        }
    }

    public final boolean receiveEvent(Event e)
    {
        switch (e.type) {
          case kEvent_CallWaitingInterrogateDone:
          {
            Telephone.stopPleaseWait();
            AsyncResult r = (AsyncResult)e.argument;
            Vector v = (Vector)r.mResult;

            // An error or an empty response list falls through to alert 347 below. Otherwise the
            // first response whose service_class has bit 1 set decides the state, and active stays
            // true if none does.
            if (r.mError == null && v.size() != 0) {
                boolean active = true;

                for (int i = 0, s = v.size(); i < s; i++) {
                    CallForwardingControlResponse cfcr = (CallForwardingControlResponse)v.elementAt(i);

                    if ((cfcr.service_class & 1) != 0) {
                        active = cfcr.active;
                        break;
                    }
                }

                DialogWindow cwDialog = Telephone.sMe.getDialog(346, this);
                RadioGroup rg = (RadioGroup)cwDialog.getDescendantWithID(3);
                // Radio item 1 stands for active and 2 for inactive; the 32839 handler reads the
                // same mapping back.
                rg.selectItemWithID(active ? 1 : 2);
                cwDialog.show();
                return true;
            }

            Telephone.sMe.showAlert(347, this); 
            return true;
          }

          case kEvent_CallWaitingSetDone:
          {
            AsyncResult r = (AsyncResult)e.argument;

            Telephone.stopPleaseWait();
            if (r.mError != null)
                Telephone.sMe.showAlert(236, this);
            return true;
          }

          // Takes the default caller-ID flag from the checkbox at once rather than in save, then
          // re-picks the visible button.
          case 32832:
            PhoneController.getInstance().setDefaultSendCallerID((mCallerIDCheck.getValue() == 1));
            updateCallerIDState();
            return true;

          case 32833:
            PhoneController.getInstance().setNextCallSendCallerID(false);
            updateCallerIDState();
            return true;

          case 32834:
            PhoneController.getInstance().setNextCallSendCallerID(true);
            updateCallerIDState();
            return true;

          // Starts an asynchronous query; the result arrives as kEvent_CallWaitingInterrogateDone,
          // which stops the please-wait started here.
          case 32838:
            Telephone.startPleaseWait(null);
            ModemDriver.getInstance().interrogateCallWaiting(new Event(this, kEvent_CallWaitingInterrogateDone));
            return true;

          case 32839:
          {
            DialogWindow cwDialog = (DialogWindow)e.argument;
            RadioGroup rg = (RadioGroup)cwDialog.getDescendantWithID(3);
            // Item 1 activates call waiting and any other selection deactivates it, both with
            // class 7. kEvent_CallWaitingSetDone stops the please-wait and shows alert 236 on
            // error.
            if (rg.getIDOfSelectedItem() == 1)
                ModemDriver.getInstance().activateCallWaiting(7, new Event(this, kEvent_CallWaitingSetDone));
            else
                ModemDriver.getInstance().deactivateCallWaiting(7, new Event(this, kEvent_CallWaitingSetDone));
            Telephone.startPleaseWait(null);
            return true;
          }
        }

        return super.receiveEvent(e);
    }

    protected final boolean save()
    {
        Preferences.setIntValue(Settings.JUMP_SHORTCUTS_ENABLED,
                mSpeedDialKeysCheck.getValue() == 0 ? 1 : 0);
        Preferences.setIntValue("phonechop:speakerphone-shoulder",
                mSpeakerphoneShoulderCheck.getValue());
        Preferences.setIntValue("phonechop:mute-shoulder",
                mMuteShoulderCheck.getValue());
        Preferences.setIntValue("phonechop:show-voicemail-hints",
                mVoiceMailHintsOptionCheck.getValue());

        // Inverse of the mapping in updateDisplay; an unexpected selection is stored as 1.
        switch (mToneLengthRadioGroup.getIDOfSelectedItem()) {
            case 11:
                Preferences.setIntValue("phonechop:phone-tone-length", 0);
                break;
            default:
            case 12:
                Preferences.setIntValue("phonechop:phone-tone-length", 1);
                break;
            case 13:
                Preferences.setIntValue("phonechop:phone-tone-length", 2);
                break;
        }

        return true;
    }

    public SettingsAdvancedWindow()
    {
        buildActionMenu(303, 1);
    }
}
