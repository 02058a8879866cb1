/*
 * Runs the screen for receiving one vehicle by VIN. The user types or scans a VIN, checks it
 * through a background GetVinInfo task, picks a received-from location in a spinner, and submits a
 * JSON Vehicle record through a ReceiveVehicle task. A successful check locks the VIN field and
 * the scan and validate buttons and enables OK, and Reset restores the unlocked state. A handler
 * re-posts a runnable every 100 ms to refresh the queued-message count. onDestroy stops that loop,
 * cancels a pending or running receive task and removes the GPS listener.
 */
package com.welrelin.android_opcenteryard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welrelin.android.atcshowcaseview.ShowcaseView;
import com.welrelin.android.atcshowcaseview.targets.ViewTargetQuarterHeight;
import com.welrelin.android_opcenteryard.scannerActivites.CaptureActivityAnyOrientation;
import com.welrelin.android_opcenteryard_adapter.LocationsAdapter;
import com.welrelin.android_opcenteryard_asynctask.GetVinInfo;
import com.welrelin.android_opcenteryard_asynctask.ReceiveVehicle;
import com.welrelin.android_opcenteryard_businessentity.AppCommons;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_businessentity.DotNetDateSerializer;
import com.welrelin.android_opcenteryard_businessentity.GPSLocationListener;
import com.welrelin.android_opcenteryard_businessentity.SpinnerData;
import com.welrelin.android_opcenteryard_models.Vehicle;
import com.welrelin.android_opcenteryard_models.VinInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.zxing.integration.android.IntentIntegrator;

