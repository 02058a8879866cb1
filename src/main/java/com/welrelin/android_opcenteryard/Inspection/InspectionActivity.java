/*
 * Runs one vehicle inspection screen. The user types, scans or receives a VIN, validates it, marks
 * the vehicle clean or records damage, options, a comment, fuel data and document photos, then
 * submits. Inspection state lives in the shared record from AppCommons.getInspectionRecord(). Init
 * replaces that record with a fresh one, and onResume redraws the button labels from it each time
 * the screen comes back. VIN checks, submission and the truck list go through async tasks, while
 * document photos are compressed, Base64-encoded and saved through AppState as soon as the camera
 * returns. A Handler polls the queued message count until the activity is destroyed.
 */
package com.welrelin.android_opcenteryard.Inspection;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welrelin.android_opcenteryard.CameraActivityNew;
import com.welrelin.android_opcenteryard.R;
import com.welrelin.android_opcenteryard.scannerActivites.CaptureActivityAnyOrientation;
import com.welrelin.android_opcenteryard_adapter.LocationsAdapter;
import com.welrelin.android_opcenteryard_adapter.TopTenInspectionsAdapter;
import com.welrelin.android_opcenteryard_asynctask.GetHCDTruckList;
import com.welrelin.android_opcenteryard_asynctask.IsValidVin;
import com.welrelin.android_opcenteryard_asynctask.PostInspection;
import com.welrelin.android_opcenteryard_asynctask.PostPhoneMonitor;
import com.welrelin.android_opcenteryard_businessentity.AppCommons;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_businessentity.CameraHelper;
import com.welrelin.android_opcenteryard_businessentity.DamageRecord;
import com.welrelin.android_opcenteryard_businessentity.DotNetDateSerializer;
import com.welrelin.android_opcenteryard_businessentity.GPSLocationListener;
import com.welrelin.android_opcenteryard_businessentity.InspectionImage;
import com.welrelin.android_opcenteryard_businessentity.InspectionRecord;
import com.welrelin.android_opcenteryard_businessentity.LogLine;
import com.welrelin.android_opcenteryard_businessentity.Option;
import com.welrelin.android_opcenteryard_businessentity.SpinnerData;
import com.welrelin.android_opcenteryard_businessentity.TopInspections;
import com.welrelin.android_opcenteryard_models.HCDTruck;
import com.welrelin.android_opcenteryard_models.Inspection;
import com.welrelin.android_opcenteryard_models.PhoneMonitor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.zxing.integration.android.IntentIntegrator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class InspectionActivity extends Activity {

	/**
	 * Backed by the "InspectionType" config list; a selection writes the chosen value into both
	 * InspType and the shared record.
	 */
	private Spinner InspTypeSpinner;
	/**
	 * Reused by both spinner setups, so after Init it holds the color adapter, not the
	 * inspection-type one.
	 */
	private LocationsAdapter adapter;
	private Spinner colorSpinner;
	/**
	 * Runs the queue-count poller on the main thread. onDestroy removes its callbacks, which stops
	 * the self-reposting loop.
	 */
	private Handler handler = new Handler();
	private ImageView btnScanVin;
	private Button btnHCD;
	private EditText editVin;
	private TopTenInspectionsAdapter topTenAdapter;
	private ListView topTenInspectionsListView;

	/**
	 * Holds the value of the chosen color item. It stays "" while the "Select" placeholder at
	 * index 0 is chosen, and that "" is what DoInspection sends.
	 */
	private String selColorValue = "";
	/**
	 * Done refuses to submit while this is "". It is set from the launching intent in Init and
	 * from the inspection-type spinner.
	 */
	private String InspType = "";
	/**
	 * Refreshed from the VIN field by most handlers before use. The trimmed text is what goes into
	 * the submitted Inspection.
	 */
	public String Vin = "";
	/**
	 * Filled by checkVinIsHCD only on a successful match, and shown by Clean and IsVinHCD. It
	 * keeps the last matched dealer until the next match overwrites it.
	 */
	private String HCDDealerInfo = "";
	/**
	 * Passed to PostInspection with the submission; it comes from the "Workflow" intent extra and
	 * defaults to false.
	 */
	private boolean Workflow = false;
	/**
	 * Read from the fresh inspection record in onCreate. An empty array makes the top-ten button
	 * show a "No List" message instead of the dialog.
	 */
	TopInspections inspections[];

	/**
	 * Set in takePicture before the camera starts and read back in onActivityResult to find the
	 * captured file.
	 */
	Uri _photoFileUri;
	/**
	 * Request code for the camera activity; the barcode scanner uses 0, and onActivityResult
	 * switches on these two codes.
	 */
	final int PHOTO_WITH_FILENAME = 100;
	/**
	 * Goes up once for every generated photo file name, even if the camera is then cancelled. It
	 * appears in the "Docmt Pics(n)" label, and Reset sets it back to 0.
	 */
	public int imgCounter = 0;
	public ProgressDialog progressDialog;
	/**
	 * Static reference set in onCreate. It is used for dialogs and connectivity checks, and Exit
	 * finishes the activity through it.
	 */
	public static Context InspectionActivityContext;
	/**
	 * Both coordinates stay 0 until GetGPSLocation finds a fix, so an inspection sent without a
	 * fix carries 0,0.
	 */
	public double latitude = 0;
	public double longitude = 0;
	/**
	 * Created on the first GetGPSLocation call and reused by later calls; onDestroy unregisters it
	 * from the LocationManager.
	 */
	private GPSLocationListener mlocListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inspection);

		// Must be set before anything else, because GetHCDTruckList and Init pass this static
		// context to AppState and the tasks.
		InspectionActivityContext = this;
		try {
			// The truck list request starts first; checkVinIsHCD only finds matches once the
			// collection in AppState has entries.
			GetHCDTruckList();
			Init();
			// Read after Init, because Init installs a new InspectionRecord and the top
			// inspections are taken from that new record.
			inspections = AppCommons.getInspectionRecord()
					.getTopInspections();
			if (inspections.length > 0) {
				showTopInspectionDialog();
			}
		} catch (Exception e) {
			// Any exception during setup becomes a dialog showing its message, and the activity
			// stays open.
			AppState.ShowDialog(InspectionActivity.this, "Exception!",
					e.getMessage());
		}
	}

	/**
	 * Starts the truck-list task only when AppState reports connectivity; when offline nothing is
	 * requested and no message is shown.
	 */
	public void GetHCDTruckList() {
		if (AppState.checkConnectivity(InspectionActivityContext)) {
			try {
				GetHCDTruckList cfg = new GetHCDTruckList(InspectionActivityContext,this);
				cfg.execute();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is never called, so Back with an empty VIN field does nothing. With
		// a VIN it asks before clearing the record and deleting that VIN's files.
		Vin = editVin.getText().toString().trim();
		if (Vin.length() > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					InspectionActivityContext);
			builder.setMessage("Do you want to exit and lose all data?");
			builder.setCancelable(false);
			builder.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							AppCommons.getInspectionRecord().Clear();
							Exit(true);
						}
					});
			builder.setNegativeButton("No",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Relabels the buttons from the shared inspection record, so the Clean, Damage, Options
		// and Comment buttons reflect whatever changed while another activity was in front.
		UpdateButtonText();
		// Check if the FileProcess service is running
		if (!AppState
				.isFileProcessingServiceRunning(InspectionActivityContext)) {
			LogLine.LogLineDebug("InspectionActivity",
					"restarting file processor");
			// The restart is requested by a broadcast with this action name, not by starting a
			// service directly.
			Intent startIntent = new Intent("StartOpcYardFileProcessingService");
			sendBroadcast(startIntent);
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the queue-count poller; without this the runnable would keep reposting itself
		// after the activity is gone.
		handler.removeCallbacks(runnable);
		if (mlocListener != null)
			((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mlocListener);
		super.onDestroy();
	}

	/**
	 * Builds a title-less dialog listing the top inspections. Its header is the top-ten string, a
	 * space and the terminal name, e.g. header text followed by " " and the configured name.
	 */
	private void showTopInspectionDialog() {

		topTenAdapter = new TopTenInspectionsAdapter(this,
				R.layout.listview_top_inspections, inspections);
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_top_ten_inspection);

		TextView title = (TextView) dialog.findViewById(R.id.header_text);
		title.setSingleLine(false);
		String titleText = getResources().getString(
				R.string.top_10_damage_header_text)
				+ " " + AppState.Config().getTerminalName();
		TextView newItems = (TextView) dialog.findViewById(R.id.txt_new_update); 
		Log.i("InspectionActivity", " TopRefreshFlag : " + String.valueOf(AppState.Config().getTopInspDateFlag()));
		// The "new update" label is made visible only when the config's top-inspection date flag
		// is true; otherwise it stays as the layout defines it.
		if(AppState.Config().getTopInspDateFlag()){
			newItems.setVisibility(View.VISIBLE);	
		}
		
		title.setText(titleText);

		topTenInspectionsListView = (ListView) dialog
				.findViewById(R.id.TopTenListView);
		topTenInspectionsListView.setAdapter(topTenAdapter);

		Button btnClose = (Button) dialog.findViewById(R.id.btn_close_list);
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Button handler that reopens the same dialog shown on start, or explains that the terminal
	 * has no list.
	 */
	public void btnShowTopTenClick(View view) {
		if (inspections.length > 0) {
			showTopInspectionDialog();
		} else {
			AppState.ShowDialog(InspectionActivity.this, "No List",
					"This Terminal is Missing the Top Ten Inspection List");
		}

	}

	/**
	 * Launches the ZXing scanner with request code 0, in any orientation and for every barcode
	 * format; the result is handled in onActivityResult case 0.
	 */
	public void myClickHandler_Scan(View v) {
		IntentIntegrator integrator = new IntentIntegrator(this);
		integrator.setCaptureActivity(CaptureActivityAnyOrientation.class);
		integrator.setOrientationLocked(false);
		/* Set Scan all the CODE formats */
		integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
		integrator.setPrompt("Scan VIN");
		integrator.setCameraId(0); // 0 for Rear cam , 1 for front cam
		integrator.setBeepEnabled(true);
		Intent intent = integrator.createScanIntent();
		startActivityForResult(intent, 0);

	}

	/**
	 * Builds the name imgType_Vin_yyyyMMdd_counter.out in the photo directory, e.g.
	 * "Document_<vin>_<yyyyMMdd>_3.out" for the third photo. onActivityResult later splits this
	 * name on "_", so the layout must stay in step with that parsing. It returns null when the
	 * directory is null, but the counter has already gone up.
	 */
	public File generateTimeStampPhotoFile(String Vin, String termNum,
			String imgType) {
		File photoFile = null;
		File outputDir = CameraHelper
				.getPhotoDirectory(InspectionActivityContext);
		imgCounter++;

		if (outputDir != null) {
			String timeStamp = new SimpleDateFormat("yyyyMMdd").format(new Date());
			String photoFileName = imgType + "_" + Vin + "_" + timeStamp + "_"
					+ imgCounter + ".out";
			photoFile = new File(outputDir, photoFileName);
		}
		return photoFile;
	}

	public void AddPics(View view) {
		takePicture();
	}

	public void takePicture() {
		// The color-image flag is cleared before the camera starts and set back to true only after
		// a photo has been processed and saved.
		AppCommons.setColorImage(false);
		EditText editTxt = (EditText) findViewById(R.id.txtVin);
		Vin = editTxt.getText().toString().trim();
		String imgType = "Document";
		try {
			File fileName = generateTimeStampPhotoFile(Vin, AppState.Config()
					.getTerminalId(), imgType);

			// A null file from generateTimeStampPhotoFile makes this call throw, and the catch
			// shows it as an "AddPics exception" dialog.
			_photoFileUri = Uri.fromFile(fileName);

			Intent intentNoBarcode = new Intent(InspectionActivityContext,
					CameraActivityNew.class);
			// The camera activity is told where to write the image through the "photoFileName"
			// extra.
			intentNoBarcode.putExtra("photoFileName", fileName.toString());
			startActivityForResult(intentNoBarcode, PHOTO_WITH_FILENAME);
		} catch (Exception ex) {
			AppState.ShowDialog(InspectionActivityContext,
					"AddPics exception", ex.getMessage());
		}
	}

	// Handles the results of the barcode scanner and the camera activity

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		final Button btnPics = (Button) findViewById(R.id.btnPics);
		switch (requestCode) {
		// The scan result code is not checked. When no intent comes back the VIN field is
		// overwritten with "".
		case 0:
			String upc = "";
			if (intent != null) {
				upc = intent.getStringExtra("SCAN_RESULT");
			}

			final EditText editTxt = (EditText) findViewById(R.id.txtVin);
			editTxt.setText(upc);
			break;
		case PHOTO_WITH_FILENAME:
			if (resultCode == Activity.RESULT_OK) {

				// When the stored Uri has no last path segment, the path is rebuilt from the
				// returned intent's "photofilename" extra.
				if (_photoFileUri.getLastPathSegment() == null) {
					_photoFileUri = Uri.fromFile(new File(intent
							.getStringExtra("photofilename")));
				}

				File oldFile = new File(
						CameraHelper
								.getPhotoDirectory(InspectionActivityContext),
						_photoFileUri.getLastPathSegment());
				// For a name like "Document_<vin>_<yyyyMMdd>_3.out", parts[2] is the date and
				// parts[3] is "3.out". This holds only while the VIN contains no underscore.
				String[] parts = _photoFileUri.getLastPathSegment().split("_");
				try {
					DisplayMetrics metrics = new DisplayMetrics();

					WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
					wm.getDefaultDisplay().getMetrics(metrics);
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Turning off density scaling keeps the decoded bitmap at the file's own pixel
					// size.
					options.inScaled = false;
					options.inDensity = metrics.densityDpi;
					Bitmap bitmap = BitmapFactory.decodeFile(
							oldFile.getPath(), options);
					// Landscape images, wider than tall, are turned 90 degrees so that every
					// stored document is portrait.
					if (bitmap.getWidth() > bitmap.getHeight()) {
						Matrix matrix = new Matrix();
						matrix.postRotate(90);
						bitmap = Bitmap.createBitmap(bitmap, 0, 0,
								bitmap.getWidth(), bitmap.getHeight(), matrix,
								false);
					}

					ByteArrayOutputStream baos = new ByteArrayOutputStream();

					// JPEG quality 25 keeps the Base64 payload small. The bitmap is recycled
					// straight after, so it must not be used again past this point.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 25, baos);
					bitmap.recycle();

					String imgString = Base64.encodeToString(
							baos.toByteArray(), Base64.DEFAULT);
					baos.close();
					String timestamp = parts[2];
					// Strips the extension from the counter part, e.g. "3.out" becomes "3", which
					// becomes the document number.
					String counter = parts[3].replace(".out", "");

					InspectionImage inspImg = new InspectionImage();
					// The VIN comes from the inspection record, not the text field, so it is the
					// validated or handed-in VIN.
					inspImg.setVin(AppCommons.getInspectionRecord().Vin);
					inspImg.setTerminalNumber(AppState.Config().getTerminalId());
					inspImg.setImgType("Document");
					inspImg.setInspType(AppCommons.getInspectionRecord().InspectionType);
					inspImg.setDmgCode(null);
					inspImg.setInspectionImgString(imgString);
					inspImg.setTimeStamp(timestamp);
					inspImg.setDocNum(counter);

					GsonBuilder gBuilder = new GsonBuilder(); 
					// Dates in the image record are serialized with DotNetDateSerializer, the same
					// Gson setup DoInspection uses.
					gBuilder.registerTypeAdapter(Date.class, new DotNetDateSerializer());
					Gson gson = gBuilder.create();
					String json = gson.toJson(inspImg, InspectionImage.class);
					AppState.saveInspectionImage(InspectionActivityContext,
							json, inspImg);
	    
					// The raw capture is deleted only after the save call returns; any exception
					// before this leaves the file on disk and the color flag false.
					oldFile.delete();

					AppCommons.setColorImage(true);
				} catch (Exception e) {
					e.printStackTrace();
				}

         // The label is updated even if processing failed, and it shows the file-name counter, not
         // a count of saved images.
         btnPics.setText("Docmt Pics(" + imgCounter + ")");
            } 
			break;

		}
	}

	public void UpdateQueueCount() {
		try {
			// Shows "Queue:  n" only when the stored message count is above 0 and hides the view
			// otherwise. Exceptions are printed and the next poll tries again.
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

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			UpdateQueueCount();
			// Reposting itself makes this run roughly every 100 ms from the first post in Init
			// until onDestroy removes it.
			handler.postDelayed(this, 100);
		}
	};

	public void Init() {

		btnScanVin = (ImageView) findViewById(R.id.BtnToClick_Scan);
		btnHCD = (Button) findViewById(R.id.btnHCD);
		editVin = (EditText) findViewById(R.id.txtVin);
		Intent myIntent = getIntent();
		// A fresh record replaces any earlier inspection's data before the intent extras are read
		// into it.
		AppCommons.setInspectionRecord(new InspectionRecord(
				AppState.getConfigData()));

		if (myIntent != null) {
			// getStringExtra returns null when the extra is absent, so Vin and InspType can be
			// null after this block.
			Vin = myIntent.getStringExtra("Vin");
			InspType = myIntent.getStringExtra("InspectionType");
			Workflow = myIntent.getBooleanExtra("Workflow", false);
			editVin.setText(Vin);
			AppCommons.getInspectionRecord().Vin = Vin; // set global vin
														// variable of
														// inspection record
			if (Vin != null) {
				Button btnValidateVin = (Button) findViewById(R.id.btnValidateVin);
				Button btnDone = (Button) findViewById(R.id.btnDone);
				Button btnPics = (Button) findViewById(R.id.btnPics);
				btnDone.setEnabled(true);
				btnPics.setEnabled(true);
				btnValidateVin.setEnabled(false);
				btnScanVin.setEnabled(false);
				editVin.setEnabled(false);
				if (checkVinIsHCD()) {
					btnHCD.setEnabled(true);
				}
			}
		}
		UpdateHeading();
		// First queue-count update comes 200 ms after Init; the runnable then keeps its own 100 ms
		// cycle.
		handler.postDelayed(runnable, 200);

		PopulateInspTypeSpinner();
		PopulateColorSpinner();
		SetFuelLevels();

		try {
			if (InspType != null) {
				// Selecting position 1 relies on "Interchange" being the second entry of the
				// config's InspectionType list.
				if (InspType.equals("Interchange")) {
					InspTypeSpinner.setSelection(1, true);
				}

				AppCommons.getInspectionRecord().InspectionType = InspType;
				Log.i("InspType", InspType);
			} else {
				// With no type in the intent, the record gets "Plant" while the InspType field is
				// left null.
				AppCommons.getInspectionRecord().InspectionType = "Plant";
			}
		} catch (Exception e) {
			Log.e("InspType", e.getMessage());
		}

	}

	/**
	 * Puts every fuel and DEF value back to zero; Done treats this all-zero state as "fuel data
	 * not entered".
	 */
	public void SetFuelLevels() {
		AppState.setLeftTankCapacity(0);
		AppState.setRightTankCapacity(0);
		AppState.setLeftTankFuelLevel(0.0);
		AppState.setRightTankFuelLevel(0.0);		
		AppState.setDefLevel(0);		
		
	}

	public void PopulateInspTypeSpinner() {
		try {
			ArrayList<SpinnerData> inspTypes = new ArrayList<SpinnerData>();

			// The list object created just above is replaced by the one returned from config.
			inspTypes = AppState.getConfigData().spinData("InspectionType");
			adapter = new LocationsAdapter(this, android.R.layout.simple_spinner_item, inspTypes);
			InspTypeSpinner = (Spinner) findViewById(R.id.InspTypeSpinner);
			InspTypeSpinner.setAdapter(adapter);
			InspTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view,
						int i, long l) {
					SpinnerData SpinnerChoice = (SpinnerData) InspTypeSpinner
							.getItemAtPosition(i);
					InspType = SpinnerChoice.getValue();
					AppCommons.getInspectionRecord().InspectionType = InspType;
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {
				}
			});
		} catch (Exception ex) {
			AppState.ShowDialog(InspectionActivityContext, "Error!",
					ex.getMessage());
		}
	}

	public void PopulateColorSpinner() {
		try {
			ArrayList<SpinnerData> colors = new ArrayList<SpinnerData>();
			colors = AppState.getConfigData().spinData("TruckColor");
			// The placeholder at index 0 has value "", so Reset's setSelection(0) returns the
			// color to "not chosen".
			colors.add(0, new SpinnerData("", "Select"));
			adapter = new LocationsAdapter(this, android.R.layout.simple_spinner_item, colors);
			colorSpinner = (Spinner) findViewById(R.id.miSpinner);
			colorSpinner.setAdapter(adapter);
			colorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view,
						int i, long l) {
					SpinnerData SpinnerChoice = (SpinnerData) colorSpinner
							.getItemAtPosition(i);
					selColorValue = SpinnerChoice.getValue();
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {
				}
			});
		} catch (Exception ex) {
			AppState.ShowDialog(InspectionActivityContext, "Error!",
					ex.getMessage());
		}
	}

	/**
	 * Fills the top bar with the terminal name and the user name kept in AppCommons.
	 */
	public void UpdateHeading() {
		// Update Terminal name in the top bar.
		String text = AppCommons.getTerminalName();
		TextView txtViewTerminal = (TextView) findViewById(R.id.tvTerminalHeading);
		txtViewTerminal.setText(text);
		text = AppCommons.getUserName();
		TextView txtViewName = (TextView) findViewById(R.id.tvNameHeading);
		txtViewName.setText(text);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.inspection, menu);
		return true;
	}

	/**
	 * Any VIN text of at least 6 characters is accepted here. No server validation is needed
	 * before toggling clean.
	 */
	public void Clean(View view) {
		EditText txtVin = (EditText) findViewById(R.id.txtVin);
		if (txtVin.getText().toString().length() < 6) {
			AppState.ShowDialog(InspectionActivityContext, "Validation Mesg!",
					"Enter correct vin.");
		} else {
			try {
				// Only turning clean on for a VIN found in the truck list asks for confirmation,
				// showing the dealer info. Turning clean off, an empty or missing list, or no
				// match all toggle at once.
				if (!AppCommons.getInspectionRecord().getClean()) {
					if (AppState.getHCDTruckInfoCollection() != null) {
						if (AppState.getHCDTruckInfoCollection().getCount() > 0) {
							if (checkVinIsHCD()) {
								String mesg = "Do you want to mark it clean?"
										+ HCDDealerInfo;
								AlertDialog.Builder builder = new AlertDialog.Builder(
										InspectionActivityContext);
								builder.setMessage(mesg);
								builder.setCancelable(false);
								builder.setPositiveButton("Yes",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												DoToggleCleanSetting();
											}
										});
								builder.setNegativeButton("No",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
											}
										});

								AlertDialog alertDialog = builder.create();
								alertDialog.show();
							} else {
								DoToggleCleanSetting();
							}
						} else {
							DoToggleCleanSetting();
						}

					} else {
						DoToggleCleanSetting();
					}
				} else {
					DoToggleCleanSetting();
				}
			} catch (Exception e) {
				// Exceptions from the truck lookup are only logged, so the clean state stays as it
				// was.
				Log.e("hcd", e.getMessage());
			}

		}

	}

	/**
	 * Flips the record's clean flag and relabels at once, so the Clean and Damage enable rules
	 * follow the new state.
	 */
	private void DoToggleCleanSetting() {
		AppCommons.getInspectionRecord().ToggleClean();
		UpdateButtonText();
	}

	private void UpdateButtonText() {
		// Example of the enable rules: clean with 0 damages leaves Clean enabled so it can be
		// turned off, and Damage disabled; not clean with 2 damages enables Damage only.
		boolean markedClean = AppCommons.getInspectionRecord().getClean();
// disable clean button if a damage exists
Button btnClean = (Button) findViewById(R.id.btnClean);
btnClean.setEnabled(markedClean || AppCommons.getInspectionRecord().getDamageCount() == 0);
// disable damage button if clean is set
Button btnDamage = (Button) findViewById(R.id.btnDamage);
btnDamage.setEnabled(AppCommons.getInspectionRecord().getDamageCount() > 0 || !markedClean);
// enable comment button only if a comment exists or is required
Button btnComment = (Button) findViewById(R.id.btnComment);
btnComment.setEnabled(AppCommons.getInspectionRecord().HasComment()
			|| AppCommons.getInspectionRecord().CommentRequired());
		
		
		Button btnOptions = (Button) findViewById(R.id.btnOptions);
		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		Button btnDone = (Button) findViewById(R.id.btnDone);
		TextView lblKeyCode = (TextView) findViewById(R.id.lblKeyCode);
		
		
		Button btnFuelLevel = (Button) findViewById(R.id.btnFuelLevel);
		// Language is chosen by an exact match on the terminal id.
		if (AppState.Config().getTerminalId().equals("469")
				|| AppState.Config().getTerminalId().equals("463")
				|| AppState.Config().getTerminalId().equals("467")) {
			// Spanish labels for terminals 469, 463 and 467
			btnClean.setText(markedClean ? "Limpiar: Si" : "Limpiar");
			btnOptions
			.setText(AppCommons.getInspectionRecord().getOptionCount() > 0 ? "Opciones ("
					+ AppCommons.getInspectionRecord().getOptionCount() + ")"
					: "Opciones");
			btnDamage
			.setText(AppCommons.getInspectionRecord().getDamageCount() > 0 ? "Da\u0148o ("
					+ AppCommons.getInspectionRecord().getDamageCount() + ")"
					: "Da\u0148o");
			btnComment
					.setText(AppCommons.getInspectionRecord().Comment.length() > 0 ? "Commentario*"
							: "Commentario");
			// The fuel label's asterisk depends only on the right tank capacity being above 0.
			btnFuelLevel.setText(AppState.getRightTankCapacity() > 0 ? "Fuel Level*"
					: "Fuel Level");
			btnCancel.setText("Cancelar");
			btnDone.setText("Terminar");
			lblKeyCode.setText("Clave:");			
		} else {
			// English labels for all other terminals
			btnClean.setText(markedClean ? "Clean: Yes" : "Clean");
			btnOptions
					.setText(AppCommons.getInspectionRecord().getOptionCount() > 0 ? "Options ("
							+ AppCommons.getInspectionRecord().getOptionCount() + ")"
							: "Options");
			btnDamage
					.setText(AppCommons.getInspectionRecord().getDamageCount() > 0 ? "Damage ("
							+ AppCommons.getInspectionRecord().getDamageCount() + ")"
							: "Damage");
			btnComment
					.setText(AppCommons.getInspectionRecord().Comment.length() > 0 ? "Comment*"
							: "Comment");
			btnFuelLevel.setText(AppState.getRightTankCapacity() > 0 ? "Fuel Level*"
					: "Fuel Level");
		}

	}

	/**
	 * Reports the phone number, driver code and internal storage sizes under the "Space_Insp"
	 * action through an async post. A failure to start shows a dialog.
	 */
	public void PostPhoneMonitor() {
		String phonenumber = AppState.getPhoneNumber();
		PhoneMonitor phoneMonitor = new PhoneMonitor();
		phoneMonitor.setAction("Space_Insp");
		phoneMonitor.setDriverCode(AppCommons.getDriverCode());
		phoneMonitor.setAuthorizedSmartPhone(phonenumber);
		phoneMonitor.setAvailableStorageSpace(AppState
				.getAvailableInternalMemorySize());
		phoneMonitor.setTotalStorageSpace(AppState.getTotalInternalMemorySize());
		try {
			PostPhoneMonitor monitorPost = new PostPhoneMonitor(
					InspectionActivityContext, phoneMonitor);
			monitorPost.execute();
		} catch (Exception ex) {
			AppState.ShowDialog(InspectionActivityContext, "imagepost", ex
					.getMessage().toString());
		}

	}

	public void Done(View view) {
		String valMsg;
		// The Spanish message is chosen when the terminal id contains one of these ids, not when
		// it equals one.
		if (AppState.Config().getTerminalId().contains("469")
				|| AppState.Config().getTerminalId().contains("463")
				|| AppState.Config().getTerminalId().contains("467")) {
			valMsg = "Seleccione Tipo de Inspección";
		} else {
			valMsg = "Select Inspection Type";
		}
		
		// Steps run in order: inspection type set, then an optional fuel confirmation, then
		// ValidateAllFields, and only then DoInspection.
		if(InspType.equals("")){
			AppState.ShowDialog(InspectionActivityContext, "Validation Message!",
								valMsg);
		}else if (AppState.Config().getCaptureFuelTankLevel()) {
			if (AppState.Config().getTerminalId().contains("469")
					|| AppState.Config().getTerminalId().contains("463")
					|| AppState.Config().getTerminalId().contains("467")) {
				valMsg = "No han sido capturados los niveles de combustible y las capacidades de los tanques. Continuar (S/N)";
			} else {
				valMsg = "You have not Entered fuel levels and fuel tank capacities.Continue(Y/N)";
			}
			// The question is asked only when the config requires fuel capture and all five values
			// are still at their SetFuelLevels zeros. Any single non-zero value skips it.
			if (AppState.getDefLevel() == 0 &&
					AppState.getLeftTankCapacity() == 0
					&& AppState.getRightTankCapacity() == 0
					&& AppState.getLeftTankFuelLevel() == 0.0
					&& AppState.getRightTankFuelLevel() == 0.0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						InspectionActivityContext);
				builder.setMessage(valMsg);
				builder.setCancelable(false);
				builder.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Choosing Yes still runs full validation, so an invalid VIN or a
								// clean/damage conflict blocks submission here too.
								if (ValidateAllFields()) {
									DoInspection();
								}
							}
						});
				builder.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			} else {
				if (ValidateAllFields()) {
					DoInspection();
				}
			}
		}

		else{
			if (ValidateAllFields()) {
				DoInspection();
			}
		}
	}

	/**
	 * Each later check runs only while result is still true, so the first failing rule decides the
	 * message. It beeps for 200 ms on failure and releases the ToneGenerator on every call.
	 */
	private boolean ValidateAllFields() {
		ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
		
		final EditText editTxt = (EditText) findViewById(R.id.txtVin);
		Vin = editTxt.getText().toString().trim();
		boolean result = AppState.ValidVin(Vin);
		String errMsg = "Invalid Vin";

		int damageCount = AppCommons.getInspectionRecord().getDamageCount();
		boolean markedClean = AppCommons.getInspectionRecord().getClean();
		if (result == true && markedClean == true && damageCount > 0) {
			result = false;
			errMsg = "Clean truck cannot have Damages";
		}
		
		// Every inspection must be either clean or have at least one damage; with 0 damages and
		// not clean it is rejected.
		if (result == true && damageCount == 0 && markedClean == false) {
			result = false;
			errMsg = "Must be marked Clean";
		}
		
		if (result == true
				&& AppCommons.getInspectionRecord().CommentRequired() == true
				&& AppCommons.getInspectionRecord().HasComment() == false) {
			result = false;
			errMsg = "The selected Damages require a Comment";
		}

		// Comments are two-way strict: required damages need one, and without such damages any
		// comment is refused.
		if (result == true
				&& AppCommons.getInspectionRecord().CommentRequired() == false
				&& AppCommons.getInspectionRecord().HasComment() == true) {
			result = false;
			errMsg = "Comment is not allowed";
		}

		if (!result) {
			tg.startTone(ToneGenerator.TONE_PROP_BEEP,200);
			AppState.ShowDialog(InspectionActivityContext,
					"Validation Mesg!", errMsg);
			
		}
		
		tg.release();
		return result;
	}

	/**
	 * Registers the listener for GPS updates with no minimum time or distance, then reads a
	 * position at once. The listener's static latitude is used when it is above 0; otherwise the
	 * last known fix is used.
	 */
	public void GetGPSLocation() {
		try {
			LocationManager mlocManager = null;
			mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			if (mlocListener == null)
				mlocListener = new GPSLocationListener(
						InspectionActivityContext);
			Location gpslocation = mlocManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);

			mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0,
					0, mlocListener);
			// With GPS disabled the coordinates keep their previous values, which are 0 on a fresh
			// screen. A null last-known fix throws and is printed, also leaving them unchanged.
			if (mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				if (GPSLocationListener.latitude > 0) {
					latitude = GPSLocationListener.latitude;
					longitude = GPSLocationListener.longitude;
				} else {
					latitude = gpslocation.getLatitude();
					longitude = gpslocation.getLongitude();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Gathers the screen and record state into one Inspection, serializes it with the .NET date
	 * adapter and hands both the object and the JSON to PostInspection.
	 */
	private void DoInspection() {
		final EditText editTxt = (EditText) findViewById(R.id.txtKeyCode);
		String keyCode = editTxt.getText().toString();
		String phonenumber = AppState.getPhoneNumber();
		Calendar cal = Calendar.getInstance();

		// Location is read right before building the inspection, so the coordinates sent are those
		// current at submission.
		GetGPSLocation();

		Inspection ins = new Inspection();
		ins.setLatitude(latitude);
		ins.setLongitude(longitude);

		ins.setUserId(AppState.getEmployeeID());
		ins.setTimeStamp(cal.getTime());
		// The device id sent is the phone number from AppState.
		ins.setDeviceId(phonenumber);
		ins.setIsOnline(true);
		ins.setVehicleId(Vin);
		ins.setInspectionType(InspType);
		ins.setColor(selColorValue);
		ins.setComment(AppCommons.getInspectionRecord().Comment);
		ins.setKeyCode(keyCode);
		ins.setTerminal(AppState.Config().getTerminalId());
		ins.setDefLevel(AppState.getDefLevel());
		ins.setRightTankFuelLevel(AppState.getRightTankFuelLevel());
		ins.setRightTankCapacity(AppState.getRightTankCapacity());
		ins.setLeftTankFuelLevel(AppState.getLeftTankFuelLevel());
		ins.setLeftTankCapacity(AppState.getLeftTankCapacity());
		
		// damage codes and options are joined with a section sign
		ins.setDamageCodes("");
		for (DamageRecord r : AppCommons.getInspectionRecord()
				.getDamageRecords()) {
			// Example: damage codes "A1" and "B2" become "A1§B2"; with no damages the field stays
			// "".
			if (ins.getDamageCodes().isEmpty()) {
				ins.setDamageCodes(ins.getDamageCodes() + r.getFullCode());
			} else {
				ins.setDamageCodes(ins.getDamageCodes() + "§");
				ins.setDamageCodes(ins.getDamageCodes() + r.getFullCode());
			}
		}
		// Loose-equipment fields are always sent as empty strings.
		ins.setLooseEquipment("");
		ins.setOtherLooseEquipment("");
		ins.setVehicleOptions("");
		for (Option o : AppCommons.getInspectionRecord()
				.getSelectedOptions()) {
			if (ins.getVehicleOptions().length() == 0) {
				ins.setVehicleOptions(o.getName());
			} else {
				ins.setVehicleOptions(ins.getVehicleOptions() + "§");
				ins.setVehicleOptions(ins.getVehicleOptions() + o.getName());
			}
		}

		GsonBuilder builder = new GsonBuilder(); 
		builder.registerTypeAdapter(Date.class, new DotNetDateSerializer());  
		Gson gson = builder.create();
		String json = gson.toJson(ins, Inspection.class);
		// The progress dialog is created here and handed to the task, which owns showing and
		// closing it.
		ProgressDialog dialog = new ProgressDialog(this);
		
try {
			PostInspection cfg = new PostInspection(this,
					this, dialog, Workflow, ins, json);
			cfg.execute(json);
		} catch (Exception ex) {
			AppState.ShowDialog(InspectionActivityContext, "exception!",
					ex.getMessage());
		}
	}

	/**
	 * Shows dealer info only on a match; no message appears otherwise.
	 */
	public void IsVinHCD(View view) {
		if (checkVinIsHCD()) {
			AppState.ShowDialog(InspectionActivityContext, "HCD Info:",
					HCDDealerInfo);
		}
	}

	/**
	 * Matches the typed text as a suffix of each truck VIN, e.g. truck VIN "1ABCD23456" with typed
	 * "23456" gives tail "23456" and matches. The first truck that matches ends the search.
	 */
	public boolean checkVinIsHCD() {
		if (AppState.getHCDTruckInfoCollection() != null) {
			if (AppState.getHCDTruckInfoCollection().getCount() > 0) {

				HCDTruck foundTruck = null;
				// match the entered text against the end of each HCD truck VIN
				for (HCDTruck truck : AppState.getHCDTruckInfoCollection()
						.HCDTruckList()) {
					// The tail length is the untrimmed field length, while the comparison text
					// below is trimmed and upper-cased.
					String vinTail = truck
							.getVin()
							.toUpperCase()
							.substring(
									truck.getVin().length()
											- editVin.getText().length());
					String typedVin = editVin.getText().toString().toUpperCase()
							.trim();
					if (vinTail.equals(typedVin)) {
						foundTruck = truck;
						break;
					}
				}
				// A matching truck with no dealer name counts as no match. Only a true return
				// updates HCDDealerInfo.
				if (foundTruck != null) {
					if (foundTruck.getDealerName() != null) {
						HCDDealerInfo = "HCD DealerInfo: "
								+ foundTruck.getDealerName() + ","
								+ foundTruck.getAddress() + ","
								+ foundTruck.getCity() + ","
								+ foundTruck.getState();
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Checks the VIN format locally and connectivity before starting the server check. Each
	 * failure has its own dialog.
	 */
	public void IsVinValid(View view) {
		Vin = editVin.getText().toString().trim();

		progressDialog = new ProgressDialog(this);

		if (AppState.ValidVin(Vin)) {
			if (AppState.checkConnectivity(InspectionActivityContext)) {
				try {
					IsValidVin cfg = new IsValidVin(this, this, Vin,
							AppState.Config().getTerminalId(), progressDialog);
					cfg.execute();
					// The record's type is set to "Plant" right after the task starts, overwriting
					// any earlier choice.
					AppCommons.getInspectionRecord().InspectionType = "Plant";
				} catch (Exception ex) {
					AppState.ShowDialog(InspectionActivityContext, "exception!",
							ex.getMessage());
				}
			} else {
				AppState.ShowDialog(InspectionActivityContext,
						"Connection Error!",
						"No connectivity to validate Vin.");
			}
		} else {
			AppState.ShowDialog(InspectionActivityContext, "Validation Mesg!",
					"Enter a Valid Vin.");
		}
	}

	/**
	 * Puts the full VIN into the field and the record, locks VIN entry and enables Done and Pics;
	 * the truck button is enabled only on a match.
	 */
	public void EnableButtonsAfterVinValidation(String fullVin) {
		Button btnDone = (Button) findViewById(R.id.btnDone);
		Button btnPics = (Button) findViewById(R.id.btnPics);
		Button btnValidateVin = (Button) findViewById(R.id.btnValidateVin);

		editVin.setText(fullVin);
		btnDone.setEnabled(true);
		btnPics.setEnabled(true);
		btnValidateVin.setEnabled(false);
		btnScanVin.setEnabled(false);
		editVin.setEnabled(false);
		AppCommons.getInspectionRecord().Vin = fullVin; // set global vin
														// variable of
														// inspection record
		if (checkVinIsHCD()) {
			btnHCD.setEnabled(true);
		}
	}

	/**
	 * Returns the screen to its pre-validation state: empty VIN and key code, no color, zero photo
	 * counter, cleared record and zeroed fuel values.
	 */
	public void Reset() {
		btnHCD.setEnabled(false);
		imgCounter = 0;
		EditText editTxtVin = (EditText) findViewById(R.id.txtVin);
		editTxtVin.setText("");
		editTxtVin.setEnabled(true);
		EditText editTxt = (EditText) findViewById(R.id.txtKeyCode);
		editTxt.setText("");
		colorSpinner.setSelection(0);
		final Button btnClean = (Button) findViewById(R.id.btnClean);
		btnClean.setText("Clean");
		final Button btnPics = (Button) findViewById(R.id.btnPics);
		btnPics.setText("Docmt Pics");
		btnPics.setEnabled(false);
		final Button btnValidateVin = (Button) findViewById(R.id.btnValidateVin);
		btnValidateVin.setEnabled(true);
		final Button btnDone = (Button) findViewById(R.id.btnDone);
		btnDone.setEnabled(false);

		AppCommons.getInspectionRecord().Clear();
		SetFuelLevels();		
		UpdateHeading();
		// Relabels after Clear so the button text and enable states match the emptied record.
		UpdateButtonText();

		if (!AppState.Config().getDefaultInspectionType().equals("")
				&& AppState.Config().getDefaultInspectionType().equals(null))
			;
				}

	/**
	 * With delPics it deletes every file in the private "Insp" directory whose name contains the
	 * VIN text, e.g. all "Document_<vin>_..." files.
	 */
	public void Exit(boolean delPics) {

		if (delPics) {
			File FILE_PATH = InspectionActivityContext.getDir("Insp",
					Context.MODE_PRIVATE);
			File[] files = FILE_PATH.listFiles();
			if (files.length > 0) {
				for (int i = 0; i < files.length; i++) {
					String file = files[i].getName();
					// Callers pass true only after confirming the VIN is non-empty; an empty text
					// would match every file name.
					if (files[i].isFile() && file.contains(editVin.getText())) {
						files[i].delete();
					}
				}
			}
		}
		// Finishes through the static context, which is this activity once onCreate has run.
		if (InspectionActivityContext != null) {
			((InspectionActivity) InspectionActivityContext).finish();
		}
	}

	/**
	 * Same confirmation as Back. With an empty VIN it exits at once and deletes no files.
	 */
	public void btnCancel_click(View view) {
		final EditText editTxt = (EditText) findViewById(R.id.txtVin);
		Vin = editTxt.getText().toString().trim();
		if (Vin.length() > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					InspectionActivityContext);
			builder.setMessage("Do you want to exit and lose all data?");
			builder.setCancelable(false);
			builder.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							AppCommons.getInspectionRecord().Clear();
							Exit(true);
						}
					});
			builder.setNegativeButton("No",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		} else {
			Exit(false);

		}
	}

	public void AddDamage(View view) {
		final EditText editTxt = (EditText) findViewById(R.id.txtVin);
		Vin = editTxt.getText().toString().trim();

		// More than 5 characters is required here, the same threshold at which Clean stops
		// rejecting the VIN, and the VIN must have been validated (or handed in), since damage
		// photos are named after the record's VIN.
		if (Vin.length() > 5 && AppCommons.getInspectionRecord().Vin != null
				&& AppCommons.getInspectionRecord().Vin.length() > 0) {

			try {

				Intent intent = new Intent(this, AddDamageActivity.class);
				startActivity(intent);

			} catch (Exception ex) {
				AppState.ShowDialog(InspectionActivityContext,
						"Error in start!", ex.getMessage());
			}
		} else {
			AppState.ShowDialog(InspectionActivityContext, "Validation Mesg!",
					"Enter a Valid Vin to continue.");
		}
	}

	public void btnComment_Click(View view) {
		// The comment screen opens without any VIN check, unlike damage, fuel and options.
		Intent intent = new Intent(this, AddCommentActivity.class);
		startActivity(intent);
	}

	public void AddFuelData(View view) {
		try {
			final EditText editTxt = (EditText) findViewById(R.id.txtVin);
			Vin = editTxt.getText().toString().trim();
			// Needs more than 5 typed characters but, unlike AddDamage, no VIN in the inspection
			// record.
			if (Vin.length() > 5) {
				Intent intent = new Intent(this, FuelDataActivity.class);
				startActivity(intent);
			} else {
				AppState.ShowDialog(InspectionActivityContext,
						"Validation Mesg!", "Enter a Valid Vin to continue.");
			}
		} catch (Exception ex) {
			AppState.ShowDialog(InspectionActivityContext, "Exception!",
					ex.getMessage());
		}

	}

	public void AddOptions(View view) {
		try {
			final EditText editTxt = (EditText) findViewById(R.id.txtVin);
			Vin = editTxt.getText().toString().trim();
			// Same 6-character minimum as fuel data; the selected options are later read from the
			// record by UpdateButtonText and DoInspection.
			if (Vin.length() > 5) {
				Intent intent = new Intent(this, AddOptionsActivity.class);
				startActivity(intent);
			} else {
				AppState.ShowDialog(InspectionActivityContext,
						"Validation Mesg!", "Enter a Valid Vin to continue.");
			}
		} catch (Exception ex) {
			AppState.ShowDialog(InspectionActivityContext, "Exception!",
					ex.getMessage());
		}

	}

}
