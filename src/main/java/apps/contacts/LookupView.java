package apps.contacts;

import danger.app.Event;
import danger.ui.Container;
import danger.ui.EditText;
import danger.util.StringUtils;

/**
 * The look-up line of the mini address list: what the user types to narrow the list. Each typed
 * character (or erase) asks the list to match again.
 */
public class LookupView extends Container
{
    public EditText mTextField;
    private final MiniAddressList mList;

    public LookupView(MiniAddressList inList)
    {
        mList = inList;
        mTextField = new EditText();
        // the typed keys come to this view, which narrows the list; it shows once the user types
        mTextField.setAcceptFocus(false);
        addChild(mTextField);
        setHeight(14);
        hide();
    }

    public boolean eventKeyDown(char inKey, Event inEvent)
    {
        String text = mTextField.toString();
        if (inKey == '\b' && text.length() > 0)
            mTextField.setText(text.substring(0, text.length() - 1));
        else if (StringUtils.isPrintable(inKey))
            mTextField.setText(text + inKey);
        else
            return false;
        mList.handleMatchCharacter(true);
        return true;
    }
}
