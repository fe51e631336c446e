package apps.email;

import danger.ui.PopupMenu;

/**
 * The pop-up menu of the handler apps an attachment can be opened with.
 */
public class CheatingPopupMenu extends PopupMenu
{
  public CheatingPopupMenu(String inTitle)
  {
    super(inTitle);
  }
}
