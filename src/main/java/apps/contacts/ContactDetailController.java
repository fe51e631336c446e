/*
 * Shows one contact in a full-screen detail view and routes that view's commands to the Contacts
 * app. onDecoded builds the view from a resource, and it must run before refresh or widget
 * handling because both use mDetailView. setContact makes this window an observer of the record,
 * so any change comes back as kEvent_ContactChanged and either refreshes or closes the window.
 * Trash checks on activation and on each periodic pulse close the window once its record is
 * trashed, handing the foreground back to the calling app.
 */
package apps.contacts;

import danger.app.Event;
import danger.app.ResourceDatabase;
import danger.contacts.Favorite;
import danger.internal.contacts.ContactDetailView;
import danger.internal.contacts.ExpandedContact;
import danger.system.Hardware;
import danger.ui.Menu;

public class ContactDetailController extends danger.ui.ScreenWindow
    implements ContactCommands
{
    public void onDecoded()
    {
        // Fills this window from container resource -8167, which must happen before the lookup of
        // descendant 15 below.
        ResourceDatabase.getSystemResources().addToContainerFromContainerResource(this, -8167, this);
        mDetailView = (ContactDetailView)getDescendantWithID(15);
        mDetailView.setEditButtonVisible(true);
        mDetailView.setContactNameVisible(true);
    }

    public void onHide()
    {
        // Drops the observer so a hidden window gets no kEvent_ContactChanged; mFavorite is left
        // unchanged.
        setContact(null);
    }

    protected void onActivate()
    {
        doTrashCheck();  // initial check done here as well as periodic, to get update if trashed when window not visible
    }

    public boolean eventPeriodicPulse(int time)
    {
        // True only when the pulse found the contact trashed and closed the window.
        return doTrashCheck();
    }

    public boolean receiveEvent(Event e)
    {
        switch (e.type)
        {
            case -40087:
            case kEvent_DV_Edit:
                Contacts.mMe.editContact(mContact);
                return true;

            case kEvent_SettingsCategories:
                Contacts.mMe.HandleSettingsCategories();
                return true;

            case kEvent_SettingsLabels:
                Contacts.mMe.HandleSettingsLabels();
                return true;

            case kEvent_ImportFromSIM:
                {
                    // forward to the contacts browser
                    Event moved = new Event(Contacts.mBrowseWindow, e.type);
                    moved.sendToTarget();
                    hide();
                }
                return true;

            case kEvent_CopyToSIM:
                {
                    // The app handler has no other way to learn which record to copy, hence the
                    // argument.
                    Event copied = new Event(e);
                    copied.setListener(Contacts.mMe);  // handle this one in contacts app
                    copied.argument = mContact;
                    copied.sendToTarget();

                    hide();
                }
                return true;

            case kEvent_DV_Done:
                hideAndReturnToCallingApp();
                return true;

            case kEvent_DV_Discard:
                {
                    final ContactDataRecord contact = mContact;
                    Contacts.mMe.handleDiscard(contact);

                    hideAndReturnToCallingApp();
                }
                return true;

            case kEvent_ContactChanged:
                if (e.data == 2)  // contact was removed
                    hideAndReturnToCallingApp();
                else
                    refresh();
                return true;  // eat event
        }
        return super.receiveEvent(e);
    }

    final void setContact(ContactDataRecord contact)
    {
        // A repeat call with the same record returns early, so the observer is never registered
        // twice. Passing null leaves the view showing its old content, because refresh skips a
        // null contact.
        if (mContact == contact)
            return;

        if (mContact != null)
            mContact.removeObserver(this);

        mContact = contact;

        if (mContact != null)
            mContact.addObserver(new Event(this,kEvent_ContactChanged));

        refresh();
    }

    final void setContactWithFavorite(ContactDataRecord contact, String phone)
    {
        // If this contact is already shown, the favorite is not looked up again, even when phone
        // differs.
        if (mContact == contact)
            return;

        // The favorite is stored before setContact so that its refresh already draws it.
        Favorite fav = Contacts.sFavoritesManager.getFavoriteForPhone(phone);
        mFavorite = fav;

        setContact(contact);
    }

    final void refresh()
    {
        if (mContact != null)
        {
            // A fresh ExpandedContact is built on each refresh, so the view reflects the record's
            // current fields.
            ExpandedContact ec = new ExpandedContact();
            ec.initializeFromContact(mContact);
            mDetailView.refreshViews(ec, mFavorite);
        }
    }

    public void adjustActionMenuState(Menu moreMenu)
    {
        // Rebuilding the menu on every call keeps the enable states below in step with the current
        // contact and SIM state.
        moreMenu.removeAllItems();
        moreMenu.addFromResource(Contacts.mMe.getResources(), Resources.kMenu_ContactDetails, this);

        Menu vcardM = moreMenu.getItemWithID(6).getSubMenu();
        Contacts.adjustVCardMegaMenu(vcardM, mContact, Contacts.mMe, true);
        vcardM.getItem(0).setEventArg(mContact);  // "my contact" is this screen's contact

        boolean simAvailable = Hardware.getPhoneInterface().isSIMReady();
        // Item 4 is enabled only while the phone interface reports the SIM as ready.
        moreMenu.enableItemWithID(4, simAvailable);
    }

    public boolean eventWidgetUp(int widgetID, Event event)
    {
        switch (widgetID)
        {
            case -20:
            case -3:
                hideAndReturnToCallingApp();
                return true;
            case -9:
                // Dropping the calling app first means the hide won't switch back to it; the
                // superclass still gets the event afterward.
                if (Contacts.mMe.hasCallingApp())  // we have a calling app to return to
                    hideAndForgetCallingApp();
                break;  // fall thru to super

            case -2:
                // The detail view gets this widget only when the window takes no focus; the
                // superclass sees it either way.
                if (!getAcceptFocus())
                {
                    mDetailView.eventWidgetUp(widgetID, event);
                }
                break;
        }
        return super.eventWidgetUp(widgetID, event);
    }

    public boolean eventKeyUp(char keyCode, Event event)
    {
        if (keyCode == '\b')
            return true;  // ignore backspace
        return super.eventKeyUp(keyCode, event);
    }

    @Override
    public boolean wantsSendButton()
    {
        return true;
    }

    @Override
    public boolean wantsEndButton()
    {
        return true;
    }

    private final boolean doTrashCheck()
    {
        if (mContact == null)
            return false;

        if (mContact.isTrash())
        {
            hideAndReturnToCallingApp();
            return true;
        }

        return false;
    }

    private final void hideAndReturnToCallingApp()
    {
        // The calling app is brought forward before this window hides.
        Contacts.mMe.completeToForeground();
        hide();
    }

    private final void hideAndForgetCallingApp()
    {
        Contacts.mMe.forgetCallingApp();
        hide();
    }

    private ContactDetailView mDetailView;
    private ContactDataRecord mContact;
    /**
     * Set only by setContactWithFavorite, and handed to the view on every refresh.
     */
    private Favorite mFavorite;
}
