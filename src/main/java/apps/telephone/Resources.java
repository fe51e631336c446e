package apps.telephone;

/**
 * The app's resource ids. The files write them as number literals, so no constant is named here.
 */
interface Resources
{
}
