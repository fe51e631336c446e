package apps.telephone;

/**
 * The app's event numbers. The files write them as number literals, so no constant is named here.
 */
interface TelephoneEvents
{
}
