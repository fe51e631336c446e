package apps.telephone;

/**
 * Push-to-talk numbers. The device has no push-to-talk service, so no number is one.
 */
final class PTTServices
{
	static final boolean isPushToTalk(String number, boolean isIncoming)
	{
		return false;
	}

	private PTTServices() {}
}
