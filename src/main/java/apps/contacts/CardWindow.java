package apps.contacts;

import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.contacts.Favorite;
import danger.contacts.FavoritesConfirmationAlert;
import danger.helpers.AddToContactsHelper;
import danger.messaging.IMServices;
import danger.system.Bitmaps;
import danger.system.Hardware;
import danger.system.Settings;
import danger.system.Strings;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.Container;
import danger.ui.DialogWindow;
import danger.ui.EditText;
import danger.ui.Font;
import danger.ui.IconLabel;
import danger.ui.ImageView;
import danger.ui.Layout;
import danger.ui.ListContainer;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.PopupMenu;
import danger.ui.Screen;
import danger.ui.ScreenWindow;
import danger.ui.ScrollView;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.ui.View;
import danger.ui.Window;
import danger.util.StringUtils;
import danger.util.TextInputFilter;
import danger.util.VectorUtils;
import danger.util.format.DateFormat;
import danger.util.format.StringFormat;

import java.util.Vector;

public class CardWindow extends ScreenWindow implements ContactCommands, Resources
{
	static final int		LEFT_MARGIN		= 36;
	static final int		RIGHT_MARGIN		= 2;

	static final int		kIconGap		= 4;
	static final int		kInitialGap		= 1;
	static final int		kInterEntryGap	= 3;

	static final int		kIconLabel_Height	= 16;

	static final int	kContextItem_Action1	= 1;
	static final int	kContextItem_Action2	= 2;
	static final int	kContextItem_Action3	= 3;
	static final int	kContextItem_Edit		= 5;
	static final int	kContextItem_Remove		= 6;

	static final int SET_AS_MY_CONTACT = 1;
	static final int CLEAR_MY_CONTACT  = 2;

	static Vector mCardWindows;
	static Bitmap sMyContactBitmap = null;

	// Contacts with changed "is-mine" state need to display/hide "This is me" text
	int mMyContactChange;

	MutableContact		mOriginalContact;
	MutableContact		mContact;
	ContactDataRecord	mCacheItem;
	int					mSaveTouchCount;

	// Views
	ScrollView			mBaseView;
	Container			mIdentityContainer;
	Container			mPersonalInfoContainer;
	PopupMenu			mCategoryPopup;
		StaticTextBox		mNameView;
		StaticText			mTitleView;
		StaticText			mCompanyView;
		StaticText			mBirthDayView;
	EditText			mNoteEditText;
	ListContainer		mMy5PhoneListView;
	ListContainer		mPhoneListView;
	LabelListView		mEmailListView;
	LabelListView		mIMListView;
	LabelListView		mURLListView;
	ListContainer		mAddressListView;
	Button				mPhoneAddButton;
	Button				mEmailAddButton;
	Button				mIMAddButton;
	Button				mURLAddButton;
	Button				mAddressAddButton;

	// Edit menu
	MenuItem	mDuplicateMenuItem;
	MenuItem	mRemoveMenuItem;
	MenuItem	mRevertMenuItem;
	MenuItem	mSaveMenuItem;

	// Contextual menu
	Menu				mContextMenu;

	// Fonts
	Font				mPlainFont;
	Font				mBoldFont;

	// Window stuff
	boolean				mIsReadOnly;
	boolean				mConfirmationRequired;	// true if a confirmation alert must be shown before the save is allowed.

	boolean myFavoritesAddEditMode;
	boolean isMyFavesDuplicate;		// true if this is a duplicate of a favorite, so that a save must happen.

	DialogWindow		mEditWindow;

	IPCIncoming mCallingIPC;


	// Methods =================================================================
	public final void Init()
	{
		final int kMargin = 2;

		boolean isReadOnly = (mOriginalContact != null) && mOriginalContact.IsCallingCard();

		mIsReadOnly = isReadOnly;

		// Init fonts
		mPlainFont = Font.findSystemFont();
		mBoldFont = Font.findBoldSystemFont();

		// Init list scroll view
		mBaseView = new ScrollView();
		mBaseView.setPosition(0, 0);
		mBaseView.setActualSize(getWidth(), getHeight() - 1);
		addChild(mBaseView);
		mBaseView.show();
		setFocusedChild(mBaseView);

		// ========================
		// Identity container
		// ========================

		LayoutIdentityContainer();
		LayoutPersonalInfoContainer();

		// ========================
		// Category menu
		// ========================
		StaticText staticText = new StaticText(Contacts.GetAppString(kStr_CategoryLabel));
		staticText.setFont(mBoldFont);
		Layout.positionBelow(staticText, mPersonalInfoContainer, 20, 4);
		mBaseView.addChild(staticText);
		staticText.show();

		PopupMenu thePopup = new PopupMenu("");
		mCategoryPopup = thePopup;
		Layout.positionToRight(thePopup, staticText, staticText.getTop() - 2, 2);
//		Size tweak to get the category popup menu better sized.
		thePopup.setSize(getWidth() - thePopup.getLeft() - 10, thePopup.getHeight());

//		Menu value corresponding to the contact's category.
		int category_value = 0;

		Vector category_list = Contacts.GetCategories();
		int category_count = category_list.size();

//		Add the "unfiled" entry, followed by the user categories.
		thePopup.addItem(Contacts.kStrUnfiled, kEvent_CardWindowEditCategory, 0, null, this);
		for (int i = 0; i < category_count; i++)
		{
			IDString category = (IDString)category_list.elementAt(i);
			thePopup.addItem(TranslationMap.getTranslation(TranslationMap.sCategories, category.mString), kEvent_CardWindowEditCategory, category.mID, null, this);
			if (category.mID == mContact.mCategoryID)
			{
//				Offset by one for the "unfiled" entry
				category_value = 1 + i;
			}
		}
		category_list = null;

		thePopup.setValue(category_value);

		mBaseView.addChild(thePopup);
		thePopup.show();

		// ========================
		// Contact information
		// ========================
		View prevView = thePopup;


		// ---------- my5 list --------------
		boolean isFavorite = mContact.isFavorite();
		if (isFavorite)
		{
			prevView = BuildMy5View(prevView);
		}

		// ---------- Phone list --------------
		if (!isReadOnly || mContact.mPhoneNumbers != null)
		{
			prevView = BuildPhoneList(prevView);
		}

		// ---------- Email list --------------
		if (!isReadOnly || mContact.mEmailAddresses != null)
		{
			prevView = BuildEmailList(prevView);
		}

		// ---------- IM list --------------
		if (!isReadOnly || mContact.mIMAccounts != null)
		{
			prevView = BuildIMList(prevView);
		}

		// ---------- Web list --------------
		if (!isReadOnly || mContact.mURLs != null)
		{
			prevView = BuildWebList(prevView);
		}

		// ---------- Address list --------------
		if (!isReadOnly || mContact.mStreetAddresses != null)
		{
			prevView = BuildAddressList(prevView);
		}

		// ---------- Note --------------
		prevView = BuildIconLabelWidget(prevView, Contacts.GetAppString(kStr_Notes), Bitmaps.get(-7320));
		((IconLabel)prevView).setIconVerticalAlignment(1);

		mNoteEditText = new EditText(null, true, true);
		mNoteEditText.setInputFilter(TextInputFilter.newLengthFilter(250));
		mNoteEditText.setPosition(2, prevView.getHeight());
		mNoteEditText.setSize(prevView.getWidth() - 4, 8);
		mNoteEditText.setAutoResize(true);
		((Container)prevView).addChild(mNoteEditText);
		prevView.setHeight(prevView.getHeight() + mNoteEditText.getHeight() + 2);

		mNoteEditText.setText(mContact.mNote);
		mNoteEditText.setInsertionPoint(0);
		mNoteEditText.show();

		// ---------- Done ----------
		Button button = new Button(Strings.get(-9071));
		button.setShortcut('\u0002');
		button.setBitmapInvertOnHighlight(true);
		button.setEvent(this, kEvent_Save, 0, null);
		Container bgRectView = new Container(0, 0, getWidth() - kMargin, button.getHeight());
		Layout.positionBelow(bgRectView, prevView, kMargin);
		bgRectView.setBackgroundColor(mStyle.getColor(2));
		bgRectView.setAcceptFocus(isReadOnly ? false : true);
		mBaseView.addChild(bgRectView);
		bgRectView.show();

		button.setRight(bgRectView.getWidth());
		bgRectView.addChild(button);
		button.show();

		// Init view origin and focus
		mBaseView.setOrigin(0);
		mBaseView.setFocusedChild(mIdentityContainer);

		invalidate();
	}

	final void InitWithContact(MutableContact inContact)
	{
		// New contact, there is no original
		mOriginalContact = null;

		// Create mutable copy of contact
		mContact = new MutableContact(inContact);
		mSaveTouchCount = mContact.GetTouchCount() + 1;

		Update();
	}


