package apps.launcher;

import danger.ui.DialogWindow;

/**
 * A dialog opened from a module window (Launcher.getModuleDialog).
 */
public class ModuleDialog extends DialogWindow
{
}
