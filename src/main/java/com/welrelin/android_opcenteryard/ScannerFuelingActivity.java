/*
 * Records fuel and DEF dispensed to a vehicle identified by a VIN that is typed or scanned into
 * txtVin. btnFuelReqd_Click checks the VIN and sends a JSON Vehicle request to the FuelRequired
 * task, which gets the txtFuelReqd view for its result. btnOk_Click will not post until
 * getFuelReqd is true. It then checks both quantities and posts up to two VehicleFueling records
 * through FuelVehicle: one for fuel with the type chosen in the spinner, and one for DEF with type
 * id 1. Each record carries GPS coordinates, and a handler loop refreshes the queue count from
 * onCreate until onDestroy.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.welrelin.android_opcenteryard.scannerActivites.CaptureActivityAnyOrientation;
import com.welrelin.android_opcenteryard_adapter.LocationsAdapter;
import com.welrelin.android_opcenteryard_asynctask.FuelRequired;
import com.welrelin.android_opcenteryard_asynctask.FuelVehicle;
import com.welrelin.android_opcenteryard_businessentity.AppCommons;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_businessentity.DotNetDateSerializer;
import com.welrelin.android_opcenteryard_businessentity.GPSLocationListener;
import com.welrelin.android_opcenteryard_businessentity.SpinnerData;
import com.welrelin.android_opcenteryard_models.Vehicle;
import com.welrelin.android_opcenteryard_models.VehicleFueling;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.zxing.integration.android.IntentIntegrator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ScannerFuelingActivity extends Activity {
	/**
	 * Set in onCreate and used as the dialog context, as the context for GPSLocationListener, and
	 * by Exit, which casts it back to finish the screen.
	 */
	public static Context ScannerFuelingActivityContext;
	private Handler handler = new Handler();
	/**
	 * Read from txtVin by both btnFuelReqd_Click and btnOk_Click, and sent in every request and
	 * post as the vehicle id.
	 */
	public String Vin = "";
	public double fuelQty = 0.0;
	public double DEFfuelQty = 0.0;
	// Diesel (2) until the fuel type spinner reports a selection
	private String selFuelTypeValue = "2";

	public Button btnFuelReqd;
	public Button btnOk;
	/**
	 * Init is the only place in this class that assigns it (false); btnOk_Click shows "Get
	 * FuelReqd." until it is true.
	 */
	public boolean getFuelReqd;
	public static Spinner mySpinner;

	private ArrayList<SpinnerData> fuelTypes;

	private LocationsAdapter adapter;
	ProgressDialog progressDialog;
	/**
	 * Both stay 0.0 until GetGPSLocation runs with the GPS provider enabled and without throwing.
	 */
	public double latitude = 0.0;
	public double longitude = 0.0;
	/**
	 * Created on first use in GetGPSLocation and reused after that; onDestroy unregisters it.
	 */
	private GPSLocationListener mlocListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scanner_fueling);
		ScannerFuelingActivityContext = this;
		UpdateHeading();
		// Init removes this post and posts the same runnable again, so a single copy reschedules
		// itself.
		handler.postDelayed(runnable, 200);
		Init();
	}

	private void Init() {
		this.btnFuelReqd = (Button) findViewById(R.id.btnFuelReqd);
		this.btnOk = (Button) findViewById(R.id.btnOk);

		getFuelReqd = false;
		PopulateFuelTypeList();
		UpdateHeading();
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, 200);
	}

	public void myClickHandler_Scan(View v) {
		IntentIntegrator scanIntegrator = new IntentIntegrator(this);
		scanIntegrator
				.setCaptureActivity(CaptureActivityAnyOrientation.class);
		scanIntegrator.setOrientationLocked(false);
		scanIntegrator
				.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
		scanIntegrator.setPrompt("Scan VIN");
		scanIntegrator.setCameraId(0);
		scanIntegrator.setBeepEnabled(true);
		scanIntegrator.initiateScan();
	}

	/**
	 * Takes every result, cancelled scans included, and writes SCAN_RESULT into txtVin; a null
	 * intent clears the field to empty text.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		String upc = "";
		if (intent != null) {
			upc = intent.getStringExtra("SCAN_RESULT");
		}

		EditText editTxt = (EditText) findViewById(R.id.txtVin);
		editTxt.setText(upc);
	}

	public void UpdateHeading() {
		AppCommons application = ((AppCommons) getApplication());
		String text = application.getTerminalName();
		TextView txtViewTerminal = (TextView) findViewById(R.id.tvTerminalHeading);
		txtViewTerminal.setText(text);
		application = ((AppCommons) getApplication());
		text = application.getUserName();
		TextView txtViewName = (TextView) findViewById(R.id.tvNameHeading);
		txtViewName.setText(text);

	}

	/**
	 * GONE rather than INVISIBLE, so the label takes no space when the queue is empty; an
	 * exception is only printed and the next tick tries again.
	 */
	public void UpdateQueueCount() {
		try {
			int count = AppState.getMesgStoreCount();
			TextView txtView = (TextView) findViewById(R.id.tvQueueCount);
			if (count > 0) {
				txtView.setText("Queue:  " + Integer.toString(count));
				txtView.setVisibility(View.VISIBLE);
			} else {
				txtView.setVisibility(View.GONE);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// Refreshes the queue count and reschedules itself every 100 ms
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			UpdateQueueCount();
			handler.postDelayed(this, 100);
		}
	};

	@Override
	protected void onDestroy() {
		// Without this the runnable keeps posting itself every 100 ms and touching this screen's
		// views after it is destroyed.
		handler.removeCallbacks(runnable);
		if (mlocListener != null)
			((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mlocListener);
		super.onDestroy();
	}

	public void btnFuelReqd_Click(View view) {
		EditText editTxt = (EditText) findViewById(R.id.txtVin);
		Vin = editTxt.getText().toString();
		// The untrimmed length is checked, so five letters plus a space pass.
		if (Vin.length() < 6) {
			AppState.ShowDialog(ScannerFuelingActivityContext,
					"Validation Mesg!", "Invalid Vin");
		} else {
			GetFuelReqdForVin(view);
		}

	}

	// *******************************************
	// update spinner
	// ******************************************
	public void PopulateFuelTypeList() {
		try {
			fuelTypes = new ArrayList<SpinnerData>();
			// The list built above is replaced by the "FuelType" entries from the config data.
			fuelTypes = AppState.getConfigData().spinData("FuelType");

			ArrayList<SpinnerData> listSrc = new ArrayList<SpinnerData>();

			if (fuelTypes.size() > 0) {
				for (SpinnerData Type : fuelTypes) {
					// DEF has its own quantity field and is posted with type id 1, so it is left
					// out of the spinner. For entries named " Diesel " and "DEF", only "Diesel" is
					// shown, with name and value trimmed.
					if (!Type.getName().trim().equals("DEF")) {
						listSrc.add(new SpinnerData(Type.getValue().trim(),
								Type.getName().trim()));
					}
				}
			}

			adapter = new LocationsAdapter(this,
					android.R.layout.simple_spinner_item, listSrc);
			mySpinner = (Spinner) findViewById(R.id.fuelTypeSpinner);
			mySpinner.setAdapter(adapter);
			mySpinner
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							SpinnerData SpinnerChoice = (SpinnerData) mySpinner
									.getItemAtPosition(position);
							// Stored as text; btnOk_Click converts it with Integer.parseInt when
							// it posts fuel.
							selFuelTypeValue = SpinnerChoice.getValue();
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});

		} catch (Exception ex) {
			AppState.ShowDialog(ScannerFuelingActivityContext,
					"Spinner Exception!", ex.getMessage());
		}
	}

	// ******************************************
	// get fuel reqd data
	// ******************************************
	private void GetFuelReqdForVin(View view) {
		// Here plain Gson serializes the timestamp, whereas PostFuelData registers
		// DotNetDateSerializer for Date fields.
		progressDialog = new ProgressDialog(this);
		Calendar cal = Calendar.getInstance();
		String phonenumber = AppState.getPhoneNumber();
		Vehicle input = new Vehicle();
		input.setUserID(AppState.getEmployeeID());
		input.setDeviceId(phonenumber);
		input.setTimeStamp(cal.getTime());
		input.setIsOnline(true);
		input.setTerminal(AppState.Config().getTerminalId());
		input.setVehicleId(Vin);

		Gson gson = new Gson();
		String json = gson.toJson(input);
		try {
			TextView editTxt = (TextView) findViewById(R.id.txtFuelReqd);

			// The task gets this activity twice, a new progress dialog, the current flag value,
			// the TextView for the required amount, and the VIN.
			FuelRequired cfg = new FuelRequired(this, this, progressDialog,
					getFuelReqd, editTxt, Vin);
			cfg.execute(json);
		} catch (Exception ex) {
			AppState.ShowDialog(ScannerFuelingActivityContext, "Exception!",
					ex.getMessage());
		}

	}

	public void GetGPSLocation() {
		try {

			LocationManager mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			if (mlocListener == null)
				mlocListener = new GPSLocationListener(
						ScannerFuelingActivityContext);

			Location gpslocation = mlocManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);

			// A minimum time and distance of 0 means updates arrive as often as the provider sends
			// them. The screen keeps one listener, so a later call replaces its request.
			mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0,
					0, mlocListener);

			if (mlocManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

				// A listener latitude of zero or below falls back to the last known GPS fix. When
				// the provider is off, latitude and longitude keep their earlier values, and any
				// exception leaves them unchanged.
				if (GPSLocationListener.latitude > 0) {
					latitude = GPSLocationListener.latitude;
					longitude = GPSLocationListener.longitude;
				} else {
					latitude = gpslocation.getLatitude();
					longitude = gpslocation.getLongitude();
				}

			}
		} catch (Exception ex) {

		}
	}

	// **********************
	// Post Fuel Data
	// **********************
	private void PostFuelData(View view, Double fuelQty, int fuelTypeId) {

		// Get GPS Location
		GetGPSLocation();

		progressDialog = new ProgressDialog(this);
		Calendar cal = Calendar.getInstance();
		String phonenumber = AppState.getPhoneNumber();
		VehicleFueling input = new VehicleFueling();
		input.setUserID(AppState.getEmployeeID());
		input.setDeviceId(phonenumber);
		input.setTimeStamp(cal.getTime());
		input.setIsOnline(true);
		input.setTerminalNumber(AppState.Config().getTerminalId());
		input.setVehicleId(Vin);
		input.setFuelQty(fuelQty);
		input.setFueledBy(AppState.getUserName());
		input.setFuelTypeID(fuelTypeId);
		input.setLatitude(latitude);
		input.setLongitude(longitude);

		GsonBuilder gsonBuilder = new GsonBuilder();
		// Date fields, here the timestamp, are written by DotNetDateSerializer rather than Gson's
		// default date format.
		gsonBuilder.registerTypeAdapter(Date.class, new DotNetDateSerializer());
		Gson gson = gsonBuilder.create();

		String json = gson.toJson(input, VehicleFueling.class);

		try {
			// Each post builds its own task and progress dialog, so a fuel post and a DEF post run
			// as two separate requests.
			FuelVehicle cfg = new FuelVehicle(this, progressDialog, view, Vin);
			cfg.execute(json);
		} catch (Exception ex) {
			AppState.ShowDialog(ScannerFuelingActivityContext, "Exception!",
					ex.getMessage());
		}

	}

	
	public void Exit(View view) {
		if (ScannerFuelingActivityContext != null) {
			((ScannerFuelingActivity) ScannerFuelingActivityContext).finish();
		}
	}

	// Parses an entered quantity; text that is not a number counts as zero
	static double ParseQty(String text) {
		try {
			return Double.parseDouble(text.trim());
		} catch (NumberFormatException ex) {
			return 0.0;
		}
	}

	public void btnOk_Click(View view) {
		// Check If Fuel Reqd Has Been Gotten
		if (!getFuelReqd) {
			AppState.ShowDialog(ScannerFuelingActivityContext, "Mesg!",
					"Get FuelReqd.");
		} else {
			// Get Registration number from txtVin
			EditText editTxtVin = (EditText) findViewById(R.id.txtVin);
			Vin = editTxtVin.getText().toString();

			// Get and Validate Fuel Data
			EditText editTxtFuel = (EditText) findViewById(R.id.txtFuelQty);
			// Raw length is used for the emptiness check, so a field holding only a space passes
			// here and then parses as 0.
			int val = editTxtFuel.getText().toString().length();
			fuelQty = ParseQty(editTxtFuel.getText().toString());

			EditText editTxtDef = (EditText) findViewById(R.id.txtDEFFuelQty);
			int defVal = editTxtDef.getText().toString().length();
			DEFfuelQty = ParseQty(editTxtDef.getText().toString());

			// Both fields must be non-empty, but either may hold 0. The upper limits are 3785 for
			// fuel and 100 for DEF, and anything above them is rejected before the VIN check.
			if (val < 1 || defVal < 1) {
				AppState.ShowDialog(ScannerFuelingActivityContext,
						"Validation Mesg!", "Enter Fuel/DEF Value.");
			} else if (fuelQty > Double.valueOf(3785)
					|| DEFfuelQty > Double.valueOf(100)) {
				AppState.ShowDialog(
						ScannerFuelingActivityContext,
						"Validation Mesg!",
						"Invalid Fuel/DEF Value entered.");
			} else if (Vin.length() < 6) {
				AppState.ShowDialog(ScannerFuelingActivityContext,
						"Validation Mesg!", "Invalid Vin");
			} else {
				// Post Fuel Data
				if (fuelQty > 0) {
					// Uses "2" when the spinner never reported a choice; a non-numeric spinner
					// value makes parseInt throw.
					PostFuelData(view, fuelQty, Integer.parseInt(selFuelTypeValue));
				}
				if (DEFfuelQty > 0) {
					PostFuelData(view, DEFfuelQty, 1);
				}

			}

		}
	}
}
