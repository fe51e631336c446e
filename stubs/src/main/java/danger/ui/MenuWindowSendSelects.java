// Stand-in for the host platform: the kind of popup menu window in which the Send key chooses
// the selected item; the item's event then carries data -13.
package danger.ui;

public class MenuWindowSendSelects {
}
