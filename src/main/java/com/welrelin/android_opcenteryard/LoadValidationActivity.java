/*
 * Lets a user check a load against the Opcenter load. A 6–7 character load number is sent as JSON
 * to the GetDeckingInfo task. Once the current load info is set, LoadIsValid fills one placeholder
 * row per Opcenter item ("Vin1", "Vin2", …), which the user replaces with scanned VINs and
 * saddles. Two LoadInfo objects in AppCommons carry the state: the current load info is the
 * reference, the load to validate is what the user builds, and the row lists and adapter are
 * rebuilt from the latter. Each edit runs IsVinOnOpcenterLoad or the saddle lookup, then
 * EnableFinishButton, which sets the message and the text of the single action button that
 * BtnGetLoad_Click dispatches on. Saddle changes restart the activity, and Init restores the
 * screen from AppCommons.
 */
package com.welrelin.android_opcenteryard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welrelin.android_opcenteryard.scannerActivites.CaptureActivityAnyOrientation;
import com.welrelin.android_opcenteryard_adapter.TestView;
import com.welrelin.android_opcenteryard_asynctask.GetDeckingInfo;
import com.welrelin.android_opcenteryard_asynctask.LoadValidationEmail;
import com.welrelin.android_opcenteryard_asynctask.LoadValidationFinish;
import com.welrelin.android_opcenteryard_asynctask.LoadValidationUpdate;
import com.welrelin.android_opcenteryard_asynctask.UpdateTask.Update_LoadValidationAfterEMail;
import com.welrelin.android_opcenteryard_businessentity.AppCommons;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_businessentity.DotNetDateSerializer;
import com.welrelin.android_opcenteryard_businessentity.GPSLocationListener;
import com.welrelin.android_opcenteryard_businessentity.LoadInfo;
import com.welrelin.android_opcenteryard_businessentity.LoadItem;
import com.welrelin.android_opcenteryard_businessentity.SaddleItem;
import com.welrelin.android_opcenteryard_models.DeckingInfoInput;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.zxing.integration.android.IntentIntegrator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LoadValidationActivity extends Activity {
    /**
     * Rows handed to the TestView adapter; UpdateLoadVinList builds it anew from the load to
     * validate, ordered by deck order through CustomComparator.
     */
    private List<LoadItem> vins;
    /**
     * Maps each row to its saddles as "number/type" display strings; a LinkedHashMap keeps the
     * order rows were put in, and RemoveSaddle relies on the "number/type" shape.
     */
    private Map<LoadItem, List<String>> vinCollection;
    private RecyclerView loadListView;
    private TestView adapter;
    private EditText editLoadNumber;
    private TextView txtViewTerminal, txtViewName, txtValidationMessage;
    private Button btnGetLoad, btnAdd, btnNext, btnValidate;
    private String loadNumber;
    /**
     * Static reference to the running activity, set in onCreate; dialogs, toasts and tasks take
     * it, and ShowCancelAlert casts it back to Activity to finish.
     */
    private static Context context = null;
    private EditText Vin;
         private final String ENTER_VINS_AND_SADDLES = "Enter Vins and Saddles for load# ";
    /**
     * Result of the latest saddle lookup by DoGetSaddleInfo, read right after by AddSaddleToVin.
     */
    public  SaddleItem sdlItem=new SaddleItem();
    /**
     * A new dialog is created for each request and handed to that request's task.
     */
    ProgressDialog progressDialog;
    private EditText editSaddle;
    /**
     * Written by checkMinSaddlesReqdForLoad on each call and reread in EnableFinishButton.
     */
    private boolean minSaddles = true;
    /**
     * Filled by GetGPSLocation; stays 0.0 until a fix is read.
     */
    public double latitude = 0.0;
    public double longitude = 0.0;
    /**
     * Replaced with a fresh instance before each send so the payload timestamp is the send time.
     */
    Calendar cal = Calendar.getInstance();
    private GPSLocationListener mlocListener;
    private ImageButton btnScanLoad;

    List<String> saddles;
    /**
     * Set by isLoadValid from saddle counts, numbers and positions, and read by
     * EnableFinishButton.
     */
    private boolean areSaddlesValid;
    /**
     * Set by isLoadValid from whether each row is on the Opcenter load; EnableFinishButton clears
     * it again when a row carries the deck-order error.
     */
    private boolean areVinsValid;
    /**
     * Last VIN scan result, cut to its last 6 characters in onActivityResult.
     */
    String vinUpc;
    /**
     * VIN typed or scanned in the edit dialog, upper-cased when OK is pressed.
     */
    public static String scannedVin;
    /**
     * Row index saved by myClickHandler_Scan so onActivityResult knows which row the scanned
     * saddle belongs to.
     */
    public static int vinPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_load_validation);

            if (getActionBar() != null) {
                getActionBar().setDisplayHomeAsUpEnabled(true);
            }
            // Must be set before Init, whose dialogs use it.
            context = this;
            // Views are looked up first because Init and setUpRecyclerView write to them.
            setUpView();
            Init();
            setUpRecyclerView();
        } catch (Exception e) {
            Log.d("error", e.getMessage());
        }
    }
    @Override
    protected void onDestroy() {
        // Stops GPS updates to the listener that GetGPSLocation registered; it is null when GPS
        // was never requested.
        if (mlocListener != null)
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mlocListener);
        super.onDestroy();
    }
    private void Init() {
        try {
            // Starts from valid saddles until isLoadValid finds a mismatch.
            areSaddlesValid = true;

            // A load to validate already exists after reloadActivity restarts the screen, so the
            // load number is shown read-only, fetching and load scanning are blocked, and the
            // button state is recomputed from the stored rows.
            if (AppCommons.getLoadToValidateInfo() != null) {
                btnGetLoad.setEnabled(false);
                editLoadNumber.setText(AppCommons.getLoadToValidateInfo().loadNo);
                editLoadNumber.setEnabled(false);
                btnScanLoad.setVisibility(View.GONE);
                EnableFinishButton();
            }

                UpdateHeading();
                GetGPSLocation();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        }catch (Exception ex) {
            AppState.ShowDialog(context,"Exception: ", ex.getMessage());
        }
    }
    public void ClearAll() {
        // Both AppCommons loads are dropped before the restart so Init and setUpRecyclerView see
        // no load to validate and show an empty entry screen.
        if (AppCommons.getCurrentLoadInfo() != null)
            AppCommons.setCurrentLoadInfo(null);
        if (AppCommons.getLoadToValidateInfo() != null)
            AppCommons.setLoadToValidateInfo(null);

        Intent intent = getIntent();
        // finish followed by startActivity with the same intent restarts the activity; the
        // no-animation flag and overridePendingTransition(0, 0) hide the swap.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }
    public void ClearVin(int position) {
        // Puts the placeholder name back, for example position 0 becomes "Vin1", which
        // EnableFinishButton and IsVinAlreadyAddedToLoad treat as not yet scanned.
        AppCommons.getLoadToValidateInfo().getLoadItems().get(position).setVIN("Vin" + (position + 1));
        AppCommons.getLoadToValidateInfo().getLoadItems().get(position).setIsOnOpcenterLoad(false);
        UpdateLoadVinList();
        adapter.notifyDataSetChanged();
        EnableFinishButton();
    }
    public void UpdateHeading() {
        txtViewTerminal.setText(AppState.Config().getTerminalName());
        txtViewName.setText(AppState.getUserName().trim());
    }
    @Override
    public void onBackPressed() {
        ShowCancelAlert();
    }
    private void ShowCancelAlert() {
        // Confirmation is asked only once a load has been fetched; without one the activity closes
        // at once.
        if(AppCommons.getCurrentLoadInfo()!=null){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Do you want to exit and lose all scanned data?");
                // Not cancelable, so the user must choose Yes or No.
                builder.setCancelable(false);
                builder.setPositiveButton(
                        "Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Yes drops both loads so a later launch does not restore this one
                                // through Init.
                                AppCommons.setCurrentLoadInfo(null);
                                AppCommons.setLoadToValidateInfo(null);
                                finish();
                            }});
                builder.setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();

        }else if(context!=null){
            Activity act= (Activity)context ;
            act.finish();
        }

    }
    
    private void setUpView() {
        editLoadNumber = (EditText) findViewById(R.id.txtLoadNum);
        loadListView = (RecyclerView) findViewById(R.id.loadListView);
        txtValidationMessage = (TextView) findViewById(R.id.txtValidationMessage);
        btnScanLoad = (ImageButton) findViewById(R.id.btn_ScanLoad);
        btnGetLoad = (Button) findViewById(R.id.btnGetLoad);
        txtValidationMessage.setBackgroundColor(Color.LTGRAY);
        txtViewTerminal = (TextView) findViewById(R.id.tvTerminalHeading);
        txtViewName = (TextView) findViewById(R.id.tvNameHeading);

    }

    /**
     * Builds the load to validate from the current load info, which must already be set, with one
     * row per Opcenter item named "Vin1", "Vin2" and so on, carrying that item's deck order and an
     * empty saddle list. On a fresh screen the rows are appended to the same vins and
     * vinCollection the adapter was given, so notifyDataSetChanged shows them.
     */
    public void SetInitialLoadVinList() {
        LoadInfo newLoadInfo = new LoadInfo();
        AppCommons.setLoadToValidateInfo(newLoadInfo);
        AppCommons.getLoadToValidateInfo().loadNo = AppCommons.getCurrentLoadInfo().loadNo;
        int i = 0;
        for (LoadItem lditem : AppCommons.getCurrentLoadInfo().getLoadItems()) {
            i++;
            LoadItem vin = new LoadItem("Vin" + i, false, "", lditem.getDeckOrder());
            newLoadInfo.AddLoadItem(vin);
            vins.add(vin);
            saddles = new ArrayList<String>();
            vinCollection.put(vin, saddles);
        }
    }

    /**
     * Rebuilds vins and vinCollection from the load to validate, turning each saddle into
     * "number/type"; a failure is only logged and leaves the lists as far as they got.
     */
    public void UpdateLoadVinList() {
        try {
            vins = new ArrayList<LoadItem>();
            vinCollection = new LinkedHashMap<>();
            for (LoadItem lditem : AppCommons.getLoadToValidateInfo().getLoadItems()) {
                vins.add(lditem);
                saddles = new ArrayList<String>();
                if (lditem.getSaddleItems().size() > 0) {
                    for (SaddleItem sdlItem : lditem.getSaddleItems()) {
                            saddles.add(sdlItem.getSaddleNumber() + "/" + sdlItem.getSaddleType());
                    }
                }
                // Sorting on each pass still leaves vins ordered by deck order once the loop ends.
                Collections.sort(vins, new CustomComparator());
                vinCollection.put(lditem, saddles);
            }

        } catch (Exception e) {
            Log.e("UpdateVin", e.getMessage());
        }
    }
    /**
     * Matches on the last 6 characters, ignoring case, and skips placeholder rows whose VIN
     * contains "vin"; both strings need at least 6 characters or substring throws. For example, a
     * scanned "XYZ123456" matches a row ending in "123456".
     */
    public boolean IsVinAlreadyAddedToLoad(String vin) {
        boolean found = false;
        for (LoadItem loadItem : AppCommons.getLoadToValidateInfo().getLoadItems()) {
            if (loadItem.getVIN().toLowerCase().contains("vin")) continue;
            String shortVin = loadItem.getVIN().substring(loadItem.getVIN().length() - 6);
            if(shortVin.equalsIgnoreCase(vin.substring(vin.length() - 6))){
                found=true;
                break;
            }
        }
        return found;
    }

    /**
     * Compares by last 6 characters against each Opcenter item and stops at the first match. The
     * expected deck order is position + 1 as text, so position 2 expects "3"; a match with deck
     * order "5" is marked invalid but on the load, with an error naming 5. A match at the right
     * deck order is valid with the error cleared, and no match marks the row invalid and off the
     * load.
     */
    public  void  IsVinOnOpcenterLoad(String vin,int position) {
        String deckOrder=Integer.toString(position + 1);
        for (LoadItem loadItem : AppCommons.getCurrentLoadInfo().getLoadItems()) {
            String shortVin = loadItem.getVIN().substring(loadItem.getVIN().length() - 6);
            if(!shortVin.equalsIgnoreCase(vin.substring(vin.length() - 6))) continue;
            if(!deckOrder.equalsIgnoreCase(loadItem.getDeckOrder()))
            {
                AppCommons.getLoadToValidateInfo().getLoadItems().get(position).setValid(false);
                AppCommons.getLoadToValidateInfo().getLoadItems().get(position).setIsOnOpcenterLoad (true);
                // EnableFinishButton searches for this exact error text, so changing the wording
                // breaks the deck-order check there.
                AppCommons.getLoadToValidateInfo().getLoadItems().get(position).setError("Vin is on the load, but original deck order was " + loadItem.DeckOrder);
            }
            else{
                AppCommons.getLoadToValidateInfo().getLoadItems().get(position).setValid(true);
                AppCommons.getLoadToValidateInfo().getLoadItems().get(position).setIsOnOpcenterLoad (true);
                AppCommons.getLoadToValidateInfo().getLoadItems().get(position).setError(null);
            }
            return;
        }
        AppCommons.getLoadToValidateInfo().getLoadItems().get(position).setValid(false);
        AppCommons.getLoadToValidateInfo().getLoadItems().get(position).setError("Vin is not on the load");
        AppCommons.getLoadToValidateInfo().getLoadItems().get(position).setIsOnOpcenterLoad (false);

    }
