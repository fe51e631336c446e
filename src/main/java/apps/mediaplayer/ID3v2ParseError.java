/*
 * A checked exception whose only state is the message its constructor receives.
 */
package apps.mediaplayer;

class ID3v2ParseError extends Exception
{
	ID3v2ParseError(String error)
	{
		super(error);
	}
}
