package com.welrelin.android_opcenteryard;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.welrelin.android_opcenteryard_businessentity.CameraPreview;
import com.welrelin.android_opcenteryard_businessentity.CameraSiteView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * In-app camera. Takes one picture with the device camera and writes the JPEG to the path given
 * in the "photoFileName" extra, then returns RESULT_OK (with that path in "photofilename"). Back,
 * a missing camera or a failed write return RESULT_CANCELED. Without the "inspection" extra the
 * photo is of a document, and the receipt guide is drawn over the preview.
 */
public class CameraActivityNew extends Activity {

    private static final String TAG = "CameraActivityNew";
    private static final int REQUEST_CAMERA = 1;

    private Camera camera;
    private CameraPreview preview;
    private String photoFileName;
    private boolean takingPicture = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_new);

        photoFileName = getIntent().getStringExtra("photoFileName");
        if (photoFileName == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        preview = (CameraPreview) findViewById(R.id.cameraPreview);
        CameraSiteView siteView = (CameraSiteView) findViewById(R.id.cameraSiteView);
        // Must be set before the site view's first draw, which looks the preview up by this id.
        siteView.previewResID = R.id.cameraPreview;
        siteView._isReceipt = !getIntent().getBooleanExtra("inspection", false);

        if (!hasCameraPermission()) {
            requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasCameraPermission()) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            Toast.makeText(this, "Camera permission is needed to take pictures.", Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * OnClick of btnTakePicture. The picture arrives in onPictureTaken; the button does nothing
     * while one is being taken.
     */
    public void btnTakePicture_Click(View view) {
        if (camera == null || takingPicture) {
            return;
        }
        takingPicture = true;
        try {
            camera.takePicture(null, null, jpegCallback);
        } catch (RuntimeException e) {
            takingPicture = false;
            Log.e(TAG, "takePicture: " + e.getMessage());
            Toast.makeText(this, "Could not take the picture. Try again.", Toast.LENGTH_SHORT).show();
        }
    }

    private final Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera cam) {
            takingPicture = false;
            if (savePicture(data)) {
                Intent result = new Intent();
                result.putExtra("photofilename", photoFileName);
                setResult(RESULT_OK, result);
            } else {
                Toast.makeText(CameraActivityNew.this, "Could not save the picture.", Toast.LENGTH_LONG).show();
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    };

    private boolean savePicture(byte[] data) {
        File file = new File(photoFileName);
        FileOutputStream out = null;
        try {
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            out.write(data);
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

    private boolean hasCameraPermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
            Log.e(TAG, "open: " + e.getMessage());
        }
        if (camera == null) {
            Toast.makeText(this, "No camera available.", Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            camera.setDisplayOrientation(90);
        }
        preview.setCamera(camera);
    }

    private void releaseCamera() {
        if (camera != null) {
            preview.setCamera(null);
            camera.release();
            camera = null;
        }
    }
}
