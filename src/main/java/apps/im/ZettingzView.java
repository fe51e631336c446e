/*
 * Mirrors the instant-messaging preferences into a scrolling settings view and writes back only
 * the ones the user changed. onDecoded must run first, because it caches every widget by ID and
 * Reset then dereferences those fields. Init and Reset read each value from IMPrefs into the
 * m-prefixed snapshot fields and push it into the matching widget. SaveSettings compares each
 * widget against its snapshot and calls the IMPrefs setter only on a difference. For idle times
 * and extra smileys it also notifies IM before storing.
 */
package apps.im;

import danger.app.Event;
import danger.ui.CheckBox;
import danger.ui.EditText;
import danger.ui.GroupBox;
import danger.ui.RadioGroup;
import danger.ui.ScrollView;
import danger.util.StringUtils;

public class ZettingzView extends ScrollView implements IMResources, IMEvents {
    
    /**
     * Snapshot of the stored preferences, taken by Reset; SaveSettings compares widget state
     * against these so unchanged settings are never rewritten.
     */
    int mSilentSpam;
    int mDoIdleTimeout;
    int mShowIdleTimes;
    int mShowAwayMessages;
    int mUseExtraSmileys;
    int mAllowManualConfig;
    int mShowBuddyIcons;
    /**
     * Text-field values are held as strings, so the change test is textual: "30" and "030" differ
     * and trigger a write even though they parse to the same number.
     */
    String mIdleTimeout;
    int mDoTimestamps;
    String mTimestampsMin;
    String mTimestampsMax;
    String mChatHistoryMax;
    int mEncryptPasswords;
    
    GroupBox mSilentSpamGroupBox;
    GroupBox mDoIdleTimeoutGroupBox;
    GroupBox mShowIdleTimesGroupBox;
    GroupBox mShowAwayMessagesGroupBox;
    CheckBox mUseExtraSmileysCheckBox;
    GroupBox mAllowManualConfigGroupBox;
    GroupBox mShowBuddyIconsGroupBox;
    CheckBox mShowBuddyIconsCheckBox;
    GroupBox mShowBuddyIconsInBrowserGroupBox;
    RadioGroup mShowBuddyIconsRadioGroup;
    EditText mIdleTimeoutField;
    GroupBox mDoTimestampsGroupBox;
    EditText mTimestampsMinField;
    EditText mTimestampsMaxField;
    EditText mChatHistoryMaxField;
    GroupBox mEncryptPasswordsGroupBox;
    
    public void onDecoded()
    {
        // Each widget is looked up by its ID in the decoded layout; a wrong ID here fails at the
        // cast or later at the first use in Reset.
        mSilentSpamGroupBox = (GroupBox)getDescendantWithID(2);
        mDoIdleTimeoutGroupBox = (GroupBox)getDescendantWithID(20);
        mShowIdleTimesGroupBox = (GroupBox)getDescendantWithID(4);
        mShowAwayMessagesGroupBox = (GroupBox)getDescendantWithID(6);
        mUseExtraSmileysCheckBox = (CheckBox)getDescendantWithID(9);
        mAllowManualConfigGroupBox = (GroupBox)getDescendantWithID(8);
        mShowBuddyIconsGroupBox = (GroupBox)getDescendantWithID(16);
        mShowBuddyIconsCheckBox = (CheckBox)getDescendantWithID(12);
        mShowBuddyIconsInBrowserGroupBox = (GroupBox)getDescendantWithID(15);
        mShowBuddyIconsRadioGroup = (RadioGroup)getDescendantWithID(14);
        mIdleTimeoutField = (EditText)getDescendantWithID(19);
        mDoTimestampsGroupBox = (GroupBox)getDescendantWithID(28);
        mTimestampsMinField = (EditText)getDescendantWithID(25);
        mTimestampsMaxField = (EditText)getDescendantWithID(27);
        mChatHistoryMaxField = (EditText)getDescendantWithID(30);
        mEncryptPasswordsGroupBox = (GroupBox)getDescendantWithID(33);
    }
    
    /**
     * The application argument is not used; initialisation is just a Reset.
     */
    final void Init(IM inApp)
    {
        Reset();
    }
    