	// LayoutIdentityContainer - Creates/updates view
	// Note: It would be more efficient to simply change the pieces that changes
	// instead of removing all and readding.
	final void LayoutIdentityContainer()
	{
		boolean isReadOnly = mIsReadOnly;

		int width = getWidth() - RIGHT_MARGIN;
		int height = 16;		// room for the edit button

		int iconHeight = 0;

		// Get data
		int iconType = mContact.mIcon;
		byte [] iconData = mContact.mCustomIcon;

		// Create container view
		Container containerView;
		boolean addedFocus = false;
		if (mIdentityContainer == null)
		{
			final int HEIGHT = 120;
			containerView = new Container(0, 0, width, HEIGHT);
			containerView.setBackgroundColor(mStyle.getColor(28));
			containerView.setAcceptFocus(isReadOnly ? false : true);
			mBaseView.addChild(containerView);
			containerView.show();

			mIdentityContainer = containerView;
		}
		else
		{
			containerView = mIdentityContainer;
			if (mBaseView.getFocusedChild() == containerView)
			{
				addedFocus = true;
			}

		}

		final int LEFT_MARGIN = 42;
		final int TOP_MARGIN = 2;
		width -= LEFT_MARGIN;

		// Remove old identity controls
		containerView.removeAllChildren();
		containerView.setFocusedChild(null);

		// ---------- Icon --------------
		ImageView icon = null;

//		Use EITHER of the custom icon array or the icon index, don't use both.
		if (iconType >= 0 || (iconType == -1 && iconData != null))
		{
			icon = new ImageView();
			icon.setHasFrame(false);
			icon.setMargin(0);
			icon.setImage(mContact.getMediumIcon());
			icon.setTransparent(true);
			icon.setPosition(RIGHT_MARGIN, TOP_MARGIN);
			containerView.addChild(icon);
			icon.show();

			iconHeight = icon.getHeight() + TOP_MARGIN + 2;			// bottom margin of 2
		}

		// Name
		StaticTextBox tb = new StaticTextBox();
		tb.setAutoResize(true);
		String name = mContact.buildDisplayName();
		tb.setText(name);
		tb.setWidth(width);
		tb.setBackgroundColor(mStyle.getColor(28));
		tb.setFont(mBoldFont);
		if (icon != null)
		{
			Layout.positionToRight(tb, icon, icon.getTop(), RIGHT_MARGIN);
		}
		else
		{
			tb.setPosition(LEFT_MARGIN, 4);
		}
		containerView.addChild(tb);
		tb.setHasBorder(false);		// suppress text view border
		tb.show();
		mNameView = tb;
		if (name.length() > 0)
		{
			height += tb.getHeight() + 3;
		}

		// Nick name
		StaticText staticText = null;
		name = mContact.getNickName();
		if (name.length() != 0)
		{
			final int SPACE = 2;
			int nnWidth = mPlainFont.getWidth(StringFormat.fromRsrc(kStr_QuotedNickname, name)) - mPlainFont.getWidth(name);

			nnWidth = width - nnWidth - SPACE;
			name 	= StringUtils.truncate(name, nnWidth, mPlainFont, 2);

			staticText = new StaticText(StringFormat.fromRsrc(kStr_QuotedNickname, name));
			staticText.setBackgroundColor(mStyle.getColor(28));
			Layout.positionBelow(staticText, tb, tb.getLeft(), SPACE);
			staticText.setFont(mPlainFont);
			containerView.addChild(staticText);
			staticText.show();
			height += staticText.getHeight() + 4;
		}

		// isMe label
		ImageView myContactImage = null;
		if ((mContact.isMine() && mMyContactChange != CLEAR_MY_CONTACT) ||
			(mMyContactChange == SET_AS_MY_CONTACT))
		{
			if (sMyContactBitmap == null)
			{
				sMyContactBitmap = Contacts.mMe.getBitmap(kBitmap_MyContact_LargeIcon);
			}
			myContactImage = new ImageView(sMyContactBitmap);
			if (staticText != null)
			{
				Layout.positionBelow(myContactImage, staticText, staticText.getLeft(), 2);
			}
			else
			{
				Layout.positionBelow(myContactImage, tb, tb.getLeft(), 2);
			}
			containerView.addChild(myContactImage);
			myContactImage.show();
		}

		// Make room for the icon if needed
		if (icon != null && height < iconHeight)
		{
			height = iconHeight;
		}
		containerView.setSize(getWidth() - RIGHT_MARGIN, height);

		// Add customize button
		if (!isReadOnly)
		{
			Button button = new Button(Contacts.GetAppString(kStr_EditIdentity));
			button.setHeight(16);
			button.setPosition(containerView.getWidth() - button.getWidth(), containerView.getHeight() - button.getHeight());
			button.setEvent(this, kEvent_EditIdentity);
			containerView.addChild(button);
			button.show();
			if (addedFocus)
			{
				containerView.setFocusedChild(button);
			}
		}
	}


	// LayoutPersonalInfoContainer - Creates/updates view
	// Displays Title, Company, Birthday
	// Note: It would be more efficient to simply change the pieces that changes
	// instead of removing all and readding.
	final void LayoutPersonalInfoContainer()
	{
		View curView = null;

		boolean isReadOnly = mIsReadOnly;

		final int TOP_MARGIN = 3;
		final int WIDTH = getWidth() - RIGHT_MARGIN;
		final int LEFT_MARGIN = 42;

		//  Create container view
		Container containerView;
		boolean addedFocus = false;
		if (mPersonalInfoContainer == null)
		{
			final int TOP = mIdentityContainer.getHeight() + 2;
			containerView = new Container(0, TOP, WIDTH, TOP);
			containerView.setBackgroundColor(mStyle.getColor(28));
			containerView.setAcceptFocus(isReadOnly ? false : true);
			mBaseView.addChild(containerView);
			containerView.show();

			mPersonalInfoContainer = containerView;
		}
		else
		{
			containerView = mPersonalInfoContainer;
			if (mBaseView.getFocusedChild() == containerView)
			{
				addedFocus = true;
			}
		}

		// Remove any old personal info views
		containerView.removeAllChildren();
		containerView.setFocusedChild(null);

		final int TEXT_WIDTH = WIDTH - LEFT_MARGIN;

		// Compute label left position
		int leftMax = 4;

		int maxlen = 0;
		if (mContact.getTitle().length() != 0)
		{
			maxlen = mBoldFont.getWidth(Contacts.GetAppString(kStr_JobTitle));
		}
		if (mContact.getCompany().length() != 0)
		{
			int len = mBoldFont.getWidth(Contacts.GetAppString(kStr_CompanyLabel));
			if (len > maxlen)
			{
				maxlen = len;
			}
		}
		if (mContact.HasBirthDate())
		{
			int len =  mBoldFont.getWidth(Contacts.GetAppString(kStr_BornLabel));
			if (len > maxlen)
			{
				maxlen = len;
			}
		}
		int LABEL_LEFT	= leftMax + maxlen + 2;

		int top = TOP_MARGIN;

		// ---------- Title --------------
		String value = mContact.getTitle();
		if (value.length() != 0)
		{
			StaticText text = new StaticText(Contacts.GetAppString(kStr_JobTitle));
			text.setBackgroundColor(mStyle.getColor(28));
			text.setStyleColor(6, mStyle.getLightTextColor(false));
			text.setPosition(leftMax, top);
			text.setFont(mBoldFont);
			containerView.addChild(text);
			text.show();
			curView = text;

			value = StringUtils.truncate(value, TEXT_WIDTH, mBoldFont, 2);
			text = new StaticText(value);
			text.setBackgroundColor(mStyle.getColor(28));
			Layout.positionToRight(text, curView, curView.getTop(), 2);
			text.setLeft(LABEL_LEFT);
			text.setFont(mBoldFont);
			containerView.addChild(text);
			text.show();
			mTitleView = text;

			curView = text;
			top += text.getHeight() + 1;
		}

		// ---------- Company --------------
		value = mContact.getCompany();
		if (value.length() != 0)
		{
			StaticText text = new StaticText(Contacts.GetAppString(kStr_CompanyLabel));
			text.setBackgroundColor(mStyle.getColor(28));
			text.setStyleColor(6, mStyle.getLightTextColor(false));
			text.setPosition(leftMax, top);
			text.setFont(mBoldFont);
			containerView.addChild(text);
			text.show();
			curView = text;

			value = StringUtils.truncate(value, TEXT_WIDTH, mBoldFont, 2);
			text = new StaticText(value);
			text.setBackgroundColor(mStyle.getColor(28));
			Layout.positionToRight(text, curView, curView.getTop(), 2);
			text.setLeft(LABEL_LEFT);
			text.setFont(mBoldFont);
			containerView.addChild(text);
			text.show();
			mCompanyView = text;

			curView = text;
			top += text.getHeight() + 1;
		}

		// ---------- Birthday --------------
		if (mContact.HasBirthDate())
		{
			StaticText text = new StaticText(Contacts.GetAppString(kStr_BornLabel));
			text.setBackgroundColor(mStyle.getColor(28));
			text.setStyleColor(6, mStyle.getLightTextColor(false));
			text.setPosition(leftMax, top);
			text.setFont(mBoldFont);
			containerView.addChild(text);
			text.show();
			curView = text;

			text = new StaticText(DateFormat.getLongDate(mContact.BirthDate()));
			text.setBackgroundColor(mStyle.getColor(28));
			Layout.positionToRight(text, curView, curView.getTop(), 2);
			text.setLeft(LABEL_LEFT);
			text.setFont(mBoldFont);
			containerView.addChild(text);
			text.show();
			mBirthDayView = text;

			curView = text;
			top += text.getHeight() + 1;
		}

		// Compute Bottom
		int containerHeight = 0;
		if (curView != null)
		{
			containerHeight = 4 + curView.getTop() + curView.getHeight() + 14;
		}
		else
		{
			containerHeight = 18;
		}

		// Adjust view if needed
		containerView.setSize(getWidth() - RIGHT_MARGIN, containerHeight);

		// Add customize button
		if (!isReadOnly)
		{
			Button button = new Button(Contacts.GetAppString(kStr_EditPersonalInfo));
			button.setHeight(16);
			button.setPosition(containerView.getWidth() - button.getWidth(), containerView.getHeight() - button.getHeight());
			button.setEvent(this, kEvent_EditPersonalInfo);
			containerView.addChild(button);
			button.show();
			if (addedFocus)
			{
				containerView.setFocusedChild(button);
			}
		}
	}


	public final View BuildIconLabelWidget(View inViewAbove, String inLabel, Bitmap inIcon)
	{
		IconLabel iconLabel = new IconLabel(inIcon, inLabel);
		final int kMargin = 2;
		Layout.positionBelow(iconLabel, inViewAbove, kMargin);
		iconLabel.setSize(getWidth() - RIGHT_MARGIN, kIconLabel_Height);
		mBaseView.addChild(iconLabel);
		iconLabel.show();

		return iconLabel;
	}


	final LabelListView BuildLabelListView(View inViewAbove, int inSelectEvent, int inDeleteEvent)
	{
		final int kMargin = 2;
		LabelListView labelList = new LabelListView();
		labelList.setEventTypes(this, inSelectEvent, inDeleteEvent);
		labelList.setHasBorder(false);
		labelList.setSize(getWidth() - RIGHT_MARGIN - kMargin, labelList.getHeight());
		labelList.AutoResize(true);
		Layout.positionBelow(labelList, inViewAbove, kMargin, kMargin);
		mBaseView.addChild(labelList);
		labelList.show();

		return (labelList);
	}


	Button BuildIconLabelAddButton(IconLabel inView, int inEventData)
	{
		Button button = inView.addButton(Contacts.GetAppString(kStr_Add));
		button.setHeight(kIconLabel_Height);
		inView.setHeight(kIconLabel_Height);
		button.setEvent(this, kEvent_AddCard, inEventData, null);

		return (button);
	}


