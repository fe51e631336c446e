/*
 * Backs the launcher's wireless network settings screen. It reads radio, roaming, operator, band
 * and APN state from the phone interface and Settings into the screen's widgets, and save() writes
 * the on/off and roaming choices back. Operator scans, automatic selection and manual selection
 * run through NetworkAsync, and each request carries an Event aimed at this window. Results that
 * return as event types 32925, 32926 or 32927 close the matching progress dialog in receiveEvent
 * and report the outcome. The static sMe reference lets the static band and APN setters refresh
 * the visible window. update(auto, operatorAlpha) is the one place that redraws the name,
 * selection mode, band and APN text.
 */
package apps.launcher;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.app.Timer;
import danger.system.Config;
import danger.system.Hardware;
import danger.system.NetworkStatus;
import danger.system.NoServiceErrorHandler;
import danger.system.Preferences;
import danger.system.RadioInterface;
import danger.system.Settings;
import danger.system.phone.GSMOperatorRecord;
import danger.system.phone.PhoneException;
import danger.system.phone.SystemPhone;
import danger.ui.AlertWindow;
import danger.ui.Button;
import danger.ui.CheckBox;
import danger.ui.DialogWindow;
import danger.ui.GroupBox;
import danger.ui.PopupMenu;
import danger.ui.ProgressBar;
import danger.ui.RadioGroup;
import danger.ui.ScrollView;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.ui.View;
import danger.util.DEBUG;
import danger.util.NETDEBUG;
import danger.util.format.StringFormat;

