/*
 * Drives a camera preview from two independent events: a camera being handed in, and the drawing
 * surface coming and going. startPreview runs only when both are present, so whichever arrives
 * second starts it. setCamera and the surface callbacks share mCamera and mSurfaceReady, and each
 * change of camera or surface size stops the preview before starting it again.
 */
package com.welrelin.android_opcenteryard_businessentity;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Surface showing the live picture of the camera given to setCamera. The preview runs while both
 * a camera is set and the surface exists; CameraSiteView sizes its overlay from this view.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	private Camera mCamera;
	private boolean mSurfaceReady = false;

	public CameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	/**
	 * Stops the preview of the previous camera, if any, and starts it on camera (null just stops).
	 */
	public void setCamera(Camera camera) {
		// Stopping before the swap ends the old camera's preview, which could no longer be reached
		// after the assignment.
		stopPreview();
		mCamera = camera;
		startPreview();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceReady = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		stopPreview();
		startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stopPreview();
		// Cleared after stopping, so a later setCamera won't start a preview onto a surface that
		// no longer exists.
		mSurfaceReady = false;
	}

	private void startPreview() {
		if (mCamera == null || !mSurfaceReady) {
			return;
		}
		try {
			mCamera.setPreviewDisplay(getHolder());
			mCamera.startPreview();
		} catch (IOException e) {
			Log.e("CameraPreview", "startPreview: " + e.getMessage());
		} catch (RuntimeException e) {
			Log.e("CameraPreview", "startPreview: " + e.getMessage());
		}
	}

	private void stopPreview() {
		if (mCamera == null) {
			return;
		}
		try {
			mCamera.stopPreview();
		} catch (RuntimeException e) {
			// no preview was running
		}
	}
}
