/*
 * Extends the barcode library's capture screen with an optional button that opens the yellow tag
 * screen for a result. Whatever that screen returns, the result handler checks the tag stored in
 * AppCommons and finishes this screen when one is there.
 */
package com.welrelin.android_opcenteryard.scannerActivites;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.welrelin.android_opcenteryard.AssignYellowTagActivity;
import com.welrelin.android_opcenteryard_businessentity.AppCommons;

/**
 * Barcode capture screen; the scan comes back as SCAN_RESULT with RESULT_OK. With the
 * "AddYellowTag" extra it also offers to assign a yellow tag to a saddle: once one is assigned the
 * screen finishes with result code 200 and no data, and the tag is in AppCommons.
 */
public class CustomCaptureActivity extends CaptureActivity {

    private static final int ASSIGN_YELLOW_TAG = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("AddYellowTag", false)) {
            Button btnYellowTag = new Button(this);
            btnYellowTag.setText("Assign Yellow Tag");
            btnYellowTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CustomCaptureActivity.this, AssignYellowTagActivity.class);
                    intent.putExtra("FromLoadValidation", true);
                    startActivityForResult(intent, ASSIGN_YELLOW_TAG);
                }
            });
            // Added on top of the capture layout at the top centre, so the scanner view stays
            // underneath it.
            addContentView(btnYellowTag, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String tag = AppCommons.getYellowTagAssigned();
        // The child's resultCode is ignored; only the stored tag decides. A tag needs at least two
        // characters, so "A" is treated as no tag.
        if (requestCode == ASSIGN_YELLOW_TAG && tag != null && tag.length() > 1) {
            setResult(200);
            finish();
        }
    }
}
