/*
 * Holds a timer kind code plus one optional argument.
 */
package apps.mediaplayer;

class TimerContext
{
	int mType;
	Object mArg1;

	TimerContext(int type)
	{
		mType = type;
	}
}
