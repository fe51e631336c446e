package apps.im;

/**
 * The IM app's event types. The code writes them as numbers, so it names none.
 */
interface IMEvents
{
}
