/*
 * Runs a batch of move, copy, delete, folder-delete or JPEG-reduce operations on photo records in
 * a background thread, while a progress window shows the item being handled. A caller sets the
 * records, mode and destination with setRecords, then show() starts the worker through
 * beginOperations. run() picks a loop by mode and calls copyOrMoveRecordTo, discardPhoto,
 * discardFolder or reduceFile for each item, stopping at the first failure or cancellation.
 * Progress reaches the window as kCmd_UpdateRemainingItems events, which receiveEvent turns into a
 * title and text. hide() stops the worker by interrupting it and setting the cancel flag that the
 * worker polls.
 */
package apps.camera;

import danger.app.Event;
import danger.app.PhotoGallery;
import danger.app.PhotoRecord;
import danger.audio.Meta;
import danger.storage.MountPoint;
import danger.storage.MountPointList;
import danger.storage.StorageManager;
import danger.system.Config;
import danger.ui.Bitmap;
import danger.ui.ImageCodec;
import danger.ui.ProgressWindow;
import danger.ui.Rect;
import danger.util.DEBUG;
import danger.util.format.StringFormat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Progress window that is also the Runnable its worker thread executes, so one object holds both
 * the UI event handling and the batch state.
 */
final class
CopyMoveDeleteProgressWindow
extends ProgressWindow
implements CameraProCommands, CameraProResources, Runnable
{
	/**
	 * Operation codes passed to setRecords as mode. mMode selects the loop in run(), the texts in
	 * receiveEvent and the messages in showCopyMoveErrorAlert and at the end of run().
	 */
	public  static final int	MOVE = 1;
	public  static final int	COPY = 2;
	public  static final int	DELETE_FILES = 3;
	public  static final int	DELETE_FOLDER = 4;
	public  static final int	REDUCE_FILES = 5;
	/**
	 * Fixed name of the file that reduce encodes into, inside the card's Trash directory. An
	 * existing file of that name is deleted first, and the finally block of doReduce removes any
	 * leftover.
	 */
	private static final String	kJPEGTempName = "TEMP0000.JPG";
	/** Name under which reduce sets the original aside in the same folder until the temp file replaces it. */
	private static final String	kJPEGOriginalName = "TEMP0001.JPG";
	
	/**
	 * Vector whose elements run() casts to PhotoRecord. setRecords sets it and hide() clears it.
	 */
	private Vector		mRecords;
	/**
	 * Target folder for MOVE and COPY, with no trailing slash; a null or empty value targets the
	 * PhotoGallery. For DELETE_FOLDER it is the folder to remove.
	 */
	private String		mDestination;
	private int		mMode;
	/**
	 * Non-null while a worker runs. beginOperations starts a worker only when this is null, and
	 * hide() interrupts the worker and clears the field.
	 */
	private Thread		mWorkerThread = null;
	/**
	 * Written by hide() and read by the worker through isThreadCancelled, hence volatile. It still
	 * signals cancel after the sleep in updateThreadStatus has swallowed an interrupt and cleared
	 * the thread's interrupt status.
	 */
	private volatile boolean	mCancelOperations = false;
	
	/**
	 * Shared selection. Records are taken out of it while they are handled and put back when the
	 * operation fails.
	 */
	private Selection	mSelection = Selection.getInstance();
	
	public final void
	onDecoded()
	{
		super.onDecoded();
	}
	
	/**
	 * Showing the window is what starts the work, so setRecords must be called before show().
	 */
	public final void
	show()
	{
		super.show();
		
		beginOperations();
	}
	
	/**
	 * Called from event handling and by the worker itself at the end of run(). In the second case
	 * it interrupts its own thread and sets the cancel flag.
	 */
	public final void
	hide()
	{
		mRecords = null;
		
		// Null after a first hide, so a second call interrupts nothing.
		if (mWorkerThread != null) {
			mWorkerThread.interrupt();
			mWorkerThread = null;
			mCancelOperations = true;
		}
		super.hide();
	}
	
	/**
	 * Handles the worker's progress events and hide requests. Anything not handled here falls
	 * through to ProgressWindow.
	 */
	public final boolean
	receiveEvent(Event event)
	{
		boolean		handled = false;
		
		switch (event.type) {
		// For this event type only a what value of -4 hides the window; other values are consumed
		// without action.
		case -120:
			handled = true;
			if (event.what == -4) {
				hide();
			}
			break;
		case kCmd_UpdateRemainingItems:	// progress update posted by the worker thread
			{
				handled = true;
				String	titleTemplate = null;
				String	bigDescription = null;
				String	filename = (String)event.argument;
				
				// updateThreadStatus packs the item number into what, the item count into data and
				// the item name into argument.
				int	number = event.what;
				int	total = event.data;
				
				switch (mMode) {
				case MOVE:
					titleTemplate = Camera.getInstance().getString(kStr_MovingPhotosTitle);
					bigDescription = Camera.getInstance().getString(kStr_Moving);
					break;
				case COPY:
					titleTemplate = Camera.getInstance().getString(kStr_CopyingPhotosTitle);
					bigDescription = Camera.getInstance().getString(kStr_Copying);
					break;
				case DELETE_FILES:
					titleTemplate = Camera.getInstance().getString(kStr_DeletingPhotosTitle);
					bigDescription = Camera.getInstance().getString(kStr_DeletingPhoto);
					break;
				case DELETE_FOLDER:
					titleTemplate = Camera.getInstance().getString(kStr_DeletingAlbumTitle);
					// discardFolder sends numbers 1..n for the child files, then 0 just before it
					// deletes the folder itself.
					if (number > 0) {
						bigDescription = Camera.getInstance().getString(kStr_DeletingPhoto);
					} else { // we have started to delete folder
						bigDescription = Camera.getInstance().getString(kStr_DeletingAlbum);
					}
					break;
				case REDUCE_FILES:
					titleTemplate = Camera.getInstance().getString(kStr_ReducingPhotoTitle);
					bigDescription = Camera.getInstance().getString(kStr_Reducing);
					break;
				}
				
				// Title templates receive the number and the total as strings, e.g. item 2 of 5 is
				// formatted with "2" and "5".
				if (titleTemplate != null) {
					String	titleText = StringFormat.withFormat(
						titleTemplate, Integer.toString(number),
						Integer.toString(total));
					
					setTitle(titleText);
				}
				// An event without a name changes only the title.
				if (filename != null && bigDescription != null) {
					String	description = StringFormat.withFormat(
						bigDescription, filename);
					
					setProgressText(description);
				}
			}
			break;
		case kCmd_Hide:
			handled = true;
			hide();
			break;
		}
		if (!handled) {
			handled = super.receiveEvent(event);
		}
		return handled;
	}
	
	/**
	 * Guarded by mWorkerThread, so repeated show() calls start only one worker.
	 */
	public final void
	beginOperations()
	{
		if (mWorkerThread == null) {
			mWorkerThread = new Thread(this,
				"CopyMoveDeleteProgressWindow");
			
			mWorkerThread.start();
		}
	}
	
	/**
	 * Stores the batch for the next run. The trailing slash is stripped, e.g. "/a/b/" becomes
	 * "/a/b", so paths built as destination + '/' + name get a single separator. The stripped form
	 * also matches File.getParent() in copyOrMoveRecordTo.
	 */
	final void
	setRecords(
		Vector		records,
		int		mode,
		String		destinationPath)
	{
		mRecords = records;
		mMode = mode;
		
		mDestination = destinationPath;
		if (mDestination != null && mDestination.endsWith("/"))
			mDestination = mDestination.substring(0,
				mDestination.length() - 1);
	}
	
	/**
	 * A full volume is recognised only by an IOException whose message is "Volume full" in any
	 * case. A null message or any other exception counts as an ordinary failure.
	 */
	private final boolean
	isVolumeFullException(Exception e)
	{
		boolean		result = false;
		
		if (e instanceof IOException) {
			String	reason = ((IOException)e).getMessage();
			
			result = (reason != null &&
				reason.equalsIgnoreCase("Volume full"));
		}
		
		return result;
	}
	
	/**
	 * Shows an alert naming the file and its target, with a message chosen by mode and by whether
	 * the volume was full. Modes other than MOVE and COPY leave the title null, and no alert
	 * appears.
	 */
	private final void
	showCopyMoveErrorAlert(
		String		filename,
		String		destination,	// null means "DynamicRAM"
		boolean		volumeFull)
	{
		String		title = null;
		String		bodyTemplate = null;
		
		switch (mMode) {
		  case MOVE:
			title = Camera.getInstance().getString(kStr_MoveErrorTitle);
			
			// With a folder target, the full and the other-error messages differ. With the gallery
			// as target, a separate full message is used, but the other-error message is the same.
			if (destination != null && destination != "") {
				bodyTemplate = Camera.getInstance().getString(
					volumeFull ? 300 : 301);
			} else {
				bodyTemplate = Camera.getInstance().getString(
					volumeFull ? 193 : 301);
			}
			  break;
		  case COPY:
			title = Camera.getInstance().getString(kStr_CopyErrorTitle);
			
			if (destination != null && destination != "") {
				bodyTemplate = Camera.getInstance().getString(
					volumeFull ? 302 : 303);
			} else {
				bodyTemplate = Camera.getInstance().getString(
					volumeFull ? 203 : 303);
			}
			  break;
		}
		if (title != null && bodyTemplate != null) {
			String	body = null;
			String	type = null;
			
			// if copying to DynamicRAM
			if (destination == null || destination == "") {
				type = Camera.getInstance().getString(kStr_DeviceGallery);
			} else {
				// A folder is named by the recent-photos title when it equals the first card's
				// recent-photos root, and otherwise by its last path element. With no removable
				// card, type stays null and no alert is shown.
				MountPointList	cards =
					StorageManager.getRemovableMounts();
				
				// the green card is a special volume, used for "recent photos" it looks like
				if (cards != null && cards.size() > 0) {
					MountPoint	card =
						cards.getMount(0);
					
					String	recentRoot =
						CameraUtils.getBasePathForRecentPhotos(card);
					
					if (recentRoot != null && recentRoot.equalsIgnoreCase(destination)) {
						type = Camera.getInstance().getString(kStr_RecentPhotosTitle);
					} else {
						File	destFolder =
							new File(destination);
						
						type = destFolder.getName();
					}
				}
			}
			
			if (type != null) {
				// The template receives the file name first and the place second.
				body = StringFormat.withFormat(bodyTemplate,
					filename, type);
				
				CameraAlertWindow	alert =
					new CameraAlertWindow(title, body);
				
				alert.show();
			}
		}
	}
	
	/**
	 * Copies or moves one record and returns true only when it finished without cancellation. The
	 * cases are: file to folder (rename for a move, stream copy otherwise), gallery photo to
	 * folder (write raw data), and file to gallery (new PhotoRecord from raw data). Same-place
	 * targets return true at once.
	 */
	private final boolean
	copyOrMoveRecordTo(
		PhotoRecord	record,
		String		destination)
	{
		Selection sel = Selection.getInstance();
		boolean recordSel = sel.contains(record);
		
		// this record is part of the selection, we need to unselect it temporarily
		if (recordSel) {
			// The early returns below leave the record out of the selection. At the end it is put
			// back only when success is false.
			sel.removeElement(record);
		}	
		
		// check for weird case where we are copying to a folder, which is already the folder we are in
		if (destination != null && destination != "") {
			if (record.getFilesystemPath() != null
					&& destination.equals(new File(record.getFilesystemPath()).getParent()))
				return true;
		} else if (record.getFilesystemPath() == null) {
			return true;
		}
		
		// success
		boolean success = false, cancelled = false;
		// is the volume full when an error occurs?
		boolean volumeFull = false;
		
		// copying or moving to a filesystem folder
		if ((destination != null && destination != "") || record.getFilesystemPath() == null) {
			 if (destination != null && destination != "" &&
					record.getFilesystemPath() != null) {
				File		sourceFile = new File(
					record.getFilesystemPath());
				
				File		destFile = new File(destination +
					'/' + record.getName());
				
				// The result of renameTo becomes the success flag. A false return leads to the
				// error alert below.
				if (mMode == MOVE) {
					// that one is easy
					success = sourceFile.renameTo(destFile);
				} else { // we really have to copy the file
					FileInputStream		fis = null;
					FileOutputStream	fos = null;
					int			copyNumber = 1;
					
					try {
						// A copy never overwrites. It tries name, then 1_name, 2_name and so on;
						// e.g. with IMG.JPG and 1_IMG.JPG present, the copy becomes 2_IMG.JPG.
						while (destFile.exists()) {
							destFile = new File(destination +
								'/' + Integer.toString(copyNumber++) + '_' +
								record.getName());
						}
						
						fis = new FileInputStream(sourceFile);
						fos = new FileOutputStream(destFile);
						
						// Copies in 64 KB chunks. The cancel check runs before each read, so a
						// large copy stops between chunks.
						byte[] buf = new byte[65536];
						
						int	read;
						
						
						while (!isThreadCancelled() && (read = fis.read(buf)) > 0) {
							fos.write(buf, 0, read);
						}
						
						// A cancel inside the loop leaves a partial file, which the cleanup below
						// deletes.
						cancelled = isThreadCancelled();
						success = !cancelled;
					} catch (IOException e) {
						success = false;
						volumeFull = isVolumeFullException(e);
						DEBUG.p("    SD card Move/Copy exception: " + e);
						e.printStackTrace();
					} finally {
						try {
							if (fis != null)
								fis.close();
						} catch (Exception e) {
							// ignore
						} finally {
							fis = null;
						}
						
						try {
							if (fos != null)
								fos.close();
						} catch (Exception e) {
							// ignore
						} finally {
							fos = null;
						}
					}
					
					try {
						// Runs after the streams are closed, so the partial target of a failed or
						// cancelled copy can be removed.
						if ((!success || cancelled) && destFile.exists()) {
							destFile.delete();
						}
					} catch (Exception e) {
						// ignore
					}
				}
				// we have to update our content model
				if (success && !cancelled) {
					// A move is reported as a deletion of the old path plus a creation of the new
					// one; a copy is reported only as a creation.
					if (mMode == MOVE) {
						NodeMonitor.notify(kNodeDeleted,
							0, sourceFile.getAbsolutePath());
					}
					NodeMonitor.notify(kNodeCreated,
						0, destFile.getAbsolutePath());
				} else if (!success && !cancelled) {
					showCopyMoveErrorAlert(sourceFile.getName(),
						destination, volumeFull);
				} 
			} else if (destination != null && destination != "" &&
					record.getFilesystemPath() == null) {
				// this is the case where we are copying a photo from the dynamic RAM to a filesystem folder
				FileOutputStream	fos = null;
				File			destFile = null;
					
				try {
					destFile = new File(destination +
						'/' + record.getName());
					
					// Same numbering scheme as the file copy, so an existing file is never
					// overwritten.
					int	i = 1;
					while (destFile.exists()) {
						destFile =
							new File(destination +
								'/' + Integer.toString(i++) + '_' +
								record.getName());
					}
					fos = new FileOutputStream(destFile);
					
					// The whole photo is written in one call, so cancellation is checked only
					// afterwards. A cancel at that point still deletes the file in the finally
					// block.
					byte[]	rawData = record.getRawBitmapData();
					
					fos.write(rawData, 0, rawData.length);
					success = true;
					cancelled = isThreadCancelled();
				} catch (IOException e) {
					success = false;
					volumeFull = isVolumeFullException(e);
					DEBUG.p("    SD card Move/Copy exception: " + e);
					e.printStackTrace();
				} finally {
					try {
						if (fos != null)
							fos.close();
					} catch (Exception e) {
						// ignore
					} finally {
						fos = null;
					}
					
					try {
						if ((!success || cancelled) && destFile.exists()) {
							destFile.delete();
						}
					} catch (Exception e) {
						// ignore
					}
				}
				if (success && !cancelled) {
					// if we are copying from dynamicram to a filesystem folder, we need to notify
					// in the move case the dynamicram of the deletion
					if (mMode == MOVE) {
						PhotoGallery.instance().removeRecord(record);
					}
					// add the JPEG to the proper output folder
					NodeMonitor.notify(kNodeCreated,
						0, destFile.getAbsolutePath());
				} else if (!success && !cancelled) {
					showCopyMoveErrorAlert(record.getName(),
						destination, volumeFull);
				}
			}
		} else { // copying or moving a file into the dynamic RAM
			// When the gallery reports full, nothing is attempted and the full-volume message is
			// shown.
			if (PhotoGallery.instance().isFull()) {
				success = false;
				volumeFull = true;
				
				showCopyMoveErrorAlert(record.getName(), null, volumeFull);
			} else {
				try {
					byte[]	rawData = record.getRawBitmapData();
					int	rawType = record.getRawBitmapDataType();
					
					PhotoRecord		newRecord = new PhotoRecord(
						rawData, rawData.length,
						record.getRawBitmapDataType(),
						record.getWidth(), record.getHeight());
					
					newRecord.renamePhoto(record.getName());
					
					// A false return from addRecord is treated as gallery full. An exception
					// instead counts as a plain failure without the full flag.
					success = PhotoGallery.instance().addRecord(newRecord, true);
					
					if (!success)
						volumeFull = true;
				} catch (Exception e) {
					success = false;
				}
				if (!success) {
					showCopyMoveErrorAlert(record.getName(), null, volumeFull);
				// only in the move case, we have to remove the source file
				} else if (mMode == MOVE) {
					// The source file is deleted only after the gallery copy was added, so a
					// failed add keeps the original.
					File	f = new File(record.getFilesystemPath());
					
					if (f.isFile()) {
						try {
							f.delete();
							
							NodeMonitor.notify(
								kNodeDeleted,
								0, f.getAbsolutePath());
						} catch (Exception e) {
							// ignore
						}
					}
				}
			}
		}
		// On success the record stays out of the selection; on failure it is restored.
		if (!success && recordSel) {
			sel.addElement(record);
		}
		
		// A cancelled copy returns false, which makes run() stop its loop.
		return (success && !cancelled);
	}
	
	/**
	 * Deletes one photo. A record with a file path loses its file, with a NodeMonitor notice; a
	 * gallery record is removed from PhotoGallery. On failure the record is reselected and an
	 * alert names it. A null record returns false with no alert.
	 */
	private final boolean
	discardPhoto(PhotoRecord record)
	{
		if (record == null)
			return false;
		
		// if the record is selected, we need to tempporarily unselect it
		boolean	recordSel = mSelection.contains(record);
		if (recordSel) {
			mSelection.removeElement(record);
		}
		String	filesystemPath = record.getFilesystemPath();
		boolean	success = false;
		
		if (filesystemPath != null) {
			File	file = new File(filesystemPath);
			
			// A path that is not a regular file, missing or a directory, is left alone and counts
			// as a failure.
			if (file.isFile()) {
				success = file.delete();
			}
			if (success) {
				NodeMonitor.notify(kNodeDeleted, 0, file.getAbsolutePath());
			}
		} else {
			success = PhotoGallery.instance().removeRecord(record);
		}
		if (!success) {
			// we need to reselect the record
			if (recordSel) {
				mSelection.addElement(record);
			}
			String	title = Camera.getInstance().
				getString(kStr_DeletePhotoErrorTitle);
			
			String	template = Camera.getInstance().
				getString(kStr_DeletePhotoError);
			
			// photos in the dynamic RAM have no file path
			File	destFile = (filesystemPath != null) ? new File(filesystemPath) : null;
			
			String	body = StringFormat.withFormat(template,
				destFile != null ? destFile.getName() : record.getName());
			
			CameraAlertWindow	alert = new CameraAlertWindow(
							title, body);
			
			alert.show();
		}
		
		return success;
	}
	
	/**
	 * Deletes each entry of the folder at mDestination, then the folder itself, reporting every
	 * deletion. It stops at the first entry that cannot be deleted or when cancelled.
	 */
	private final boolean
	discardFolder(String folderPath)
	{
		boolean			success = false;
		File			folder = new File(mDestination);
		String[]		children;
		
		if (folder.exists()) {
			// list() returns null for a path that is not a readable directory. That case and an
			// empty folder both go straight on to deleting the folder.
			children = folder.list();
			
			if (children != null && children.length > 0) {
				int	numChildren = children.length;
				
				for (int i = 0; i < numChildren && !isThreadCancelled(); i++) {
					String	filename = children[i];
					
					// Progress counts from 1; e.g. the third of 7 entries sends 3 of 7.
					updateThreadStatus(i + 1, numChildren, filename);
					
					File	childFile = new File(folder.getAbsolutePath() +
						'/' + filename);
					
					// File.delete fails on a non-empty subdirectory, so nested folders stop the
					// loop here with success false.
					success = childFile.delete();
					if (!success) {
						DEBUG.p("discardFolder: unable to delete " +
							childFile.getAbsolutePath());
						break;
					} else {
						NodeMonitor.notify(kNodeDeleted, 0, childFile.getAbsolutePath());
					}
					
					// mark it to GC
					children[i] = null;
				}
			} else {
				success = true;
			}
			// After a cancel the folder itself is kept and no alert is shown.
			if (!isThreadCancelled()) {
				if (success) {
					// Number 0 makes receiveEvent switch to the album-deleting text.
					updateThreadStatus(0, 0, folder.getName());
					success = folder.delete();
				}
				if (success) {
					NodeMonitor.notify(kNodeDeleted, 0, folder.getAbsolutePath());
				} else {
					String	title =
						Camera.getInstance().getString(kStr_DeleteAlbumErrorTitle);
					
					String	template =
						Camera.getInstance().getString(kStr_DeleteAlbumError);
					
					File	destFile = new File(mDestination);
					
					String	body = StringFormat.withFormat(
						template, destFile.getName());
					
					CameraAlertWindow	alert =
						new CameraAlertWindow(title, body);
					
					alert.show();
				}
			}
		}
		
		return success;
	}
	
	/**
	 * Turns any Exception from doReduce into a false result, with an alert naming the photo.
	 */
	private final boolean
	reduceFile(PhotoRecord record)
	{
		boolean		success = false;
		
		try {
			success = doReduce(record);
		} catch (Exception x) {
			success = false;
		}
		
		if (!success) {
			String	title = Camera.getInstance().getString(kStr_ReductionFailureAlertTitle);
			String	template = Camera.getInstance().getString(kStr_ReductionFailureMessage);
			
			String	body = StringFormat.withFormat(template,
						record.getName());
			
			CameraAlertWindow	alert = new CameraAlertWindow(
				title, body);
			
			alert.show();
		}
		return success;
	}
	
	/**
	 * Re-encodes a photo at quality 50 within 640x480 bounds, 480x640 for portrait, with a
	 * thumbnail within 160x120 or 120x160. With a File and a mounted card, a temp file in the
	 * card's Trash replaces the original. Otherwise the photo is encoded in memory and replaces
	 * the gallery record under the same name. A null record, missing data or a failed decode
	 * returns false.
	 */
	private final boolean
	doReduce(PhotoRecord record)
		throws Exception, IOException, UnsupportedEncodingException,
			OutOfMemoryError
	{
		boolean		success = false;
		byte[]		oldData = null;
		
		File			reducedTempFile = null;
		FileOutputStream	fos = null;
		
		if (record == null)
			return false;
		
		try {
			oldData = record.getRawBitmapData();
			
			if (oldData != null) {
				Bitmap		oldBitmap =
					ImageCodec.decodeJPEG(oldData);
				
				// Drops the encoded original so its memory can be reclaimed while the bitmaps are
				// built.
				oldData = null;
				if (oldBitmap != null) {
					int	targetWidth = 640;
					int	targetHeight = 480;
					int	thumbWidth = 160;
					int	thumbHeight = 120;
					
					// Portrait images swap the bounds; e.g. a 1200x1600 photo uses 480x640 and a
					// 120x160 thumbnail. A square image keeps the landscape bounds.
					if (oldBitmap.getWidth() < oldBitmap.getHeight()) {
						targetWidth = 480;
						targetHeight = 640;
						thumbWidth = 120;
						thumbHeight = 160;
					}
					
					Rect		targetRect =
						CameraUtils.calculateThumbnailRect(
							targetWidth, targetHeight,
							record);
					
					Rect		thumbnailRect =
						CameraUtils.calculateThumbnailRect(
							thumbWidth, thumbHeight, record);
					
					// The rect's right and bottom serve as width and height.
					Bitmap		jpegBitmap =
						new Bitmap(targetRect.right,
							targetRect.bottom);
					
					jpegBitmap.copyScaled(oldBitmap);
					
					Bitmap	thumbBitmap =
						new Bitmap(thumbnailRect.right,
							thumbnailRect.bottom);
					
					// The thumbnail is scaled from the already reduced bitmap, not from the
					// original.
					thumbBitmap.copyScaled(jpegBitmap);
					
					DEBUG.p("Reduced down to width: " +
						targetRect.right + " and height: " +
						targetRect.bottom);
					
					int	JPEGQuality = 50;
					
					MountPointList	cards = StorageManager
						.getRemovableMounts();
					
					MountPoint	card = null;
					
					// Only the first removable mount is considered.
					if (cards != null && cards.size() > 0) {
						card = cards.getMount(0);
					}
					File	file = record.getFile();
					
					// the photo is a file on the card: encode it into a temp file in the Trash
					// directory, then replace the original file with it
					if (file != null && card != null) {
						String	trash = CameraUtils
							.getBasePathForTrash(card);
						String	tempFileName = trash + '/' + kJPEGTempName;
						
						reducedTempFile = new File(tempFileName);
						
						// A temp file left from an earlier run is removed before writing.
						if (reducedTempFile.exists()) {
							reducedTempFile.delete();
						}
						
						fos = new FileOutputStream(reducedTempFile);
						
						// write the file
						String	comment =
							CameraUtils.getDefaultPhotoComment();
						
						ImageCodec.encodeJPEG(jpegBitmap,
							thumbBitmap, comment, fos, JPEGQuality);
						
						fos.close();
						fos = null;
						
						// The encode counts as successful only when the temp file exists and is
						// longer than zero.
						success = (reducedTempFile.exists() &&
							reducedTempFile.length() > 0);
						
						// in case of success, we set the original aside in the Trash directory and rename
						// the temp file to its original name; if that fails, the original is put back
						if (success) {
							File	original = new File(trash + '/' + kJPEGOriginalName);
							
							if (original.exists()) {
								original.delete();
							}
							// If setting the original aside fails, success is false and the
							// original file stays where it was.
							success = file.renameTo(original);
							if (success) {
								// rename the file
								success = reducedTempFile.renameTo(file);
								if (success) {
									// With the reduced file in place, the set-aside copy is
									// discarded. NodeMonitor then gets a delete and a create for
									// the same path.
									original.delete();
									// notify of this delete
									NodeMonitor.notify(kNodeDeleted, 0, file.getAbsolutePath());
									// notify of the new file (our temp file renamed back to its original filename)
									NodeMonitor.notify(kNodeCreated, 0, file.getAbsolutePath());
								} else {
									original.renameTo(file);
								}
							}
						}
					} else {
						// this is the case where we are working off of the DynamicRAM;
						// grow the buffer until the encoded JPEG fits
						int	jpegBufferSize = (jpegBitmap.getWidth()*jpegBitmap.getHeight())/2;
						int	currentSize = 0;
						
						// The buffer starts at half a byte per pixel, e.g. 640x480 gives 153600
						// bytes. Each encode that returns 0 adds 256 KB and retries.
						do {
							oldData = new byte[jpegBufferSize];
							String	comment = CameraUtils
								.getDefaultPhotoComment();
							
							currentSize = ImageCodec.encodeJPEG(jpegBitmap, thumbBitmap, comment,
								oldData, JPEGQuality);
							
							if (currentSize == 0) {
								oldData = null;
								jpegBufferSize += 256*1024;
							}
						} while (currentSize == 0);
						
						success = (oldData != null && currentSize > 0);
						
						// in case of success, we remove the file from the PhotoGallery and insert a new record
						// with the same filename
						if (success) {
							// we have to extract the information from the record,
							// then delete it and create a new one
							String	filename = record.getName();
							
							// The name is read first because the old record is dropped here.
							success = PhotoGallery.instance().removeRecord(record);
							record = null;	// it should be destroyed
							
							if (success) {
								// create a new PhotoRecord..
								PhotoRecord	newRecord = new PhotoRecord(oldData,
									currentSize,
									2,
									jpegBitmap.getWidth(),
									jpegBitmap.getHeight());
								
								// The new record takes the old name, so the photo is replaced
								// under the same name.
								newRecord.renamePhoto(filename);
								
								success = PhotoGallery.instance().addRecord(newRecord, true);
							}
						}
					}
				}
			}
		} finally {
			// Whatever the outcome, the stream is closed and the temp file deleted. After a
			// successful rename the temp path no longer exists, so only leftovers are removed.
			oldData = null;
			
			try {
				if (fos != null) {
					fos.close();
					fos = null;
				}
				if (reducedTempFile != null) {
					if (reducedTempFile.exists()) {
						reducedTempFile.delete();
					}
					reducedTempFile = null;
				}
			} catch (Exception x) {
				// ignore
			}
		}
		
		return success;
	}
	
	/**
	 * Sends a progress event with this window as target, for receiveEvent to handle, then sleeps
	 * 250 ms, so each item takes at least a quarter second. An interrupt during the sleep is
	 * swallowed.
	 */
	private final void
	updateThreadStatus(
		int	itemNum,
		int	itemCount,
		String	itemName)
	{
		Event	event = new Event(this,
			kCmd_UpdateRemainingItems, itemNum, itemCount, itemName);
		
		event.sendToTarget();
		
		// we have to slow our loop down somehow
		try {
			Thread.currentThread();
			Thread.sleep(250);
		} catch (Exception x) {
			// ignore
		}
	}
	
	/**
	 * True once the worker thread is interrupted or hide() has set the cancel flag.
	 */
	private final boolean
	isThreadCancelled()
	{
		boolean		cancelled = (Thread.currentThread()
						.isInterrupted() ||
					mCancelOperations);
		
		return cancelled;
	}
	
	/**
	 * Run the Thread from this class, moving, copying, deleting or reducing the JPEGS
	 */
	public final void
	run()
	{
		String	destination = mDestination;
		// Kept here, because hide() clears mRecords from the UI thread while an item is handled.
		Vector	records = mRecords;
		// treated counts completed copies or moves and feeds the summary message.
		int	treated = 0;
		int	deleted = 0;
		int	count = 0;
		
		// A null record list gives count 0, so the item loops do nothing, success stays false and
		// no summary follows.
		if (records != null)
			count = records.size();
		
		boolean		success = false;
		
		switch (mMode) {
		case MOVE:
		case COPY:
			for(int i = 0; i < count; i++) {
				PhotoRecord	record =
					(PhotoRecord)records.elementAt(i);
				
				// Status is sent before the cancel check, so the window names the item even when
				// the loop stops on it.
				updateThreadStatus(i + 1, count, record.getName());
				
				if (isThreadCancelled()) {
					break;
				}
				
				// The first failing item ends the batch; earlier items stay done.
				success = copyOrMoveRecordTo(record, destination);
				if (!success) {
					break;
				}
				treated++;
			}
			break;
		case DELETE_FILES:
			for (int i = 0; i < count; i++) {
				PhotoRecord	record =
					(PhotoRecord)records.elementAt(i);
				
				updateThreadStatus(i + 1, count, record.getName());
				
				if (isThreadCancelled()) {
					break;
				}
				
				success = discardPhoto(record);
				if (!success) {
					break;
				}
				deleted++;
			}
			break;
		case DELETE_FOLDER:
			// discardFolder reports its own progress for each entry.
			success = discardFolder(destination);
			if (success) {
				deleted++;
			}
			break;
		case REDUCE_FILES:
			for (int i = 0; i < count; i++) {
				PhotoRecord	record =
					(PhotoRecord)records.elementAt(i);
				
				updateThreadStatus(i + 1, count, record.getName());
				
				if (isThreadCancelled()) {
					break;
				}
				
				success = reduceFile(record);
				if (!success) {
					break;
				}
			}
			break;
		}
		// success holds the result of the last item handled. A loop that stopped at the cancel
		// check after a successful item still reaches the summary, where treated gives the real
		// count.
		if (success) {
			String	fileName;
			String	template = null;
			String	automaticFileName = null;
			
			switch (mMode) {
			case MOVE:
			case COPY:
				// Single and multiple items use different string ids, and MOVE takes the id one
				// below COPY's; e.g. one photo reads 242 for COPY and 241 for MOVE.
				if (count == 1)
					fileName = Camera.getInstance().getString(
						242 - (mMode == MOVE ? 1 : 0));
				else
					fileName = Camera.getInstance().getString(
						235 - (mMode == MOVE ? 1 : 0));
				
				if (destination != null && destination != "") {
					if (count == 1) {
						template = Camera.getInstance().getString(
							246 - (mMode == MOVE ? 1 : 0));
					} else {
						template = Camera.getInstance().getString(
							237 - (mMode == MOVE ? 1 : 0));
					}
					automaticFileName = null;
					
					// The place name is the recent-photos title or the folder name, as in
					// showCopyMoveErrorAlert. Without a card it stays null.
					MountPointList	cards =
						StorageManager
							.getRemovableMounts();
					
					// the green card is a special volume, used for "recent photos" it looks like
					if (cards != null && cards.size() > 0) {
						MountPoint	card = cards.getMount(0);
						
						String	recentRoot =
							CameraUtils
								.getBasePathForRecentPhotos(
									card);
						
						if (recentRoot != null && recentRoot.equalsIgnoreCase(destination)) {
							automaticFileName = Camera.getInstance()
								.getString(kStr_RecentPhotosTitle);
						} else {
							File	destFolder =
								new File(destination);
							
							automaticFileName = destFolder.getName();
						}
					}
				} else {
					// A gallery target uses templates without a place name, so automaticFileName
					// stays null.
					if (count == 1) {
						template =
							Camera.getInstance().
								getString(244 - (mMode == MOVE ? 1 : 0));
					} else {
						template =
							Camera.getInstance().
								getString(239 - (mMode == MOVE ? 1 : 0));
					}
				}
				
				if (template != null) {
					// Formats the count, e.g. "3", and the place name into the message. The alert
					// closes itself after 5000 ms.
					String	title = StringFormat.withFormat(template,
						new Integer(treated).toString(), automaticFileName);
					
					CameraAlertWindow	alert = new CameraAlertWindow(
						fileName, title);
					
					alert.setAutoDismiss(5*1000, null);
					alert.show();
				}
				break;
			case DELETE_FILES:
			case DELETE_FOLDER:
				// Deletions end with a sound instead of an alert.
				Meta.play(1879048283);
				break;
			}
		}
		// The worker hides the window at the end, which also clears mRecords and sets the cancel
		// flag.
		hide();
	}
	
	/**
	 * Constructor for the CopyMoveDeleteProgressWindow class
	 */
	public
	CopyMoveDeleteProgressWindow()
	{
		// Starts with an empty title; receiveEvent sets it on the first progress event.
		super("");
		
		// The storage device listener is registered only when not running in the simulator.
		if (!Config.SIMULATOR()) {
			StorageManager.registerStorageDeviceListener(this);
		}
	}
}
