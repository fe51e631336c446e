package apps.email;

/**
 * Strings of the email app. The files name no constant of it: they write the numbers
 * themselves.
 */
public interface EmailStrings
{
}
