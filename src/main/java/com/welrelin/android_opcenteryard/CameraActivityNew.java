/*
 * Captures a photo and writes it to the file the caller chose. The camera is opened in onResume
 * and released in onPause, so it is held only while the screen is in front, and the preview and
 * guide overlay are wired in onCreate. A tap on the take-picture button asks the camera for a
 * JPEG. The callback then either writes it and finishes with the path, or shows an error and stays
 * on this screen.
 */
package com.welrelin.android_opcenteryard;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_businessentity.CameraPreview;
import com.welrelin.android_opcenteryard_businessentity.CameraSiteView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * In-app camera. Takes one picture with the device camera and writes the JPEG to the path given
 * in the "photoFileName" extra, then returns RESULT_OK (with that path in "photofilename"). A
 * missing camera or a failed write shows an error; Back returns RESULT_CANCELED. Without the
 * "inspection" extra the photo is of a document, and the receipt guide is drawn over the preview.
 */
public class CameraActivityNew extends Activity {

    private static final String TAG = "CameraActivityNew";

    private Camera camera;
    private CameraPreview preview;
    private String photoFileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_new);

        // The target path comes only from the caller; this screen never picks one of its own.
        photoFileName = getIntent().getStringExtra("photoFileName");
        preview = (CameraPreview) findViewById(R.id.cameraPreview);
        CameraSiteView siteView = (CameraSiteView) findViewById(R.id.cameraSiteView);
        // Must be set before the site view's first draw, which looks the preview up by this id.
        siteView.previewResID = R.id.cameraPreview;
        siteView._isReceipt = !getIntent().getBooleanExtra("inspection", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is reopened on every resume because onPause gives it back to the system.
        openCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    /**
     * OnClick of btnTakePicture. The picture arrives in onPictureTaken.
     */
    public void btnTakePicture_Click(View view) {
        if (camera != null) {
            // Only the JPEG callback is passed, with no shutter or raw callback. A tap while no
            // camera is open does nothing.
            camera.takePicture(null, null, jpegCallback);
        }
    }

    private final Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera cam) {
            if (savePicture(data)) {
                Intent result = new Intent();
                result.putExtra("photofilename", photoFileName);
                setResult(RESULT_OK, result);
                // Returns the same path the caller passed in, under the lower-case key.
                finish();
            } else {
                AppState.ShowDialog(CameraActivityNew.this, "Error!", "Could not save the picture.");
            }
        }
    };

    private boolean savePicture(byte[] data) {
        File file = new File(photoFileName);
        FileOutputStream out = null;
        try {
            if (file.getParentFile() != null) {
                // Missing folders are created, but the result of mkdirs is not checked. A folder
                // that cannot be made shows up as the IOException from opening the stream.
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            out.write(data);
            // The finally block still closes the stream after this return. A failed close is only
            // logged, and the picture still counts as saved.
            return true;
        } catch (IOException e) {
            Log.e(TAG, "savePicture: " + e.getMessage());
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "savePicture close: " + e.getMessage());
                }
            }
        }
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            // Camera.open() opens the first back-facing camera and returns null when there is
            // none. A camera held elsewhere throws instead, and both cases end in the same dialog.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
            Log.e(TAG, "open: " + e.getMessage());
        }
        if (camera == null) {
            AppState.ShowDialog(this, "Error!", "No camera available.");
            return;
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait the preview is turned 90 degrees to match the screen; landscape keeps
            // the camera's own orientation.
            camera.setDisplayOrientation(90);
        }
        preview.setCamera(camera);
    }

    private void releaseCamera() {
        if (camera != null) {
            // The preview lets go of the camera before it is released, and the field is reset to
            // null so the next onResume opens it again.
            preview.setCamera(null);
            camera.release();
            camera = null;
        }
    }
}