	//------------------------------------------------------------------
	private final View BuildMy5View(final View inViewAbove)
	{
		ContactPhoneRecord favoriteRecord[] = mContact.getFavoritePhoneNumbers();
		final int nFavoriteRecord = favoriteRecord.length;
		ListContainer listContainer;

		if (mMy5PhoneListView == null)
		{
			String formatStr	= Contacts.GetAppString(kStr_My5PhoneNumbers);
			String appName		= Settings.getMy5AppName();
			String labelStr		= StringFormat.withFormat(formatStr, appName);

			View iconLabel = BuildIconLabelWidget(inViewAbove, labelStr, Contacts.mMe.getBitmap(ID_My5Icon));

			listContainer = new ListContainer(1, true);
			listContainer.setActualSize(getWidth() - 4, 0);
			listContainer.setSelectEvent(this, kEvent_My5PhoneListSelect);
			listContainer.setDeleteEvent(this, kEvent_DeletePhone);
			Layout.positionBelow(listContainer, iconLabel, 2, 2);

			mBaseView.addChild(listContainer);
			listContainer.show();

			mMy5PhoneListView = listContainer;
		}
		else
		{
			listContainer = mMy5PhoneListView;
			listContainer.removeAllChildren();
		}

		if (favoriteRecord != null)
		{
			for (int i = 0; i < nFavoriteRecord; i++)
			{
				listContainer.addChild(new PhoneNumberView(favoriteRecord[i], true));
			}
		}
		listContainer.setAcceptFocus(listContainer.childCount() > 0);

		return listContainer;
	}



	View BuildPhoneList(final View inViewAbove)
	{
		ContactPhoneRecord records[] = mContact.mPhoneNumbers;
		final int nPhoneRecords = mContact.getPhoneCount();
		ListContainer listContainer;

		if (mPhoneListView == null)
		{
			String formatStr;
			if (mContact.isFavorite())
			{
				formatStr	= Contacts.GetAppString(kStr_AdditionalPhoneNumbers);
			}
			else
			{
				formatStr	= Contacts.GetAppString(kStr_Phone);
			}

			View iconLabel = BuildIconLabelWidget(inViewAbove, formatStr, Contacts.mMe.getBitmap(1));

			if (!mIsReadOnly)
			{
				mPhoneAddButton = BuildIconLabelAddButton((IconLabel)iconLabel, 0);
			}

			listContainer = new ListContainer(1, true);
			listContainer.setActualSize(getWidth() - 4, 0);
			listContainer.setSelectEvent(this, kEvent_PhoneListSelect);
			listContainer.setDeleteEvent(this, kEvent_DeletePhone);
			Layout.positionBelow(listContainer, iconLabel, 2, 2);

			mBaseView.addChild(listContainer);
			listContainer.show();

			mPhoneListView = listContainer;
		}
		else
		{
			listContainer = mPhoneListView;
			listContainer.removeAllItems();
		}

		// Read-only cards have no add button
		if (mPhoneAddButton != null)
		{
			if (nPhoneRecords >= 10)
			{
				mPhoneAddButton.disable();
			}
			else
			{
				mPhoneAddButton.enable();
			}
		}

		if (records != null)
		{
			for (int i = 0; i < nPhoneRecords; i++)
			{
				listContainer.addItem(new PhoneNumberView(records[i], false));
			}
		}
		listContainer.setAcceptFocus(listContainer.childCount() > 0);

		return listContainer;
	}


	View BuildEmailList(final View inViewAbove)
	{
		ContactEmailRecord records[] = mContact.mEmailAddresses;
		final int nEmailRecords = mContact.getEmailCount();
		LabelListView labelList;

		if (mEmailListView == null)
		{
			View w = BuildIconLabelWidget(inViewAbove, Contacts.GetAppString(kStr_EMail), Bitmaps.get(-7180));
			if (!mIsReadOnly)
			{
				mEmailAddButton = BuildIconLabelAddButton((IconLabel)w, 1);
			}
			labelList = BuildLabelListView(w, kEvent_EmailListSelect, kEvent_EmailListDelete);
			mEmailListView = labelList;
		}
		else
		{
			labelList = mEmailListView;
			labelList.RemoveAllItems();
		}

		// Read-only cards have no add button
		if (mEmailAddButton != null)
		{
			if (nEmailRecords >= 5)
			{
				mEmailAddButton.disable();
			}
			else
			{
				mEmailAddButton.enable();
			}
		}

		if (records != null)
		{
			for (int i = 0; i < nEmailRecords; i++)
			{
				ContactEmailRecord rec = records[i];
				labelList.AddItem(canonicalDisplayLabel(rec.GetLabel()), rec.mAddress);
			}
		}

		return labelList;
	}


	View BuildIMList(final View inViewAbove)
	{
		final ContactIMRecord records[] = mContact.mIMAccounts;
		final int nIMRecords = mContact.getIMCount();
		LabelListView labelList;

		if (mIMListView == null)
		{
			View w = BuildIconLabelWidget(inViewAbove, Contacts.GetAppString(kStr_IM), Bitmaps.get(-7040));
			if (!mIsReadOnly)
			{
				mIMAddButton = BuildIconLabelAddButton((IconLabel)w, 2);
			}
			labelList = BuildLabelListView(w, kEvent_IMListSelect, kEvent_IMListDelete);
			mIMListView = labelList;
		}
		else
		{
			labelList = mIMListView;
			labelList.RemoveAllItems();
		}

		// Read-only cards have no add button
		if (mIMAddButton != null)
		{
			if (nIMRecords >= 5)
			{
				mIMAddButton.disable();
			}
			else
			{
				mIMAddButton.enable();
			}
		}

		if (records != null)
		{
			for (int i = 0; i < nIMRecords; i++)
			{
				ContactIMRecord rec = records[i];
				labelList.AddItem(canonicalDisplayLabel(rec.GetLabel()), rec.mIMAccount);
			}
		}

		return labelList;
	}


	View BuildWebList(final View inViewAbove)
	{
		ContactURLRecord records[] = mContact.mURLs;
		final int nURLRecords = mContact.getURLCount();
		LabelListView labelList;

		if (mURLListView == null)
		{
			View w = BuildIconLabelWidget(inViewAbove, Contacts.GetAppString(kStr_Web), Bitmaps.get(-7030));
			if (!mIsReadOnly)
			{
				mURLAddButton = BuildIconLabelAddButton((IconLabel)w, 3);
			}
			labelList = BuildLabelListView(w, kEvent_URLListSelect, kEvent_URLListDelete);
			mURLListView = labelList;
		}
		else
		{
			labelList = mURLListView;
			labelList.RemoveAllItems();
		}

		// Read-only cards have no add button
		if (mURLAddButton != null)
		{
			if (nURLRecords >= 3)
			{
				mURLAddButton.disable();
			}
			else
			{
				mURLAddButton.enable();
			}
		}

		if (records != null)
		{
			for (int i = 0; i < nURLRecords; i++)
			{
				ContactURLRecord rec = records[i];
				String url = rec.mURL;

				final String kHTTP = "http://";
				if (url.startsWith(kHTTP))
				{
					url = url.substring(kHTTP.length());
				}

				labelList.AddItem(canonicalDisplayLabel(rec.GetLabel()), url);
			}
		}

		return labelList;
	}


	View BuildAddressList(View inViewAbove)
	{
		ContactAddressRecord records[] = mContact.mStreetAddresses;
		final int nAddressRecords = mContact.getAddressCount();
		ListContainer listContainer;

		if (mAddressListView == null)
		{
			View w = BuildIconLabelWidget(inViewAbove,
				Contacts.GetAppString(kStr_MailingAddress), Bitmaps.get(-7230));
			if (!mIsReadOnly)
			{
				mAddressAddButton = BuildIconLabelAddButton((IconLabel)w, 4);
			}
			listContainer = new ListContainer(1, true);
			listContainer.setActualSize(getWidth() - 4, 0);
			listContainer.setSelectEvent(this, kEvent_AddressListSelect);
			listContainer.setDeleteEvent(this, kEvent_DeleteAddress);
			Layout.positionBelow(listContainer, w, 2, 2);
			mBaseView.addChild(listContainer);
			listContainer.show();
			mAddressListView = listContainer;
		}
		else
		{
			listContainer = mAddressListView;
			listContainer.removeAllItems();
		}

		// Read-only cards have no add button
		if (mAddressAddButton != null)
		{
			if (nAddressRecords >= 3)
			{
				mAddressAddButton.disable();
			}
			else
			{
				mAddressAddButton.enable();
			}
		}

		if (records != null)
		{
			for (int i = 0; i < nAddressRecords; i++)
			{
				listContainer.addItem(new AddressView(records[i]));
			}
		}
		listContainer.setAcceptFocus(listContainer.childCount() > 0);

		return listContainer;
	}


	void Close()
	{
		VectorUtils.eqRemoveElement(mCardWindows, this);
		hide();
	}

	public void hide()
	{
		if (mCallingIPC != null)
		{
			if (mCacheItem != null)
			{
				int token = mCacheItem.getIdentifierToken();
				IPCMessage msg = mCallingIPC.getMessage();
				msg.addItem("token", token);
			}
			if (Contacts.mMe.ReturnToCallerSafe())
			{
				Registrar.completeIPCReturnToSender(mCallingIPC);
			}
			else
			{
				Registrar.completeIPC(mCallingIPC);
			}
		}
		super.hide();
	}

	public final void SetCallingIPC(IPCIncoming inCallingIPC)
	{
		mCallingIPC = inCallingIPC;
	}

	public final void setConfirmationRequired(boolean inRequired)
	{
		mConfirmationRequired = inRequired;
	}
	
	// Handle menu enter
	public void adjustActionMenuState(Menu inMenu)
	{
		boolean isNewContact = (mOriginalContact == null);
		inMenu.removeAllItems();

		// Read only
		if (mIsReadOnly)
		{
			inMenu.addFromResource(Contacts.mMe.getResources(), kRsrc_CardWindowReadOnlyMenu, this);

			if (Contacts.getTotalContactCount() >= Contacts.kLimit_ContactCount)
			{
				inMenu.getItemWithID(1).disable();
			}
		}
		// Editable
		else
		{
			// Add menus
			inMenu.addFromResource(Contacts.mMe.getResources(), kRsrc_CardWindowMenu, this);

			// Get mega menu
			Menu vcardMenu = inMenu.getItemWithID(6).getSubMenu();
			Contacts.adjustVCardMegaMenu(vcardMenu, (isNewContact ? null : mCacheItem), this, false);

			// Adjust for new contact
			if (isNewContact)
			{
				// Remove contact related sections
				inMenu.removeItemWithID(1);
				inMenu.removeItemWithID(2);
				inMenu.removeItemWithID(5);

				MenuItem menuItem = inMenu.getItemWithID(4);
				menuItem.setTitle(Contacts.GetAppString(kStr_CancelNewContact));
				
				vcardMenu.removeItemWithID(2);
				vcardMenu.removeItemWithID(1);
			}
			// Existing contact
			else
			{
				if (Contacts.getTotalContactCount() >= Contacts.kLimit_ContactCount)
				{
					inMenu.getItemWithID(2).disable();
				}
				
				// Figure out what isMe menu item to show based on current state
				if ((mContact.isMine() &&
					 (mMyContactChange != CLEAR_MY_CONTACT)) || (mMyContactChange == SET_AS_MY_CONTACT))
				{
					vcardMenu.removeItemWithID(1);
				}
				else
				{
					vcardMenu.removeItemWithID(2);
				}
				
			}

			// Remove revert
			if (mOriginalContact == null || mOriginalContact.isMine())
			{
				inMenu.removeItemWithID(3);
			}
			
			// Add context menu
			BuildSubItemMenu(inMenu);
		}

		// handle internal menu stuff
		super.adjustActionMenuState(inMenu);
	}


