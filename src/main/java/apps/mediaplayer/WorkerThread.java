/*
 * Runs one background thread, created with the singleton, that takes TaskContainer jobs from a
 * locked queue one at a time. A resize job loads a track's album art bytes, decodes and shrinks
 * them, stores the bitmap on the track, and sends the task's callback event. Fetch jobs do
 * nothing, and unknown types are dropped.
 */
package apps.mediaplayer;

import danger.app.Event;
import danger.app.Listener;
import danger.ui.Bitmap;
import danger.ui.ImageCodec;
import danger.util.Fixed;
import danger.util.Queue;

/*
 * WorkerThread -- A second thread responsible to perform the following tasks:
 *     1. Resize an image when it is needed
 *     2. Fetch an image (not implemented)
 */


class WorkerThread extends Listener implements Runnable
{
	private static WorkerThread sInstance = null;
	static final int kMaxJPEGBufferSize = 1024 * 1024;    // 1MB buffer
	static int kMaxImageSide = 100;
	/**
	 * Shared between callers of queueTask and the worker thread; every access locks on this queue.
	 */
	private Queue mPendingTasks;

	public static WorkerThread instance()
	{
		if (sInstance == null)
			sInstance = new WorkerThread();
		return(sInstance);
	}


	/**
	 * Appending and notifying under the same lock ensures a worker waiting on an empty queue wakes
	 * up to find the task.
	 */
	public void queueTask(TaskContainer task)
	{
		synchronized(mPendingTasks)
		{
			mPendingTasks.append(task);
			mPendingTasks.notify();
		}
	}


	/**
	 * When pop finds nothing it returns null, so the thread waits until notified, then loops back
	 * to pop again. Catching Throwable keeps one failing task from ending the loop.
	 */
	public void run()
	{
		for (;;)
		{
			try
			{
				TaskContainer task = null;
				synchronized(mPendingTasks)
				{
					task = (TaskContainer)mPendingTasks.pop();
					if (task == null)
						mPendingTasks.wait();
				}

				if (task != null)
					handleTask(task);
			}
			catch (Throwable t)
			{
				System.err.println("MP3: caught exception processing tasks in worker thread");
				t.printStackTrace();
			}
		}
	}


	private final void handleTask(TaskContainer task)
	{
		switch (task.mType)
		{
			case TaskContainer.kType_ResizeImage:
				resizeImage(task);
				break;

			case TaskContainer.kType_FetchImage:
				fetchImage(task);
				break;

			default:
				break;
		}
	}


	/**
	 * The event is sent only if the task carries one, so callers that need no reply can leave it
	 * unset.
	 */
	private final void fireCallbackEvent(TaskContainer task)
	{
		Event e = task.getCallbackEvent();

		if (e == null)
			return;

		e.sendToTarget();
	}


	/**
	 * Missing or empty art data, or data that fails to decode, ends the job without sending the
	 * callback. Only a decoded bitmap is stored and announced.
	 */
	private final void resizeImage(TaskContainer task)
	{
		final MusicFile track = (MusicFile)task.mData;
		byte[] data;

		track.scanForArt();	// force art load

		data = track.mAlbumArtData;
		if (data == null || data.length == 0)
			return;

		{
			Bitmap b = decodeImage(data, kMaxImageSide);
			if (b != null)
			{
				track.setAlbumArt(b);
				Monitor.print(Monitor.kDebugType_MusicFile, "finished decoding album art for " + track.title());
				fireCallbackEvent(task);
			}
			else
			{
				Monitor.prettyPrintBytes(1, data, "bad pic data for " + track.title(), 0, 32);
			}
		}
	}


	private final void fetchImage(TaskContainer task)
	{
	}


	/**
	 * Scales the image by maxdim divided by its longer side, in fixed point. For example, 400×300
	 * with maxdim 100 gives a factor of 0.25 and a 100×75 bitmap. Images already within maxdim are
	 * returned after only the colour-space conversion. Any decode error is logged, and null is
	 * returned.
	 */
	static final Bitmap decodeImage(byte[] data, int maxdim)
	{
		try
		{
			Bitmap b = ImageCodec.decodeImage(data);
			if (b == null)
				return(null);
			b = Bitmap.convertToScreenColorSpace(b);

			final int w = b.getWidth();
			final int h = b.getHeight();
			int side = w;
			if (h > side)
				side = h;

			// scale down so the longer side fits maxdim
			if (side > maxdim)
			{
				final int factor = Fixed.divide(Fixed.fromInt(maxdim), Fixed. fromInt(side));
				final int nw = Fixed.toInt(Fixed.multiply(Fixed.fromInt(w), factor));
				final int nh = Fixed.toInt(Fixed.multiply(Fixed.fromInt(h), factor));
				final Bitmap nb = new Bitmap(nw, nh);
				nb.copyScaled(b);
				b = nb;
			}

			return(b);
		}
		catch (Throwable t)
		{
			Monitor.print(Monitor.kDebugType_Normal, "resizeImage() caught error decoding image; datalen=" + data.length);
			Monitor.print(Monitor.kDebugType_Normal, null, t);
			return(null);
		}
	}


	/*** Constructor **********************************************************/
	private WorkerThread()
	{
		sInstance = this;
		mPendingTasks = new Queue();

		// The default side of 100 is replaced by an integer resource of the media player.
		kMaxImageSide = MediaPlayer.instance().getResources().getInt(262);

		// The thread starts here, so calling instance() for the first time also launches the
		// worker.
		Thread t = new Thread(this, "MP3WorkerThread");
		t.start();
	}
}
