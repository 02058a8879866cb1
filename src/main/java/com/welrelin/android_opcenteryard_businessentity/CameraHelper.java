/*
 * Resolves a single directory for camera output, preferring the app's external pictures directory
 * and falling back to a directory in internal storage. Each candidate is used only if it already
 * exists or can be created, and callers must be ready for null.
 */
package com.welrelin.android_opcenteryard_businessentity;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * Where the camera writes raw photos. This is kept apart from the "Insp" directory that holds the
 * saved inspection images, because the raw file is deleted once its image has been saved there.
 */
public class CameraHelper {

	private static String TAG = CameraHelper.class.getSimpleName();

	/**
	 * Subdirectory name used under the app's internal files directory for the fallback.
	 */
	private static final String PHOTO_DIRECTORY = "Photos";

	/**
	 * The app's external pictures directory, or a "Photos" directory in its internal files when
	 * external storage is not available. The directory is created if needed. Returns null when
	 * the context is null or no directory can be made.
	 */
	public static File getPhotoDirectory(Context context)
	{
		if (context == null)
			return null;

		File photoDir = null;
		// An exception here is only logged and leaves photoDir null, which selects the fallback
		// below.
		try {
			photoDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		} catch (Exception e) {
			Log.e(TAG, "External files dir: " + e.getMessage());
		}

		// isDirectory is tested first because mkdirs returns false for a directory that already
		// exists.
		if (photoDir == null || !(photoDir.isDirectory() || photoDir.mkdirs()))
			photoDir = new File(context.getFilesDir(), PHOTO_DIRECTORY);

		// Reached with the internal fallback when the external directory was missing or unusable,
		// or with the external directory that already passed the check above.
		if (!photoDir.isDirectory() && !photoDir.mkdirs()) {
			Log.e(TAG, "Could not create " + photoDir.getPath());
			return null;
		}
		return photoDir;
	}
}