	final void BuildSubItemMenu(Menu inMenu)
	{
		View itemView;
		int countOfLabelListItemsChanged = 0;
		String label = "";

		// Get selected item view
		itemView = mBaseView.getFocusedChild();
		if (itemView == null)
		{
			return;
		}

		// Determine selected label list item, if possible.
		if (itemView instanceof LabelListView)
		{
			LabelListView labelList = (LabelListView)itemView;
			countOfLabelListItemsChanged = labelList.GetItemCount();
			int selectedItem = labelList.getValue();
			label = labelList.GetItemText(selectedItem);
			label = StringUtils.truncate(label, Screen.getWidth() / 2, Font.findBoldSystemFont(), 2);
		}
		// Determine selected list container item, if possible.
		else if (itemView instanceof ListContainer)
		{
			ListContainer listContainer = (ListContainer)itemView;
			countOfLabelListItemsChanged = listContainer.childCount();
		}
		else
		{
			return;
		}

		// handle selected label list item.
		if (countOfLabelListItemsChanged > 0)
		{
			if ((itemView == mPhoneListView) || (itemView == mMy5PhoneListView))
			{
				int event = 0;
				View entry = null;

				if (itemView == mPhoneListView)
				{
					entry = mPhoneListView.getFocusedChild();
					event = kEvent_PhoneContextSelect;
				}
				else
				{
					entry = mMy5PhoneListView.getFocusedChild();
					event = kEvent_My5PhoneContextSelect;
				}

				if (entry instanceof PhoneNumberView)
				{
					label = ((PhoneNumberView)entry).mNumberDrawString;
				}
				inMenu.addDivider();
				MenuItem item = inMenu.addItem(StringFormat.fromRsrc(kStr_DiscardNumber, label), event, kContextItem_Remove , null, this);
				item.setShortcutLabel(String.valueOf('\uf002'));
				inMenu.addItem(StringFormat.fromRsrc(kStr_CallNumber, label), event, kContextItem_Action1, null, this);
				inMenu.addItem(Contacts.GetAppString(kStr_SendSMS), event, kContextItem_Action2, null, this);
			}

			else if (itemView == mEmailListView)
			{
				inMenu.addDivider();
				inMenu.addItem(StringFormat.fromRsrc(kStr_MailTo, label), kEvent_EmailContextSelect, kContextItem_Action1, null, this);
			}

			else if (itemView == mIMListView)
			{
				if (IMServices.isValidBuddyName(label) && IMServices.isValidServiceLabel(mContact.mIMAccounts[mIMListView.getValue()].GetLabel()))
				{
					inMenu.addDivider();
					inMenu.addItem(StringFormat.fromRsrc(kStr_Message, label), kEvent_IMContextSelect, kContextItem_Action1, null, this);
				}
			}

			else if (itemView == mURLListView)
			{
				inMenu.addDivider();
				inMenu.addItem(StringFormat.fromRsrc(kStr_Goto, label), kEvent_URLContextSelect, kContextItem_Action1, null, this);
			}

			else if (itemView == mAddressListView)
			{
				inMenu.addDivider();
				inMenu.addItem(StringFormat.fromRsrc(kStr_Lookup, label), kEvent_AddressContextSelect, kContextItem_Action1, null, this);
			}
		}
	}


 	final void EditIdentity()
	{
		EditIdentity(false);
	}


	final Window EditIdentity(boolean cancelContactOnCancel)
	{
		mEditWindow = EditIdentityWindow.create(this, mContact);
		if (cancelContactOnCancel)
		{
			mEditWindow.setCancelButtonEvent(new Event(this, EVENT_CANCEL));
		}
		mEditWindow.show();
		return mEditWindow;
	}

	final void EditPersonalInfo()
	{
		mEditWindow = BaseEditWindow.create(this, mContact);
		mEditWindow.show();
	}

	final void EditCategory(int inCategory)
	{
		mContact.mCategoryID = inCategory;
		mContact.Touch();
	}

	// receiveEvent ----------------------------------------------------------
	public final boolean receiveEvent(Event e)
	{
		switch (e.type)
		{
			case kEvent_CloseAndDontSave:
			{
				Close();
				return true;
			}
			case EVENT_CANCEL:
			{
				Close();
				return true;
			}
			case kEvent_MailAsVCard:
			case kEvent_SMSAsVCard:
			case kEvent_BluetoothAsVCard:
			{
				 if (e.data == 0 && HasChanged())
				 {
					 AlertWindow alert;
					 alert = Contacts.mMe.getAlert(ALERT_SAVE_BEFORE_SENDING_VCARD, this);
					 alert.show();
				 }
				 else
				 {
					 if (e.data == 1)
					 {
						 Save();
					 }
					 // "my vCard" items carry my contact; the others send this card's
					 ContactDataRecord item = (e.argument instanceof ContactDataRecord) ? (ContactDataRecord)e.argument : mCacheItem;
					 if (e.type == kEvent_SMSAsVCard)
					 {
						 Contacts.SMSVCard(item);
						 
					 }
					 else
					 if (e.type == kEvent_BluetoothAsVCard)
					 {
						 Contacts.BeamVCard(item);
					 }
					 else if (e.type == kEvent_MailAsVCard)
					 {
						 Contacts.MailVCard(item);
					 }
				 }

				return true;
			}
			case kEvent_Save:
			{
				handleSave();
				return true;
			}
			case kEvent_Duplicate:
			{
				Duplicate();
				return true;
			}
			case kEvent_Discard:
			{
				Discard();
				return true;
			}
			case kEvent_CardWindowEditCategory:
			{
				EditCategory(e.data);
				return true;
			}

			case kEvent_EditIdentity:
			{
				EditIdentity();
				return true;
			}
			case kEvent_EditPersonalInfo:
			{
				EditPersonalInfo();
				return true;
			}

			case kEvent_AddCard:
			{
				NewItem(e.data);
				return true;
			}

			case kEvent_My5PhoneListSelect:
			{
				boolean isHeld = (e.what == -9);
				HandleMy5PhoneItemSelect(isHeld, e.data, (isHeld ? (Integer)e.argument : null));
				return true;
			}

			case kEvent_UpdateMy5ContactPhoneNumber:
			{
				HandleMy5PhoneItemEdit(e);
				return true;
			}


			case kEvent_PhoneListSelect:
			{
				boolean isHeld = (e.what == -9);
				HandlePhoneItemSelect(isHeld, e.data, (isHeld ? (Integer)e.argument : null));
				return true;
			}
			case kEvent_DeletePhone:
			{
				RemovePhone();
				return true;
			}
			case kEvent_PhoneContextSelect:
			{
				HandlePhoneContextSelect(e.data, false);
				return true;
			}
			case kEvent_My5PhoneContextSelect:
			{
				HandlePhoneContextSelect(e.data, true);
				return true;
			}

			case kEvent_EmailListSelect:
				{
					boolean isHeld = (e.what == -9);
					HandleEmailItemSelect(isHeld, (isHeld ? (Integer)e.argument : null));
					return true;
				}
			case kEvent_EmailListDelete:
			{
				RemoveEmail();
				return true;
			}
			case kEvent_EmailContextSelect:
			{
				HandleEmailContextSelect(e.data);
				return true;
			}

			case kEvent_IMListSelect:
			{
				boolean isHeld = (e.what == -9);
				HandleIMItemSelect(isHeld, (isHeld ? (Integer)e.argument : null));
				return true;
			}
			case kEvent_IMListDelete:
			{
				RemoveIM();
				return true;
			}
			case kEvent_IMContextSelect:
			{
				HandleIMContextSelect(e.data);
				return true;
			}

			case kEvent_URLListSelect:
			{
				boolean isHeld = (e.what == -9);
				HandleURLItemSelect(isHeld, (isHeld ? (Integer)e.argument : null));
				return true;
			}
			case kEvent_URLListDelete:
			{
				RemoveURL();
				return true;
			}
			case kEvent_URLContextSelect:
			{
				HandleURLContextSelect(e.data);
				return true;
			}

			case kEvent_AddressListSelect:
			{
				boolean isHeld = (e.what == -9);
				HandleAddressItemSelect(isHeld, e.data, (isHeld ? (Integer)e.argument : null));
				return true;
			}
			case kEvent_DeleteAddress:
			{
				RemoveAddress();
				return true;
			}
			case kEvent_AddressContextSelect:
			{
				HandleAddressContextSelect(e.data);
				return true;
			}

			case kEvent_AddPhone:
			{
				if (e.argument != null)
				{
					AddPhone((ContactPhoneRecord)e.argument);
				}
				return true;
			}
			case kEvent_AddEMail:
			{
				if (e.argument != null)
				{
					AddEmail((ContactEmailRecord)e.argument);
				}
				return true;
			}
			case kEvent_AddIM:
			{
				if (e.argument != null)
				{
					AddIM((ContactIMRecord)e.argument);
				}
				return true;
			}
			case kEvent_AddURL:
			{
				if (e.argument != null)
				{
					AddURL((ContactURLRecord)e.argument);
				}
				return true;

			}
			case kEvent_AddAddress:
			{
				if (e.argument != null)
				{
					AddAddress((ContactAddressRecord)e.argument);
				}
				return true;
			}

			case kEvent_EditPhone:
			{
				if (e.argument != null)
				{
					EditPhone((ContactPhoneRecord)e.argument);
				}
				else // Delete item
				{
					RemovePhone();
				}
				return true;
			}
			case kEvent_EditEmail:
			{
				if (e.argument != null)
				{
					EditEmail((ContactEmailRecord)e.argument);
				}
				else // Delete item
				{
					RemoveEmail();
				}
				return true;
			}
			case kEvent_EditIM:
			{
				if (e.argument != null)
				{
					EditIM((ContactIMRecord)e.argument);
				}
				else // Delete item
				{
					RemoveIM();
				}
				return true;
			}
			case kEvent_EditURL:
			{
				if (e.argument != null)
				{
					EditURL((ContactURLRecord)e.argument);
				}
				else // Delete item
				{
					RemoveURL();
				}
				return true;
			}
			case kEvent_EditAddress:
			{
				if (e.argument != null)
				{
					EditAddress((ContactAddressRecord)e.argument);
				}
				else // Delete item
				{
					RemoveAddress();
				}
				return true;
			}
			case kEvent_AcceptUpdate:
			{
				HandleAcceptUpdate();
				return true;
			}
			case kEvent_IgnoreUpdate:
			{
				HandleIgnoreUpdate();
				return true;
			}
			case kEvent_SetMyContact:
			{
				mMyContactChange = 0;
				if (mCacheItem.isMine() == false)
				{
					mMyContactChange = SET_AS_MY_CONTACT;
					mContact.Touch();
				}
				UpdateIdentityDisplay();
				invalidate();
				return true;
			}
			case kEvent_ClearMyContact:
			{
				mMyContactChange = 0;
				if (mCacheItem.isMine() == true)
				{
					mMyContactChange = CLEAR_MY_CONTACT;
					mContact.Touch();
				}
				UpdateIdentityDisplay();
				invalidate();
				return true;
			}
			case kEvent_SaveConfirmed:
			{
				handleSaveConfirmed();
				return true;
			}

			case kEvent_Goto_MyFaves:
			{
				Contacts.mMe.gotoMyFavesApp((Favorite)e.argument);
				return true;
			}

			default:
				return super.receiveEvent(e);
		}
	}

