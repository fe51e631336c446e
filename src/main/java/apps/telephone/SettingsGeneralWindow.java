/*
 * General phone settings page. It shows the primary phone number and the call-time odometer,
 * default call and voicemail ringtone pickers, and three volume sliders, plus an optional
 * mono-headset checkbox backed by a sysctl. The constructor registers kEvent_OdometerUpdate with
 * Telephone so the call time refreshes live, and hide unregisters it. save stores ringtones and
 * the headset type. revert restores the slider volumes recorded in onDecoded. Changing the phone
 * number goes through a dialog and an asynchronous setPrimaryPhoneNumber call that reports back
 * through kEvent_SetPhoneNumberDone.
 */
package apps.telephone;

import danger.app.Event;
import danger.audio.ToneGallery;
import danger.internal.PhoneNumberFormatter;
import danger.internal.PhoneUtils;
import danger.system.Bitmaps;
import danger.system.Config;
import danger.system.Hardware;
import danger.system.HardwareCapabilities;
import danger.system.Sysctl;
import danger.ui.AlertWindow;
import danger.ui.CheckBox;
import danger.ui.DialogWindow;
import danger.ui.GroupBox;
import danger.ui.RingTonePicker;
import danger.ui.StaticText;
import danger.ui.TextField;
import danger.util.AsyncResult;

