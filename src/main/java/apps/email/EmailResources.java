package apps.email;

/**
 * Resources of the email app. The files name no constant of it: they write the numbers
 * themselves.
 */
public interface EmailResources
{
}