	void forceClose()
	{
		if(mEditWindow != null)
		{
			if(mEditWindow instanceof ItemEditWindow)
			{
				((ItemEditWindow)mEditWindow).HandleDone();
			}
			else if(mEditWindow instanceof BaseEditWindow)
			{
				((BaseEditWindow)mEditWindow).UpdateContact();
				mEditWindow.hide();
			}
			else if(mEditWindow instanceof EditIdentityWindow)
			{
				((EditIdentityWindow)mEditWindow).UpdateContact();
				mEditWindow.hide();
			}

			mEditWindow = null;

		}
		handleSave();
	}

private final void showConfirmation()
{
	String name = mNameView.getText().trim();
	PhoneNumberView phoneNumberViewRecord	= null;
	if (mPhoneListView != null)
	{
		phoneNumberViewRecord = (PhoneNumberView)mPhoneListView.getFirstChild();
	}
	ContactPhoneRecord phoneRecord = (phoneNumberViewRecord != null) ? phoneNumberViewRecord.mRecord : null;
	String phone = (phoneRecord != null) ? phoneRecord.mPhoneNumber : "";
	
	Event okEvent = new Event(this, kEvent_SaveConfirmed);	// no cancel event is passed to the alert.
	FavoritesConfirmationAlert alert = new FavoritesConfirmationAlert(1, name, phone, okEvent, null);
	alert.show();
}

private final void handleSave()
{
	if (HasChanged() && CanSaveContact())
	{
		if (mConfirmationRequired)
		{
			showConfirmation();
		}
		else
		{
			handleSaveConfirmed();
		}
	}
	else if (!HasChanged())
	{
		Close();
	}
}
private final void handleSaveConfirmed()
{
	if (CanSaveContact())
	{
		if (HasChanged())
		{
			Save();
		}
		Close();
	}
}

	public boolean eventShortcut(char c, Event inEvent)
	{
		 if (c == '.')
		 {
			 Close();
			 return true;
		 }

		 return super.eventShortcut(c, inEvent);
	}

	public boolean eventKeyUp(char c, Event inEvent)
	{
		switch(c)
		{
		 case '\b':
		{
			 getFocusedChild().eventKeyUp(c, inEvent);
			 return true;
		}

		default:
			return super.eventKeyUp(c, inEvent);
		}
	}

	public boolean eventWidgetUp(int inWidget, Event inEvent)
	{
		switch (inWidget)
		{
			case -20:
			{
				handleCancelButton();
				return true;
			}
			case -3:
			{
				handleBackButton();
				return true;
			}
		}

		return super.eventWidgetUp(inWidget, inEvent);
	}


	// --------------------------------
	// handleBackButton
	// --------------------------------
	private final void handleBackButton()
	{
		// If no changes, leave window
		if (HasChanged() == false)
		{
			Close();
			return;
		}

		// If the contact can't be saved, stay in the window
		if (CanSaveContact() == false)
		{
			return;
		}

		handleSave();
	}


	// --------------------------------
	// handleCancelButton
	// --------------------------------
	private final void handleCancelButton()
	{
		AlertWindow alert;

		// If no changes, leave window
		if (HasChanged() == false)
		{
			Close();
			return;
		}

		if (mOriginalContact == null)
		{
			alert = Contacts.mMe.getAlert(kContactAddCancelAlert, this);
		}
		else
		{
			alert = Contacts.mMe.getAlert(kContactEditsCancelAlert, this);
		}
		alert.show();
	}

	
	void HandleAcceptUpdate()
	{
		if (mEditWindow != null && mEditWindow.isVisible())
		{
			mEditWindow.hide();
			mEditWindow = null;
		}

		// Copy over all of the server's data to the device
		Contacts.mMe.getMutableContactFromRecord(mCacheItem, mOriginalContact);

		// Reinit to the new server data
		mContact = new MutableContact(mOriginalContact);

		Update();
	}


	void HandleIgnoreUpdate()
	{
		// Copy over the server's sync data to the device
		mOriginalContact.mServiceLastMod= mCacheItem.mServiceLastMod;
		mOriginalContact.mDeviceLastMod = mCacheItem.mDeviceLastMod;

		// Update the contact's sync data (required for save)
		mContact.mServiceLastMod = mOriginalContact.mServiceLastMod;
		mContact.mDeviceLastMod  = mOriginalContact.mDeviceLastMod;

		// Save the device contact with updated sync data
		Contacts.mMe.SaveContact(mOriginalContact);
	}

	protected void enableFavoritesAddEditMode()
	{
		myFavoritesAddEditMode = true;
	}
	
	boolean IsContactComplete()
	{
		if (myFavoritesAddEditMode && (mOriginalContact == null) && 
			( (mContact.mFirstName.trim().length() == 0) || (mContact.getPhoneCount() == 0)))
		{
			return false;	//can't save without a name and a phone number
		}
		
		if (mContact.isFavorite())
		{
			ContactPhoneRecord[] fc = mContact.getFavoritePhoneNumbers();
			if (fc.length > 0)
			{
				return true;	//can save a favorite with at least one phone number
			}
		}
		return ( (mContact.mFirstName.length() > 0) || (mContact.mLastName.length() > 0) ||
				( (mContact.getPhoneCount() > 0) || (mContact.getEmailCount() > 0) || !StringUtils.isEmpty(mContact.mCompany)) );
	}

	final boolean CanSaveContact()
	{
		if (!IsContactComplete())
		{
			 if(myFavoritesAddEditMode)
			 {
				AlertWindow alertWindow = Contacts.mMe.getAlert(kFavoriteContactIncompleteAlert, this);
				String my5AppName = Settings.getMy5AppName();
				alertWindow.setTitleFormatText(my5AppName);
				alertWindow.setMessageFormatText(my5AppName);
				alertWindow.show();
			 }
			 else
			 {
				Contacts.mMe.showAlert(kContactIncompleteAlert, this);
			 }
			 return false;
		}
		return true;
	}


	// --------------------------------
	// Duplicate
	// --------------------------------
	final void Duplicate()
	{
		if ( !Contacts.mMe.CheckContactLimit(new Event(this, kEvent_Duplicate), 101) )
		{
			 return;
		}

		if(mIsReadOnly)
		{
			// Existing calling card, make a duplicate as passive card
			mContact.IsCallingCard(false);

			mContact.mNote = mNoteEditText.toString();			//copy the edit field over.
			CardWindow cardWindow = new CardWindow(null, mContact.mCategoryID);
			cardWindow.mContact = new MutableContact(mContact);
			cardWindow.mOriginalContact = null;
			cardWindow.Update();
			cardWindow.show();
			Close();
		}
		else if(mContact.isFavorite())
		{
			// Favorites card
			CardWindow cardWindow = new CardWindow(null, mContact.mCategoryID);
			cardWindow.mContact = new MutableContact(mContact);

			cardWindow.mContact.mergeFavoriteNumbersBack();

			cardWindow.mOriginalContact = null;

			cardWindow.isMyFavesDuplicate = true;

			if ((mContact.mIcon == -1) && (mContact.mCustomIcon != null))
			{
				if (!Contacts.mMe.newCustomIconAllowed())
				{
					// Drop the custom icon if no new custom icon is allowed
					cardWindow.mContact.mCustomIcon = null;
					cardWindow.mContact.mIcon = 0;
				}
			}

			cardWindow.Update();
			cardWindow.show();
			Close();
		}
		else
		{
			// Existing card, turn this card into a new, unsaved copy
			mCacheItem = null;
			mOriginalContact = null;
			mBaseView.setOrigin(0, 0);
			mBaseView.setFocusedChild(mIdentityContainer);
			mContact.setIsMine(false);
			mContact.Touch();

			if ((mContact.mIcon == -1) && (mContact.mCustomIcon != null))
			{
				if (!Contacts.mMe.newCustomIconAllowed())
				{
					 mContact.mCustomIcon = null;
					 mContact.mIcon = 0;
					 UpdateIdentityDisplay();
				}
			}
		}
	}


	// --------------------------------
	// Discard
	// --------------------------------
	final void Discard()
	{
		if ( mContact != null && mContact.isFavorite() )
		{
			if (mCacheItem != null)
			{
				Contacts.mMe.showCannotDeleteFavoriteAlert(mCacheItem);
			}
			return;
		}

		// Save pending changes before moving an existing contact to the trash.
		if ((mOriginalContact != null) && (mCacheItem != null))
		{
			Save();
			Contacts.mMe.MoveToTrash(mCacheItem);
		}
		Close();
	}


