/*
 * Links a yellow-tag barcode to a saddle number and sends the pair to the server. The screen opens
 * with the barcode field and scan button locked. IsValidSaddle checks the typed saddle number
 * online, and ResetAfterValidatingSaddle unlocks scanning when the SuccessMessage allows it. A
 * scan result fills the barcode field, whose text watcher enables OK. btnOk_Click checks the tag
 * format, then DoAssignBarcodeToSaddle serializes a Saddle with user, device, time, terminal and
 * GPS data to JSON for AssignBarcodeToSaddle. Meanwhile a handler refreshes the message-queue
 * count until onDestroy.
 */
package com.welrelin.android_opcenteryard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrelin.android_opcenteryard.scannerActivites.CaptureActivityAnyOrientation;
import com.welrelin.android_opcenteryard_asynctask.AssignBarcodeToSaddle;
import com.welrelin.android_opcenteryard_asynctask.IsValidSaddle;
import com.welrelin.android_opcenteryard_asynctask.UpdateTask.Update_IsValidSaddle;
import com.welrelin.android_opcenteryard_businessentity.AppCommons;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_businessentity.DotNetDateSerializer;
import com.welrelin.android_opcenteryard_businessentity.GPSLocationListener;
import com.welrelin.android_opcenteryard_models.Saddle;
import com.welrelin.android_opcenteryard_models.SuccessMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.zxing.integration.android.IntentIntegrator;

import java.util.Calendar;
import java.util.Date;

public class AssignYellowTagActivity extends Activity {

	/**
	 * Set to this activity in onCreate and used as the context for dialogs, tasks and Exit.
	 */
	private static Context AssignYellowTagActivityContext;
	/**
	 * Last barcode from the scanner; it is kept across scans, so a scan that returns no intent
	 * writes the previous value back into the field.
	 */
	public String YellowTag;

	/**
	 * Coordinates sent with the assignment; they stay 0 until GetGPSLocation obtains a value.
	 */
	public double latitude = 0D;
	public double longitude = 0D;

	/**
	 * Filled from the form by btnOk_Click; sdlNumber is also set, trimmed, by IsValidSaddle.
	 */
	private String sdlNumber;
	private String barcode;

	private static Context context;

	ProgressDialog progressDialog;

	/**
	 * Taken from the "FromLoadValidation" intent extra and false when the extra is absent; it
	 * changes how a failed saddle validation is handled and is sent in the Saddle.
	 */
	public boolean FromLoadValidation = false;

