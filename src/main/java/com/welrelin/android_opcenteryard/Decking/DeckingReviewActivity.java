/*
 * Reviews the current load from AppCommons before decking completes. Its VINs appear in an
 * expandable list sorted by deck order, with each VIN's saddles as children. Load number, length
 * and height are shown, plus fuel instructions when the config enables deck fueling. OK checks
 * connectivity and sends a DeckingInfoInput through DeckingComplete. PostFueldata sends one
 * VehicleFueling request for each fuel instruction that has a fuel type. CleaningLoadDetails
 * clears the load, marks the screen complete and closes it; onResume also closes a completed
 * screen.
 */
package com.welrelin.android_opcenteryard.Decking;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrelin.android_opcenteryard.R;
import com.welrelin.android_opcenteryard.ShopMeuActivity;
import com.welrelin.android_opcenteryard_adapter.ExpandableListAdapter;
import com.welrelin.android_opcenteryard_asynctask.DeckingComplete;
import com.welrelin.android_opcenteryard_asynctask.FuelVehicle;
import com.welrelin.android_opcenteryard_asynctask.UpdateTask.Update_DeckingReviewActivity;
import com.welrelin.android_opcenteryard_businessentity.AppCommons;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_businessentity.DotNetDateSerializer;
import com.welrelin.android_opcenteryard_businessentity.FuelingInstruction;
import com.welrelin.android_opcenteryard_businessentity.GPSLocationListener;
import com.welrelin.android_opcenteryard_businessentity.LoadInfo;
import com.welrelin.android_opcenteryard_businessentity.LoadItem;
import com.welrelin.android_opcenteryard_businessentity.SaddleItem;
import com.welrelin.android_opcenteryard_models.DeckingInfoInput;
import com.welrelin.android_opcenteryard_models.VehicleFueling;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DeckingReviewActivity extends Activity {

    private Handler handler = new Handler();
    /**
     * Static reference to the current instance, used for dialogs, the GPS listener and finishing.
     */
    private static Context DeckingReviewActivityContext;
    /**
     * Renewed by DeckingComplete, so the decking timestamp is the time OK was pressed.
     */
    Calendar cal = Calendar.getInstance();
    public double latitude = 0;
    public double longitude = 0;
    private GPSLocationListener mlocListener;
    ProgressDialog progressDialog;

    /**
     * Set only by CleaningLoadDetails. onResume and btnOk_Click read it to decide whether to
     * close.
     */
    public boolean complete = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.decking_review);

        DeckingReviewActivityContext = this;

        // Must run before the adapter is created, because it fills vinList and vinCollection.
        createGroupList();

        expListView = (ExpandableListView) findViewById(R.id.LoadListView);
        // Built from vinList and vinCollection, which createGroupList has just filled.
        ExpandableListAdapter expListAdapter = new ExpandableListAdapter(this, vinList, vinCollection);

        expListView.setAdapter(expListAdapter);

        Init();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Closes a screen already marked complete instead of showing it again.
        if (complete)
            Close();
    }

    @Override
    protected void onDestroy() {
        // Removes the self-reposting runnable and the GPS listener so neither outlives the
        // activity.
        handler.removeCallbacks(runnable);
        if (mlocListener != null)
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mlocListener);
        super.onDestroy();
    }

    /**
     * Replaced for each load item while the groups are built.
     */
    List<String> saddles;
    List<String> childList;
    /**
     * Maps each VIN to its saddle labels. Duplicate VINs keep only the last item's saddles, while
     * vinList keeps both entries.
     */
    Map<String, List<String>> vinCollection;

    ExpandableListView expListView;

    private void Init() {
        LinearLayout layoutFuelInfo = (LinearLayout) findViewById(R.id.LayoutFuelInfo);

        // Hides the fuel section when deck fueling is off; PostFueldata checks this visibility
        // before posting.
        if(!AppState.Config().getEnableDeckFueling())
            layoutFuelInfo.setVisibility(View.GONE);

        try {
            TextView txtLoadNum = (TextView) findViewById(R.id.txtLoadNumber);

            LoadInfo ldInfo = AppCommons.getCurrentLoadInfo();
            // A null current load throws here, and the catch below shows it in a dialog.
            txtLoadNum.setText(ldInfo.loadNo);

            TextView txtVin = (TextView) findViewById(R.id.txtVin);
            TextView txtHeight = (TextView) findViewById(R.id.txtHeight);
            TextView txtLength = (TextView) findViewById(R.id.txtLength);
            TextView txtFuelEntered = (TextView) findViewById(R.id.txtFuelEntered);

            txtLength.setText(AppCommons.getCurrentLoadInfo().LengthFeet + "Ft ");
            // Appends inches only when present. For example, feet "40" and inch "6" give "40Ft
            // 6In", while an empty inch leaves "40Ft ".
            txtLength.setText((AppCommons.getCurrentLoadInfo().LengthInch.length() > 0 ? txtLength.getText().toString() + AppCommons.getCurrentLoadInfo().LengthInch + "In" : txtLength.getText().toString()));
            txtHeight.setText(AppCommons.getCurrentLoadInfo().HeightFeet + "Ft ");
            txtHeight.setText((AppCommons.getCurrentLoadInfo().HeightInch.length() > 0 ? txtHeight.getText().toString() + AppCommons.getCurrentLoadInfo().HeightInch + "In" : txtHeight.getText().toString()));

            // Skipped if any line above threw, so the repost loop then never starts.
            handler.postDelayed(runnable, 200);

            if (AppState.Config().getEnableDeckFueling()) {
                String fuel = "";
                for (FuelingInstruction tmp : AppState.LoadFuelInfoList()) {
                    // Each instruction adds "name: qty" and a tab. The VIN label is overwritten
                    // each pass, so it ends with the last instruction's VIN.
                    fuel = fuel + tmp.getFuelTypeName() + ": " + tmp.getFuelQty() + "\t";
                    txtVin.setText(tmp.getVin());
                }

                txtFuelEntered.setText(fuel);
            }

        } catch (Exception ex) {
            AppState.ShowDialog(DeckingReviewActivityContext, "exception!", ex.getMessage());
        }
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Only reposts itself every 100 ms and does no other work.
            handler.postDelayed(this, 100);
        }
    };

    List<LoadItem> vinList;

    private void createGroupList() {
        vinList = new ArrayList<>();

        vinCollection = new LinkedHashMap<String, List<String>>();

        LoadInfo ldInfo = AppCommons.getCurrentLoadInfo();

        // A null current load throws here, in onCreate, before Init's catch can handle it.
        for (LoadItem lditem : ldInfo.getLoadItems()) {
            vinList.add(lditem);

            saddles = new ArrayList<String>();

            if (lditem.getSaddleItems().size() > 0) {
                for (SaddleItem sdlItem : lditem.getSaddleItems()) {
                    // Child labels take the form "saddleNumber/saddleType".
                    saddles.add(sdlItem.getSaddleNumber() + "/" + sdlItem.getSaddleType());
                }
            }

            // Re-sorts on every iteration; after the loop, the list is in ascending deck order.
            Collections.sort(vinList, new CustomComparator());

            // Insertion follows load order, not the sorted order of vinList.
            vinCollection.put(lditem.getVIN(), saddles);
        }
    }

    public class CustomComparator implements Comparator<LoadItem> {
        @Override
        public int compare(LoadItem lhs, LoadItem rhs) {
            // A null or non-numeric deck order throws.
            return Integer.valueOf(lhs.getDeckOrder()).compareTo(Integer.valueOf(rhs.getDeckOrder()));
        }
    }

    private void loadChild(String[] children) {
        // Each call replaces childList with a fresh copy of the array's elements.
        childList = new ArrayList<String>();

        for (String child : children) {
            childList.add(child);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_decking_review, menu);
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

    public void GetGPSLocation() {
        Location gpslocation;

        try {

            LocationManager mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            if (mlocListener == null)
                mlocListener = new GPSLocationListener(DeckingReviewActivityContext);

            // A null last-known fix makes the fallback branch below throw; the catch swallows it
            // and the previous coordinates stay.
            gpslocation = mlocManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mlocListener);

            if (mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // Prefers the shared static fix when its latitude is above 0.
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

    private void DeckingComplete(View view) {
        String phonenumber = AppState.getPhoneNumber();

        progressDialog = new ProgressDialog(this);

        // Runs before the coordinates are copied into deckInfo.
        GetGPSLocation();

        DeckingInfoInput deckInfo = new DeckingInfoInput();
        deckInfo.setUserID(AppState.getEmployeeID());
        deckInfo.setDeviceId(phonenumber);
        cal = Calendar.getInstance();
        deckInfo.setTimeStamp(cal.getTime());
        deckInfo.setIsOnline(true);
        // Load number comes from the stored load, not from user input.
        deckInfo.setLoadNumber(AppCommons.getCurrentLoadInfo().loadNo);
        deckInfo.setDeckedBy(AppState.getUserName());
        // The whole load's ToString output is sent with the decking record.
        deckInfo.setLoadInfo(AppCommons.getCurrentLoadInfo().ToString());
        deckInfo.setLatitude(latitude);
        deckInfo.setLongitude(longitude);

        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Date.class, new DotNetDateSerializer());
        Gson gson = builder.create();

        String json = gson.toJson(deckInfo, DeckingInfoInput.class);

        try {
            // The clicked view is passed to the update object that DeckingComplete is given.
            Update_DeckingReviewActivity update = new Update_DeckingReviewActivity(this, DeckingReviewActivityContext, view);

            DeckingComplete cfg = new DeckingComplete(this, progressDialog, update);

            cfg.execute(json);
        } catch (Exception ex) {
            AppState.ShowDialog(DeckingReviewActivityContext, "Error!", ex.getMessage());
        }
    }

    private void DoFuelingComplete(String VIN, int fuelQty, int fuelTypeID, View v) {
        Calendar cal = Calendar.getInstance();
        String phonenumber = AppState.getPhoneNumber();

        ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);

        // The field is cleared, so FuelVehicle receives a null dialog.
        progressDialog = null;

        //Create class object
        VehicleFueling veh = new VehicleFueling();
        veh.setUserID(AppState.getEmployeeID());
        veh.setDeviceId(phonenumber);
        veh.setTimeStamp(cal.getTime());
        veh.setIsOnline(true);
        veh.setVehicleId(VIN);
        // Integer quantity is widened to Double, for example 50 becomes 50.0.
        veh.setFuelQty(Double.valueOf(fuelQty));
        veh.setFuelTypeID(fuelTypeID);
        veh.setFueledBy(AppState.getUserName());
        // Terminal id comes from the app config, not from the instruction.
        veh.setTerminalNumber(AppState.Config().getTerminalId());

        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Date.class, new DotNetDateSerializer());
        Gson gson = builder.create();
        String json = gson.toJson(veh, VehicleFueling.class);

        try {
            FuelVehicle cfg = new FuelVehicle(this, progressDialog, v, VIN);
            cfg.execute(json);
        } catch (Exception ex) {
            AppState.ShowDialog(DeckingReviewActivityContext, "FuelException!", ex.getMessage());
        }

        // The tone generator is released after the task has been started.
        tg.release();
    }

    private void DoDeckingComplete(View view) {
        // Without connectivity, a dialog is shown and nothing is sent.
        if (!AppState.checkConnectivity(DeckingReviewActivityContext)) {
            AppState.ShowDialog(DeckingReviewActivityContext, "Error!", "No Connectivity");
        } else {
            DeckingComplete(view);
        }
    }

    public void PostFueldata(View view) {
        LinearLayout layoutFuelInfo = (LinearLayout) findViewById(R.id.LayoutFuelInfo);

        // Posts nothing while the fuel section is hidden, which Init arranges when fueling is off.
        if (layoutFuelInfo.getVisibility() == View.VISIBLE) {
            try {
                for (FuelingInstruction tmpFuelInFo : AppState.LoadFuelInfoList()) {
                    // Instructions with fuel type id -1 are skipped; each other one starts its own
                    // FuelVehicle task.
                    if (tmpFuelInFo.getFuelTypeID() != -1) {
                        DoFuelingComplete(tmpFuelInFo.getVin(), tmpFuelInFo.getFuelQty(), tmpFuelInFo.getFuelTypeID(), view);
                    }
                }
            } catch (Exception ex) {
                AppState.ShowDialog(DeckingReviewActivityContext, "DoDeckingComplete Exception!", ex.getMessage());
            }
        }
    }

    public void btnOk_Click(View view) {
        DoDeckingComplete(view);

        // Read right after the task starts; only CleaningLoadDetails sets it to true.
        if(complete)
            Close();
    }

    public void CleaningLoadDetails(){
        // Clears the stored load and validated items first, then marks completion so a later
        // onResume also closes.
        AppCommons.setCurrentLoadInfo(null);
        AppCommons.clearValidatedLoadItems();

        complete = true;
        Close();
    }

    public void Close() {
        // Finishes the instance held in the static context, if one is set.
        if (DeckingReviewActivityContext != null)
            ((DeckingReviewActivity) DeckingReviewActivityContext).finish();
    }

    public void Exit(View view) {
        Intent intent;
        try {
            if (DeckingReviewActivityContext != null) {
                // Opens ShopMeuActivity before finishing this screen; any exception is only
                // logged.
                intent = new Intent(DeckingReviewActivityContext, ShopMeuActivity.class);
                startActivity(intent);

                ((DeckingReviewActivity) DeckingReviewActivityContext).finish();
            }
        } catch (Exception e) {
            Log.e("exception", e.getMessage());
        }
    }
}
