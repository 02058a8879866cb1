/*
 * Screen for moving a vehicle between yard locations: the user picks a source and a destination
 * from two spinners filled from configuration data, enters or scans a VIN, validates it against
 * the server, then submits a transfer. Validation runs a GetVinInfo task whose successful result
 * locks the VIN and enables OK. OK checks the VIN length, reads a GPS position and sends a JSON
 * Vehicle to a TransferVehicle task. The spinner listeners keep the chosen location values in
 * fields that DoTransfer later reads, and a repeating handler task keeps the queued-message count
 * on screen until the activity is destroyed.
 */
package com.welrelin.android_opcenteryard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.welrelin.android.atcshowcaseview.ShowcaseView;
import com.welrelin.android.atcshowcaseview.targets.ViewTargetQuarterHeight;
import com.welrelin.android_opcenteryard.scannerActivites.CaptureActivityAnyOrientation;
import com.welrelin.android_opcenteryard_adapter.LocationsAdapter;
import com.welrelin.android_opcenteryard_asynctask.GetVinInfo;
import com.welrelin.android_opcenteryard_asynctask.TransferVehicle;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TransferActivity extends Activity  {

    /**
     * Set in onCreate to the newest instance; every dialog here and Exit go through it rather than
     * through this.
     */
    private static Context TransferActivityContext;
    private LocationsAdapter adapter;
    private ArrayList<SpinnerData> locts;
    private EditText editVin;
    private TextView txtValMsg;
    private Button btnOk;
    private Button btnValidateVin;

    public static Spinner fromSpinner;
    public static Spinner destSpinner;

    /**
     * Hold the Value of the spinner item last selected; they stay empty until a listener fires and
     * are copied into the Vehicle by DoTransfer.
     */
    private String selFromLoctValue = "";
    private String selDestLoctValue = "";
    /**
     * Filled from the VIN field by both button handlers and passed to the validation and transfer
     * tasks.
     */
    public String Vin = "";

    ProgressDialog progressDialog;

    private Handler handler =new Handler();
    /**
     * Start at 0.0 and keep the last position GetGPSLocation managed to read, so a transfer sent
     * before any fix carries 0.0, 0.0.
     */
    public double latitude = 0.0;
    public double longitude = 0.0;
    private GPSLocationListener mlocListener;


    /**
     * Re-posts itself every 100 ms, so the queue count keeps refreshing until onDestroy removes
     * it; Init schedules the first run 200 ms after creation.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            UpdateQueueCount();
            handler.postDelayed(this, 100);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transfer);
        TransferActivityContext = this;
        Init();
    }

    @Override
    protected void onDestroy() {
        // Without these removals the handler would keep calling UpdateQueueCount on a destroyed
        // activity and the listener would stay registered for GPS updates.
        handler.removeCallbacks(runnable);
        if (mlocListener != null) ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mlocListener);
        super.onDestroy();
    }

    private void Init(){

        showTutorial();
        editVin = (EditText) findViewById(R.id.txtVin);
        txtValMsg = (TextView)findViewById(R.id.txtValidationMessage);

        // Destinations are filled before sources, and both methods write the shared adapter field,
        // so it ends up holding the source list. An exception inside either method shows its own
        // dialog and also returns false, so the user then sees two dialogs.
        if(!PopulateDestList()){
            AppState.ShowDialog(TransferActivityContext,"Message!","No Destination Locations Found.");
        }

        if(!PopulateTransferFromList()){
            AppState.ShowDialog(TransferActivityContext,"Message!","No From Locations Found.");
        }

        UpdateHeading();
        handler.postDelayed(runnable, 200);
        btnOk = (Button)findViewById(R.id.btnOk);
        btnValidateVin = (Button)findViewById(R.id.btnValidateVin);
    }


    /**
     * Points a showcase at the VIN field telling the user to validate before receiving or
     * transferring; the button label and centred text alignment are applied after build.
     */
    private void showTutorial(){
        final ViewTargetQuarterHeight target = new ViewTargetQuarterHeight(R.id.txtVin, this);

        final ShowcaseView showcaseView = new ShowcaseView.Builder(this)
                .withMaterialShowcase()
                .setStyle(R.style.CustomShowcaseTheme)
                .setTarget(target)
                .setContentTitle("New Feature-Validate VIN")
                .setContentText("Vin needs to be validated before Receiving/Transferring.")
                .hideOnTouchOutside()
                .singleShot(42)
                .build();
            showcaseView.setButtonText(getResources().getString(R.string.Close));
            showcaseView.setDetailTextAlignment(Layout.Alignment.ALIGN_CENTER);//, text alignment
            showcaseView.setTitleTextAlignment(Layout.Alignment.ALIGN_CENTER);//, text alignment
            showcaseView.forceTextPosition(3);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.transfer, menu);
        return true;
    }

    /**
     * Starts the ZXing scanner in the any-orientation capture activity, accepting all barcode
     * formats with camera id 0 and a beep; the scanned text comes back through onActivityResult.
     */
    public void myClickHandler_Scan(View v) {
            IntentIntegrator integrator = new IntentIntegrator(this);
            integrator.setCaptureActivity(CaptureActivityAnyOrientation.class);
            integrator.setOrientationLocked(true);
            integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
            integrator.setPrompt("Scan VIN");
            integrator.setCameraId(0);
            integrator.setBeepEnabled(true);
            integrator.initiateScan();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // requestCode and resultCode are not checked, so any returning result writes into the VIN
        // field, and a null intent leaves upc empty and clears it.
        String upc="";
        if (intent != null) {
            upc = intent.getStringExtra("SCAN_RESULT");
        }

        EditText editTxt = (EditText) findViewById(R.id.txtVin);
        editTxt.setText(upc);

    }

    /**
     * Shows "Queue:  n" when AppState reports n above 0 (3 gives "Queue:  3") and hides the view
     * otherwise; errors are only printed so the 100 ms loop keeps running.
     */
    public void UpdateQueueCount(){
        try
        {
            int count = AppState.getMesgStoreCount();
            TextView txtView = (TextView)findViewById(R.id.tvQueueCount);
            if(count>0){
                txtView.setText("Queue:  " + Integer.toString(count));
                txtView.setVisibility(View.VISIBLE);
            }
            else{
                txtView.setVisibility(View.GONE);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void UpdateHeading(){
        String text = ((AppCommons)getApplication()).getTerminalName();

        TextView txtViewTerminal = ((TextView)findViewById(R.id.tvTerminalHeading));
        txtViewTerminal.setText(text);


        text = ((AppCommons)getApplication()).getUserName();

        TextView txtViewName = ((TextView)findViewById(R.id.tvNameHeading));
        txtViewName.setText(text);

    }

    /**
     * Loads the "RcvdFromLoct" config list into the source spinner, trimming each value and name
     * (" 12 " becomes "12"). Returns true only when the list has at least one entry; an empty list
     * still gets an empty adapter.
     */
    public boolean PopulateTransferFromList(){
        boolean result = false;
        try
        {
            locts=new ArrayList<SpinnerData>();
            locts = AppState.getConfigData().spinData("RcvdFromLoct");
            ArrayList<SpinnerData> listSrc= new ArrayList<SpinnerData>();

            if (locts.size() > 0)
            {
                result = true;
                String bizzId = "";
                if (AppState.Config().getBusinessEntityID() != null) {
                    bizzId = AppState.Config().getBusinessEntityID().trim();
                }

                for(SpinnerData data : locts) {
                    listSrc.add(new SpinnerData(data.getValue().trim(),data.getName().trim()));
                }
            }


            adapter = new LocationsAdapter(this, android.R.layout.simple_spinner_item,
                    listSrc);

            fromSpinner = (Spinner) findViewById(R.id.fromSpinner);

            fromSpinner.setAdapter(adapter);


            fromSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
                {
                    // Only the item's Value is kept; DoTransfer sends it as the From location.
                    SpinnerData SpinnerChoice = (SpinnerData) fromSpinner.getItemAtPosition(i);
                    selFromLoctValue = SpinnerChoice.getValue();

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView)
                {

                }
            });


        }
        catch (Exception ex){
            AppState.ShowDialog(TransferActivityContext,"Spinner Exception!",ex.getMessage());
        }

        return result;

    }

    /**
     * Same steps as PopulateTransferFromList, but for the "TransferDestination" list and the
     * destination spinner, whose selected Value becomes the Vehicle's Destination.
     */
    public boolean PopulateDestList(){
        boolean result = false;
        try
        {
            locts=new ArrayList<SpinnerData>();
            locts = AppState.getConfigData().spinData("TransferDestination");
            ArrayList<SpinnerData> listSrc= new ArrayList<SpinnerData>();

            if (locts.size() > 0) {
                result = true;

                for (SpinnerData data : locts) {
                    listSrc.add(new SpinnerData(data.getValue().trim(),data.getName().trim()));
                }
            }

            adapter = new LocationsAdapter(this, android.R.layout.simple_spinner_item,
                     listSrc);

            destSpinner = (Spinner)findViewById(R.id.toSpinner);

            destSpinner.setAdapter(adapter);


            destSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
                {
                    SpinnerData SpinnerChoice = (SpinnerData) destSpinner.getItemAtPosition(i);
                    selDestLoctValue = SpinnerChoice.getValue();

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView)
                {

                }
            });

        }
        catch (Exception ex){
            AppState.ShowDialog(TransferActivityContext,"Spinner Exception!",ex.getMessage());
        }

        return result;

    }

    public void btnOk_Click(View view) {
        EditText editTxt = (EditText) findViewById(R.id.txtVin);
        Vin = editTxt.getText().toString();

        // Only the length is checked here, unlike btnValidateVin_Click, which uses
        // AppState.ValidVin; "ABC12" (5 characters) is rejected, "ABC123" goes on to DoTransfer.
        if (Vin.length() < 6) {
            AppState.ShowDialog(TransferActivityContext, "Validation Mesg!", "Invalid Vin");
        }else{
            DoTransfer(view);
        }
    }

    /**
     * The GetVinInfo response is handled in the task's onPostExecute, so the screen stays usable
     * while the server answers.
     */
    public void btnValidateVin_Click(View view) {
        Vin = editVin.getText().toString();
        // The VIN must pass AppState.ValidVin and connectivity must exist before the task is
        // built; each failure shows its own dialog.
        if(AppState.ValidVin(Vin) ){
            if(AppState.checkConnectivity(TransferActivityContext)){

                try
                {
                    GetVinInfo cfg = new GetVinInfo(TransferActivityContext, Vin,AppState.Config().getTerminalId()) {
                        @Override
                        protected void onPostExecute(String res) {
                            // The screen may have been left while the server answered.
                            if (isFinishing()) return;
                            try
                            {
                                Gson gson = new Gson();
                                // Gson returns null for an empty response, which lands in the
                                // "Could Not Validate" branch below.
                                VinInfo out = gson.fromJson(res, VinInfo.class);
                                if(out!=null){
                                    if(!out.getSuccess()){
                                        AppState.ShowDialog(TransferActivityContext,"Validation Mesg!",out.getMessage());
                                    }else{
                                        // Only notification text longer than two characters is
                                        // shown, on a red background that Reset turns back to
                                        // white.
                                        if(out.getNotifications().length()>2){
                                            txtValMsg.setText(out.getNotifications());
                                            txtValMsg.setBackgroundColor(Color.RED);
                                        }
                                        // On success the field gets the server's full VIN and is
                                        // locked, OK is enabled, Validate and scan are disabled.
                                        // Reset reverses all five.
                                        editVin.setText(out.getFullVin());
                                        btnOk.setEnabled(true);
                                        btnValidateVin.setEnabled(false);
                                        findViewById(R.id.BtnToClick_Scan).setEnabled(false);
                                        editVin.setEnabled(false);

                                    }
                                }else{
                                    AppState.ShowDialog(TransferActivityContext,"Validation Mesg!","Could Not Validate!Try again!");
                                }

                            }
                            catch (Exception ex){
                                AppState.ShowDialog(TransferActivityContext,"exception!",ex.getMessage());
                            }
                        }
                    };
                    cfg.execute();
                }
                catch (Exception ex){
                    AppState.ShowDialog(TransferActivityContext,"exception!",ex.getMessage());
                }

            }else{
                AppState.ShowDialog(TransferActivityContext,"Connection Error!","No connectivity to validate Vin.");
            }
        }else{
            AppState.ShowDialog(TransferActivityContext,"Validation Mesg!","Enter a Valid Vin.");
        }

    }

    /**
     * GPS is read before the Vehicle is built so the coordinates are as fresh as possible. Date
     * fields go through DotNetDateSerializer, so the timestamp uses that serializer's format
     * instead of Gson's default.
     */
    private void DoTransfer(View view) {
         progressDialog = new ProgressDialog(this);
         Calendar cal= Calendar.getInstance();
         String phonenumber =  AppState.getPhoneNumber();
         GetGPSLocation();
         Vehicle input = new Vehicle();
         input.setUserID(AppState.getEmployeeID());
         input.setDeviceId(phonenumber);
         // The device's current time at submission.
         input.setTimeStamp(cal.getTime());
         input.setIsOnline(true);
         input.setDestination(selDestLoctValue);
         input.setFrom(selFromLoctValue);
         input.setTerminal(AppState.Config().getTerminalId());
         input.setVehicleId(Vin);
         input.setLatitude(latitude);
         input.setLongitude(longitude);

         GsonBuilder builder = new GsonBuilder();
         builder.registerTypeAdapter(Date.class, new DotNetDateSerializer());
         Gson gson = builder.create();

         String json = gson.toJson(input, Vehicle.class);
        try {
            // Only creating and starting the task is guarded here; what follows depends on
            // TransferVehicle, which receives this activity twice, the progress dialog and the
            // VIN.
            TransferVehicle cfg = new TransferVehicle(this, progressDialog,this, Vin);
            cfg.execute(json);
        }
        catch (Exception ex){
            AppState.ShowDialog(TransferActivityContext,"Error!",ex.getMessage());
         }

    }

    /**
     * Creates the listener once and registers it for GPS updates on every call with 0 ms and 0 m
     * minimums. With GPS enabled, a listener latitude above 0 wins; otherwise the last known GPS
     * fix is read. Any exception is swallowed, leaving latitude and longitude unchanged.
     */
    public void GetGPSLocation() {
        try {
            LocationManager mlocManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
            if (mlocListener == null) mlocListener = new GPSLocationListener(TransferActivityContext);
            Location gpslocation = mlocManager.getLastKnownLocation(
                    LocationManager.GPS_PROVIDER);

            mlocManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 0, 0, mlocListener );
            boolean gpsLocIsEnabled;
            gpsLocIsEnabled = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (gpsLocIsEnabled){
                if(GPSLocationListener.latitude>0){
                    latitude = GPSLocationListener.latitude;
                    longitude = GPSLocationListener.longitude;

                }else{

                    latitude = gpslocation.getLatitude();
                    longitude = gpslocation.getLongitude();
                }
            }
        }
        catch(Exception ex){

        }

    }


    /**
     * Returns the screen to its pre-validation state: VIN editable and empty, message cleared, OK
     * disabled, Validate and scan enabled.
     */
    public void Reset() {
        editVin.setEnabled(true);
        editVin.setText("");
        txtValMsg.setText("");
        txtValMsg.setBackgroundColor(Color.WHITE);
        btnOk.setEnabled(false);
        btnValidateVin.setEnabled(true);
        findViewById(R.id.BtnToClick_Scan).setEnabled(true);
    }

    /**
     * Finishes the instance held in the static context, not necessarily this one; a failure is
     * only logged.
     */
    public void  Exit(View view){
        try {
            if (TransferActivityContext != null) {
                ((TransferActivity) TransferActivityContext).finish();
            }
        }
        catch(Exception e)
        {
            Log.e("exception",e.getMessage());
        }
    }
}