	// --------------------------------------------
	// Save - Call only if changes have been made
	// --------------------------------------------
	final void Save()
	{
		// Update is me state, if needed
		if (mMyContactChange != 0)
		{
			if (mMyContactChange == SET_AS_MY_CONTACT)
			{
				mContact.setIsMine(true);
				Contacts.mMe.recordNewMyContact(mCacheItem);
			}
			else
			{
				mContact.setIsMine(false);
				Contacts.mMe.recordNewMyContact(null);
			}

			// Keep the note edit before the display is refreshed
			mContact.mNote = mNoteEditText.toString();

			// Update
			mCacheItem = Contacts.sContactsManager.contactChangedLocal(mOriginalContact);
			Update();
		}

		// Existing contact
		if (mOriginalContact != null)
		{
			// Refresh the original contact from the stored record
			Contacts.mMe.getMutableContactFromRecord(mCacheItem, mOriginalContact);

			// Copy the edited contact (including the note) into the original
			UpdateContact();

			// Update the device modification date
			mOriginalContact.mDeviceLastMod = Hardware.getDate();
			Contacts.mMe.SaveContact(mOriginalContact);
		}
		else
		{
			// Copy the note edit field into the contact before adding it
			mContact.mNote = mNoteEditText.toString();

			mContact.mDeviceLastMod = Hardware.getDate();

			mCacheItem = Contacts.mMe.AddContact(mContact);
			if (mCacheItem != null)
			{
				// Store new original contact
				mOriginalContact = mContact;

				// Make a new mutable copy
				mContact = new MutableContact(mContact);
			}
		}

		// For favorites, notify observers of changed favorites.
		if (mMy5PhoneListView != null)
		{
			final int nFavoritePhoneRecord = mMy5PhoneListView.childCount();

			// for each favorite record, check if the favorite has changed.
			for (int i = 0; i < nFavoritePhoneRecord; ++i)
			{
				PhoneNumberView phoneNumberView = (PhoneNumberView)mMy5PhoneListView.getChildAt(i);
				Favorite origFavorite = phoneNumberView.mOriginalFavorite;
				Favorite editedFavorite = phoneNumberView.mEditedFavorite;

				if (origFavorite != null && editedFavorite != null)
				{
					// Favorite changed, so notify observers
					((StorableFavorite)origFavorite).notifyObservers(origFavorite, editedFavorite);
				}
			}
		}
	}


	// ---------------------------------------------
	// NewItem
	// Creates a new item then opens the edit window
	// ---------------------------------------------
	final void NewItem(int inItemType)
	{
		LabelObject item = null;
		int eventType = 0;
		switch (inItemType)
		{
			case 0:
			{
				item = new ContactPhoneRecord();
				eventType = kEvent_AddPhone;
				break;
			}
			case 1:
			{
				item = new ContactEmailRecord();
				eventType = kEvent_AddEMail;
				break;
			}
			case 2:
			{
				item = new ContactIMRecord();
				eventType = kEvent_AddIM;
				break;
			}
			case 3:
			{
				item = new ContactURLRecord();
				eventType = kEvent_AddURL;
				break;
			}
			case 4:
			{
				item = new ContactAddressRecord();
				eventType = kEvent_AddAddress;
				break;
			}
		}

		if (item != null)
		{
			OpenItemEditWindow(inItemType, item, true, eventType);
		}
	}


	final void AddPhone(ContactPhoneRecord inItem)
	{
		// Adding phone entry in contact (back of house)
		mContact.AddPhoneNumber(inItem);

		// Adding phone entry in card window (front of house)
		PhoneNumberView entry = new PhoneNumberView(inItem, false);
		mPhoneListView.addItem(entry);
		mPhoneListView.setAcceptFocus(mPhoneListView.childCount() > 0);

		// Make sure changes get written on "done"
		mContact.Touch();

		// Disable add phone button if limit has been reached
		int count = mContact.getPhoneCount();
		if (count >= 10)
		{
			mPhoneAddButton.disable();
			mBaseView.advanceFocus();
		}

		// Scroll new entry into view
		mBaseView.keepRectInView(mPhoneListView, mPhoneListView.getInterestingRect());
	}


	final void AddEmail(ContactEmailRecord inItem)
	{
		// Adding email entry in contact (back of house)
		mContact.AddEmailAddress(inItem);
		// Adding email entry in card window (front of house)
		mEmailListView.AddItem(canonicalDisplayLabel(inItem.GetLabel()), inItem.mAddress);

		// Make sure changes get written on "done"
		mContact.Touch();

		// Disable add email button if limit has been reached
		int count = mContact.getEmailCount();
		if (count >= 5)
		{
			 mEmailAddButton.disable();
			 mBaseView.advanceFocus();
		}

		// Scroll new entry into view
		mBaseView.keepRectInView(mEmailListView, mEmailListView.getInterestingRect());
	}


	final void AddIM(ContactIMRecord inItem)
	{
		// Adding imaccount entry in contact (back of house)
		mContact.AddIMAccount(inItem);
		// Adding imaccount entry in card window (front of house)
		mIMListView.AddItem(canonicalDisplayLabel(inItem.GetLabel()), inItem.mIMAccount);

		// Make sure changes get written on "done"
		mContact.Touch();

		// Disable add IM button if limit has been reached
		int count = mContact.getIMCount();
		if (count >= 5)
		{
			 mIMAddButton.disable();
			 mBaseView.advanceFocus();
		}

		// Scroll new entry into view
		mBaseView.keepRectInView(mIMListView, mIMListView.getInterestingRect());
	}


	final void AddURL(ContactURLRecord inItem)
	{
		// Adding url entry in contact (back of house)
		mContact.AddURL(inItem);
		// Adding url entry in card window (front of house)
		String url = inItem.mURL;

		final String kHTTP = "http://";
		if (url.startsWith(kHTTP))
		{
			url = url.substring(kHTTP.length());
		}
		mURLListView.AddItem(canonicalDisplayLabel(inItem.GetLabel()), url);

		// Make sure changes get written on "done"
		mContact.Touch();

		// Disable add URL button if limit has been reached
		int count = mContact.getURLCount();
		if (count >= 3)
		{
			 mURLAddButton.disable();
			 mBaseView.advanceFocus();
		}

		// Scroll new entry into view
		mBaseView.keepRectInView(mURLListView, mURLListView.getInterestingRect());
	}


	final void AddAddress(ContactAddressRecord inItem)
	{
		// Adding address entry in contact (back of house)
		mContact.AddStreetAddress(inItem);
		// Adding address entry in card window (front of house)
		AddressView entry = new AddressView(inItem);
		mAddressListView.addItem(entry);
		mAddressListView.setAcceptFocus(mAddressListView.childCount() > 0);

		// Make sure changes get written on "done"
		mContact.Touch();

		// Disable add address button if limit has been reached
		int count = mContact.getAddressCount();
		if (count >= 3)
		{
			mAddressAddButton.disable();
			mBaseView.advanceFocus();
		}

		// Scroll new entry into view
		mBaseView.keepRectInView(mAddressListView, mAddressListView.getInterestingRect());
	}


	final void RemovePhone()
	{
		PhoneNumberView entry = (PhoneNumberView) mPhoneListView.getFocusedChild();
		if (entry == null)
		{
			entry = (PhoneNumberView) mMy5PhoneListView.getFocusedChild();
		}

		if (entry == null)
		{
			return;
		}

		if(entry.isFavorite())
		{
			AlertWindow alertWindow = Contacts.mMe.getAlert(kFavoritePhoneNumberDeletionDisallowedAlert, this);
			String my5AppName = Settings.getMy5AppName();
			Button button = (Button)alertWindow.getDescendantWithID(1);
			alertWindow.setTitleFormatText(my5AppName);
			Favorite record = entry.getCurrentFavorite();
			alertWindow.setMessageFormatText(record.getPhoneNumber().getFormattedNumber(), (new StringBuffer().append('\"').append(record.getDisplayName()).append('"')).toString(), my5AppName);
			button.setTitle(StringFormat.fromRsrc(kGotoMyFavesButtonTitle, my5AppName));
			button.setEventArg(record);
			button.resizeWidthToFit();
			alertWindow.reflowFrameButtons();
			alertWindow.show();
			return;
		}

		// Get phone using entry, to make sure it's in sync with data
		int index = mPhoneListView.getChildIndex(entry);

		// Removing phone entry in contact (back of house)
		mContact.RemovePhoneNumber(index);

		// Removing phone entry in card window (front of house)
		mPhoneListView.removeItem(entry);
		mPhoneListView.setAcceptFocus(mPhoneListView.childCount() > 0);

		// Make sure changes get written on done
		mContact.Touch();

		// Enable add phone button if limit has not been reached
		int count = mContact.getPhoneCount();
		if (count < 10)
		{
			mPhoneAddButton.enable();
		}

		if (mContact.mPhoneNumbers == null)
		{
			mBaseView.reverseFocus();
		}
	}


	final void RemoveEmail()
	{
		// Index of the selected email entry
		int index = mEmailListView.getValue();

		// Removing email entry in contact (back of house)
		mContact.RemoveEmailAddress(index);

		// Removing email entry in card window (front of house)
		mEmailListView.RemoveItem(index);

		// Make sure changes get written on "done"
		mContact.Touch();

		// Enable add email button if limit has not been reached
		int count = mContact.getEmailCount();
		if (count < 5)
		{
			 mEmailAddButton.enable();
		}
		if (mContact.mEmailAddresses == null)
		{
			mBaseView.reverseFocus();
		}
	}


	final void RemoveIM()
	{
		// Index of the selected IM entry
		int index = mIMListView.getValue();

		// Removing imaccount entry in contact (back of house)
		mContact.RemoveIMAccount(index);

		// Removing imaccount entry in card window (front of house)
		mIMListView.RemoveItem(index);

		// Make sure changes get written on "done"
		mContact.Touch();

		// Enable add imaccount button if limit has not been reached
		int count = mContact.getIMCount();
		if (count < 5)
		{
			 mIMAddButton.enable();
		}
		if (mContact.mIMAccounts == null)
		{
			mBaseView.reverseFocus();
		}
	}


	final void RemoveURL()
	{
		// Index of the selected URL entry
		int index = mURLListView.getValue();

		// Removing url entry in contact (back of house)
		mContact.RemoveURL(index);

		// Removing url entry in card window (front of house)
		mURLListView.RemoveItem(index);

		// Make sure changes get written on "done"
		mContact.Touch();

		// Enable URL button if limit has not been reached
		int count = mContact.getURLCount();
		if (count < 3)
		{
			 mURLAddButton.enable();
		}
		if (mContact.mURLs == null)
		{
			mBaseView.reverseFocus();
		}
	}


	final void RemoveAddress()
	{
		AddressView entry = (AddressView)mAddressListView.getFocusedChild();
		if (entry == null)
		{
			return;
		}

		// Get index in composite view
		int index = mAddressListView.getChildIndex(entry);

		// Removing address entry in contact (back of house)
		mContact.RemoveStreetAddress(index);

		// Removing address entry in card window (front of house)
		mAddressListView.removeItem(entry);
		mAddressListView.setAcceptFocus(mAddressListView.childCount() > 0);

		// Make sure changes get written on done
		mContact.Touch();

		// Enable add address button if limit has not been reached
		int count = mContact.getAddressCount();
		if (count < 3)
		{
			 mAddressAddButton.enable();
		}

		if (mContact.mStreetAddresses == null)
		{
			mBaseView.reverseFocus();
		}
	}


