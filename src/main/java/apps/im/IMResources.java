package apps.im;

/**
 * The IM app's resource ids. The code writes its ids as numbers, so it names none.
 */
interface IMResources
{
}
