// Stand-in for the host platform: the host's forms that add to contacts. The favourite form is a
// plain window (no drawing) over a copy of the favourite: fields 1 nickname, 2 number, 3 label,
// 4 ring tone id; its Done button (10) sends the add event with a Vector (original, edited copy).
// It then watches the original: when the original's observers are told of an edited copy (the
// card that asked was saved), that copy is applied to the original. The "add to contacts" form
// with phone numbers shows nothing.
package danger.helpers;

import danger.app.Event;
import danger.app.Listener;
import danger.contacts.Favorite;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.TextField;

import java.util.Vector;

public class AddToContactsHelper extends Listener {
    static final int kEventDone = 1;
    static final int kEventFavoriteSaved = 2;

    private final Favorite mFavorite;
    private Favorite mEdited;
    private DialogWindow mWindow;
    private Event mOnAdd;
    private String mTitle;

    private AddToContactsHelper(Favorite favorite) {
        mFavorite = favorite;
    }

    public static AddToContactsHelper newPhoneInterface(int count) {
        return new AddToContactsHelper(null);
    }

    public void setPhone(int index, String number) {
    }

    public static AddToContactsHelper newEditFavoritesInterface(Favorite favorite, boolean unused) {
        return new AddToContactsHelper(favorite);
    }

    public void setOnAddEvent(Event event) {
        mOnAdd = event;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void show() {
        if (mFavorite == null) {
            return;
        }
        mEdited = (Favorite) mFavorite.clone();
        mWindow = new DialogWindow(mTitle);
        addField(1, "Nickname", mEdited.getNickname());
        addField(2, "Number", mEdited.getNumber());
        addField(3, "Label", mEdited.getLabel());
        addField(4, "Ring tone", Integer.toString(mEdited.getRingToneID()));
        Button done = new Button("Done");
        done.setId(10);
        done.setEvent(new Event(this, kEventDone));
        mWindow.addChild(done);
        mWindow.setHideOnButtonEvent(true);
        mWindow.show();
    }

    private void addField(int id, String title, String text) {
        TextField field = new TextField();
        field.setId(id);
        field.setTitle(title);
        field.setText(text);
        mWindow.addChild(field);
    }

    private String field(int id) {
        return mWindow.getDescendantWithID(id).toString();
    }

    public boolean receiveEvent(Event e) {
        if (e.type == kEventDone) {
            mEdited.setNickname(field(1));
            mEdited.setNumber(field(2));
            mEdited.setLabel(field(3));
            mEdited.setRingToneID(Integer.parseInt(field(4).trim()));
            mFavorite.addObserver(new Event(this, kEventFavoriteSaved));
            if (mOnAdd != null) {
                Vector pair = new Vector();
                pair.addElement(mFavorite);
                pair.addElement(mEdited);
                Event add = new Event(mOnAdd);
                add.argument = pair;
                add.sendToTarget();
            }
            return true;
        } else if (e.type == kEventFavoriteSaved) {
            Favorite[] pair = (Favorite[]) e.argument;
            if (pair[1] != null) {
                mFavorite.removeObserver(this);
                mFavorite.updateFrom(pair[1]);
            }
            return true;
        }
        return super.receiveEvent(e);
    }
}