	private GPSLocationListener mlocListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assign_yellow_tag);
		AssignYellowTagActivityContext = this;
		Init();
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(runnable);
		if (mlocListener != null)
			((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mlocListener);
		super.onDestroy();
	}

	private void Init() {

		// Resets the shared assigned yellow tag to an empty string each time the screen is
		// created.
		AppCommons.setYellowTagAssigned("");

		// get the intent parameters
		Intent myIntent = getIntent();
		if (myIntent != null) {
			FromLoadValidation = myIntent.getBooleanExtra("FromLoadValidation",
					false);
		}

		// add text changed listener
		EditText editText = (EditText) findViewById(R.id.txtSdlBarcodeNum);
		// The barcode field cannot be typed into; it is filled by setText from onActivityResult
		// and cleared by Reset.
		editText.setEnabled(false);
		editText.setClickable(false);

		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				Button btnOk = (Button) findViewById(R.id.btnOk);
				// OK is enabled only while the barcode field holds text; setText also fires this
				// watcher, so a scan enables OK and Reset's clearing disables it.
				if (s.length() > 0) {
					btnOk.setEnabled(true);
				} else {
					btnOk.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		ImageView scanButton = (ImageView) findViewById(R.id.BtnToClick_Scan);
		// Scanning stays locked until a saddle validation result unlocks it.
		scanButton.setEnabled(false);
		scanButton.setClickable(false);

		UpdateHeading();
		// The first refresh runs after 200 ms. The runnable then reposts itself every 100 ms
		// until onDestroy removes it.
		handler.postDelayed(runnable, 200);
	}

	/**
	 * Created with the activity on the UI thread, so the runnable's view updates run there.
	 */
	private Handler handler = new Handler();
	// refreshes the queue count periodically
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			UpdateQueueCount();
			handler.postDelayed(this, 100);
		}
	};

	public void UpdateQueueCount() {
		try {
			int count = AppState.getMesgStoreCount();
			TextView txtView = (TextView) findViewById(R.id.tvQueueCount);

			// The count is written only when positive; at 0 the view stays visible with whatever
			// text it last had.
			if (count > 0) {
				txtView.setText("Queue:  " + Integer.toString(count));
				txtView.setVisibility(View.VISIBLE);
			} else {
				txtView.setVisibility(View.VISIBLE);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void UpdateHeading() {

		AppCommons application = (AppCommons) getApplication();
		String text = application.getTerminalName();
		TextView txtViewTerminal = (TextView) findViewById(R.id.tvTerminalHeading);
		txtViewTerminal.setText(text);

		application = (AppCommons) getApplication();
		text = application.getUserName();
		TextView txtViewName = (TextView) findViewById(R.id.tvNameHeading);
		txtViewName.setText(text);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_assign_barcode_to_saddle, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public void myClickHandler_Scan(View v) {
		// Starts the ZXing scanner in CaptureActivityAnyOrientation, accepting every barcode
		// format on camera 0; the result comes back through onActivityResult.
		IntentIntegrator integrator = new IntentIntegrator(this);
		integrator.setCaptureActivity(CaptureActivityAnyOrientation.class);
		integrator.setOrientationLocked(true);
		integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
		integrator.setPrompt("Scan Equipment");
		integrator.setCameraId(0);
		integrator.setBeepEnabled(true);
		integrator.initiateScan();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request and result codes are not checked; only a returned intent updates YellowTag,
		// which is then written to the field in every case.
		if (intent != null) {
			YellowTag = intent.getStringExtra("SCAN_RESULT");
		}
		EditText editTxt = (EditText) findViewById(R.id.txtSdlBarcodeNum);
		editTxt.setText(YellowTag);
	}

	// Exits the page
	public void Exit(View view) {
		try {
			if (AssignYellowTagActivityContext != null) {
				((AssignYellowTagActivity) AssignYellowTagActivityContext)
								.finish();
			}

		} catch (Exception e) {
			Log.e("exception", e.getMessage());
		}
	}

	// OnClick for Ok Btn
	public void btnOk_Click(View view) {

		Button btnOk = (Button) findViewById(R.id.btnOk);

		EditText editTxt = (EditText) findViewById(R.id.txtSdlTrackingNum);
		sdlNumber = editTxt.getText().toString();

		editTxt = (EditText) findViewById(R.id.txtSdlBarcodeNum);
		barcode = editTxt.getText().toString();

		// On a bad format OK is disabled; the watcher enables it again when the field text
		// changes, e.g. after another scan.
		if (!ValidYellowTag(barcode)) {
			
			AppState.ShowDialog(AssignYellowTagActivityContext, "Validation Message!",
					"Invalid Yellow-Tag Barcode");
			btnOk.setEnabled(false);

		} else {
			
			DoAssignBarcodeToSaddle(view);
			
		}
	}

	// check for valid format: the letter Y followed by 8 digits
	private boolean ValidYellowTag(String barcode) {
		// matches() needs the whole string to fit: "Y12345678" passes, while "Y1234567",
		// "Y123456789" and "y12345678" fail.
		String YELLOW_TAG_REGEX = "^[Y]{1}\\d{8}";
		return barcode.matches(YELLOW_TAG_REGEX);
	}

	// Reset all fields
	public void Reset() {
		// Returns the form to its start state: both fields empty, saddle entry and validation
		// enabled, and scanning locked. editTxt ends pointing at the saddle field, so the later
		// setEnabled re-enables saddle entry.
		EditText editTxt;

		// get objects for all layout elements
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.linearSaddleBarcode);
		Button btnOk = (Button) findViewById(R.id.btnOk);
		Button btnValidateSaddle = (Button) findViewById(R.id.btnValidateSaddle);
		editTxt = (EditText) findViewById(R.id.txtSdlBarcodeNum);
		editTxt.setText("");
		editTxt = (EditText) findViewById(R.id.txtSdlTrackingNum);
		editTxt.setText("");

		btnOk.setEnabled(false);
		btnValidateSaddle.setEnabled(true);
		editTxt.setEnabled(true);

		mainLayout.setEnabled(true);

		ImageView scanButton = (ImageView) findViewById(R.id.BtnToClick_Scan);
		scanButton.setEnabled(false);
		scanButton.setClickable(false);

	}

	// validates the saddle Number entered
	public void IsValidSaddle(View view) {
		// Validation needs connectivity; the trimmed saddle number goes to the IsValidSaddle task
		// together with an Update_IsValidSaddle bound to this activity and the clicked view.
		EditText editTxt;
		editTxt = (EditText) findViewById(R.id.txtSdlTrackingNum);
		sdlNumber = editTxt.getText().toString().trim();
		ProgressDialog dlg = new ProgressDialog(this);

		// check connectivity
		if (AppState.checkConnectivity(AssignYellowTagActivityContext)) {
			try {
				Update_IsValidSaddle update = new Update_IsValidSaddle(this,
						AssignYellowTagActivityContext, view);
				IsValidSaddle cfg = new IsValidSaddle(this, sdlNumber, dlg,
						update);
				cfg.execute();
			} catch (Exception e) {
				AppState.ShowDialog(this, "exception!", e.getMessage());
			}

		} else {
			AppState.ShowDialog(AssignYellowTagActivityContext, "Connection Error!",
					"No connectivity to validate Saddle.");
		}

	}

	// Updates the layout with the saddle validation result
	public void ResetAfterValidatingSaddle(SuccessMessage out) {

		EditText editTxt = (EditText) findViewById(R.id.txtSdlTrackingNum);
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.linearSaddleBarcode);
		ImageView scanButton = (ImageView) findViewById(R.id.BtnToClick_Scan);
		Button button = (Button) findViewById(R.id.btnOk);
		Button btnValidateSaddle = (Button) findViewById(R.id.btnValidateSaddle);

		if (!out.getSuccess()) {

			// When validation fails outside load validation, only the message is shown and
			// scanning stays locked.
			if (!FromLoadValidation) {

				// validation failed..display message
				AppState.ShowDialog(this, "Validation Message!", out.getMessage());

			} else {

				// This branch runs only when FromLoadValidation is true, so the condition always
				// holds and scanning unlocks whatever the message says.
				if (out.getMessage().contains(
						"Equipment is retired and cannot be used")
						|| (FromLoadValidation)) {

					btnValidateSaddle.setEnabled(false);
					editTxt.setEnabled(false);

					scanButton.setEnabled(true);
					mainLayout.setEnabled(true);

					scanButton.setClickable(true);

				} else {

					AppState.ShowDialog(this, "Validation Message!", out.getMessage());

				}

			}

		} else {

			// A successful validation locks the saddle number and opens the scan button.
			btnValidateSaddle.setEnabled(false);
			editTxt.setEnabled(false);

			scanButton.setEnabled(true);
			mainLayout.setEnabled(true);

			scanButton.setClickable(true);

		}

	}

	/**
	 * Fills latitude and longitude only when the GPS provider is on, preferring the listener's
	 * static fix and falling back to the last known fix. A listener latitude at or below 0, e.g.
	 * -33.9, counts as no listener fix. Any exception, such as a missing last-known fix, leaves
	 * the previous values.
	 */
	public void GetGPSLocation() {
		try {

			LocationManager mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// One listener serves every OK press; requesting again with it replaces its request.
			if (mlocListener == null)
				mlocListener = new GPSLocationListener(this);
			Location gpslocation = mlocManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			// Requests GPS updates with 0 ms and 0 m thresholds, so the listener receives every
			// fix until onDestroy removes it.
			mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					0, 0, mlocListener);
			if (mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				if (GPSLocationListener.latitude > 0) {
					latitude = GPSLocationListener.latitude;
					longitude = GPSLocationListener.longitude;
				} else {
					latitude = gpslocation.getLatitude();
					longitude = gpslocation.getLongitude();
				}
			}

		} catch (Exception e) {
		}

	}

	private void DoAssignBarcodeToSaddle(View view) {
		progressDialog = new ProgressDialog(this);

		Calendar cal = Calendar.getInstance();
		String phonenumber = AppState.getPhoneNumber();
		// GPS is read before the Saddle is built so that the request carries the freshest
		// coordinates available.
		GetGPSLocation();

		Saddle input = new Saddle();
		input.setUserID(AppState.getEmployeeID());
		input.setDeviceId(phonenumber);
		input.setTimeStamp(cal.getTime());
		input.setIsOnline(true);
		input.setTerminalNumber(AppState.Config().getTerminalId());
		input.setSaddleNumber(sdlNumber);
		input.setLatitude(latitude);
		input.setLongitude(longitude);
		input.setBarcode(barcode);
		input.setFromLoadValidation(FromLoadValidation);

		GsonBuilder builder = new GsonBuilder();
		// Date fields, here the timestamp, are written with DotNetDateSerializer.
		builder.registerTypeAdapter(Date.class, new DotNetDateSerializer());
		Gson gson = builder.create();
		String json = gson.toJson(input, Saddle.class);
		try {
			AssignBarcodeToSaddle cfg = new AssignBarcodeToSaddle(
					AssignYellowTagActivityContext, this, progressDialog, view);
			cfg.execute(json);
			// Reset runs right after the task is started, not when it finishes. The JSON already
			// holds the saddle number and barcode, so clearing the form does not change the
			// request.
			Reset();

		} catch (Exception ex) {
			// If starting the task throws, Reset is skipped and the form keeps its values.
			AppState.ShowDialog(AssignYellowTagActivityContext, "Error!",
					ex.getMessage());
		}

	}

}
