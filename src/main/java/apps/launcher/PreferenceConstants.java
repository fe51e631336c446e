package apps.launcher;

/**
 * The launcher's preference names. The code writes its ids as numbers, so it names none.
 */
interface PreferenceConstants
{
}