public final class SettingsGeneralWindow extends SettingsWindow
                                         implements TelephoneEvents, Resources {

    private static final int kEvent_OdometerUpdate = 1;
    private static final int kEvent_SetPhoneNumberDone = 2;
    private RingTonePicker mCallPicker;
    private RingTonePicker mVMPicker;
    private CheckBox mMonoHeadsetCheckBox;
    /**
     * Volumes captured in onDecoded for speakers 0, 1 and 2, restored by revert.
     */
    private int mOriginalMainVolume;
    private int mOriginalHeadsetVolume;
    private int mOriginalSpeakerphoneVolume;

    protected final int getSettingsSubMenuItemID()
    {
        return 1;
    }

    private final void updateDisplay()
    {
        String phoneNumber = Hardware.getPhoneInterface().getPrimaryPhoneNumber();
        StaticText phoneNumberLabel = (StaticText)getDescendantWithID(1);
        // With no known number the label shows string 192 followed by string 271, otherwise string
        // 192 followed by the formatted number.
        if (phoneNumber == null)
            phoneNumberLabel.setText(Telephone.sMe.getString(192) + Telephone.sMe.getString(271));
        else
            phoneNumberLabel.setText(Telephone.sMe.getString(192) + PhoneNumberFormatter.formatPhoneNumber(phoneNumber));
        updateCallTime();
    }

    private final void updateCallTime()
    {
        StaticText totalCallText = (StaticText)getDescendantWithID(4);
        totalCallText.setText(Telephone.sMe.getString(196) + PhoneUtils.getOdometerString());
    }

    public final void show()
    {
        updateDisplay();
        super.show();
    }

    public final void hide()
    {
        Telephone.sMe.setOdometerUpdateEvent(null);
        super.hide();
    }
    
    public final void onDecoded()
    {
        mCallPicker = (RingTonePicker)getDescendantWithID(7);
        mCallPicker.setGroupFilter(265);
        mCallPicker.setRingTone(Telephone.getDefaultCallRingtone());
        // With this option the voicemail group is hidden, and the volume group moves up into its
        // place. mVMPicker then stays null, which save checks before touching it.
        if (Config.hasOption("hide_voice_mail_ringtones_picker")) {
            GroupBox voiceMailGB = (GroupBox)getDescendantWithID(10);
            GroupBox volumeGB = (GroupBox)getDescendantWithID(14);
            volumeGB.setTop(voiceMailGB.getTop());
            voiceMailGB.hide();
        } else {
            mVMPicker = (RingTonePicker)getDescendantWithID(9);
            mVMPicker.setRingTone(Telephone.getDefaultVMRingtone());
        }

        // give all three volume sliders the width of the widest one
        VolumeButton volumeMain = (VolumeButton)getDescendantWithID(11);
        VolumeButton volumeHeadset = (VolumeButton)getDescendantWithID(12);
        VolumeButton volumeSpeakerphone = (VolumeButton)getDescendantWithID(13);
        // Largest of the three widths; e.g. widths 80, 95 and 90 give all three sliders 95.
        int maxWidth = Math.max(volumeMain.getWidth(), volumeHeadset.getWidth());
        maxWidth = Math.max(maxWidth, volumeSpeakerphone.getWidth());
        volumeMain.setWidth(maxWidth);
        volumeMain.setSpeaker(0);
        // Each original is read after setSpeaker, so it reflects that speaker's volume.
        mOriginalMainVolume = volumeMain.getValue();
        volumeHeadset.setWidth(maxWidth);
        volumeHeadset.setSpeaker(1);
        mOriginalHeadsetVolume = volumeHeadset.getValue();
        volumeSpeakerphone.setWidth(maxWidth);
        volumeSpeakerphone.setSpeaker(2);
        mOriginalSpeakerphoneVolume = volumeSpeakerphone.getValue();

        // Without this feature the group is hidden and mMonoHeadsetCheckBox stays null, so save
        // skips the sysctl write.
        if (HardwareCapabilities.hasFeature(30))
        {
            int headsetType = 0;

            mMonoHeadsetCheckBox = (CheckBox)getDescendantWithID(15);

            // headset type 2 means the mono box is checked
            try {
                // A sysctl value of 2 checks the box; any other value, or a read failure, leaves
                // it unchecked.
                if (Sysctl.getLong("drivers.audio_codec.update_headset_type") == 2)
                    headsetType = 1;
                else
                    headsetType = 0;
            }
            catch (Exception e) {
                e.printStackTrace();
                headsetType = 0;
            }

            mMonoHeadsetCheckBox.setValue(headsetType);
        }
        else
        {
            GroupBox loudspeakerGroup = (GroupBox)getDescendantWithID(16);
            loudspeakerGroup.hide();
        }

    }
    
    protected final boolean save()
    {
        mCallPicker.stopPreview();
        ToneGallery.setDefaultCallRingTone(mCallPicker.getRingTone());

        if (mVMPicker != null) {
            mVMPicker.stopPreview();
            ToneGallery.setDefaultVoicemailRingTone(mVMPicker.getRingTone());
        }

        if (mMonoHeadsetCheckBox != null) {
            try {
              int headsetType = (mMonoHeadsetCheckBox.getValue() == 1) ? 1 : 0;

              // set the sysctl value: 2 when checked, 3 otherwise
              Sysctl.setLong("drivers.audio_codec.update_headset_type", 3 - headsetType);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        return true;
    }
    
    protected final void revert()
    {
        // Restores all three speaker volumes to the values seen when the page was decoded.
        Hardware.getPhoneInterface().setSpeakerVolume(0, mOriginalMainVolume);
        Hardware.getPhoneInterface().setSpeakerVolume(1, mOriginalHeadsetVolume);
        Hardware.getPhoneInterface().setSpeakerVolume(2, mOriginalSpeakerphoneVolume);
    }

    public final boolean receiveEvent(Event e)
    {
        switch (e.type) {
          case kEvent_OdometerUpdate:
            updateCallTime();
            return true;

          case kEvent_SetPhoneNumberDone:
          {
            // The alert shown in the 32803 handler is passed along as the event's user argument,
            // so it can be dismissed here when the request finishes.
            AsyncResult result = (AsyncResult)e.argument;
            ((AlertWindow)result.mUserArg).hide();

            if (result.mError != null)
                Telephone.sMe.getResources().getAlert(151, this).show();

            // Refreshes the label whether or not the change succeeded, so it always shows the
            // number the phone now reports.
            updateDisplay();
            return true;
          }

          case 32801:
          {
            String phoneNumber = Hardware.getPhoneInterface().getPrimaryPhoneNumber();
            String alphaTag = Hardware.getPhoneInterface().getPrimaryPhoneNumberAlphaTag();
            // Prefills dialog 272 with the formatted current number and alpha tag when they are
            // known; its confirmation arrives as event 32803.
            DialogWindow d = Telephone.sMe.getResources().getDialog(272, this);
            if (phoneNumber != null)
                ((TextField)d.getChildWithID(3)).setText(PhoneNumberFormatter.formatPhoneNumber(phoneNumber));
            if (alphaTag != null)
                ((StaticText)d.getChildWithID(4)).setText(alphaTag);
            d.show();
            return true;
          }

          case 32802:
            Telephone.sMe.resetPhoneOdometer();
            updateCallTime();
            return true;

          case 32803:
          {
            DialogWindow sender = (DialogWindow)e.argument;
            // Reads the entered number from the dialog's view 3 by toString. The alert stays up
            // until kEvent_SetPhoneNumberDone hides it.
            String phoneNumber = sender.getDescendantWithID(3).toString();
            AlertWindow a = Telephone.sMe.getResources().getAlert(150, this);
            a.setBitmap(Bitmaps.get(-1434));
            a.show();
            Hardware.getPhoneInterface().setPrimaryPhoneNumber(phoneNumber, new Event(this, kEvent_SetPhoneNumberDone, 0, 0, a));
            return true;
          }

        }
        return super.receiveEvent(e);
    }

    public SettingsGeneralWindow()
    {
        // Registered once here; hide clears it with null, and show does not register it again.
        Telephone.sMe.setOdometerUpdateEvent(new Event(this, kEvent_OdometerUpdate));

        buildActionMenu(303, 1);
    }
}