import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ReceiveActivity extends Activity {

    /**
     * VIN input; disabled after a successful validation and enabled again by Reset.
     */
    private EditText editVin;
    private TextView txtValMsg;
    /**
     * Created fresh in DoReceive for each receive and handed to the ReceiveVehicle task.
     */
    ProgressDialog progressDialog;
    /**
     * Static and assigned in PopulateList; DoReceive also passes it to the receive task.
     */
    public static Spinner mySpinner;
    private LocationsAdapter adapter;
    private ArrayList<SpinnerData> locts;
    /**
     * Value of the chosen location. It stays "" until the spinner reports a selection, and
     * DoReceive sends it as the from-location.
     */
    private String selValue = "";
    /**
     * Last VIN read from the field by either button handler; DoReceive sends it as the vehicle ID.
     */
    public String Vin = "";
    /**
     * Static, set to this in onCreate; dialogs use it, and Exit casts it back to finish the
     * screen.
     */
    private static Context ReceiveActivityContext;
    private Button btnOk;
    private Button btnValidateVin;
    private ImageView btnScanVin;
    /**
     * Created while the activity is built on the main thread, so posted runnables run there and
     * may touch views.
     */
    private Handler handler = new Handler();
    /**
     * Both coordinates stay 0.0 until GetGPSLocation finds a position.
     */
    public double latitude = 0.0;
    public double longitude = 0.0;
    /**
     * Created on the first GetGPSLocation call and reused; onDestroy unregisters it only if it
     * exists.
     */
    private GPSLocationListener mlocListener;

    /**
     * The last receive task, kept so onDestroy can cancel it.
     */
    ReceiveVehicle recVeh = null;
    /**
     * After the first run the runnable re-posts itself every 100 ms, so the count keeps refreshing
     * until onDestroy removes it.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            UpdateQueueCount();
            handler.postDelayed(this, 100);
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.receive);
        // Must be set before Init, because a failed PopulateList shows its dialogs through this
        // context.
        ReceiveActivityContext = this;
        Init();
    }

    public void onDestroy() {
        //To clean up async task.
        if (recVeh != null) {
            // Only a task that has not finished is cancelled; true lets cancel interrupt its
            // background work.
            if (recVeh.getStatus() == AsyncTask.Status.PENDING || recVeh.getStatus() == AsyncTask.Status.RUNNING) {
                recVeh.cancel(true);
            }
        }
        // Stops the self-posting loop, which would otherwise keep reading this screen's views
        // after it is destroyed.
        handler.removeCallbacks(runnable);
        if (mlocListener != null) ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mlocListener);
        super.onDestroy();
    }

    private void Init() {
        editVin = (EditText) findViewById(R.id.txtVin);
        txtValMsg = (TextView) findViewById(R.id.txtValidationMessage);
        // False when the configured list is empty or loading it threw; the spinner then holds no
        // entries.
        if (!PopulateList()) {
            AppState.ShowDialog(ReceiveActivityContext, "Message!", "No ReceivedFrom Locations Found.");
        }
        UpdateHeading();
        //Bind runnable to handler.
        handler.postDelayed(runnable, 200);

        // The buttons are used only by the validation reply and Reset, which change their enabled
        // state.
        btnOk = (Button) findViewById(R.id.btnOk);
        btnValidateVin = (Button) findViewById(R.id.btnValidateVin);
        btnScanVin = (ImageView) findViewById(R.id.BtnToClick_Scan);
    }

    /**
     * Builds a material-style overlay over the VIN field that explains validation, with centred
     * title and detail text and a close button.
     */
    private void showTutorial() {
        ViewTargetQuarterHeight target = new ViewTargetQuarterHeight(R.id.txtVin, this);
        ShowcaseView sv = new ShowcaseView.Builder(this)
                .withMaterialShowcase()
                .setStyle(R.style.CustomShowcaseTheme)
                .setTarget(target)
                .setContentTitle("New Feature-Validate VIN")
                .setContentText("Vin needs to be validated before Receiving/Transferring.")
                .hideOnTouchOutside()
                .singleShot(42)
                .build();
        sv.setButtonText(getResources().getString(R.string.Close));
        sv.setDetailTextAlignment(Layout.Alignment.ALIGN_CENTER);
        sv.setTitleTextAlignment(Layout.Alignment.ALIGN_CENTER);
        sv.forceTextPosition(3);
    }

    //Gets the number of messages stored in the store to post to Webservice.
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

    /**
     * Fills the terminal and user name headings from the static AppCommons getters.
     */
    public void UpdateHeading() {
        //Get the TerminalID and display the correct Terminal Name.
        AppCommons application = (AppCommons) getApplication();
        String text = AppCommons.getTerminalName();
        TextView txtViewTerminal = (TextView) findViewById(R.id.tvTerminalHeading);
        txtViewTerminal.setText(text);

        //Get the User LoginID.
        application = (AppCommons) getApplication();
        text = AppCommons.getUserName();
        TextView txtViewName = (TextView) findViewById(R.id.tvNameHeading);
        txtViewName.setText(text);

    }

    /**
     * Loads the "RcvdFromLoct" entries, drops any whose trimmed value equals the trimmed business
     * entity ID, and binds trimmed copies to the spinner. For example, values "100" and "200" with
     * entity ID " 200 " leave only "100". Returns true when the config held any entries, even if
     * all were filtered out.
     */
    public boolean PopulateList() {
        boolean result = false;


        try {
            locts = new ArrayList<SpinnerData>();
            locts = AppState.getConfigData().spinData("RcvdFromLoct");
            //Remove the bussiness entity details from the list.
            ArrayList<SpinnerData> listSrc = new ArrayList<SpinnerData>();
            if (locts.size() > 0) {
                result = true;
                String businessEntityID = null;
                // With a null business entity ID, equals(null) is false, so every entry is kept.
                if (AppState.Config().getBusinessEntityID() != null) {
                    businessEntityID = AppState.Config().getBusinessEntityID().trim();
                }
                for (SpinnerData data : locts) {
                    if (!data.getValue().trim().equals(businessEntityID)) {
                        //Add objects excluding the bussiness entity ID.
                        listSrc.add(new SpinnerData(data.getValue().trim(), data.getName().trim()));
                    }
                }
            }

            // The adapter is bound even when listSrc is empty.
            adapter = new LocationsAdapter(this, android.R.layout.simple_spinner_item, listSrc);
            mySpinner = (Spinner) findViewById(R.id.miSpinner);
            mySpinner.setAdapter(adapter);

            //Callback when the item is selected.
            mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    SpinnerData SpinnerChoice = (SpinnerData) mySpinner.getItemAtPosition(i);
                    // Stores the trimmed value, since the spinner items were built from trimmed
                    // values.
                    selValue = SpinnerChoice.getValue();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });


        } catch (Exception ex) {
            AppState.ShowDialog(ReceiveActivityContext, "Spinner Exception!", ex.getMessage());
        }

        return result;
    }

    /**
     * Finishes the instance held in the static context; any error is only logged.
     */
    public void Exit(View view) {

        try {
            if (ReceiveActivityContext != null) {
                ((ReceiveActivity) ReceiveActivityContext).finish();
            }
        } catch (Exception e) {
            Log.e("exception", e.getMessage());
        }

    }

    //Call Webservice to record vin.
    public void btnOk_Click(View view) {
        EditText editTxt = (EditText) findViewById(R.id.txtVin);
        Vin = editTxt.getText().toString();
        // Anything shorter than 6 characters is rejected here; "ABC12" (5) shows "Invalid Vin",
        // and longer input goes straight to DoReceive.
        if (Vin.length() < 6) {
            AppState.ShowDialog(ReceiveActivityContext, "Validation Mesg!", "Invalid Vin");
        } else {
            DoReceive(view);
        }

    }

    //Call the VinService to validate the VIN.
    public void btnValidateVin_Click(View view) {
        //Validate VIN.
        Vin = editVin.getText().toString();
        if (AppState.ValidVin(Vin)) {
            //Check for connectivity.
            if (AppState.checkConnectivity(ReceiveActivityContext)) {
                try {
                    GetVinInfo cfg = new GetVinInfo(ReceiveActivityContext, Vin, AppState.Config().getTerminalId()) {
                        // The reply is handled here, on the main thread, once it arrives, unless
                        // the screen was left meanwhile.
                        @Override
                        protected void onPostExecute(String res) {
                            if (isFinishing()) return;
                            try {
                                Gson gson = new Gson();
                                // A null reply gives null here and ends in the "try again" dialog.
                                VinInfo out = gson.fromJson(res, VinInfo.class);
                                if (out != null) {
                                    if (out.getSuccess() == false) {
                                        AppState.ShowDialog(ReceiveActivityContext, "Validation Mesg!", out.getMessage());

                                    } else {
                                        // Only notifications longer than one character are shown,
                                        // on a red background.
                                        if (out.getNotifications().length() > 1) {
                                            txtValMsg.setText(out.getNotifications());
                                            txtValMsg.setBackgroundColor(Color.RED);
                                        }
                                        //Update the VIN number with the validated values.
                                        editVin.setText(out.getFullVin());


                                        // Locks the screen so only OK remains usable, which ties
                                        // the receive to the VIN just checked.
                                        btnOk.setEnabled(true);
                                        btnValidateVin.setEnabled(false);
                                        btnScanVin.setEnabled(false);
                                        editVin.setEnabled(false);



                                    }
                                } else {
                                    AppState.ShowDialog(ReceiveActivityContext, "Validation Mesg!", "Could Not Validate!Try again!");
                                }

                            } catch (Exception ex) {
                                AppState.ShowDialog(ReceiveActivityContext, "exception!", ex.getMessage());
                            }
                        }
                    };
                    // Returns at once; the reply arrives later in onPostExecute.
                    cfg.execute();
                } catch (Exception ex) {
                    AppState.ShowDialog(ReceiveActivityContext, "exception!", ex.getMessage());
                }
            } else {
                AppState.ShowDialog(ReceiveActivityContext, "Connection Error!", "No connectivity to validate Vin.");
            }
        } else {
            AppState.ShowDialog(ReceiveActivityContext, "Validation Mesg!", "Enter a Valid Vin.");
        }

    }

    /**
     * Collects employee ID, phone number as device ID, current time, location, terminal, VIN and
     * coordinates into a Vehicle. It serialises that to JSON and starts ReceiveVehicle with it.
     * Failure to start the task is shown in a dialog.
     */
    private void DoReceive(View view) {

        //Create the progress dialog for the receive task.
        progressDialog = new ProgressDialog(this);
        //Get the time for the users time zone.
        Calendar cal = Calendar.getInstance();

        String phonenumber = AppState.getPhoneNumber();

        // Runs before the coordinates are copied, so the newest position is used; with no position
        // they keep earlier values or 0.0.
        GetGPSLocation();
        Vehicle input = new Vehicle();
        input.setUserID(AppState.getEmployeeID());
        input.setDeviceId(phonenumber);
        input.setTimeStamp(cal.getTime());
        input.setIsOnline(true);
        input.setFromLocation(selValue);
        input.setTerminal(AppState.Config().getTerminalId());
        input.setVehicleId(Vin);
        input.setLatitude(latitude);
        input.setLongitude(longitude);

        GsonBuilder builder = new GsonBuilder();
        // Date fields are written by DotNetDateSerializer instead of Gson's default date format.
        builder.registerTypeAdapter(Date.class, new DotNetDateSerializer());

        Gson gson = builder.create();
        String json = gson.toJson(input, Vehicle.class);

        try {
            // Kept in recVeh so onDestroy can cancel it.
            recVeh = new ReceiveVehicle(this, progressDialog, this, mySpinner, Vin);
            recVeh.execute(json);
        } catch (Exception ex) {
            AppState.ShowDialog(ReceiveActivityContext, "Error!", ex.getMessage());
        }
    }

    /**
     * Only when the GPS provider is enabled are coordinates updated. A positive latitude from the
     * listener wins; otherwise the last known GPS fix is used. Any exception, such as a null
     * last-known fix with no listener update, is swallowed and the coordinates stay as they were.
     */
    public void GetGPSLocation() {
        try {
            //Get the location using GPS.
            LocationManager mlocManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            if (mlocListener == null) mlocListener = new GPSLocationListener(ReceiveActivityContext);
            final Location gpslocation = mlocManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            // A zero minimum time and distance asks for every GPS update. The one listener is
            // registered again on each call, which replaces its earlier request.
            mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mlocListener);
            if (mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                if (GPSLocationListener.latitude > 0.0) {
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

    /**
     * Formats now to whole seconds and parses it back, so 10:15:30.742 becomes 10:15:30.000. The
     * ParsePosition overload returns null on failure instead of throwing.
     */
    public static java.util.Date getCurrentTimeStamp() {
        java.util.Date date = null;
        try {
            ParsePosition pos = new ParsePosition(0);
            java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String currentTimeStamp = dateFormat.format(new java.util.Date());
            date = dateFormat.parse(currentTimeStamp, pos);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return date;
    }

    //Scan VIN implementation.
    public void myClickHandler_Scan(View v) {
        // Starts the ZXing scanner with the custom capture activity and a locked orientation; the
        // result comes back to onActivityResult.
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setCaptureActivity(CaptureActivityAnyOrientation.class);
        integrator.setOrientationLocked(true);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        integrator.setPrompt("Scan VIN");
        integrator.setCameraId(0);  // Use a specific camera of the device
        integrator.setBeepEnabled(true);
        integrator.initiateScan();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Request and result codes are not checked; a null intent, as on cancel, clears the field.
        // A scanned VIN still has to be validated.
        String upc = "";
        if (intent != null) {
            upc = intent.getStringExtra("SCAN_RESULT");
        }
        final EditText editTxt = (EditText) findViewById(R.id.txtVin);
        editTxt.setText(upc);
    }

    public void GotoGateMenu() {
        // Opens the gate menu on top; this screen is not finished.
        Intent intent = new Intent(this, GateMenuActivity.class);
        startActivity(intent);
    }

    /**
     * Undoes the lock applied after a successful validation.
     */
    public void Reset() {
        editVin.setEnabled(true);
        editVin.setText("");
        txtValMsg.setText("");
        txtValMsg.setBackgroundColor(Color.WHITE);
        // OK is disabled again so a new VIN must be validated before another receive.
        btnOk.setEnabled(false);
        btnValidateVin.setEnabled(true);
        btnScanVin.setEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.receive, menu);
        return true;
    }

}