	final void EditPhone(ContactPhoneRecord inItem)
	{
		int itemIndex = -1;

		// Find item index based on lookup
		int count = mContact.getPhoneCount();
		for (int i = 0; i < count; i++)
		{
			 if (inItem == mContact.mPhoneNumbers[i])
			 {
					itemIndex = i;
					break;
			 }
		}

		if (itemIndex == -1)
		{
			 return;
		}

		try
		{
			PhoneNumberView entry = (PhoneNumberView)mPhoneListView.getChildAt(itemIndex);
			entry.Set(inItem);
		}
		catch(Exception e)
		{
			System.err.println("ERROR in CardWindow.EditPhone() ...");
			e.printStackTrace(System.err);
		}
		mContact.Touch();
	}


	final void EditEmail(ContactEmailRecord inItem)
	{
		int itemIndex = -1;

		// Find item index based on lookup
		int count = mContact.getEmailCount();
		for (int i = 0; i < count; i++)
		{
			 if (inItem == mContact.mEmailAddresses[i])
			 {
				itemIndex = i;
				break;
			 }
		}

		if (itemIndex == -1)
		{
			return;
		}

		// Editing email entry in card window (front of house)
		mEmailListView.SetItem(itemIndex, canonicalDisplayLabel(inItem.GetLabel()), inItem.mAddress);

		// Make sure changes get written on done
		mContact.Touch();
	}


	final void EditIM(ContactIMRecord inItem)
	{
		int itemIndex = -1;

		// Find item index based on lookup
		int count = mContact.getIMCount();
		for (int i = 0; i < count; i++)
		{
			 if (inItem == mContact.mIMAccounts[i])
			 {
					itemIndex = i;
					break;
			 }
		}

		if (itemIndex == -1)
		{
			return;
		}

		// Editing imaccount entry in card window (front of house)
		mIMListView.SetItem(itemIndex, canonicalDisplayLabel(inItem.GetLabel()), inItem.mIMAccount);

		// Make sure changes get written on done
		mContact.Touch();
	}


	final void EditURL(ContactURLRecord inItem)
	{
		int itemIndex = -1;

		// Find item index based on lookup
		int count = mContact.getURLCount();
		for (int i = 0; i < count; i++)
		{
			 if (inItem == mContact.mURLs[i])
			 {
				itemIndex = i;
				break;
			 }
		}

		if (itemIndex == -1)
		{
			return;
		}

		// Editing url entry in card window (front of house)
		String url = inItem.mURL;

		final String kHTTP = "http://";
		if (url.startsWith(kHTTP))
		{
			url = url.substring(kHTTP.length());
		}

		mURLListView.SetItem(itemIndex, canonicalDisplayLabel(inItem.GetLabel()), url);

		// Make sure changes get written on done
		mContact.Touch();
	}


	final void EditAddress(ContactAddressRecord inItem)
	{
		int itemIndex = -1;

		// Find item index based on lookup
		int count = mContact.getAddressCount();
		for (int i = 0; i < count; i++)
		{
			 if (inItem == mContact.mStreetAddresses[i])
			 {
					itemIndex = i;
					break;
			 }
		}

		if (itemIndex == -1)
		{
			return;
		}
		
		try
		{
			AddressView entry = (AddressView) mAddressListView.getChildAt(itemIndex);
			entry.Set(inItem);
		}
		catch(Exception e)
		{
			System.err.println("ERROR in CardWindow.EditAddress() ...");
			e.printStackTrace(System.err);
		}
		mContact.Touch();
	}


	final void BuildContextMenu(int inTop, int inEventType, String inAction1Title, String inAction2Title)
	{
		final int kLeft = 100;
		Menu menu = mContextMenu;
		if (menu == null)
		{
			mContextMenu = new Menu(null, false);
			menu = mContextMenu;
			menu.setWindow(this);
		}
		menu.removeAllItems();

		// Add action items (ie. make call & send txt)
		if (inAction1Title != null)
		{
			menu.addItem(inAction1Title, inEventType, 1, null, this);
		}

		if (inAction2Title != null)
		{
			menu.addItem(inAction2Title, inEventType, 2, null, this);
		}

		// Add remove
		if (!mIsReadOnly)
		{
			menu.addDivider();
			menu.addItem(Strings.get(-9061), inEventType, 6, null, this);
		}

		// Place contextual menu below list item selected
		menu.setPosition(kLeft, inTop + mBaseView.getOrigin().v + Screen.getTitleBarHeight() + 1);
	}

	final void HandleMy5PhoneItemSelect(boolean inIsHeld, int inIndex, Integer inEnterMenuFlags)
	{
		PhoneNumberView entry;

		try
		{
			entry = (PhoneNumberView) mMy5PhoneListView.getChildAt(inIndex);
		}
		catch(Exception e)
		{
			return;
		}

		if (entry == null)
		{
			return;
		}

		if (inIsHeld == false)
		{
			Favorite record = entry.getCurrentFavorite();
			if (record != null)
			{
				String formatStr	= Contacts.GetAppString(178);
				String appName		= Settings.getMy5AppName();
				String titleStr		= StringFormat.withFormat(formatStr, appName);

				 AddToContactsHelper helper = AddToContactsHelper.newEditFavoritesInterface(record, false);
				 helper.setOnAddEvent(new Event(this, kEvent_UpdateMy5ContactPhoneNumber));
				 helper.setTitle(titleStr);
				 helper.show();

			}
		}
		else
		{
			int offset = mMy5PhoneListView.getTop() + entry.getTop();
			BuildContextMenu(offset, kEvent_My5PhoneContextSelect, Contacts.GetAppString(kStr_Call), Contacts.GetAppString(kStr_SendSMS));
			mContextMenu.enterMenu(inEnterMenuFlags.intValue());
		}
	}

	final void HandleMy5PhoneItemEdit(Event e)
	{
		// Argument holds the original and the edited favorite
		Vector favoritePair = (Vector)e.argument;
		if (favoritePair != null && favoritePair.size() == 2)
		{
			// Dont do anything with argument(0) -- original favorite
			Favorite editedFavorite = (Favorite)favoritePair.elementAt(1);
			PhoneNumberView entry = (PhoneNumberView)mMy5PhoneListView.getFocusedChild();
			if (entry != null)
			{
				entry.SetEditedFavorite(editedFavorite);
			}
		}
	}


	final void HandlePhoneItemSelect(boolean inIsHeld, int inIndex, Integer inEnterMenuFlags)
	{
		PhoneNumberView entry;

		// Get phone record, making sure it's in sync with data
		ContactPhoneRecord item = mContact.mPhoneNumbers[inIndex];

		if (inIsHeld == false)
		{
			if (!mIsReadOnly)
			{
				OpenItemEditWindow(0, item, kEvent_EditPhone);
			}
			else
			{
				Contacts.InitiatePhoneCall(item.mPhoneNumber);
			}
		}
		else
		{
			try
			{
				entry = (PhoneNumberView)mPhoneListView.getChildAt(inIndex);
			}
			catch(Exception e)
			{
				return;
			}

			int offset = mPhoneListView.getTop() + entry.getTop();
			BuildContextMenu(offset, kEvent_PhoneContextSelect, Contacts.GetAppString(kStr_Call), Contacts.GetAppString(kStr_SendSMS));
			mContextMenu.enterMenu(inEnterMenuFlags.intValue());
		}
	}


	final void HandleEmailItemSelect(boolean inIsHeld, Integer inEnterMenuFlags)
	{
		int itemIndex = mEmailListView.getValue();

		// Get email record, making sure it's in sync with data
		ContactEmailRecord item = mContact.mEmailAddresses[itemIndex];

		if (inIsHeld == false)
		{
			if (!mIsReadOnly)
			{
				OpenItemEditWindow(1, item, kEvent_EditEmail);
			}
			else
			{
				String url = "mailto:" + item.mAddress;
				//if we're in readonly mode, auto launch email
				Contacts.GotoURL(url);
			}
		}
		else
		{
			int offset = mEmailListView.getTop() + itemIndex * 12;
			BuildContextMenu(offset, kEvent_EmailContextSelect, Contacts.GetAppString(kStr_SendMail), null);
			mContextMenu.enterMenu(inEnterMenuFlags.intValue());
		}
	}


	final void HandleIMItemSelect(boolean inIsHeld, Integer inEnterMenuFlags)
	{
		int itemIndex = mIMListView.getValue();

		// Get IM record, making sure it's in sync with data
		ContactIMRecord item = mContact.mIMAccounts[itemIndex];

		if (inIsHeld == false)
		{
			if (!mIsReadOnly)
			{
				OpenItemEditWindow(2, item, kEvent_EditIM);
			}
			else
			{
				IMServices.chat(item.mIMAccount, null, item.GetLabel());
			}
		}
		else
		{
			if (IMServices.isValidBuddyName(item.mIMAccount) && IMServices.isValidServiceLabel(item.GetLabel()))
			{
				int offset = mIMListView.getTop() + itemIndex * 12;
				BuildContextMenu(offset, kEvent_IMContextSelect, Contacts.GetAppString(kStr_SendIM), null);
				mContextMenu.enterMenu(inEnterMenuFlags.intValue());
			}
		}
	}


	final void HandleURLItemSelect(boolean inIsHeld, Integer inEnterMenuFlags)
	{
		int itemIndex = mURLListView.getValue();

		// Get URL record, making sure it's in sync with data
		ContactURLRecord item = mContact.mURLs[mURLListView.getValue()];

		if (inIsHeld == false)
		{
			if (!mIsReadOnly)
			{
				OpenItemEditWindow(3, item, kEvent_EditURL);
			}
			else
			{
				Contacts.GotoURL(item.mURL);
			}
		}
		else
		{
			int offset = mURLListView.getTop() + itemIndex * 12;
			BuildContextMenu(offset, kEvent_URLContextSelect, Contacts.GetAppString(kStr_GotoURL), null);
			mContextMenu.enterMenu(inEnterMenuFlags.intValue());
		}
	}