// Custom object loaditem , sort by deck order
    public class CustomComparator implements Comparator<LoadItem> {
        @Override
        public int compare(LoadItem lhs, LoadItem rhs) {
            // String comparison, not numeric: "10" sorts before "9".
            return lhs.getDeckOrder().compareTo(rhs.getDeckOrder());
        }
    }
    private void setUpRecyclerView() {
        // With no load to validate yet, empty lists are created here and given to the adapter;
        // SetInitialLoadVinList later fills these same lists.
        if (AppCommons.getLoadToValidateInfo() == null) {
            vins = new ArrayList<LoadItem>();
            vinCollection = new LinkedHashMap<>();
        } else {
            UpdateLoadVinList();
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.scrollToPosition(0);
        loadListView.setLayoutManager(layoutManager);
        loadListView.setHasFixedSize(true);
        adapter = new TestView(this, vins, vinCollection);
        loadListView.setAdapter(adapter);
        loadListView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * The button's text picks the action: "Get Load" fetches, "Finish" ends or emails, and any
     * other text, such as the "Update" that EnableFinishButton sets, sends the corrected load.
     */
    public void BtnGetLoad_Click(View view) {
        if (btnGetLoad.getText().toString().equalsIgnoreCase("Get Load")) {
            loadNumber = editLoadNumber.getText().toString().trim();
            // The load number must be 6 or 7 characters after trimming; "12345" is rejected and
            // "1234567" is fetched.
            if (loadNumber.length() >= 6 && loadNumber.length() <= 7)
                getLoad();
            else
                AppState.ShowDialog(context, "Validation Message!", "Invalid LoadNumber");
        } else if (btnGetLoad.getText().toString().equalsIgnoreCase("Finish")) {

            // Reads the message EnableFinishButton wrote: a matching load is finished directly and
            // a mismatching one is emailed.
            if (txtValidationMessage.getText().toString().contains("Load matches the Opcenter load!")) {
                Toast.makeText(context, "Load Matches the OpCenter Load!", Toast.LENGTH_LONG).show();
                FinishValidatingLoad();
            } else
                SendEmailWithValidateLoadInfo(view);
        } else {
            // Update needs a load to validate; without one the click does nothing.
            if (AppCommons.getLoadToValidateInfo() != null) {

                loadListView.requestFocus();
                UpdateCurrentLoad();
            }
        }
    }

    /**
     * Prefers the listener's latest fix when its latitude is above zero. Otherwise it uses the
     * last known GPS fix. A latitude of zero or below counts as no listener fix. Any exception is
     * swallowed, so latitude and longitude keep their previous values, starting at 0.0. The first
     * call creates the listener, later calls renew its request, and onDestroy removes it.
     */
    public void GetGPSLocation() {
        try {
            LocationManager mlocManager;
            mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (mlocListener == null)
                mlocListener = new GPSLocationListener(context);
            Location gpslocation = mlocManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            // A minimum time and distance of 0 ask for every update; fixes arrive later through
            // the listener, so this call reads whatever fix it stored earlier.
            mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,  0, 0, mlocListener);

            if (mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER))  {
                if (GPSLocationListener.latitude > 0d) {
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

    private void SendEmailWithValidateLoadInfo(View view) {

        // Only the last 10 characters of the phone number become the device id; a 12-character
        // number loses its first 2.
        String phonenumber = AppState.getPhoneNumber();
        if (phonenumber.length() > 10)
            phonenumber = phonenumber.substring(phonenumber.length() - 10, phonenumber.length());

        progressDialog = new ProgressDialog(this);

        // This payload does not call GetGPSLocation first, so it carries the coordinates from the
        // last call.
        DeckingInfoInput input = new DeckingInfoInput();
        input.setUserID(AppState.getEmployeeID());
        input.setDeviceId(phonenumber);
        cal = Calendar.getInstance();
        input.setTimeStamp(cal.getTime());
        input.setIsOnline(true);
        input.setLoadNumber(AppCommons.getLoadToValidateInfo().loadNo);
        input.setDeckedBy(AppState.getUserName());
        input.setLoadInfo(AppCommons.getLoadToValidateInfo().ToString());
        input.setLatitude(latitude);
        input.setLongitude(longitude);

        GsonBuilder builder = new GsonBuilder();
        // Dates in the JSON, such as the timestamp, go through DotNetDateSerializer.
        builder.registerTypeAdapter(Date.class, new DotNetDateSerializer());
        Gson gson = builder.create();
        String json = gson.toJson(input, DeckingInfoInput.class);
        try {
            // The email task gets an Update_LoadValidationAfterEMail built from this activity and
            // the clicked view; the catch covers only errors while building or starting the task.
            Update_LoadValidationAfterEMail update = new Update_LoadValidationAfterEMail(this, context, view);
            LoadValidationEmail cfg = new LoadValidationEmail(context, progressDialog, update);
            cfg.execute(json);

        } catch (Exception ex) {
            AppState.ShowDialog(context, "Error!", ex.getMessage());
        }
    }

    /**
     * Same payload as the email path, but GPS is refreshed first and it is sent to
     * LoadValidationFinish.
     */
    private void FinishValidatingLoad() {
        String phonenumber = AppState.getPhoneNumber();
        if (phonenumber.length() > 10)
            phonenumber = phonenumber.substring(phonenumber.length() - 10, phonenumber.length());

        progressDialog = new ProgressDialog(this);
        GetGPSLocation();


        DeckingInfoInput input = new DeckingInfoInput();
        input.setUserID(AppState.getEmployeeID());
        input.setDeviceId(phonenumber);
        cal = Calendar.getInstance();
        input.setTimeStamp(cal.getTime());
        input.setIsOnline(true);
        input.setLoadNumber(AppCommons.getLoadToValidateInfo().loadNo);
        input.setDeckedBy(AppState.getUserName());
        input.setLoadInfo(AppCommons.getLoadToValidateInfo().ToString());
        input.setLatitude(latitude);
        input.setLongitude(longitude);

        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Date.class, new DotNetDateSerializer());
        Gson gson = builder.create();
        String json = gson.toJson(input, DeckingInfoInput.class);
        try {
            LoadValidationFinish update = new LoadValidationFinish(context, progressDialog);
            update.execute(json);

        } catch (Exception ex) {
            AppState.ShowDialog(context, "Error!", ex.getMessage());
        }
    }

    /**
     * Same payload as FinishValidatingLoad, plus the terminal id, sent to LoadValidationUpdate.
     */
    private void UpdateCurrentLoad() {
        String phonenumber = AppState.getPhoneNumber();
        if (phonenumber.length() > 10)
            phonenumber = phonenumber.substring(phonenumber.length() - 10, phonenumber.length());

        progressDialog = new ProgressDialog(this);
        GetGPSLocation();

        DeckingInfoInput input = new DeckingInfoInput();
        input.setUserID(AppState.getEmployeeID());
        input.setDeviceId(phonenumber);
        cal = Calendar.getInstance();
        input.setTimeStamp(cal.getTime());
        input.setIsOnline(true);
        input.setLoadNumber(AppCommons.getLoadToValidateInfo().loadNo);
        input.setDeckedBy(AppState.getUserName());
        input.setLoadInfo(AppCommons.getLoadToValidateInfo().ToString());
        input.setLatitude(latitude);
        input.setLongitude(longitude);
        // Only this request sets the terminal number.
        input.setTerminalNumber(AppState.Config().getTerminalId());

        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Date.class, new DotNetDateSerializer());
        Gson gson = builder.create();
        String json = gson.toJson(input, DeckingInfoInput.class);
        try {
            LoadValidationUpdate update = new LoadValidationUpdate(context, progressDialog);
            update.execute(json);

        } catch (Exception ex) {
            AppState.ShowDialog(context, "Error!", ex.getMessage());
        }
    }

    /**
     * Sends only user, device, time, online flag and the typed load number, with no load contents
     * or coordinates.
     */
    private void getLoad() {
        String phonenumber = AppState.getPhoneNumber();
        if (phonenumber.length() > 10)
            phonenumber = phonenumber.substring(phonenumber.length() - 10, phonenumber.length());

        progressDialog = new ProgressDialog(this);

        Calendar cal = Calendar.getInstance();

        DeckingInfoInput input = new DeckingInfoInput();
        input.setUserID(AppState.getEmployeeID());
        input.setDeviceId(phonenumber);
        input.setTimeStamp(cal.getTime());
        input.setIsOnline(true);
        input.setLoadNumber(loadNumber);


        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Date.class, new DotNetDateSerializer());
        Gson gson = builder.create();
        String json = gson.toJson(input, DeckingInfoInput.class);
        try {
            GetDeckingInfo cfg = new GetDeckingInfo(this, context, progressDialog);
            cfg.execute(json);

        } catch (Exception ex) {
            AppState.ShowDialog(context, "Error!", ex.getMessage());
        }
    }
    /**
     * Locks the load number and builds placeholder rows from the current load info, which must be
     * set before this runs.
     */
    public void LoadIsValid(LoadInfo loadInfo) {

        // The button reads "Finish" but stays disabled until EnableFinishButton finds enough scans
        // to enable it.
        btnGetLoad.setEnabled(false);
        btnGetLoad.setText("Finish");
        String s = ENTER_VINS_AND_SADDLES + loadNumber;
        editLoadNumber.setEnabled(false);

        btnScanLoad.setVisibility(View.GONE);
        SetInitialLoadVinList();

        adapter.notifyDataSetChanged();
    }

    /**
     * Recomputes the message and the action button after any change. The button starts disabled
     * and is enabled only when the minimum saddle count is met and either both loads have the same
     * row count with every row on the Opcenter load, or every placeholder has been replaced by a
     * scanned VIN.
     */
    public void EnableFinishButton()
    {
        try {
            btnGetLoad.setEnabled(false);
            if (isLoadValid()) {
                if (checkMinSaddlesReqdForLoad()) {
                    for (LoadItem li : AppCommons.getLoadToValidateInfo().getLoadItems()) {
                        // isLoadValid judges VINs by presence only, so a deck-order mismatch is
                        // found here by the error text that IsVinOnOpcenterLoad set.
                        if (li.getError()!=null && li.getError().toString().contains("Vin is on the load, but original deck order was")) {
                            areVinsValid = false;
                        }
                    }
                    btnGetLoad.setEnabled(true);
                    // Any VIN or saddle mismatch turns the button into "Update", which
                    // BtnGetLoad_Click sends through UpdateCurrentLoad.
                    if (areSaddlesValid && areVinsValid) {
                        txtValidationMessage.setText("Load matches the Opcenter load!");
                        btnGetLoad.setText("Finish");
                    } else {
                        btnGetLoad.setText("Update");
                        txtValidationMessage.setText("Load does not match, click Update to fix vins and saddles");
                    }
                }   // end check min saddles

            } else {
                // Load is not valid
                if (checkMinSaddlesReqdForLoad()) {
                    boolean allVinsScanned = true;
                    for (LoadItem li : AppCommons.getLoadToValidateInfo().getLoadItems()) {
                        // A placeholder row such as "Vin1" means not every VIN is scanned, so the
                        // button stays disabled.
                        if (li.getVIN().toLowerCase().contains("vin")) {
                            allVinsScanned = false;
                            break;
                        }
                    }
                    if (allVinsScanned && minSaddles) {
                        txtValidationMessage.setText("Load does not match the Opcenter load.");
                        btnGetLoad.setEnabled(true);
                        btnGetLoad.setText("Finish");
                    }
                }
            }// End Load if valid
        }catch (Exception ex) {
            Log.e("EnableFinish", ex.getMessage());
        }

    }

    /**
     * Returns true when both loads have the same number of rows and every row is on the Opcenter
     * load; at the first row that is not, it returns false with areVinsValid false. Saddle
     * mismatches do not change the result; they go to areSaddlesValid and to each saddle's flags.
     * It also clears the message, which EnableFinishButton then rewrites.
     */
    private boolean isLoadValid() {
        boolean loadValid = false;
        boolean saddleExists=false;
        txtValidationMessage.setText("");
        areSaddlesValid=true;
        areVinsValid=true;
        boolean bypassSaddles=AppCommons.getCurrentLoadInfo().BypassSaddles;
        // Row counts are compared first; 5 Opcenter items against 4 rows returns false with both
        // flags left true.
        if(AppCommons.getCurrentLoadInfo().LoadItemCount() == AppCommons.getLoadToValidateInfo().LoadItemCount()){
            for(LoadItem li : AppCommons.getLoadToValidateInfo().getLoadItems()){
               if (!li.isOnOpcenterLoad()) {
                   areVinsValid=false;
                   return loadValid;
               }
              else {
                   // Saddles are checked only while no mismatch has been found and the load does
                   // not bypass saddles, so rows after the first mismatch are skipped.
                   if (areSaddlesValid && !bypassSaddles) {
                       for (LoadItem item : AppCommons.getCurrentLoadInfo().getLoadItems()) {
                              String shortVin = item.getVIN().substring(item.getVIN().length() - 6);
                              // Finds the Opcenter item with the same last 6 VIN characters; a
                              // different saddle count fails the saddles at once.
                              if (shortVin.equalsIgnoreCase(li.getVIN().substring(li.getVIN().length() - 6))) {
                                  if (li.getSaddleItems().size() != item.getSaddleItems().size()) {
                                      areSaddlesValid = false;
                                      break;
                                  }  else {
                                      for (SaddleItem si : li.getSaddleItems()) {
                                          if (li.getSaddleItems().size() > 0) {
                                              saddleExists = false;
                                              for (SaddleItem s : item.getSaddleItems()) {
                                                  // A saddle is valid when an Opcenter saddle with the
                                                  // same number, ignoring case, has this row's deck
                                                  // order as its position; a same-number match at
                                                  // another position marks it "Saddle position does
                                                  // not match" and the search goes on. Example: row
                                                  // deck order "2", scanned S1, Opcenter S1 at
                                                  // position "2" gives valid.
                                                  if (s.getSaddleNumber().equalsIgnoreCase(si.getSaddleNumber())) {
                                                      saddleExists = true;
                                                      if (li.getDeckOrder().equals((s.getPosition()))) {
                                                          si.setValid(true);
                                                          si.setError(null);
                                                          break;
                                                      } else {
                                                          si.setValid(false);
                                                          si.setError("Saddle position does not match");
                                                      }
                                                  }

                                              }
                                          }
                                          // No Opcenter saddle with this number gives "Saddle does
                                          // not exist.".
                                          if (!saddleExists) {
                                              si.setValid(false);
                                              si.setError("Saddle does not exist.");
                                          }
                                      }  // END FOR saddles on current load vin
                                  }
                              }
                          }// For Current Load
                          }// END IF SADDLES DONE?

                       // Folds the per-saddle flags into areSaddlesValid; this also runs when
                       // saddles are bypassed, and then it uses whatever flags the saddles already
                       // carry.
                       if(areSaddlesValid) {
                           for (SaddleItem s : li.getSaddleItems()) {
                               if (!s.isValid())
                               {
                                   areSaddlesValid = false;
                               }
                           }
                       }
                   }
               }
           loadValid=true;
        }else
           loadValid=false;

        return loadValid;
    }

    /**
     * Unless the load bypasses saddles, at least count − 1 rows must have one or more saddles:
     * with 4 rows, 3 must have saddles, so 2 gives false. The result is also stored in minSaddles.
     */
    public boolean checkMinSaddlesReqdForLoad() {

        minSaddles = true;
        if (!AppCommons.getCurrentLoadInfo().BypassSaddles) {
            int vinsScanned = 0;
            for (LoadItem li : AppCommons.getLoadToValidateInfo().getLoadItems()) {
                if (li.getSaddleItems().size() > 0)
                    vinsScanned++;
            }
            int vinsNeedingSaddlesCount = AppCommons.getLoadToValidateInfo().LoadItemCount() - 1;

            if (vinsScanned < vinsNeedingSaddlesCount) {
                minSaddles = false;
            }
        }
        return minSaddles;
    }


    /**
     * Opens a dialog to type or scan the VIN for the row at position. On OK the VIN is upper-cased
     * and checked, then written to that row and matched against the Opcenter load, and the list
     * and button state are refreshed.
     */
    public void btnEditVin_Click(final int  position) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        View textEntryView = LayoutInflater.from(this).inflate(R.layout.vin_entry, null);
        final EditText editVin = (EditText) textEntryView.findViewById(R.id.txtVin);
        ImageView btnScanVin = (ImageView) textEntryView.findViewById(R.id.BtnToClick_ScanVin);
        Button button = (Button) textEntryView.findViewById(R.id.btnOk);
        Button btnCancel = (Button) textEntryView.findViewById(R.id.btnCancel);
        alert.setView(textEntryView);
        alert.setTitle("\"Enter Or Scan Vin.\"");
        btnScanVin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // The scan icon's sibling at index 1 of its RelativeLayout is taken as the VIN
                    // field; request code 0 in onActivityResult writes the scan into it.
                    RelativeLayout vwParentRow = (RelativeLayout) v.getParent();
                       Vin = (EditText) vwParentRow.getChildAt(1);
                       BtnScanVin_Click(v);
                } catch (final Exception e) {
                }
            }
        });


        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                scannedVin = editVin.getText().toString().toUpperCase();
                try {
                // Fewer than 6 characters is rejected because the VIN comparisons use the last 6,
                // as is a VIN whose last 6 already match a scanned row.
                if (scannedVin.length() < 6) {
                    AppState.ShowDialog(context, "Validation Message!", "Invalid Vin.Min Length of Vin is 6 digits.");
                } else if (IsVinAlreadyAddedToLoad(scannedVin)) {
                    AppState.ShowDialog(context, "Validation Message!", "Vin Already added on Load.");
                }
                else  {
                    AppCommons.getLoadToValidateInfo().getLoadItems().get(position).setVIN(scannedVin);
                    IsVinOnOpcenterLoad(scannedVin,position);
                    UpdateLoadVinList();
                    adapter.notifyDataSetChanged();
                    EnableFinishButton();
                }
            } catch (final Exception e) {
                Log.e("vin edit",e.getMessage());
            }
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        alert.show();
    }

    /**
     * Request code 0 routes the result to the edit dialog's VIN field; orientation stays unlocked.
     */
    public void  BtnScanVin_Click(View  view){
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setCaptureActivity(CaptureActivityAnyOrientation.class);
        integrator.setOrientationLocked(false);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        integrator.setPrompt("Scan VIN");
        integrator.setCameraId(0);
        integrator.setBeepEnabled(true);
        Intent intent = integrator.createScanIntent();
        startActivityForResult(intent, 0);
    }

    /**
     * initiateScan uses the integrator's own request code, so the result falls to the default
     * branch of onActivityResult as a saddle for row vinPosition; the AddYellowTag extra goes to
     * the capture activity.
     */
    public void myClickHandler_Scan(final int position) {
        vinPosition=position;
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setCaptureActivity(CaptureActivityAnyOrientation.class);
        integrator.setOrientationLocked(true);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        integrator.setPrompt("Scan Equipment");
        integrator.addExtra("AddYellowTag", true);
        integrator.setCameraId(0);
        integrator.setBeepEnabled(true);
        integrator.initiateScan();

    }

    /**
     * Request code 1 routes the result to the load number field.
     */
    public void myClickHandler_ScanLoad(View view){
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setCaptureActivity(CaptureActivityAnyOrientation.class);
        integrator.setOrientationLocked(true);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        integrator.setPrompt("Scan Equipment");
        integrator.setCameraId(0);
        integrator.setBeepEnabled(true);
        Intent intent = integrator.createScanIntent();
        startActivityForResult(intent, 1);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            switch (requestCode)
            {
                // VIN scans keep only the last 6 characters, upper-cased, so a 17-character code
                // becomes its final 6; with no data the field is set empty.
                case 0:

                    vinUpc = "";
                    if (intent != null) {
                        vinUpc = intent.getStringExtra("SCAN_RESULT");
                    }
                    if (vinUpc.length() > 6) {
                        vinUpc = vinUpc.substring(vinUpc.length() - 6);
                    }
                    vinUpc = vinUpc.toUpperCase();

                   Vin.setText(vinUpc);
                    break;
                case 1:
                    String loadUpc = "";
                    if (intent != null) {
                        loadUpc = intent.getStringExtra("SCAN_RESULT");
                    }

                    // A scan over 7 characters is still put in the field after the warning, and
                    // BtnGetLoad_Click then rejects it by its 6–7 length rule.
                    if (loadUpc.length() > 7) {
                        AppState.ShowDialog(context, "Invalid Entry!", "LoadNumber cannot be greater than 7 digits.");
                    }

                    editLoadNumber.setText(loadUpc);
                    break;
                // Saddle scans use a returned code directly. With no data, result code 200 means a
                // yellow tag was assigned, and its number is read from AppCommons and used only
                // when longer than 1 character.
                default:
                    if (intent != null) {
                        String upc = intent.getStringExtra("SCAN_RESULT");
                        AddSaddleToVin(upc, vinPosition);
                    } else {
                        if (resultCode == 200) {
                            String upc = AppCommons.getYellowTagAssigned();
                            if (upc.length() > 1) {
                                AddSaddleToVin(upc, vinPosition);
                            }
                        }
                    }
                    break;

            }
        } catch (Exception ex) {
            // A failure while handling any result is shown in a dialog instead of ending the
            // activity.
            AppState.ShowDialog(context, "Exception!", ex.getMessage());
        }
    }

    /**
     * Adds the looked-up saddle to row pos only if the lookup succeeded, sdlItem is set and the
     * load has a number; placeholder names such as "Vin1" are non-empty, so saddles can be added
     * before that row's VIN is scanned.
     */
    private void AddSaddleToVin(String upc, int pos ) {
        if (DoGetSaddleInfo(upc)) {
            if ((sdlItem != null && (AppCommons.getLoadToValidateInfo().loadNo.length() > 0))) {
                String wholeVin = AppCommons.getLoadToValidateInfo().getLoadItems().get(pos).getVIN();
                if (wholeVin.length() > 0) {
                    AddScanToList(wholeVin,  sdlItem,  pos );
                } else
                    AppState.ShowDialog(context, "Error!", "Vin Not On Load");

            }
        }
    }

    /**
     * GPS is refreshed so the lookup gets current coordinates, and the result is stored in sdlItem
     * for AddSaddleToVin; success also needs the item's own success flag. Without connectivity no
     * lookup is made.
     */
    private boolean DoGetSaddleInfo(String upc ) {
        boolean success = false;

        GetGPSLocation();
        if (AppState.checkConnectivity(context)) {
            sdlItem = AppState.GetSaddleInfo(upc, this, latitude, longitude);
            success = sdlItem != null && sdlItem.getSuccess();
        } else {
            AppState.ShowDialog(context, "Error!", "No Connectivity.");
            success = false;
        }
        return success;
    }

    /**
     * A saddle number already on any row of the load, ignoring case, is refused; otherwise it is
     * added to row pos and the activity restarts, and Init rebuilds the screen from AppCommons.
     */
    private void AddScanToList(String vin, SaddleItem saddleItem ,int pos ) {
        for(LoadItem loadItem : AppCommons.getLoadToValidateInfo().LoadItems) {
            for(SaddleItem tmpSaddleItem : loadItem.SaddleItems) {
                if(tmpSaddleItem.getSaddleNumber().equalsIgnoreCase(saddleItem.getSaddleNumber())) {
                    AppState.ShowDialog(context,"DUPLICATE SADDLE!", "This saddle is already on this load.");
                    return;
                }
            }
        }
        AppCommons.getLoadToValidateInfo().LoadItem(pos).AddSaddleItem(saddleItem);
        UpdateLoadVinList();

        reloadActivity();
    }

    /**
     * Takes the number before "/" in the "number/type" display string and removes the saddle with
     * exactly that number, case-sensitive, from each row holding it, marking that row's VIN as not
     * scanned.
     */
    public void RemoveSaddle(String saddleNum) {
        String tmpSaddleNumber = saddleNum.split("/")[0];

        for(LoadItem loadItem : AppCommons.getLoadToValidateInfo().LoadItems) {
            for(SaddleItem saddleItem : loadItem.SaddleItems) {
                if(saddleItem.SaddleNumber.equals(tmpSaddleNumber.trim())) {
                    loadItem.RemoveSaddleItem(saddleItem);
                    loadItem.setVinHasBeenScanned(false);
                    // Leaving the inner loop right after the removal keeps the for-each from going
                    // on over the list it just changed.
                    break;
                }
            }
        }

        UpdateLoadVinList();
        reloadActivity();
    }

    /**
     * Restarts the activity with the same intent and no animation; the state in AppCommons
     * outlives the restart, so Init and setUpRecyclerView rebuild rows, saddles and button state
     * from it.
     */
    private void reloadActivity() {
        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0,0);
        startActivity(intent);
    }

    /**
     * The Exit button uses the same confirmation as Back.
     */
    public void Exit(View view) {
        try {
            ShowCancelAlert();
        } catch (Exception e) {
            Log.e("exception", e.getMessage());
        }
    }
}
