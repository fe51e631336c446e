package apps.telephone;

/**
 * An FDN list operation failed. Codes: 0 general, 1 duplicate or a write still pending, 2 list not
 * loaded, 3 list full, 4 the SIM refused the write (sw1 0x98).
 */
final class FDNError extends Exception
{
	final int mCode;

	FDNError()
	{
		this(0);
	}

	FDNError(int code)
	{
		super("FDN error " + code);
		mCode = code;
	}
}
