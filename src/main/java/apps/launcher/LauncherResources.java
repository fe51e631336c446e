package apps.launcher;

/**
 * The launcher's resource ids. The code writes its ids as numbers, so it names none.
 */
interface LauncherResources
{
}
