/*
 * Records a vehicle put-away: the user enters or scans a VIN, picks a storage location from up to
 * six buttons or a spinner, types a row, and submits. On submit the VIN is validated and a
 * location is read from the GPS finder. Only a fix under 10 meters goes straight through;
 * otherwise a blocking dialog offers Retry, which checks again after 5 seconds, or Skip.
 * CompletePutAway then builds a Vehicle, turns it into JSON and hands it to the PutAwayVehicle
 * task. Handlers write shared fields (selValue, Vin, Row, coordinates, gpsLocation) that are read
 * at submission, and Init must run before anything that touches gpsFinder or mySpinner.
 */
package com.welrelin.android_opcenteryard;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.welrelin.android_opcenteryard.scannerActivites.CaptureActivityAnyOrientation;
import com.welrelin.android_opcenteryard_adapter.LocationsAdapter;
import com.welrelin.android_opcenteryard_asynctask.PutAwayVehicle;
import com.welrelin.android_opcenteryard_businessentity.AppCommons;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_businessentity.DotNetDateSerializer;
import com.welrelin.android_opcenteryard_businessentity.LogLine;
import com.welrelin.android_opcenteryard_businessentity.SpinnerData;
import com.welrelin.android_opcenteryard_gps.GPSCoordinateFinder;
import com.welrelin.android_opcenteryard_models.Vehicle;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.zxing.integration.android.IntentIntegrator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class PutAwayActivity extends Activity {

    /**
     * Static reference to the most recently created instance, used as dialog context and cast back
     * to this class by Exit to finish it.
     */
    private static Context PutAwayActivityContext;
    public LocationsAdapter adapter;
    public Spinner mySpinner;
    /**
     * Location value taken from a button or spinner entry; at submission Row is appended to it, so
     * value "A" with row "12" gives "A12".
     */
    private String selValue = "";
    private String Vin = "";
    private String Row = "";
    public ArrayList<SpinnerData> locts = new ArrayList<SpinnerData>();
    private Handler handler = new Handler();
    /**
     * Read from the "Workflow" intent extra in Init, defaulting to false.
     */
    public boolean Workflow = false;
    /**
     * Sent with the put-away; stays 0.00 until a fix is read, and Skip with no fix sets it back to
     * 0.00.
     */
    public double latitude = 0.00;
    public double longitude = 0.00;
    PutAwayVehicle getPutAwayVehicle = null;
    private ProgressDialog dialog;
    /**
     * Index in locts of the location last picked by button; onResume reapplies it to the spinner.
     */
    public int pos = 0;
    /**
     * Meters, as reported by Location.getAccuracy for the fix used.
     */
    public double accuracy = 0;
    /**
     * Makes sure fast location updates start only once per put-away; CompletePutAway clears it.
     */
    public boolean isGPSFastInterval = false;
    public Location gpsLocation;
    public GPSCoordinateFinder gpsFinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.putaway);
        PutAwayActivityContext = this;

        // Only if both fine and coarse location are denied does the user go to
        // PermissionsActivity, and Init is skipped; either one being granted is enough.
        if (AppState.isMarshmallowOrGreater()){
            if (ContextCompat.checkSelfPermission(PutAwayActivityContext, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(PutAwayActivityContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED){
                Intent permissionsIntent = new Intent(PutAwayActivityContext, PermissionsActivity.class);
                PutAwayActivityContext.startActivity(permissionsIntent);
                finish();
            }else{
                Init();
            }
        }else{
            Init();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the submit task only while it is still pending or running; cancel(true) also
        // interrupts its worker thread.
        if ((getPutAwayVehicle != null)&&((getPutAwayVehicle.getStatus() == AsyncTask.Status.PENDING)||(getPutAwayVehicle.getStatus() == AsyncTask.Status.RUNNING))) {
            getPutAwayVehicle.cancel(true);
        }
        handler.removeCallbacks(runnable);
        // Leaving by Back skips Exit(), so the finder's updates are stopped here too; gpsFinder is
        // unset when onCreate finished early for permissions.
        if (gpsFinder != null) {
            gpsFinder.stopLocationUpdates();
        }
        super.onDestroy();
    }

    /**
     * Reads the intent extras, starts queue polling, fills the VIN field, builds the location
     * buttons and spinner, fills the heading and creates the GPS finder.
     */
    private void Init(){

        Intent myIntent = getIntent();
        if (myIntent != null) {
            // With no "Vin" extra this is null and the field shows empty; Vin is read again from
            // the field on submit.
            Vin = myIntent.getStringExtra("Vin");
            Workflow = myIntent.getBooleanExtra("Workflow", false);
        }

        // First queue poll after 200 ms; after that the runnable repeats every 100 ms.
        handler.postDelayed(runnable, 200);

        EditText editTxt = (EditText) findViewById(R.id.txtVin);
        editTxt.setText(Vin);
        // The watcher is added after setText, so a VIN passed in does not trigger it before
        // gpsFinder exists.
        editTxt.addTextChangedListener(txtWatcher);

        ConfigureButtons();
        UpdateHeading();

        gpsFinder = new GPSCoordinateFinder(PutAwayActivityContext);
    }

    /**
     * Fills the heading with the terminal name and user name held by the application object.
     */
    public void UpdateHeading(){
        AppCommons appForTerminal = (AppCommons) getApplication();
        String text = appForTerminal.getTerminalName();
        TextView txtViewTerminal = (TextView) findViewById(R.id.tvTerminalHeading);
        txtViewTerminal.setText(text);

        AppCommons appForName = (AppCommons) getApplication();
        text = appForName.getUserName();
        TextView txtViewName = (TextView) findViewById(R.id.tvNameHeading);
        txtViewName.setText(text);
    }

    /**
     * Shows the count of queued messages from AppState, for example 3 as "Queue:  3", and hides
     * the view at zero. Errors are printed and swallowed because this runs on every poll.
     */
    public void UpdateQueueCount(){
        try {
            int count = AppState.getMesgStoreCount();
            TextView txtView = (TextView) findViewById(R.id.tvQueueCount);
            if (count > 0) {
                txtView.setText("Queue:  " + Integer.toString(count));
                txtView.setVisibility(View.VISIBLE);
            } else {
                txtView.setVisibility(View.GONE);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.put_away, menu);
        return true;
    }

    public void btnExit_Click(View view) {
        Exit();
    }

    /**
     * Stops location updates, then finishes the instance in the static field; on this path
     * onDestroy stops them a second time.
     */
    public void Exit(){
        gpsFinder.stopLocationUpdates();
        if (PutAwayActivityContext != null) {
            ((PutAwayActivity)PutAwayActivityContext).finish();
        }
    }

    /**
     * The result comes back through onActivityResult, which writes it into the VIN field.
     */
    public void myClickHandler_Scan(View v) {
        //delegate to IntentIntegrator
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setCaptureActivity(CaptureActivityAnyOrientation.class);
        integrator.setOrientationLocked(true);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        integrator.setPrompt("Scan VIN");
        integrator.setCameraId(0);
        integrator.setBeepEnabled(true);
        integrator.initiateScan();
    }

    /**
     * Ignores requestCode and resultCode. A null intent or a missing extra clears the VIN field,
     * and any change to the field fires txtWatcher.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        String upc = "";

        if (intent != null ) {
            upc = intent.getStringExtra("SCAN_RESULT");
        }

        EditText editTxt = (EditText) findViewById(R.id.txtVin);
        editTxt.setText(upc);
    }

    /**
     * Turns a location button's label back into its entry's value. If no name matches, selValue
     * keeps the raw label and pos is unchanged.
     */
    public void LoctButton_Click(View view) {
        try {
            final int intID = view.getId();
            final Button button = (Button) findViewById(intID);
            // The button shows the entry's name; the matching entry's value is what gets sent.
            selValue = button.getText().toString();

            for (SpinnerData data : locts) {
                if (data.getName().equals(selValue)) {
                    // indexOf returns the first equal entry, so entries with the same name map to
                    // the first of them.
                    pos = locts.indexOf(data);
                    selValue = data.getValue();
                    break;
                }
            }

            // The selection is posted to run later on the UI thread; the spinner listener then
            // sets selValue to the same entry's value again.
            mySpinner.post(new Runnable() {
                public void run() {
                    mySpinner.setSelection(pos);
                }
            });
        }catch(Exception e){
            AppState.ShowDialog(this,"Error",e.getMessage());
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        mySpinner.setSelection(pos);
    }

    /**
     * Hides and disables all six buttons, then shows one for each of the first six "StorageLoct"
     * entries in order. With 4 entries, btn0 to btn3 show and btn4 and btn5 stay gone; entries
     * past six can only be picked from the spinner. Returns true only when there is at least one
     * entry.
     */
    private boolean ConfigureButtons() {

        boolean result = false;

        Button btn0 = (Button) findViewById(R.id.btnLoct0);
        btn0.setText("");
        btn0.setEnabled(false);
        btn0.setVisibility(View.GONE);

        Button btn1 = (Button) findViewById(R.id.btnLoct1);
        btn1.setText("");
        btn1.setEnabled(false);
        btn1.setVisibility(View.GONE);

        Button btn2 = (Button) findViewById(R.id.btnLoct2);
        btn2.setText("");
        btn2.setEnabled(false);
        btn2.setVisibility(View.GONE);

        Button btn3 = (Button) findViewById(R.id.btnLoct3);
        btn3.setText("");
        btn3.setEnabled(false);
        btn3.setVisibility(View.GONE);

        Button btn4 = (Button) findViewById(R.id.btnLoct4);
        btn4.setText("");
        btn4.setEnabled(false);
        btn4.setVisibility(View.GONE);

        Button btn5 = (Button) findViewById(R.id.btnLoct5);
        btn5.setText("");
        btn5.setEnabled(false);
        btn5.setVisibility(View.GONE);

        ArrayList<SpinnerData> spin = AppState.getConfigData().spinData("StorageLoct");
        // The adapter is built on this same list, so a button's index in locts is also its spinner
        // position.
        locts = spin;
        int btnCount = spin.size();

        if (btnCount > 0) {

            if (btnCount > 0) {
                SpinnerData data = spin.get(0);
                btn0.setText(data.getName());
                btn0.setEnabled(true);
                btn0.setVisibility(View.VISIBLE);
            }

            if (btnCount > 1) {
                SpinnerData data = spin.get(1);
                btn1.setText(data.getName());
                btn1.setEnabled(true);
                btn1.setVisibility(View.VISIBLE);
            }

            if (btnCount > 2) {
                SpinnerData data = spin.get(2);
                btn2.setText(data.getName());
                btn2.setEnabled(true);
                btn2.setVisibility(View.VISIBLE);
            }

            if (btnCount > 3) {
                SpinnerData data = spin.get(3);
                btn3.setText(data.getName());
                btn3.setEnabled(true);
                btn3.setVisibility(View.VISIBLE);
            }

            if (btnCount > 4) {
                SpinnerData data = spin.get(4);
                btn4.setText(data.getName());
                btn4.setEnabled(true);
                btn4.setVisibility(View.VISIBLE);
            }

            if (btnCount > 5) {
                SpinnerData data = spin.get(5);
                btn5.setText(data.getName());
                btn5.setEnabled(true);
                btn5.setVisibility(View.VISIBLE);
            }

            result = true;
        }

        adapter = new LocationsAdapter(PutAwayActivity.this, android.R.layout.simple_spinner_item, locts);
        mySpinner = (Spinner) findViewById(R.id.miSpinner);
        mySpinner.setAdapter(adapter);
        // Any spinner selection, including those made by LoctButton_Click, onResume and Reset,
        // overwrites selValue with that entry's value.
        mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                SpinnerData SpinnerChoice = (SpinnerData) mySpinner.getItemAtPosition(position);
                selValue = SpinnerChoice.getValue();
                }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        return result;
    }

    private final Runnable runnable = new Runnable(){
        public void run() {
            UpdateQueueCount();
            // Reposts itself with no stop condition; onDestroy() removes it, which ends the
            // polling.
            handler.postDelayed(this, 100);
        }
    };

    /**
     * Reads Row and Vin from their fields, then gates on the VIN check and on location accuracy. A
     * fix at 7.5 m submits at once; one at 12 m, or no fix, opens the accuracy warning.
     * GetGPSLocation has already copied the coordinates.
     */
    public void CompletePutAway(View view) {

        EditText editTxtRow = (EditText) findViewById(R.id.txtRow);
        Row = editTxtRow.getText().toString();

        EditText editTxtVin = (EditText) findViewById(R.id.txtVin);
        Vin = editTxtVin.getText().toString();

        if (!AppState.ValidVin(Vin)){
            AppState.ShowDialog(PutAwayActivityContext,"Validation Mesg!","Invalid Vin.");
        }else {
            GetGPSLocation();

            if (gpsLocation!=null && gpsLocation.getAccuracy() < 10) {  // make sure GPS Location was found and is accurate. Otherwise, ask the user to wait until an accurate gps location has been obtained from their gps device.
                accuracy = gpsLocation.getAccuracy();
                CompletePutAway();
            }else{
                showGPSAccuracyWarning();
            }
        }
    }

    /**
     * The first edit to the VIN field switches the finder to its fastest interval, so a newer fix
     * may be available by the time of submission.
     */
    public TextWatcher txtWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!isGPSFastInterval) {
                isGPSFastInterval = true;
                gpsFinder.startLocationUpdatesFastestInverval();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Dismisses any earlier progress dialog, then shows a non-cancelable progress spinner with a
     * non-cancelable alert over it, so the user has to choose Retry or Skip. Retry that still
     * finds a poor fix calls this method again, and the spinner stays up during the 5 second wait.
     */
    public void showGPSAccuracyWarning(){

        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }

        dialog = new ProgressDialog(PutAwayActivityContext);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Finding location...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();

        // With no fix, the accuracy shown keeps its previous value, which is 0 before any fix.
        if (gpsLocation != null){
            accuracy = gpsLocation.getAccuracy();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(PutAwayActivityContext);
        builder.setTitle("GPS Accuracy!")
                .setMessage(Html.fromHtml("The current GPS location has poor accuracy. Select <b><i>Retry</i></b> to obtain a new location.<br /><center><small><i>Accuracy: "+String.valueOf(accuracy)+" meters</i></small></center><br /><br /><b><font color=red><i>Caution!</i></font></b><br />By choosing <b><i>Skip</i></b>, an inaccurate GPS location will be saved."))
                .setCancelable(false)
                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dlg, int which) {
                        dlg.dismiss();
                        // Reads the location again after 5 seconds, to give the finder time for a
                        // newer fix; the UI thread stays free meanwhile so that fix can arrive.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                            try {
                                GetGPSLocation();
                                if (gpsLocation != null && gpsLocation.getAccuracy() < 10) { // make sure GPS Location was found and is accurate. Otherwise, ask the user to wait until an accurate gps location has been obtained from their gps device.
                                    latitude = gpsLocation.getLatitude();
                                    longitude = gpsLocation.getLongitude();
                                    accuracy = gpsLocation.getAccuracy();
                                    CompletePutAway();
                                } else {
                                    showGPSAccuracyWarning();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            }
                        }, 5000);
                    }
                }).setNegativeButton("Skip", new DialogInterface.OnClickListener() {
            // Skip submits whatever fix exists. With no fix, latitude, longitude and accuracy are
            // sent as 0.00. If submission throws, the dialog is only dismissed.
            public void onClick(DialogInterface dlg, int which) {
                try {
                    if (gpsLocation != null) {
                        latitude = gpsLocation.getLatitude();
                        longitude = gpsLocation.getLongitude();
                        accuracy = gpsLocation.getAccuracy();
                    } else {
                        latitude = 0.00;
                        longitude = 0.00;
                        accuracy = 0.00;
                    }
                    CompletePutAway();
                    dlg.dismiss();
                }catch(Exception e){
                    dlg.dismiss();
                }
                }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Closes the finding-location spinner, stops the fast updates and builds the put-away record
     * from the current fields. The JSON goes to a PutAwayVehicle task along with a new progress
     * dialog, and the task is kept so onDestroy can cancel it.
     */
    public void CompletePutAway(){

        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
            dialog = null;
        }

        isGPSFastInterval = false;
        gpsFinder.stopLocationUpdates();
        // A fresh finder is ready for the next put-away, and the cleared flag lets the next VIN
        // edit start fast updates again.
        gpsFinder = new GPSCoordinateFinder(PutAwayActivityContext);

        Calendar cal = Calendar.getInstance();
        String phonenumber = AppState.getPhoneNumber();
        Vehicle input = new Vehicle();
        input.setUserID(AppState.getEmployeeID());
        input.setDeviceId(phonenumber);
        input.setTimeStamp(cal.getTime());
        input.setIsOnline(true);
        input.setTerminal(AppState.Config().getTerminalId());
        input.setVehicleId(Vin);
        // Location value followed by the typed row; an empty row sends the value alone.
        input.setStorageLocation(selValue + Row);
        input.setLatitude(latitude);
        input.setLongitude(longitude);
        input.setAccuracy(accuracy);
        GsonBuilder builder = new GsonBuilder();
        // Timestamp dates are written by DotNetDateSerializer instead of by Gson's default date
        // format.
        builder.registerTypeAdapter(Date.class, new DotNetDateSerializer());
        Gson gson = builder.create();
        String json = gson.toJson(input, Vehicle.class);

        dialog = new ProgressDialog(this);
        try {
            getPutAwayVehicle = new PutAwayVehicle(this, this, dialog);
            getPutAwayVehicle.execute(json);
        } catch (Exception e) {
            AppState.ShowDialog(this, "Error!", e.getMessage());
        }
    }

    /**
     * With a null fix, latitude and longitude keep their earlier values, but gpsLocation becomes
     * null, so the accuracy checks fail.
     */
    public void GetGPSLocation(){
         gpsLocation = gpsFinder.getLocation();
         if (gpsLocation != null){
             latitude = gpsLocation.getLatitude();
             longitude = gpsLocation.getLongitude();
         }
    }

    /**
     * Clears VIN and row and moves the spinner to the first entry, whose listener then sets
     * selValue. Clearing the VIN fires txtWatcher. Errors are logged, not shown.
     */
    public void Reset(){
        try{
            EditText editTxtVin = (EditText)findViewById(R.id.txtVin);
            editTxtVin.setText("");
            EditText editTxtRow = (EditText)findViewById(R.id.txtRow);
            editTxtRow.setText("");
            mySpinner = (Spinner)findViewById(R.id.miSpinner);
            mySpinner.setSelection(0);
        }catch(Exception e){
            LogLine.LogLineError("PutAwayReset",e.getMessage());
        }
    }

    /**
     * Opens the gate menu without finishing this activity.
     */
    public void GotoGateMenu(){
        Intent intent = new Intent(this, GateMenuActivity.class);
        startActivity(intent);
    }
}
