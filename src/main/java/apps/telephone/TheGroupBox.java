package apps.telephone;

import danger.ui.GroupBox;

/**
 * The emergency screen's group box; it takes the size of its children (snapToChildren).
 */
final class TheGroupBox extends GroupBox
{
}
