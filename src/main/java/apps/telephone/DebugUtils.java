package apps.telephone;

import danger.util.DEBUG;

final class DebugUtils
{
	/** Prints the message when the condition does not hold. */
	static final void debugAssert(boolean condition, String message)
	{
		if (!condition) {
			DEBUG.p("ASSERT: " + message);
		}
	}

	private DebugUtils() {}
}
