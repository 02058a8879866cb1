/*
 * Records fuel and DEF quantities dispensed to a vehicle identified by a VIN, which is typed in or
 * read with the ZXing barcode scanner. btnOk_Click validates the entries, then calls PostFuelData
 * once for each quantity above zero. Each call builds a VehicleFueling record from the user,
 * device, terminal, GPS position and chosen fuel type, serializes it to JSON with Gson and hands
 * it to the FuelVehicle async task. A handler runnable keeps the queue count in the heading
 * current, and the GPS listener registered while posting stays active until onDestroy removes it
 * together with the polling.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.welrelin.android_opcenteryard.scannerActivites.CaptureActivityAnyOrientation;
import com.welrelin.android_opcenteryard_adapter.LocationsAdapter;
import com.welrelin.android_opcenteryard_asynctask.FuelVehicle;
import com.welrelin.android_opcenteryard_businessentity.AppCommons;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_businessentity.DotNetDateSerializer;
import com.welrelin.android_opcenteryard_businessentity.GPSLocationListener;
import com.welrelin.android_opcenteryard_businessentity.SpinnerData;
import com.welrelin.android_opcenteryard_models.VehicleFueling;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.zxing.integration.android.IntentIntegrator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class FuelingActivity extends Activity {

    /**
     * Created on the UI thread, so the polling runnable posted here runs on the main thread and
     * may touch views.
     */
    private Handler handler = new Handler();
    private EditText txtVin;
    private EditText txtFuel;
    private EditText txtDEF;

    private ArrayList<SpinnerData> fuelTypes;

    /**
     * Set by GetGPSLocation and read by PostFuelData. They stay 0 until a fix is read, and keep
     * their previous value when the GPS provider is disabled or the lookup throws.
     */
    public double latitude=0;
    public double longitude=0;
    /**
     * Created on the first GetGPSLocation call and reused afterwards. onDestroy unregisters it
     * only when it exists.
     */
    private GPSLocationListener mlocListener;


    private LocationsAdapter adapter;

    ProgressDialog progressDialog;
    /**
     * Points to the most recently created instance. It is used as the dialog context and is what
     * Exit finishes.
     */
    public static Context FuelingActivityContext;
    public static Spinner mySpinner;

    /**
     * Vin is copied from the text field in btnOk_Click, so the Reset done after the first post
     * does not change the VIN used by a second post for DEF.
     */
    public String Vin = "";
    public double fuelQty = 0;
    public double DEFfuelQty = 0;
    // Diesel (2) until the fuel type spinner reports a selection
    private String selFuelTypeValue = "2";




    /**
     * Reschedules itself every 100 ms, so the queue count follows the message store until the
     * screen is destroyed.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            UpdateQueueCount();
            handler.postDelayed(this, 100);
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fueling);
        FuelingActivityContext = this;


        UpdateHeading();
        // The first queue poll runs after 200 ms, and the runnable then repeats every 100 ms.
        handler.postDelayed(runnable, 200);
        Init();

        // Forces the soft keyboard open as soon as the screen appears.
        InputMethodManager imm = (InputMethodManager)getSystemService(this.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);

    }

    private void Init()
    {
        PopulateFuelTypeList();
        UpdateHeading();
        // Removes the callback posted in onCreate before posting it again. Otherwise two
        // self-rescheduling chains would poll at the same time.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 200);


        // These three views are cached for Reset, which uses them after each post. btnOk_Click
        // reads the VIN from txtVin.
        this.txtVin = (EditText)findViewById(R.id.txtVin);
        this.txtFuel  = (EditText)findViewById(R.id.txtFuelQty);
        this.txtDEF = (EditText)findViewById(R.id.txtDEFFuelQty);
    }


    /**
     * Starts the ZXing scan with the orientation-free capture activity, and accepts any barcode
     * format. The result comes back through onActivityResult.
     */
    public void myClickHandler_Scan(View v) {
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setCaptureActivity(CaptureActivityAnyOrientation.class);
        integrator.setOrientationLocked(false);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);

        integrator.setPrompt("Scan VIN");
        integrator.setCameraId(0);
        integrator.setBeepEnabled(true);
        integrator.initiateScan();
    }

    /**
     * Every activity result is treated as a scan result, and requestCode and resultCode are not
     * checked. A null intent, as after backing out of the scanner, writes an empty string into the
     * VIN field.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        String upc = "";

        if (intent != null) {
            upc = intent.getStringExtra("SCAN_RESULT");
        }

        EditText editTxt = (EditText)findViewById(R.id.txtVin);
        editTxt.setText(upc);
    }


    /**
     * Reads the terminal and user names that LoginActivity.Init stores on the AppCommons
     * application object.
     */
    public void UpdateHeading() {

        // Show terminal and user name in the heading.
        AppCommons application = (AppCommons) getApplication();
        String text = application.getTerminalName();
        TextView txtViewTerminal = (TextView)findViewById(R.id.tvTerminalHeading);
        txtViewTerminal.setText(text);

        application = (AppCommons) getApplication();
        text = application.getUserName();
        TextView txtViewName = (TextView)findViewById(R.id.tvNameHeading);
        txtViewName.setText(text);
    }

    /**
     * Exceptions are caught here, so they never escape the runnable, and it goes on rescheduling
     * itself.
     */
    public void UpdateQueueCount() {
        try
        {
            int count = AppState.getMesgStoreCount();
            TextView txtView = (TextView)findViewById(R.id.tvQueueCount);

            // GONE rather than INVISIBLE, so an empty queue takes no room in the layout.
            if (count > 0)
            {
                txtView.setText("Queue:  " + Integer.toString(count));
                txtView.setVisibility(View.VISIBLE);

            }
            else
            {
                txtView.setVisibility(View.GONE);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Fills the fuel type spinner from the "FuelType" config entries, with values and names
     * trimmed. An exception is shown as a dialog. If there are no entries the spinner stays empty
     * and selFuelTypeValue keeps "2".
     */
    public void PopulateFuelTypeList()
    {
        try {

            fuelTypes = new ArrayList<SpinnerData>();
            fuelTypes = AppState.getConfigData().spinData("FuelType");

            ArrayList<SpinnerData> listSrc = new ArrayList<SpinnerData>();

            if (fuelTypes.size() > 0)
            {
                for (SpinnerData data: fuelTypes)
                {
                    // DEF is left out of the spinner because it has its own quantity field, posted
                    // with type id 1. A name such as " DEF " is trimmed first and is also skipped.
                    if(data.getName().trim().equals("DEF"))
                        continue;

                    listSrc.add(new SpinnerData(data.getValue().trim(),data.getName().trim()));
                }
            }


            adapter = new LocationsAdapter
                    (this, android.R.layout.simple_spinner_item, listSrc);
            mySpinner = (Spinner) findViewById(R.id.fuelTypeSpinner);

            mySpinner.setAdapter(adapter);
            mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                    SpinnerData SpinnerChoice = (SpinnerData) mySpinner.getItemAtPosition(i);
                    // btnOk_Click passes this value to Integer.parseInt, so every FuelType value
                    // must be an integer string.
                    selFuelTypeValue = SpinnerChoice.getValue();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

        }
        catch (Exception ex)
        {
            AppState.ShowDialog(FuelingActivityContext,"Spinner Exception!",ex.getMessage());
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_fueling, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks run in this order: at least one field must be non-empty, neither quantity may exceed
     * its cap, and the VIN must have at least 6 characters. For example, fuel "50" and DEF "5"
     * post two records: the fuel under the spinner's type and the DEF under type 1.
     */
    public void btnOk_Click(View view){

        Vin = txtVin.getText().toString();

        // Quantities come only from the current entries
        fuelQty = 0;
        DEFfuelQty = 0;

        EditText editTxtFuel = (EditText)findViewById(R.id.txtFuelQty);
        // val is the length of the text, not the quantity. 0 means the field is empty.
        int val = editTxtFuel.getText().toString().length();

        if (val > 0)
        {
            fuelQty =  ScannerFuelingActivity.ParseQty( editTxtFuel.getText().toString());
        }

        EditText editTxtDef = (EditText)findViewById(R.id.txtDEFFuelQty);
        int defVal = editTxtDef.getText().toString().length();

        if (defVal > 0)
        {
            DEFfuelQty = ScannerFuelingActivity.ParseQty( editTxtDef.getText().toString());
        }


        // Only empty fields are rejected here. Fuel "0" with DEF left empty passes every check,
        // yet posts nothing, because neither quantity is above 0.
        if (val < 1 && defVal < 1)
        {
            AppState.ShowDialog(FuelingActivityContext,"Validation Mesg!","Enter Fuel/DEF Value.");
            return;
        }

        // The comparison is strict, so exactly 3785 fuel or exactly 100 DEF is accepted.
        if (fuelQty > Double.valueOf(3785) || DEFfuelQty > Double.valueOf(100))
        {
            AppState.ShowDialog(FuelingActivityContext, "Validation Mesg!", "Invalid Fuel/DEF Value entered.");
            return;
        }

        // The length is taken without trimming, so spaces count toward the 6 characters.
        if (Vin.length() < 6 )
        {
            AppState.ShowDialog(FuelingActivityContext,"Validation Mesg!","Invalid Vin");
            return;
        }

        // fuel goes as the fuel type picked in the spinner, DEF as type id 1
        if (fuelQty > 0 )
            PostFuelData(view, fuelQty , Integer.parseInt(selFuelTypeValue));

        if (DEFfuelQty > 0 )
            PostFuelData(view, DEFfuelQty, 1);

    }

    /**
     * Registers the listener for GPS updates with no minimum time or distance, then takes the
     * listener's position when it has one, else the last known fix. Any exception is swallowed,
     * which leaves latitude and longitude at their previous values.
     */
    public void GetGPSLocation()
    {
        try
        {
            LocationManager mlocManager;
            Location gpslocation;

            mlocManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            if (mlocListener == null)
                mlocListener = new GPSLocationListener(FuelingActivityContext);

            // The last known fix is the fallback when the listener has not yet reported a
            // latitude above 0.
            gpslocation = mlocManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mlocListener);

            if ( mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ) {

                // A latitude above 0 is the only test for whether the listener has reported a
                // position.
                if (mlocListener.latitude > 0 ){
                    latitude = mlocListener.latitude;
                    longitude = mlocListener.longitude;

                }
                else{
                    latitude = gpslocation.getLatitude();
                    longitude = gpslocation.getLongitude();
                }
            }
        }
        catch(Exception ex){

        }
    }

    /**
     * Called once per quantity. Fuel plus DEF therefore produce two records, each with its own
     * timestamp, GPS read, progress dialog and FuelVehicle task.
     */
    private void PostFuelData(View view, Double fuelQty, int fuelTypeId){

        progressDialog = new ProgressDialog(this);

        GetGPSLocation();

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

        GsonBuilder builder = new GsonBuilder();
        // Date fields such as the timestamp are written through DotNetDateSerializer instead of
        // Gson's default date handling.
        builder.registerTypeAdapter(Date.class, new DotNetDateSerializer());
        Gson gson = builder.create();
        String json = gson.toJson(input, VehicleFueling.class);

        try
        {
            // The JSON goes to the task through execute. Reset runs as soon as execute returns,
            // without waiting for the task to finish.
            FuelVehicle cfg = new FuelVehicle(this, progressDialog, view, Vin);
            cfg.execute(json);
            this.Reset();

        }
        catch(Exception ex)
        {

            AppState.ShowDialog(FuelingActivityContext,"Exception!", ex.getMessage());
        }
    }

   /**
    * Relies on the views cached in Init. It clears only the text fields, not Vin or the stored
    * quantities.
    */
   public void Reset(){
       this.txtVin.setText("");
       this.txtDEF.setText("");
       this.txtFuel.setText("");
   }

    @Override
    protected void onDestroy() {
        // Stops the polling chain and the GPS updates, so neither keeps calling into this
        // destroyed activity.
        handler.removeCallbacks(runnable);
        if (mlocListener != null)
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mlocListener);
        super.onDestroy();
    }

    /**
     * Hides the keyboard, then finishes the instance held in the static context.
     */
    public void Exit(View view) {

        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

        inputManager.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);

        if (FuelingActivityContext != null) {
            ((FuelingActivity)FuelingActivityContext).finish();
        }
    }

}
