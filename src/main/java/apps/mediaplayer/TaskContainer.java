package apps.mediaplayer;

import danger.app.Event;

import java.lang.ref.WeakReference;

/*
 * TaskContainer -- A single asynchronous task.  Contains the raw data pertinent to the task
 */


public class TaskContainer
{
	public static final int kType_ResizeImage = 0;
	public static final int kType_FetchImage = 1;
	int mType;
	Object mData;
	WeakReference mReference;
	Event mCallback;

	Event getCallbackEvent()
	{
		return(mCallback);
	}


	private final void initialize()
	{
		// -1 matches neither kType constant, so handleTask ignores a container built without a
		// type.
		mType = -1;
	}


	public TaskContainer()
	{
		initialize();
	}

	public TaskContainer(int type, Object data)
	{
		initialize();
		mType = type;
		mData = data;
	}
}
