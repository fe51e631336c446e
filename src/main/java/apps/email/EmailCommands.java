package apps.email;

/**
 * Commands of the email app. The files name no constant of it: they write the numbers
 * themselves.
 */
public interface EmailCommands
{
}