public final class NetworkWindow extends ModuleWindow implements
    LauncherResources, LauncherResourceEvents
{
	/**
	 * Set by the constructor and by onShow, and cleared by onHide. The static setters below call
	 * sMe.update(), so they must run while the window is shown.
	 */
	private static NetworkWindow sMe = null;

	public static final ModuleWindow createAndShow() 
	{
		ModuleWindow nw;
		// The window comes from screen resource 219 in the launcher's resources, cast to
		// ModuleWindow, and is shown before it is returned.
		nw = (ModuleWindow)
			Launcher.sMe.getResources().getScreen(219);

		nw.show();

		return nw;
	}

	public NetworkWindow()
	{
		sMe = this;
	}

	public final void onDecoded()
	{
		addPrefsMenu(1);

		ScrollView scroller = (ScrollView)getDescendantWithID(21);
		
		boolean isRadioOn = Hardware.isRadioEnabled();
		boolean isDataRoamingOn = Settings.isDataRoamingEnabled();

		// check the state of the radio.
	
		mOnOff = (RadioGroup)getDescendantWithID(3);
		// Item 1 of the on/off group means radio on and item 2 means off; save() reads the same
		// IDs back.
		mRoamCheckbox = (CheckBox)getDescendantWithID(5);
		mRoamingOTACheckbox = (CheckBox)getDescendantWithID(7);

		if ( isRadioOn ){
			mOnOff.selectItemWithID(1);
		} else {
			mOnOff.selectItemWithID(2);
		}
		
		mRoamCheckbox.setValue(isDataRoamingOn ? 1 : 0);
		mRoamingOTACheckbox.setValue(SystemPhone.getOTAWhileRoaming() ? 1 : 0);
		enableRoamingOTACheckBox();
		// When OTA while roaming is always allowed, the checkbox is removed from its group box but
		// the field still holds it, so save() and restoreDefaults() keep reading and writing its
		// value.
		if(Config.hasOption("always_ota_while_roaming")) {
			GroupBox gb = (GroupBox)mRoamingOTACheckbox.getParent();
			gb.removeChild(mRoamingOTACheckbox);
		}

		// set the fields
		m_networkNameText = (StaticText)getDescendantWithID(9);
		m_networkSelectionTypeText = (StaticText)getDescendantWithID(10);
		m_autoButton = (Button)getDescendantWithID(11);
		m_rescanButton = (Button)getDescendantWithID(12);
		m_scanButton = (Button)getDescendantWithID(13);
		
		m_networkBandText = (StaticText)getDescendantWithID(19);

		// APN form
		m_networkAPNText = (StaticText)getDescendantWithID(15);

		// The selection-type text as decoded is a format template. It is saved here, before
		// update() replaces the widget's text, so that later updates format the template and not
		// text that was already formatted.
		m_selectionTypeText = m_networkSelectionTypeText.getText();

		// update() uses every text field and button looked up above, so it has to run after them.
		update();

		// hide the APN form when the APN can't be changed
		GroupBox apnForm = (GroupBox)getDescendantWithID(16);
		
		if ( Config.hasOption("immutable_apn") ){
			apnForm.hide();
			apnForm.getParentContainer().removeChild(apnForm);
		}

		View bandUpdateStub = getDescendantWithID(20);
		View bandAutoStub = getDescendantWithID(18);
		View bandStub;
		// Feature 12 keeps only the automatic band box, feature 7 keeps only the band update box,
		// and a radio with neither loses both. Feature 12 is tested first, so a radio reporting
		// both gets the automatic box.
		if(Hardware.getPhoneInterface().doesRadioSupportFeature(12))
		{
			bandUpdateStub.getParentContainer().removeChild(bandUpdateStub);
			bandStub = bandAutoStub;
			
			// pick the automatic band text from the bands the radio supports
			int bands = Hardware.getPhoneInterface().getRadioBandSupport();
			String txt;
			// With bands = 5 both tests pass and string 98 is shown; bands = 1 gives 110; bands =
			// 4 or 0 gives 143.
			if(((bands & 1) == 1))
			{
				if(((bands & 4) == 4))
					txt = Launcher.sMe.getString(98);
				else 
					txt = Launcher.sMe.getString(110);
			}
			else
				txt = Launcher.sMe.getString(143);
	
			StaticTextBox side = (StaticTextBox)getDescendantWithID(17);
			side.setText(txt);
		}
		else if( Hardware.getPhoneInterface().doesRadioSupportFeature(7) ){
			bandAutoStub.getParentContainer().removeChild(bandAutoStub);
			bandStub = bandUpdateStub;
		}
		else
		{
			bandUpdateStub.getParentContainer().removeChild(bandUpdateStub);
			bandAutoStub.getParentContainer().removeChild(bandAutoStub);
			bandStub = null;
		}
		
		if ( bandStub != null )
		{
			// If the APN form was removed above, the band box moves up to the form's top and takes
			// its place; otherwise it sits 5 pixels below the form.
			if ( apnForm.isVisible() ) {
				bandStub.setTop(apnForm.getBottom()+5);
			} else {
				bandStub.setTop(apnForm.getTop());
			}
		}

		// The bottom is recomputed after children were removed and moved, so the scroll range fits
		// the content that remains.
		scroller.calcBottom();
		scroller.invalidate();

		loseFocus();
		takeFocus(true);
	}
	
	final int getPrefsSubMenuItemID()
	{
		return 11;
	}

	/**
	 * Ties the OTA checkbox to the roaming checkbox, so OTA can be changed only while data roaming
	 * is checked. receiveEvent calls this again on event 32905 to keep the pair in step as the
	 * user toggles.
	 */
	private final void enableRoamingOTACheckBox()
	{
		// If over the air activation is always possible 
		// just return without doing anything
		if(Config.hasOption("always_ota_while_roaming"))
		{
			return;
		}
		else
		{
			if(mRoamCheckbox.getValue() == 0)
			{
				mRoamingOTACheckbox.disable();
			}
			else
			{
				mRoamingOTACheckbox.enable();
			}
		}
	}


	/**
	 * Applies the on/off, data roaming and OTA controls, each only when it differs from the stored
	 * state, so saving an unchanged screen leaves the radio and phone interface alone. Always
	 * returns true.
	 */
	final boolean save()
	{
		{
			boolean enableNetwork = (mOnOff.getIDOfSelectedItem() == 1);
			enableRadio(enableNetwork);
		}
		
		{
			boolean wasDataRoamingOn = Settings.isDataRoamingEnabled();
			boolean isDataRoamingOn = (mRoamCheckbox.getValue() == 1);
		
			if ( wasDataRoamingOn != isDataRoamingOn )
			{
				// Here !wasDataRoamingOn equals the new checkbox state: roaming that was on with
				// the box now cleared gives enableDataRoaming(false). The phone interface is then
				// told of the change.
				Settings.enableDataRoaming(!wasDataRoamingOn);
				Hardware.getPhoneInterface().dataRoamingChanged();
			}
		}
		
		{
			boolean wasOTARoamingOn=	
           		SystemPhone.getOTAWhileRoaming();
			boolean isOTARoamingOn = (mRoamingOTACheckbox.getValue() == 1);
			if(wasOTARoamingOn != isOTARoamingOn)
			{
				// The OTA flag is written to Preferences under ROAMING_OTA, and the same
				// dataRoamingChanged() notice follows.
				Preferences.setBooleanValue("ROAMING_OTA", !wasOTARoamingOn);
				Hardware.getPhoneInterface().dataRoamingChanged();
			}
		}
		
		return true;
	}
	
	/**
	 * Acts only when the request differs from the current radio state. Turning on reports a broken
	 * radio through the no-service handler; otherwise it posts event 100 on NetworkStatus and logs
	 * the change. Turning off shows an alert instead while a call is off hook or ringing, and the
	 * log entry is written in both branches.
	 */
	static final void enableRadio(boolean enable)
	{
		boolean isRadioOn = Hardware.isRadioEnabled();
		NetworkStatus ns = NetworkStatus.instance();
		if ( enable && !isRadioOn )
		{
			Hardware.enableRadio(true, false);
			if ( Hardware.isRadioBroken() )
			{
				NoServiceErrorHandler.AlertHandleError(1);
			}
			else
			{
				ns.sendEvent(new Event(ns, 100));
				resetLogEntry("usr wireless on");
				NETDEBUG.p("xxx user turned wireless on");
			}
		}
		else if ( !enable && isRadioOn )
		{
			if ( Hardware.getPhoneInterface().isOffHookOrRinging() ) {
				Launcher.sMe.showAlert(203);
			} else {
				Hardware.enableRadio(false, false);
				ns.sendEvent(new Event(ns, 100));
			}
			resetLogEntry("usr wireless off");
			NETDEBUG.p("xxx user turned wireless off");
		}
	}
	
	/**
	 * Sends a generic-event IPC message, named by what, to the ResetLog registrant; no reply
	 * target is given.
	 */
	public static final void resetLogEntry(String what)
	{

		IPCMessage msg = new IPCMessage();
		msg.addItem("event","generic-event");
		msg.addItem("event-name", what);
		Registrar.sendMessage("ResetLog", msg, null);
	}
	
	final void showChooseNetworkDialog()
	{
		// Loads dialog 229 with this window as its listener. Its popup menu is filled from
		// m_operators, so a scan must have set that array first.
		ModuleDialog md = Launcher.sMe.getModuleDialog(
			229, this, this);
		
		m_networkMenu = (PopupMenu)md.getDescendantWithID(2);
		populateNetworkMenu();
		md.show();
	}

	final void changeNetworkDialogDone()
	{
		// A value above the operator count means the entry added after the divider in
		// populateNetworkMenu, and it starts automatic selection. Any other value indexes
		// m_operators, so a value of 1 selects m_operators[1].
		int selected = m_networkMenu.getValue();
		
		boolean auto = false;

		if ( selected > m_operators.length )
		{
			// The item below the operators is not an operator;
			// fall back to automatic selection.
			startNetworkScan(32926);
		}
		else
		{
			GSMOperatorRecord op = m_operators[selected];
			selectNetwork(op);
		}
	}

	final void selectNetwork(GSMOperatorRecord op) 
	{
		// Shows dialog 230 with the operator's long name formatted into its text, plus a progress
		// bar driven by a 100 ms repeating timer that targets this window. The request goes by the
		// numeric operator code and answers with event 32927, which closes the dialog.
		DialogWindow d = Launcher.sMe.getDialog(230, this);
		
		StaticTextBox st = (StaticTextBox)d.getDescendantWithID(1);
		
		String text = StringFormat.withFormat(st.getText(), op.mAlphaLong);
		st.setText(text);

		m_selectingProgressDialog = d;

		m_selectingProgress = (ProgressBar)d.getDescendantWithID(2);

		m_selectingProgressDialog.show();

		m_selectingTimer = new Timer(100, true, this);
		m_selectingTimer.start();

		NetworkAsync.getNetworkAsync().setOperator(op.mNumeric, new Event(this, 32927));

		// Shows manual mode at once, with the current operator name, without waiting for the
		// answer.
		update(false, null);
	}

	final void populateNetworkMenu()
	{
		// Starts at item 0 and moves to each operator whose mode is 2, so the last such operator
		// is preselected; if there is none, the first operator is.
		m_networkMenu.setValue(0);
		for ( int i = 0 ; i < m_operators.length ; i++ )
		{
			m_networkMenu.addItem(m_operators[i].mAlphaLong);
			if ( m_operators[i].mMode == 2 ) 
			{
				m_networkMenu.setValue(i);
			}
		}
		
		// add "network not listed" at the bottom of the menu
		m_networkMenu.addDivider();
		m_networkMenu.addItem(Launcher.sMe.getString(167));
	}
	
	final void hideScanProgressDialog()
	{
		// Assumes startNetworkScan has created mThrobberTimer. The null check means the dialog is
		// hidden only once even if this runs twice.
		mThrobberTimer.stop();

		m_scanProgress    = null;
		if ( m_scanProgressDialog != null )
		{
			m_scanProgressDialog.hide();
			m_scanProgressDialog = null;
		}
	}

	/**
	 * Opens progress dialog 228 and a 100 ms timer, then starts either automatic operator
	 * selection (32926) or an operator scan (32925); the result returns as an event of the same
	 * type. Only the scan keeps a context, which the cancel event later hands to
	 * NetworkAsync.cancel. Any other type throws.
	 */
	final void startNetworkScan(int type) 
	{
		m_scanProgressDialog = Launcher.sMe.showDialog(228, this);
		m_scanProgress = (ProgressBar)m_scanProgressDialog.getDescendantWithID(2);
		mThrobberTimer = new Timer(100, true, this);
		mThrobberTimer.start();

		if ( type == 32926 ){
			m_scanContext = null;
			NetworkAsync.getNetworkAsync().setAutomaticOperator(new Event(this, 32926));
		} else if (type == 32925) {
			m_scanContext = NetworkAsync.getNetworkAsync().scanForOperators(new Event(this, type));
		} else {
			// this should never happen
			throw new RuntimeException("called startNetworkScan with invalid argument");
		}
	}
	
	final void restoreDefaults()
	{
		/* restore to the build time defaults.
		 */

		Settings.remove(kNetworkBand_Key);
		// setNetworkBandToDefault removes the key again, resets the radio and refreshes sMe.
		setNetworkBandToDefault();

		Settings.remove(kAPNKey);
		Settings.remove(kUsernameKey);
		Settings.remove(kPasswordKey);

		NetworkAsync.getNetworkAsync().setAutomaticOperator(new Event(this, 32923));
		// Shows automatic mode before the request finishes.
		update(true, null);

		// Only the controls are reset here; save() later compares them with the stored settings
		// and applies any change. Roaming defaults to checked unless data_roaming_defaults_off is
		// configured.
		mOnOff.selectItemWithID(1);
		mRoamCheckbox.setValue(Config.hasOption("data_roaming_defaults_off") ? 0 : 1 );
		mRoamingOTACheckbox.setValue(SystemPhone.getOTAWhileRoamingDefault());
		enableRoamingOTACheckBox();
	}
	
	final boolean update()
	{
		// Reads the selection mode and operator name from the phone interface and returns whether
		// selection is automatic.
		boolean auto = Hardware.getPhoneInterface().isOperatorSelectAutomatic();
		update(auto, Hardware.getPhoneInterface().getOperatorAlpha());
		return auto;
	}

    /**
     * Falls back in order to the saved band, then the configured default, then kNetworkBandStr[0].
     * Null and empty both count as missing at each step, so the result is never null or empty.
     */
    static final String getCurrentBandStringValue()
    {
        String changedBandString = Settings.getStringValue(kNetworkBand_Key);
        if(changedBandString == null || changedBandString.length() == 0)
            changedBandString = Config.DEFAULT_NETWORK_BAND();
		
        if(changedBandString == null || changedBandString.length() == 0)
			changedBandString = kNetworkBandStr[0];

		return changedBandString;
    }

	/**
	 * Only null falls back to the configured default; unlike the band lookup, an empty saved value
	 * is returned as it is.
	 */
	private static final String getCurrentAPN() {
		String choice = Settings.getStringValue(kAPNKey);
		if(choice == null) {
			choice = Config.DEFAULT_APN();
		}
		return choice;
	}

	/**
	 * A null operatorAlpha is looked up again and then replaced by string 170. After the name is
	 * drawn, the variable is reused for the mode word: string 168 in automatic mode and 169 in
	 * manual. That word is then formatted into the saved selection-type template.
	 */
	final void update(boolean auto, String operatorAlpha)
	{
		if ( operatorAlpha == null )
		{
			// If we can't get the operator name,
			// display a generic name instead.
			operatorAlpha =
				Hardware.getPhoneInterface().getOperatorAlpha();

			if ( operatorAlpha == null ){
				operatorAlpha =
					Launcher.sMe.getString(170);
			}
		}

		m_networkNameText.setText(operatorAlpha, 16);
		m_networkNameText.invalidate();
		
		if ( auto )
		{
			boolean refocus = false;

			// If the button that has focus is about to be hidden, focus moves to a button that
			// stays visible: from auto or rescan to scan, and from scan to auto.
			if ( m_autoButton.isFocused() ||
			     m_rescanButton.isFocused() )
			{
				refocus =
					true;
			}
			
			m_autoButton.hide();
			m_rescanButton.hide();
			m_scanButton.show();
				
			operatorAlpha =	Launcher.sMe.getString(168);
			
			if ( refocus ){
				setFocusedDescendant(m_scanButton);
			}
		}
		else
		{
			
			boolean refocus =
				m_scanButton.isFocused();
			
			m_autoButton.show();
			m_rescanButton.show();
			m_scanButton.hide();
				
			operatorAlpha = Launcher.sMe.getString(169);
			
			if ( refocus ){
				setFocusedDescendant(m_autoButton);
			}
		}
		
		String text = StringFormat.withFormat(m_selectionTypeText, operatorAlpha);
		
		m_networkSelectionTypeText.setText(text, 16);
		m_networkSelectionTypeText.invalidate();

		// The five band codes map by index to strings 114 through 118; a code outside the table
		// leaves the band text unchanged.
		String changedBandString = getCurrentBandStringValue();
		if(changedBandString.equals(kNetworkBandStr[0])){
			m_networkBandText.setText(Launcher.sMe.getString(114));
		} else if (changedBandString.equals(kNetworkBandStr[1])){
			m_networkBandText.setText(Launcher.sMe.getString(115));
		} else if (changedBandString.equals(kNetworkBandStr[2])){
			m_networkBandText.setText(Launcher.sMe.getString(116));
		} else if (changedBandString.equals(kNetworkBandStr[3])){
			m_networkBandText.setText(Launcher.sMe.getString(117));
		} else if (changedBandString.equals(kNetworkBandStr[4])){
			m_networkBandText.setText(Launcher.sMe.getString(118));
		}

		String choice = getCurrentAPN();
		m_networkAPNText.setText(
			StringFormat.fromRsrc(55, choice), 
			16);

		invalidate();
	}

	/**
	 * Dispatches commands and async results by event type. Every listed type is consumed and
	 * returns true; any other type goes to ModuleWindow.
	 */
	public final boolean receiveEvent(Event evt)
	{
		switch(evt.type)
		{

			case 32797:
			{
				showChooseNetworkDialog();
			}
			return true;

			case 32791:
			case 32798:
			{
				startNetworkScan(32926);
			}
			return true;
			
			case 32792:
			case 32799:
			{
				startNetworkScan(32925);
			}
			return true;

			case 32926:
			{
				hideScanProgressDialog();

				// The result argument is a PhoneException on failure. On success the alert names
				// the current operator, or is formatted with an empty string when the name is not
				// known yet.
				if ( evt.argument instanceof PhoneException )
				{
					Launcher.sMe.showAlert(223);
				}
				else
				{
					AlertWindow aw = Launcher.sMe.getAlert(222, this);
					String networkName = Hardware.getPhoneInterface().getOperatorAlpha();
					if ( networkName != null )
					{
						aw.setMessageFormatText(networkName);
					}
					else
					{
						DEBUG.p("---------Operator set automatically but network name not known yet");
						aw.setMessageFormatText("");
					}
					aw.show();
				}
				update();
			}
			return true;

			case 32925:
			{
				boolean success = true;

				hideScanProgressDialog();

				if ( evt.argument instanceof PhoneException )
				{
					success = false;
				}
				else
				{
					// On success the argument is the operator array; an empty array counts as
					// failure and gets the same alert as an exception.
					m_operators = (GSMOperatorRecord[])evt.argument;
					 if ((success = m_operators.length > 0))
					{
						showChooseNetworkDialog();
					}
				}
	
				if ( !success )
				{
					// --- display a message.
					Launcher.sMe.showAlert(225, this);
				}
	 
			}
			return true;
			
			case 32803:
			{
				changeNetworkDialogDone();
			}
			return true;

			case 32801:
			{
				hideScanProgressDialog();
				// Only a scan leaves a context; after automatic selection it is null and nothing
				// is cancelled.
				if ( m_scanContext != null)
					NetworkAsync.getNetworkAsync().cancel(m_scanContext);
			}
			return true;

			case 32787:
			{
				Launcher.sMe.showModuleDialog(52, this, null);
			}
			return true;

			case 32790:
			{
				AlertWindow aw = Launcher.sMe.showAlert(221, this);
				// radios without band selection get a different message
				if ( !Hardware.getPhoneInterface().doesRadioSupportFeature(7) )
				{
					aw.setMessage(Launcher.sMe.getString(54));
				}
			}
			return true;

			case 32802:
			{
			}
			return true;

			case 32794:
			{
				Launcher.sMe.showModuleDialog(232, this, null);
			}
			return true;

			case 32796:
			{
				restoreDefaults();
			}
			return true;

			case 32927:
			{
				// Stops the selection timer and closes its dialog. Clearing m_selectingProgress
				// stops the -26 case from advancing that bar.
				m_selectingTimer.stop();
				m_selectingProgress = null;
				m_selectingProgressDialog.hide();
				m_selectingProgressDialog = null;
				
				if ( evt.argument instanceof PhoneException ){
					Launcher.sMe.showAlert(224, this);
				}
			}
			return true;

			case 32931:
			{
				// Clears only the checkbox; the stored preference changes when save() runs.
				mRoamingOTACheckbox.setValue(0);
				mRoamingOTACheckbox.invalidate();
			}
			return true;
			
			case 32806:
			{
				update();
			}
			return true;

			case 32924:
			{
				update();
			}
			return true;

			case 32905:
			{
				enableRoamingOTACheckBox();
			}
			return true;
			
			case 32906:
			{
				if(mRoamingOTACheckbox.getValue() == 1)
				{
					// warn the user when OTA while roaming is turned on
                                        Launcher.sMe.showAlert(178, this);
				}
			}
			return true;
			

			// Advances whichever progress bar is present. Each bar is null outside its dialog, so
			// one case serves both the scan dialog and the selection dialog.
			case -26:
			{
				if ( m_scanProgress != null ){
					m_scanProgress.advanceState();
				}
				if ( m_selectingProgress != null ){
					m_selectingProgress.advanceState();
				}
			}
			return true;
		}
		
		return super.receiveEvent(evt);
	}
	
	/**
	 * networkBand indexes kNetworkBandStr, so 0 to 4 are valid; for example, index 1 stores "918".
	 * The radio is reset after the write and the visible window is redrawn.
	 */
	public static final void changeNetworkBand(int networkBand)
	{
		Settings.setStringValue(
			kNetworkBand_Key, kNetworkBandStr[networkBand]);
		Hardware.hackResetRadio("network band changed");		
		
		sMe.update();
	}
	
	public static final void setNetworkBandToDefault()
	{
		Settings.remove(kNetworkBand_Key);
		Hardware.hackResetRadio("network band changed");		

		sMe.update();
	}

	public static final void changeNetworkAPN(
		String apn, 
		String username, 
		String password)
	{
		// The radio interface resets the key before the new APN is stored, and apnChanged() is
		// sent only after all three values are written.
		RadioInterface.getRadioInterface().resetAPN(kAPNKey);
		Settings.setStringValue(kAPNKey, apn);

		// Always write out the username and password along with the APN.
		Settings.setStringValue(kUsernameKey, username);
		Settings.setStringValue(kPasswordKey, password);

		Hardware.getPhoneInterface().apnChanged();
		sMe.update();
	}

	protected final void onShow()
	{
		sMe = this;
		// While the window is shown, network registration changes arrive as event 32924, which
		// re-reads the operator through update().
		Hardware.getPhoneInterface().registerForNetworkRegistrationChanged(this, 32924);
		super.onShow();
	}

	protected final void onHide()
	{
		Hardware.getPhoneInterface().unregisterForNetworkRegistrationChanged(this);
		sMe = null;
		super.onHide();
	}

	static final String kNetworkBand_Key = 
		"networkband";

	static final String kAPNKey = "apn0";
	static final String kUsernameKey = "network_username0";
	static final String kPasswordKey = "network_password0";

    /**
     * Band codes in index order: update() maps index i to string 114 + i, and changeNetworkBand
     * stores the code at the given index.
     */
    public static final String[] kNetworkBandStr = {"19", "918", "18", "9", "919"};

	private RadioGroup mOnOff;
	private CheckBox mRoamCheckbox;
	private CheckBox mRoamingOTACheckbox;
	private ProgressBar m_scanProgress;
	private Timer mThrobberTimer;
	private StaticText m_networkNameText;
	private StaticText m_networkSelectionTypeText;
	private String m_selectionTypeText;
	private Button m_autoButton;
	private Button m_rescanButton;
	private Button m_scanButton;
	private StaticText m_networkBandText;
	private DialogWindow m_scanProgressDialog;

	private PopupMenu m_networkMenu;
	/**
	 * Filled from scan results in receiveEvent, then read by the network menu and by
	 * changeNetworkDialogDone.
	 */
	private GSMOperatorRecord[] m_operators;
	/**
	 * Handle returned by scanForOperators; it is null during automatic selection.
	 */
	private Object m_scanContext;

	private StaticText m_networkAPNText;

	private ProgressBar m_selectingProgress;
	private Timer m_selectingTimer;
	private DialogWindow m_selectingProgressDialog;
}
