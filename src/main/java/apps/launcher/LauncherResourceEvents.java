package apps.launcher;

/**
 * The launcher's resource event types. The code writes its ids as numbers, so it names none.
 */
interface LauncherResourceEvents
{
}