    void Reset()
    {
        mSilentSpam = IMPrefs.GetSilentSpam();
        mDoIdleTimeout = IMPrefs.GetDoIdleTimeout();
        mIdleTimeout = String.valueOf(IMPrefs.GetIdleTimeout());
        mShowIdleTimes = IMPrefs.GetShowIdleTimes();
        mShowAwayMessages = IMPrefs.GetShowAwayMessages();
        mUseExtraSmileys = IMPrefs.GetUseExtraSmileys();
        mAllowManualConfig = IMPrefs.GetAllowManualConfig();
        mShowBuddyIcons = IMPrefs.GetShowBuddyIcons();
        mDoTimestamps = IMPrefs.GetDoTimestamps();
        mTimestampsMin = String.valueOf(IMPrefs.GetTimestampsMin());
        mTimestampsMax = String.valueOf(IMPrefs.GetTimestampsMax());
        // Chat history is stored in bytes but shown in units of 1024 with integer division, so
        // 8192 shows as "8" and 1500 shows as "1"; SaveSettings multiplies back only if the text
        // was edited, so an untouched 1500 is kept as is.
        mChatHistoryMax = String.valueOf(IMPrefs.GetChatHistoryMax() / 1024);
        mEncryptPasswords = IMPrefs.getEncryptPasswords();

        mSilentSpamGroupBox.setValue(mSilentSpam);
        mDoIdleTimeoutGroupBox.setValue(mDoIdleTimeout);
        mIdleTimeoutField.setText(mIdleTimeout);
        mShowIdleTimesGroupBox.setValue(mShowIdleTimes);
        mShowAwayMessagesGroupBox.setValue(mShowAwayMessages);
        mUseExtraSmileysCheckBox.setValue(mUseExtraSmileys);
        mAllowManualConfigGroupBox.setValue(mAllowManualConfig);
        // The master buddy-icon box is on when either the browser bit (4) or the in-app bit (2) is
        // set. For example, 5 (bits 4 and 1) turns on the master box, the browser box and radio
        // choice 1, and leaves the checkbox off.
        if (((mShowBuddyIcons & 4) == 4) ||
             ((mShowBuddyIcons & 2) == 2))
            mShowBuddyIconsGroupBox.setValue(1);
        else
            mShowBuddyIconsGroupBox.setValue(0);
        mShowBuddyIconsInBrowserGroupBox.setValue((mShowBuddyIcons & 4) == 4 ? 1 : 0);
        mShowBuddyIconsCheckBox.setValue((mShowBuddyIcons & 2) == 2 ? 1 : 0);
        mShowBuddyIconsRadioGroup.setValue((mShowBuddyIcons & 1) == 1 ? 1 : 0);
        mDoTimestampsGroupBox.setValue(mDoTimestamps);
        mTimestampsMinField.setText(mTimestampsMin);
        mTimestampsMaxField.setText(mTimestampsMax);
        mChatHistoryMaxField.setText(mChatHistoryMax);
        mEncryptPasswordsGroupBox.setValue(mEncryptPasswords);
        
        // Forces a redraw so the freshly loaded values appear.
        invalidate();
    }
    
    
    public final boolean receiveEvent(Event e)
    {
        switch (e.type) {
            
            // This event resets the smiley set through IM and is consumed; all other events go to
            // the scroll view.
            case 32834:
                IM.ResetSmileys();
                return true;
            
            default:
                return super.receiveEvent(e);
        }
    }

    final void SaveSettings()
    {
        if (mSilentSpam != mSilentSpamGroupBox.getValue())
            IMPrefs.SetSilentSpam(mSilentSpamGroupBox.getValue()); 
        if (mDoIdleTimeout != mDoIdleTimeoutGroupBox.getValue())
            IMPrefs.SetDoIdleTimeout(mDoIdleTimeoutGroupBox.getValue());
        // Each numeric field is parsed with StringUtils.toInt only when its text differs from the
        // snapshot string.
        String temp = mIdleTimeoutField.toString();
        if (!mIdleTimeout.equals(temp))
            IMPrefs.SetIdleTimeout(StringUtils.toInt(temp));
        if (mShowIdleTimes != mShowIdleTimesGroupBox.getValue()) {
            // IM is told about the new idle-time display state before the preference is stored.
            IM.showIdleTimes(mShowIdleTimesGroupBox.getValue() != 0);
            IMPrefs.SetShowIdleTimes(mShowIdleTimesGroupBox.getValue());
        }
        if (mShowAwayMessages != mShowAwayMessagesGroupBox.getValue())
            IMPrefs.SetShowAwayMessages(mShowAwayMessagesGroupBox.getValue());
        if (mUseExtraSmileys != mUseExtraSmileysCheckBox.getValue()) {
            IM.useExtraSmileys(mUseExtraSmileysCheckBox.getValue() != 0);
            IMPrefs.SetUseExtraSmileys(mUseExtraSmileysCheckBox.getValue());
        }
        if (mAllowManualConfig != mAllowManualConfigGroupBox.getValue())
            IMPrefs.SetAllowManualConfig(mAllowManualConfigGroupBox.getValue());
        // Bit 4: icons in browser, bit 2: icons in app, bit 1: radio choice
        int bIcons = 0;
        // With the master box off, both display bits are cleared but the radio choice (bit 1) is
        // kept. For example, 7 becomes 1.
        if (mShowBuddyIconsGroupBox.getValue() == 0)
            bIcons = mShowBuddyIcons & 1;
        else {
            // Otherwise the bits are rebuilt from the widgets. Browser on, app off and radio 1
            // gives 4 | 0 | 1 = 5, which is stored only if it differs from the snapshot.
            bIcons |= (mShowBuddyIconsInBrowserGroupBox.getValue() * 4);
            bIcons |= (mShowBuddyIconsCheckBox.getValue() * 2);
            bIcons |= mShowBuddyIconsRadioGroup.getValue();
        }
        if (mShowBuddyIcons != bIcons)
            IMPrefs.SetShowBuddyIcons(bIcons);
        if (mDoTimestamps != mDoTimestampsGroupBox.getValue())
            IMPrefs.SetDoTimestamps(mDoTimestampsGroupBox.getValue());
        temp = mTimestampsMinField.toString();
        if (!mTimestampsMin.equals(temp))
            IMPrefs.SetTimestampsMin(StringUtils.toInt(temp));
        temp = mTimestampsMaxField.toString();
        if (!mTimestampsMax.equals(temp))
            IMPrefs.SetTimestampsMax(StringUtils.toInt(temp));
        temp = mChatHistoryMaxField.toString();
        // The entered value is converted back to bytes, so "16" is stored as 16384.
        if (!mChatHistoryMax.equals(temp))
            IMPrefs.SetChatHistoryMax(StringUtils.toInt(temp) * 1024);
        if (mEncryptPasswords != mEncryptPasswordsGroupBox.getValue())
            IMPrefs.setEncryptPasswords(mEncryptPasswordsGroupBox.getValue());
    }
}
