package com.welrelin.android_opcenteryard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welrelin.android_opcenteryard.scannerActivites.CaptureActivityAnyOrientation;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_models.ReleasedTruckInfo;
import com.google.zxing.integration.android.IntentIntegrator;

/**
 * Looks up a released truck by matching the entered text against the trailing characters of each
 * released VIN.
 */
public class ScanReleasedTruckActivity extends Activity {
	/**
	 * Holds the latest instance from onCreate so that Exit can finish it.
	 */
	public static Context ScanReleasedTruckActivityContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_released_truck);
		ScanReleasedTruckActivityContext = this;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_scan_released_truck, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Starts a barcode scan with the orientation locked. The scanned text comes back through
	 * onActivityResult.
	 */
	public void myClickHandler_Scan(View v){
		IntentIntegrator scanIntegrator = new IntentIntegrator(this);
		scanIntegrator.setCaptureActivity(CaptureActivityAnyOrientation.class);
		scanIntegrator.setOrientationLocked(true);
		scanIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
		scanIntegrator.setPrompt("Scan VIN");
		scanIntegrator.setCameraId(0);
		scanIntegrator.setBeepEnabled(true);
		scanIntegrator.initiateScan();
	}
	
	/**
	 * Every result overwrites txtVin, including a cancelled scan. With no intent, the field is set
	 * to an empty string.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		String upc = "";
		if (intent != null) {
			upc = intent.getStringExtra("SCAN_RESULT");
		}

		EditText editTxt = (EditText) findViewById(R.id.txtVin);
		editTxt.setText(upc);
	}
	
	
	public void btnOk_Click(View view) {
		DoGetTruck();
	  }
	
	private void DoGetTruck() {
		TextView txtVin = (TextView) findViewById(R.id.txtVin);
		TextView txtFoundVehicle = (TextView) findViewById(R.id.txtFoundVehicle);
		// Input shorter than 6 characters after trimming ends the lookup without a message, and
		// the previous result stays on screen.
		if (txtVin.getText().toString().trim().length() < 6) {
			return;
		}
		String truck = "";
		ReleasedTruckInfo foundTruck = null;
		// Match the entered digits against the end of each released VIN
		for (ReleasedTruckInfo ti : AppState.getReleasedTruckInfoCollection()
				.ReleasedTruckList()) {
			// Compares the trimmed input with the end of the VIN. For example, input "123456"
			// against a 17-character VIN compares the VIN's last 6 characters.
			if (ti.getVIN().toUpperCase().endsWith(txtVin.getText().toString().toUpperCase().trim())) {
				// The first match wins. The input is cleared only on a match, so after a miss the
				// text stays for correction.
				foundTruck = ti;
				txtVin.setText("");
				break;
			}
		}

		if (foundTruck != null) {
			truck = String.format(
					"VIN " + foundTruck.getVIN() + "\r\n"
							+ "Color: " + foundTruck.getColor() + " Model: "
							+ foundTruck.getModel() + "\r\n" + "Location "
							+ foundTruck.getParkingLocation() + "\r\n"+ "\r\n "
					);
			txtFoundVehicle.setText(truck);
			txtFoundVehicle.setBackgroundColor(Color.GREEN);
			txtVin.setFocusable(true);
		} else {

			txtFoundVehicle.setText("This vehicle is not in the list");
			txtFoundVehicle.setBackgroundColor(Color.RED);
			txtVin.setFocusable(true);
			// After a miss, focusing the field selects the old text, so the next entry replaces
			// it.
			txtVin.setSelectAllOnFocus(true);
		}

	
	}
	
	public void Exit(View view) {
		if (ScanReleasedTruckActivityContext != null) {
			((ScanReleasedTruckActivity) ScanReleasedTruckActivityContext)
					.finish();
		}
	}

}