	final void HandleAddressItemSelect(boolean inIsHeld, int inIndex, Integer inEnterMenuFlags)
	{
		AddressView entry;

		// Get address record, making sure it's in sync with data
		ContactAddressRecord item = mContact.mStreetAddresses[inIndex];

		if (inIsHeld == false)
		{
			OpenItemEditWindow(4, item, kEvent_EditAddress);
		}
		else
		{
			String menuItemName = null;

			try
			{
				entry = (AddressView)mAddressListView.getChildAt(inIndex);
			}
			catch(Exception e)
			{
				return;
			}

			if (! (StringUtils.isEmpty(item.mStreet) &&
					StringUtils.isEmpty(item.mCity) &&
					StringUtils.isEmpty(item.mState) &&
					StringUtils.isEmpty(item.mZip)))
			{
				// have street address info
				menuItemName = Contacts.GetAppString(kStr_GotoAddress);
			}
			int offset = mAddressListView.getTop() + entry.getTop();
			BuildContextMenu(offset, kEvent_AddressContextSelect, menuItemName, null);
			mContextMenu.enterMenu(inEnterMenuFlags.intValue());
		}
	}


	final void OpenItemEditWindow(int inItemType, LabelObject inItem, int inEventType)
	{
		OpenItemEditWindow(inItemType, inItem, false, inEventType);
	}


	final void OpenItemEditWindow(int inItemType, LabelObject inItem, boolean inIsNew, int inEventType)
	{
		 mEditWindow = ItemEditWindow.create(mContact, inItemType, inItem, inIsNew, inEventType, this);
		 mEditWindow.show();
	}


	final void HandlePhoneContextSelect(int inItemIndex, boolean isFavorite)
	{
		PhoneNumberView entry = null;

		if (isFavorite)
		{
			entry = (PhoneNumberView)mMy5PhoneListView.getFocusedChild();
		}
		else
		{
			entry = (PhoneNumberView)mPhoneListView.getFocusedChild();
		}

		if (entry == null)
		{
			return;
		}


		// Get phone record, making sure it's in sync with data
		ContactPhoneRecord item = entry.mRecord;

		switch (inItemIndex)
		{
			// Make Phone Call
			case kContextItem_Action1:
			{
				Contacts.InitiatePhoneCall(item.mPhoneNumber);
				break;
			}
			// Send SMS
			case kContextItem_Action2:
			{
				String url = "sms:" + item.mPhoneNumber;
				Contacts.GotoURL(url);
				break;
			}
			// Edit
			case kContextItem_Edit:
			{
				OpenItemEditWindow(0, item, kEvent_EditPhone);
				break;
			}
			// Remove
			case kContextItem_Remove:
			{
				RemovePhone();
				break;
			}
			default:
				break;
		}
	}


	final void HandleEmailContextSelect(int inItemIndex)
	{
		int itemIndex = mEmailListView.getValue();

		// Get email record, making sure it's in sync with data
		ContactEmailRecord item = mContact.mEmailAddresses[itemIndex];

		switch (inItemIndex)
		{
			// Send email
			case kContextItem_Action1:
			{
				String url = "mailto:" + item.mAddress;
				Contacts.GotoURL(url);
				break;
			}
			// Edit
			case kContextItem_Edit:
			{
				OpenItemEditWindow(1, item, kEvent_EditEmail);
				break;
			}
			// Remove
			case kContextItem_Remove:
			{
				RemoveEmail();
				break;
			}
			default:
				break;
		}
	}


	final void HandleIMContextSelect(int inItemIndex)
	{
		int itemIndex = mIMListView.getValue();

		// Get IM record, making sure it's in sync with data
		ContactIMRecord item = mContact.mIMAccounts[itemIndex];

		switch (inItemIndex)
		{
			// Open chat
			case kContextItem_Action1:
			{
				IMServices.chat(item.mIMAccount, null, item.GetLabel());
				break;
			}
			// Edit
			case kContextItem_Edit:
			{
				OpenItemEditWindow(2, item, kEvent_EditIM);
				break;
			}
			// Remove
			case kContextItem_Remove:
			{
				RemoveIM();
				break;
			}
			default:
				break;
		}
	}


	final void HandleURLContextSelect(int inItemIndex)
	{
		int itemIndex = mURLListView.getValue();

		// Get URL record, making sure it's in sync with data
		ContactURLRecord item = mContact.mURLs[itemIndex];

		switch (inItemIndex)
		{
			// Go web
			case kContextItem_Action1:
			{
				String url = item.mURL;
				if (url.startsWith("http") == false)
				{
					url = "http://" + url;
				}
				Contacts.GotoURL(url);
				break;
			}
			// Edit
			case kContextItem_Edit:
			{
				OpenItemEditWindow(3, item, kEvent_EditURL);
				break;
			}
			// Remove
			case kContextItem_Remove:
			{
				RemoveURL();
				break;
			}
			default:
				break;
		}
	}


	final void HandleAddressContextSelect(int inItemIndex)
	{
		// Get address record, making sure it's in sync with data
		AddressView view;
		ContactAddressRecord item;
		try
		{
			view = (AddressView)mAddressListView.getFocusedChild();
			item = view.mRecord;
		}
		catch(Exception e)
		{
			return;
		}

		switch (inItemIndex)
		{
			// Open map
			case kContextItem_Action1:
			{
				String url = item.BuildLookupURL();
				if (url != null)
				{
					Contacts.GotoURL(url);
				}

				break;
			}
			// Edit
			case kContextItem_Edit:
			{
				OpenItemEditWindow(4, item, kEvent_EditAddress);
				break;
			}
			// Remove
			case kContextItem_Remove:
			{
				RemoveAddress();
				break;
			}
			default:
				break;
		}
	}


	// --------------------------
	// Update
	// --------------------------
	final void Update()
	{
		// Update identity container
		UpdateIdentityDisplay();

		// Update personal info container
		UpdatePersonalInfoDisplay();

//		Menu value corresponding to the contact's category.
		int category_id		= mContact.mCategoryID;
		int category_value	= 0;
		Vector category_list = Contacts.GetCategories();
		int category_count = category_list.size();
		for (int i = 0; i < category_count; i++)
		{
			IDString category = (IDString)category_list.elementAt(i);
			if (category.mID == category_id)
			{
//				 Offset by one for the "unfiled" entry
				category_value = i + 1;
				break;
			}
		}
		category_list = null;

		mCategoryPopup.setValue(category_value);

		// Update favorites list
		if (mContact.isFavorite())
		{
			BuildMy5View(null);
		}

		// Update phone list
		BuildPhoneList(null);

		// Update email list
		BuildEmailList(null);

		// Update IM list
		BuildIMList(null);

		// Update URL list
		BuildWebList(null);

		// Update Address list
		BuildAddressList(null);

		// Update note
		mNoteEditText.setText(mContact.getNote());

		// Init view origin and focus
		mBaseView.setOrigin(0);
		mBaseView.setFocusedChild(mIdentityContainer);

		invalidate();
	}



	final void UpdateIdentityDisplay()
	{
		int h = mIdentityContainer.getHeight();
		LayoutIdentityContainer();
		int h2 = mIdentityContainer.getHeight();
		if (h != h2)
		{
			mBaseView.reflowChildren(mIdentityContainer, h2 - h);
		}
	}


	final void UpdatePersonalInfoDisplay()
	{
		int h = mPersonalInfoContainer.getHeight();
		LayoutPersonalInfoContainer();
		int h2 = mPersonalInfoContainer.getHeight();
		if (h != h2)
		{
			mBaseView.reflowChildren(mPersonalInfoContainer, h2 - h);
		}
	}


	final void UpdateContact()
	{
		// Update note
		mContact.mNote = mNoteEditText.toString();

		// Update original contact using mutable contact
		mContact.mServiceLastMod = mOriginalContact.mServiceLastMod;

		mOriginalContact.Copy(mContact);

		mCacheItem = Contacts.sContactsManager.contactChangedLocal(mOriginalContact);
   }


	// HasChanged - Determines if contact has changed
	final boolean HasChanged()
	{
		 if(myFavoritesAddEditMode)
		 {
			return true;
		 }

		 if(mContact.getNote().compareTo(mNoteEditText.toString()) != 0)
		 {
				return true;
		 }
		 else if(mSaveTouchCount != mContact.GetTouchCount())
		 {
				return true;
		 }

		 // A favorite has been edited
		 if (favoriteHasChanged())
		 {
			return true;
		 }
		 else if (isMyFavesDuplicate && (mContact.mPhoneNumbers.length > 0))
		 {
			return true;
		 }
		return false;
	}


	// favoriteHasChanged - Determines if any favorite has been edited
	final boolean favoriteHasChanged()
	{
		 if (mMy5PhoneListView != null)
		 {
			final int nFavoritePhoneRecord = mMy5PhoneListView.childCount();

			for (int i = 0; i < nFavoritePhoneRecord; ++i)
			{
				 PhoneNumberView phoneNumberView = (PhoneNumberView)mMy5PhoneListView.getChildAt(i);
				 Favorite origFavorite = phoneNumberView.mOriginalFavorite;
				 Favorite editedFavorite = phoneNumberView.mEditedFavorite;
				 if (origFavorite != null && editedFavorite != null)
				 {
						return true;
				 }
			}

			return false;
		 }

		 return false;
	}


	static final String canonicalDisplayLabel(String inLabel)
	{
		return (inLabel.compareToIgnoreCase(Contacts.kStrUnlabeled) == 0) ? "" :
			TranslationMap.getTranslation(TranslationMap.sLabels, inLabel);
	}

	static final String canonicalAddressDisplayLabel(String inLabel)
	{
		return (inLabel.compareToIgnoreCase(Contacts.kStrUnlabeled) == 0) ?
					Contacts.GetAppString(kStr_AddressMarker) :
				 TranslationMap.getTranslation(TranslationMap.sLabels, inLabel);
	}

	public CardWindow(ContactDataRecord inItem, int inCategoryID)
	{
		 if (mCardWindows == null)
		 {
			mCardWindows = new Vector();
		 }

		 mCardWindows.addElement(this);

		 // Get title
		 if (inItem != null)
		 {
			 setTitle((inItem.getDisplayNameFirst().length() > 0) ?
								inItem.getDisplayNameFirst() : Contacts.GetAppString(kStr_DefaultContactTitle));
			mOriginalContact = Contacts.mMe.getMutableContactFromRecord(inItem);
			mContact = new MutableContact(mOriginalContact);
		 }
		 else
		 {
			 setTitle(Contacts.GetAppString(kStr_NewContact));
			mOriginalContact = null;
			mContact = new MutableContact();
			mContact.mCategoryID = inCategoryID;
		 }

		 mCacheItem = inItem;

		 setIcon(Contacts.mIcon_Small);

		 mSaveTouchCount = mContact.GetTouchCount();

		 setBackgroundColor(mStyle.getColor(28));

		Init();
	}
}
