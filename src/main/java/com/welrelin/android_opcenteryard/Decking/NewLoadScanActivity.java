/*
 * Shows the current load's VINs in deck order in a list. The user validates each VIN by its last
 * six characters, attaches saddles by barcode scan, removes saddles, and drags VINs to reorder
 * them within tow-only, first-in-load and last-in-load rules. All lasting state lives in the
 * shared LoadInfo returned by AppCommons.getCurrentLoadInfo(). After each change the screen
 * rebuilds its lists and restarts itself with reloadActivity, so the new instance's onCreate
 * redraws everything from that shared load. Scanner results come back through onActivityResult:
 * request code 0 fills the VIN field of the edit dialog, and any other code is treated as a saddle
 * scan for scannedVin.
 */
package com.welrelin.android_opcenteryard.Decking;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Layout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrelin.android.atcshowcaseview.ShowcaseView;
import com.welrelin.android.atcshowcaseview.targets.ViewTargetQuarterHeight;
import com.welrelin.android_opcenteryard.R;
import com.welrelin.android_opcenteryard.ShopMeuActivity;
import com.welrelin.android_opcenteryard.scannerActivites.CaptureActivityAnyOrientation;
import com.welrelin.android_opcenteryard_adapter.LoadScanRecyclerViewAdapter;
import com.welrelin.android_opcenteryard_businessentity.AppCommons;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_businessentity.GPSLocationListener;
import com.welrelin.android_opcenteryard_businessentity.LoadInfo;
import com.welrelin.android_opcenteryard_businessentity.LoadItem;
import com.welrelin.android_opcenteryard_businessentity.SaddleItem;
import com.google.zxing.integration.android.IntentIntegrator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NewLoadScanActivity extends Activity {

    private final String TAG = "NewLoadScanActivity";
    private RecyclerView vinExpandableList;
    private Button btnValidateVin;
    private LinearLayout validateLayout;
    /**
     * Set by CheckIfDone: true only when every load item reports isValid.
     */
    public boolean areAllVinsValid;
    private Button btnDone;
    private TextView tvQueueCount;
    private TextView txtLoadNumber;
    List<LoadItem> vinList;
    /**
     * Maps each VIN to its saddle labels, each "number/type". The LinkedHashMap keeps load-item
     * order, while vinList is sorted by deck order.
     */
    public Map<String, List<String>> vinCollection;
    List<String> saddles;
    private EditText Vin;
    String vinUpc;

    private TextView txtViewTerminal;
    private TextView txtViewName;
    private Handler handler = new Handler();
    private EditText editValidateVin;
    /**
     * Holds the saddle most recently found by DoGetSaddleInfo; AddSaddleToVin reads it right after
     * that call returns true.
     */
    public SaddleItem sdlItem = new SaddleItem();
    /**
     * Filled by GetGPSLocation and sent with the online saddle lookup; both stay 0 while GPS is
     * disabled or no fix has been read.
     */
    public double latitude = 0;
    public double longitude = 0;
    private GPSLocationListener mlocListener;
    /**
     * VIN that the next saddle scan belongs to. It is static so it survives the activity restart
     * done by reloadActivity. It is set by myClickHandler_Scan and also by the edit dialog's OK
     * button.
     */
    public static String scannedVin;
    private TextView txtBypassSdlMesg;
    public boolean bypassSaddles;
    /**
     * VIN to 1-based deck order. canMoveDirection searches it in reverse, through getKeyFromValue,
     * to find which VIN sits at a given deck position.
     */
    private Map<String,Integer> vinDeckOrderCollection;
    public Map<String,VinStatus> vinStatusCollection;
    /**
     * Assigned at the end of onCreate, so it refers to the most recently created instance; dialogs
     * and btnDone_Click use it.
     */
    private static Context NewLoadScanActivityContext;


    /**
     * Placement rule of a VIN; the constructor string is the label getVinStatus returns, and ANY's
     * label is empty.
     */
    public enum VinStatus {

        TOWONLY("Tow Only"),
        FIRSTINLOAD("First in Load"),
        LASTINLOAD("Last in Load"),
        ANY    ("");

        private final String name;

        private VinStatus(String s) {
            name = s;
        }

        /**
         * Compares the display label, not the constant name, so FIRSTINLOAD matches "First in
         * Load".
         */
        public boolean equalsName(String otherName){
            // (otherName == null) check is not needed because name.equals(null) returns false
            return name.equals(otherName);
        }

        public String toString(){
            return this.name;
        }
    }

    /**
     * Result of canMoveDirection, turned into ItemTouchHelper direction flags by getDragDirs.
     */
    private enum CanMoveWhichDirections{
        ALL,NONE,UP,DOWN
    }

    LoadScanRecyclerViewAdapter loadScanRecyclerViewAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // SetViews must run before Init and CheckIfDone, which write to the views.
        // UpdateLoadVinList must run before SetUpVinRecyclerView, which hands its lists to the
        // adapter. updateVinStatusDictionary must be filled before any drag asks canMoveDirection.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_load_scan);

        SetViews();
        Init();
        UpdateLoadVinList();
        updateVinStatusDictionary();
        setUpdateRecyclerView();
        SetUpVinRecyclerView();
        CheckIfDone();
        validateLayout.setVisibility(View.GONE);

        showTutorial();
        NewLoadScanActivityContext = this;
    }

    @Override
    protected void onDestroy() {
        // Stops the self-reposting queue-count runnable and the GPS listener; otherwise both would
        // keep running after the activity is gone.
        handler.removeCallbacks(runnable);
        if (mlocListener != null)
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mlocListener);
        super.onDestroy();
    }

    private void showTutorial() {
        ViewTargetQuarterHeight target = new ViewTargetQuarterHeight( R.id.VinListView, this );
        ShowcaseView showcaseView = new ShowcaseView.Builder(this)
                .withMaterialShowcase()
                .setStyle(R.style.CustomShowcaseTheme)
                .setTarget(target)
                .setContentTitle("New Feature-Validate VINS")
                .setContentText("Enter the Vins to Validate before adding equipment on the load.")
                .hideOnTouchOutside()
                .singleShot(42)
                .build();

        showcaseView.setButtonText(getResources().getString(R.string.Close));
        showcaseView.setDetailTextAlignment(Layout.Alignment.ALIGN_CENTER);
        showcaseView.setTitleTextAlignment(Layout.Alignment.ALIGN_CENTER);
        showcaseView.forceTextPosition(3);
    }

    /**
     * Reads the bypass-saddles flag used by CheckIfDone and starts the queue-count polling 200 ms
     * after creation.
     */
    private void Init(){
        try{
            LoadInfo loadInfo = AppCommons.getCurrentLoadInfo();
            bypassSaddles = loadInfo.BypassSaddles;
            txtLoadNumber.setText(loadInfo.loadNo);
            UpdateHeading();

            handler.postDelayed(runnable, 200);

        }catch(Exception ex){
            AppState.ShowDialog(NewLoadScanActivityContext, "Exception: ", ex.getMessage());
        }

    }

    /**
     * Gates dragging in getDragDirs. An empty load counts as validated, and the loop stops at the
     * first invalid item.
     */
    public boolean AreAllVinsValidated() {
        boolean validated = true;
        List<LoadItem> lItems = AppCommons.getCurrentLoadInfo().LoadItems;
        for (LoadItem li : lItems) {

            if (!li.isValid()) {
                validated = false;
                break;
            }

        }

        return validated;
    }

    /**
     * Rebuilds both lists from the shared load. vinList is re-sorted after every add, so it ends
     * in ascending deck order. A non-numeric deck order makes the comparator throw
     * NumberFormatException.
     */
    public void UpdateLoadVinList() {
        vinList = new ArrayList<>();
        vinCollection = new LinkedHashMap<String, List<String>>();

        LoadInfo ldInfo = AppCommons.getCurrentLoadInfo();
        for (LoadItem lditem : ldInfo.getLoadItems()) {

            vinList.add(lditem);
            saddles = new ArrayList<String>();
            if (lditem.getSaddleItems().size() > 0) {
                for (SaddleItem sdlItem : lditem.getSaddleItems()) {
                    // The "number/type" format is split back apart on "/" by RemoveSaddle.
                    saddles.add(sdlItem.getSaddleNumber()+"/"+sdlItem.getSaddleType());
                }
            }
            Collections.sort(vinList, new CustomComparator());
            vinCollection.put(lditem.getVIN(), saddles);
        }


    }

    private void setUpdateRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.scrollToPosition(0);
        vinExpandableList.setLayoutManager(layoutManager);

        vinExpandableList.setHasFixedSize(true);

    }

    public void SetUpVinRecyclerView() {
        loadScanRecyclerViewAdapter = new LoadScanRecyclerViewAdapter(vinList, vinCollection, this);
        vinExpandableList.setAdapter(loadScanRecyclerViewAdapter);
        vinExpandableList.setItemAnimator(new DefaultItemAnimator());
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);

        itemTouchHelper.attachToRecyclerView(vinExpandableList);
    }

    /**
     * Restarts this screen with its own intent. Clearing the transition and adding
     * FLAG_ACTIVITY_NO_ANIMATION hides the restart. The new instance rereads everything from the
     * shared load, so the current instance's fields are discarded.
     */
    private void reloadActivity() {
        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();

        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    /**
     * Drag is allowed up and down. The swipe flags passed here are what super.getSwipeDirs returns
     * in getDragDirs, while onSwiped does nothing.
     */
    ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.UP | ItemTouchHelper.DOWN) {

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            final int fromPos = viewHolder.getAdapterPosition();
            final int toPos = target.getAdapterPosition();
            // move item in `fromPos` to `toPos` in adapter.
            Log.i(TAG, "Position Changed is " + fromPos + " to " + toPos);
            // The adapter applies the move, then the reload redraws the list from the current
            // load.
            loadScanRecyclerViewAdapter.onItemMove(fromPos, toPos);
            reloadActivity();
            return true;// true if moved, false otherwise
        }

        @Override
        public int getDragDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            LoadItem fromVin = loadScanRecyclerViewAdapter.GetVin(viewHolder);

            // No dragging at all until every VIN has been validated.
            if(AreAllVinsValidated()){
                CanMoveWhichDirections canMoveWhichDirections = canMoveDirection(viewHolder.getAdapterPosition(),fromVin.getVIN());

                if (canMoveWhichDirections != CanMoveWhichDirections.NONE) {
                    // ALL maps to super.getSwipeDirs, which for this SimpleCallback is the UP |
                    // DOWN given to the constructor, so both directions are allowed.
                    return canMoveWhichDirections == CanMoveWhichDirections.DOWN ? ItemTouchHelper.DOWN :
                            canMoveWhichDirections == CanMoveWhichDirections.UP ? ItemTouchHelper.UP : super.getSwipeDirs(recyclerView, viewHolder);
                }else {
                    return 0;
                }
            }
            return 0;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

    };

    /**
     * The done button's enabled state is only changed when all VINs are valid; otherwise it is
     * left as it is.
     */
    private void CheckIfDone() {

        areAllVinsValid = true;

        int vinsScanned = 0;
        List<LoadItem> lItems = AppCommons.getCurrentLoadInfo().LoadItems;
        // One less than the load size. With 4 VINs and 3 counted as scanned, 3 < 3 is false and
        // the button is enabled. An empty load gives -1, which also enables it.
        int numberOfVins = lItems.size() - 1;
        for (LoadItem li : lItems) {

            // A VIN counts as scanned only if it is on the load, has a numeric deck order
            // (VINScanned returns it, not -1) and its scanned flag is set.
            if (AppCommons.getCurrentLoadInfo().IsVinOnLoad(li.getVIN(), false).length() > 0 && VINScanned(li.getVIN()) >= 0 && li.getVinHasBeenScanned()) {
                vinsScanned++;
            }

        }
        for (LoadItem li : AppCommons.getCurrentLoadInfo().getLoadItems()) {

            if (!li.isValid) {
                areAllVinsValid = false;
                break;
            }

        }


        Log.i(TAG, "Are all Vins Validated: " + String.valueOf(areAllVinsValid));
        Log.i(TAG, "Vins Scanned: " + vinsScanned);
        Log.i(TAG, "Vins Needing Scanned: " + numberOfVins);
        Log.i(TAG, "Visibility of validation layout: " + String.valueOf(validateLayout.getVisibility()));

        if (areAllVinsValid) {
            // Loads that bypass saddles need no scans at all.
            if (bypassSaddles) {
                btnDone.setEnabled(true);
            } else if (vinsScanned < numberOfVins) {
                btnDone.setEnabled(false);
            } else {
                btnDone.setEnabled(true);
            }

        }


        Log.i(TAG, "Done button enabled: " + String.valueOf(btnDone.isEnabled()));
    }

    public void UpdateHeading() {

        txtViewTerminal.setText(AppState.Config().getTerminalName());
        txtViewName.setText(AppState.getUserName().trim());


    }

    /**
     * Called every 100 ms by the runnable. Shows the pending message count and hides the label
     * when it is zero; any failure is only logged.
     */
    public void UpdateQueueCount()
    {
        try {

            int count = AppState.getMesgStoreCount();
            if ( count > 0) {
                tvQueueCount.setText("Queue:  " + Integer.toString(count));
                tvQueueCount.setVisibility(View.VISIBLE);
            } else {
                tvQueueCount.setVisibility(View.GONE);

            }
        }catch (Exception ex)
        {
            Log.e("queuecount",ex.getMessage());
        }

    }

    private void SetViews(){

        vinExpandableList = (RecyclerView) findViewById(R.id.VinListView);
        txtLoadNumber = (TextView) findViewById(R.id.txtLoadNumber);
        txtViewTerminal = (TextView)findViewById(R.id.tvTerminalHeading);
        txtViewName = (TextView)findViewById(R.id.tvNameHeading);
        editValidateVin = (EditText)findViewById(R.id.editValidateVin);
        tvQueueCount =(TextView)findViewById(R.id.tvQueueCount);
        btnDone = (Button)findViewById(R.id.btnOK);
        btnValidateVin = (Button)findViewById(R.id.btnValidateVin);


        validateLayout = (LinearLayout)findViewById(R.id.linear4);
        txtBypassSdlMesg = (TextView)findViewById(R.id.txtBypassSdlMesg);
        // The bypass message is visible exactly when the load bypasses saddles.
        if(AppCommons.getCurrentLoadInfo().BypassSaddles){
            txtBypassSdlMesg.setVisibility(View.VISIBLE);
        }
        else{
            txtBypassSdlMesg.setVisibility(View.GONE);
        }
    }


    /**
     * position is the 0-based list position of the row being edited; the entered VIN must belong
     * to the item whose 1-based deck order is position + 1.
     */
    public void btnEditVin_Click(final int position) {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        final View textEntryView = LayoutInflater.from(this).inflate(R.layout.vin_entry, null);
        final EditText editVin = (EditText)textEntryView.findViewById(R.id.txtVin);
        ImageView btnScanVin = (ImageView) textEntryView.findViewById(R.id.BtnToClick_ScanVin);

        alert.setView(textEntryView);
        alert.setTitle("\"Enter Or Scan Vin.\"");

        btnScanVin.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                try {
                    // Finds the dialog's text field as child 1 of the scan icon's parent and
                    // stores it in Vin, so the request-code-0 result in onActivityResult can fill
                    // it.
                    RelativeLayout vwParentRow = (RelativeLayout)view.getParent();
                    Vin = (EditText)vwParentRow.getChildAt(1);
                    BtnScanVin_Click(view);
                } catch (Exception ex) {
                    Log.e(TAG,ex.getMessage());
                }
            }
        });

        alert.setPositiveButton("OK",new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {

                scannedVin = editVin.getText().toString().toUpperCase();
                if (scannedVin.length() > 5) {
                    Boolean isValidVin = false;
                    LoadInfo ldInfo = AppCommons.getCurrentLoadInfo();
                    for (LoadItem lditem : ldInfo.getLoadItems()) {
                        // Only the last six characters are compared, case-insensitively. For
                        // example, "abc123456" becomes "123456" and matches any load VIN ending in
                        // "123456".
                        String shortVin = scannedVin.toString().trim().substring(scannedVin.length() - 6);

                        if (shortVin.equalsIgnoreCase(lditem.getVIN().substring(lditem.getVIN().length() - 6))) {
                            // Deck order is stored as a string, so the 0-based position is
                            // converted. Row position 2 must match deck order "3", or the
                            // wrong-deck-order dialog is shown and nothing more is checked.
                            if (lditem.getDeckOrder().toString().equals(Integer.toString(position + 1))) {
                                isValidVin = true;
                                lditem.setValid(true);
                            } else {
                                AppState.ShowDialog(NewLoadScanActivityContext, "Wrong VIN!", "That VIN exists on load but deckorder is " + lditem.getDeckOrder().toString());
                                return;
                            }
                        }
                    }
                    if (!isValidVin) {
                        AppState.ShowDialog(NewLoadScanActivityContext, "Wrong VIN!", "That VIN does not exist on this load");
                        return;
                    } else {
                        // The validated flag lives on the shared load item, so it survives the
                        // reload.
                        UpdateLoadVinList();
                        reloadActivity();
                        vinExpandableList.requestFocus();
                    }
                }else{
                    AppState.ShowDialog(NewLoadScanActivityContext, "VIN Length", "Please enter a 6 digit or longer VIN.");
                }
            }
        });

        alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        alert.show();
    }

    /**
     * Remembers which VIN the coming saddle scan is for. initiateScan starts the scanner with the
     * integrator's own request code, whose result goes to the default branch of onActivityResult.
     */
    public void myClickHandler_Scan(String vin){

        scannedVin = vin;

        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setCaptureActivity(CaptureActivityAnyOrientation.class);
        integrator.setOrientationLocked(true);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        integrator.setPrompt("Scan Equipment");
        integrator.setCameraId(0);
        integrator.setBeepEnabled(true);
        integrator.initiateScan();

    }

    public void btnDone_Click(View view) {

        try {
            // Uses the static instance reference rather than this, then finishes that instance
            // after starting the completion screen.
            if (NewLoadScanActivityContext != null) {
                final Intent intent = new Intent(NewLoadScanActivityContext, DeckCompleteActivity.class);
                startActivity(intent);

                ((NewLoadScanActivity) NewLoadScanActivityContext).finish();
            }
        }catch(Exception ex){
            Log.e("exception",ex.getMessage());
        }
    }

        /**
         * Unlike the edit dialog, there is no deck-order check here. Every load item whose VIN
         * ends in the same six characters is passed to AppCommons.setValidatedLoadItems.
         */
        public void btnValidate_Click(View view) {

            if (editValidateVin.getText().toString().trim().length() > 5) {
                Boolean isValidVin = false;
                LoadInfo ldInfo = AppCommons.getCurrentLoadInfo();
                for (LoadItem lditem : ldInfo.getLoadItems()) {

                    String shortVin = editValidateVin.getText().toString().trim().substring(editValidateVin.getText().toString().trim().length() - 6);

                    if (shortVin.equalsIgnoreCase(lditem.getVIN().substring(lditem.getVIN().length() - 6))) {
                        AppCommons.setValidatedLoadItems(lditem);
                        isValidVin = true;
                    }
                }
                if (!isValidVin) {
                    AppState.ShowDialog(NewLoadScanActivityContext, "Wrong VIN!", "That VIN does not exist on this load");
                } else {
                    UpdateLoadVinList();
                    reloadActivity();
                    // Runs on this instance, which reloadActivity has already finished; the
                    // restarted instance runs its own CheckIfDone in onCreate.
                    CheckIfDone();
                    editValidateVin.clearFocus();
                    vinExpandableList.requestFocus();
                    // Hides the soft keyboard opened for the validate field.
                    InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }else{
                AppState.ShowDialog(NewLoadScanActivityContext, "VIN Length", "Please enter a 6 digit or longer VIN.");
            }
    }

    /**
     * Uses request code 0 so onActivityResult routes the result to the VIN field rather than to
     * the saddle handler.
     */
    public void BtnScanVin_Click(View view) {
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

    //get the activity results from the scanners
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // resultCode is not checked; a missing intent is handled in each branch instead.
        try {


            switch (requestCode) {
                case 0: {
                    // A cancelled scan with no intent leaves an empty string, which clears the
                    // field.
                    vinUpc = "";

                    if (intent != null) {
                        vinUpc = intent.getStringExtra("SCAN_RESULT");
                    }

                    // Keeps only the last six characters, uppercased, to match the six-character
                    // VIN comparison. For example, a scanned "abcdefg123456" becomes "123456".
                    if (vinUpc.length() > 6) {
                        vinUpc = vinUpc.substring(vinUpc.length() - 6);
                    }
                    vinUpc = vinUpc.toUpperCase();
                    // Vin is set only by the edit dialog's scan icon; if it was never set, the
                    // failure is caught below and shown in a dialog.
                    Vin.setText(vinUpc);

                    break;
                }
                default: {

                    if (intent != null) {
                        String upc = "";


                        // The raw barcode is the saddle number looked up by DoGetSaddleInfo.
                        upc = intent.getStringExtra("SCAN_RESULT");
                        Log.i(TAG, "Scan result was: " + upc + " for VIN: " + scannedVin);
                        AddSaddleToVin(upc, scannedVin);
                    }
                }
            }
        }catch(Exception ex){
            AppState.ShowDialog(NewLoadScanActivityContext,"Exception!",ex.getMessage());
        }

    }


    private void AddSaddleToVin(String upc, String vin) {

        if (DoGetSaddleInfo(upc)) {


            // A saddle can only be added while a load number is set.
            if (sdlItem != null && AppCommons.getCurrentLoadInfo().loadNo.length() > 0) {



                // A non-empty result means the VIN is on the load, and that string is the key
                // AddScanToList uses to find the item.
                String wholeVin = AppCommons.getCurrentLoadInfo().IsVinOnLoad(vin);

                if (wholeVin.length() > 0) {
                    AddScanToList(wholeVin, sdlItem);

                } else {
                    AppState.ShowDialog(NewLoadScanActivityContext, "Error!", "Vin Not On Load");
                }
            }
        }

    }

    /**
     * Creates the listener once and registers it for every GPS update, with no minimum time or
     * distance. Any exception is swallowed and leaves the previous coordinates.
     */
    public void GetGPSLocation(){
        try{

            LocationManager mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (mlocListener == null)
                mlocListener = new GPSLocationListener(NewLoadScanActivityContext);

            Location gpslocation = mlocManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mlocListener);

            boolean isGPSEnabled = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            if(isGPSEnabled){
                // Prefers the listener's latest latitude; when it is not above 0, falls back to
                // the provider's last known fix.
                if(GPSLocationListener.latitude > 0) {
                    latitude = GPSLocationListener.latitude;
                    longitude = GPSLocationListener.longitude;
                }else{
                    latitude = gpslocation.getLatitude();
                    longitude = gpslocation.getLongitude();
                }

            }

        }catch(Exception ex){

        }

    }

    /**
     * First looks for the saddle among saddles removed earlier from any load item, so re-adding
     * one needs no network. Otherwise it fetches it online with the current coordinates. Returns
     * true only when a saddle was found, locally or with getSuccess true.
     */
    private boolean DoGetSaddleInfo(String upc){
        GetGPSLocation();
        boolean sdlFound = false;
        boolean success = false;

        for(LoadItem loadItem : AppCommons.getCurrentLoadInfo().LoadItems){
            for(SaddleItem tmpSaddleItem : loadItem.DeletedSaddleItems){
                if(tmpSaddleItem.getSaddleNumber().equalsIgnoreCase(upc)){
                    sdlItem = tmpSaddleItem;
                    sdlFound = true;
                    // This break only leaves the inner loop, so if several items hold a matching
                    // deleted saddle, the last one found is used.
                    break;
                }
            }
        }

        if(!sdlFound) {
            if (AppState.checkConnectivity(NewLoadScanActivityContext)) {
                sdlItem = AppState.GetSaddleInfo(upc, this, latitude, longitude);

                // sdlItem can be null after a failed lookup; AddSaddleToVin checks that again
                // before using it.
                success = sdlItem != null && sdlItem.getSuccess();

            } else {
                AppState.ShowDialog(NewLoadScanActivityContext, "Error!", "No Connectivity.");
            }
        }else{
            success = true;
        }

        return success;
    }

    private void AddScanToList(String vin, SaddleItem saddleItem) {

        int tmpindex = AppCommons.getCurrentLoadInfo().LoadItemIndex(vin);

        // A saddle number, compared case-insensitively, may appear only once across the whole
        // load, not just on this VIN.
        for (LoadItem loadItem : AppCommons.getCurrentLoadInfo().LoadItems) {
            for (SaddleItem tmpSaddleItem : loadItem.SaddleItems) {
                if (tmpSaddleItem.getSaddleNumber().equalsIgnoreCase(saddleItem.getSaddleNumber())) {
                    AppState.ShowDialog(NewLoadScanActivityContext, "DUPLICATE SADDLE!", "This saddle is already on this load.");
                    return;
                }
            }
        }

        AppCommons.getCurrentLoadInfo().LoadItem(tmpindex).AddSaddleItem(saddleItem);





        UpdateLoadVinList();
        reloadActivity();
        CheckIfDone();

    }

    /**
     * Returns the VIN's deck order as an int, or -1 when the VIN is not on the load or has an
     * empty deck order.
     */
    private int VINScanned(String vin){

        for (LoadItem loadItem : AppCommons.getCurrentLoadInfo().LoadItems) {
            if (vin.toUpperCase().equalsIgnoreCase(loadItem.VIN) && loadItem.DeckOrder.length() > 0) {
                return Integer.parseInt(loadItem.DeckOrder);
            }
        }

        return -1;
    }

    /**
     * saddleNum is a label in the "number/type" form built by UpdateLoadVinList; only the part
     * before "/" is compared, exactly and after trimming.
     */
    public void RemoveSaddle(String saddleNum) {
        String tmpSaddleNumber = saddleNum.split( "/" )[0];
        for (LoadItem loadItem : AppCommons.getCurrentLoadInfo().LoadItems) {
            for (SaddleItem saddleItem:loadItem.SaddleItems) {
                if(saddleItem.SaddleNumber.equals(tmpSaddleNumber.trim())){
                    // Moving the saddle to the deleted list lets DoGetSaddleInfo find it again
                    // without a network lookup. Clearing the scanned flag makes CheckIfDone stop
                    // counting this VIN.
                    loadItem.RemoveSaddleItem(saddleItem);
                    loadItem.AddDeletedSaddleItem(saddleItem);
                    loadItem.setVinHasBeenScanned(false);
                    // Leaving the loop right after removing the saddle avoids iterating further
                    // over the list just changed.
                    break;
                }
            }
        }
        UpdateLoadVinList();
        reloadActivity();
        CheckIfDone();
    }

    /**
     * Reposts itself every 100 ms after the first 200 ms post from Init, until onDestroy removes
     * it.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {

            UpdateQueueCount();
            handler.postDelayed(this, 100);

        }
    };

    /**
     * Rebuilds both maps from the shared load. Rules are checked in priority order: must-not-pull
     * or tow-only, then first, then last, then any. A VIN flagged both first and last is stored as
     * FIRSTINLOAD.
     */
    private void updateVinStatusDictionary(){
        vinStatusCollection = new HashMap<>();
        vinDeckOrderCollection = new HashMap<>();
        LoadInfo loadInfo = AppCommons.getCurrentLoadInfo();
        for(LoadItem loadItem : loadInfo.getLoadItems()) {

            vinDeckOrderCollection.put(loadItem.getVIN(),Integer.valueOf(loadItem.getDeckOrder()));

            if(loadItem.MustNotPullLoad || loadItem.getTowOnly()) {
                vinStatusCollection.put(loadItem.getVIN(), VinStatus.TOWONLY);
                continue;
            }
            if(loadItem.MustBeFirstInLoad){
                vinStatusCollection.put(loadItem.getVIN(),VinStatus.FIRSTINLOAD);
                continue;
            }
            if(loadItem.MustBeLastInLoad){
                vinStatusCollection.put(loadItem.getVIN(),VinStatus.LASTINLOAD);
                continue;
            }

            vinStatusCollection.put(loadItem.getVIN(), VinStatus.ANY);
        }
    }

    /**
     * Returns the status label for display; a VIN missing from the map falls through to ANY's
     * empty label.
     */
    public String getVinStatus(String vin){
        VinStatus status = vinStatusCollection.get(vin);

        return status == VinStatus.TOWONLY ? VinStatus.TOWONLY.toString() :
                status == VinStatus.FIRSTINLOAD ? VinStatus.FIRSTINLOAD.toString() :
                status == VinStatus.LASTINLOAD ? VinStatus.LASTINLOAD.toString() :
                VinStatus.ANY.toString();
    }

    /**
     * fromPos is the 0-based list position, while deck orders are 1-based, so the VIN at position
     * 1 has deck order 2. The checks run in order and the first one that applies decides.
     */
    private CanMoveWhichDirections canMoveDirection(int fromPos,String fromVin){

        VinStatus vinStatus = vinStatusCollection.get(fromVin);

        // A tow-only VIN in second place may only move down, never to the top.
        if(vinStatus == VinStatus.TOWONLY && fromPos == 1){
            return CanMoveWhichDirections.DOWN;
        }

        if(vinStatus == VinStatus.FIRSTINLOAD && fromPos == 0 ){
            return  CanMoveWhichDirections.NONE;
        }

        if(vinStatus == VinStatus.LASTINLOAD && fromPos == vinStatusCollection.size() - 1){
            return  CanMoveWhichDirections.NONE;
        }


        // The top VIN cannot move if the one below it is tow-only, because that would put the
        // tow-only VIN on top.
        if(fromPos == 0 && vinStatusCollection.size() > 1){
            String vin = (String)getKeyFromValue(vinDeckOrderCollection,2);
            VinStatus secondVinStatus = vinStatusCollection.get(vin);
            if(secondVinStatus == VinStatus.TOWONLY){
                return CanMoveWhichDirections.NONE;
            }
        }

        // The VIN just below a first-in-load VIN at the top may only move down.
        if(fromPos == 1){
            String vin = (String)getKeyFromValue(vinDeckOrderCollection,1);
            VinStatus firstVinStatus = vinStatusCollection.get(vin);
            if(firstVinStatus == VinStatus.FIRSTINLOAD){
                return CanMoveWhichDirections.DOWN;
            }
        }



        /**
         * The opposite of the tow only check, now determine if the vin is the last in the loadList before the last in load VIN.
         * If this is the case, it can move only in the upward direction.
         * */

        final int vinsBeforeLastInLoadPosition = fromPos + 1;

        // With 5 VINs, fromPos 3 gives 3 + 1 == 4, so deck order 5 is looked up. If that last VIN
        // is last-in-load, this one may only move up.
        if(vinsBeforeLastInLoadPosition == (vinStatusCollection.size() - 1)){
            String vin = (String)getKeyFromValue(vinDeckOrderCollection, vinDeckOrderCollection.size());
            VinStatus lastVinStatus = vinStatusCollection.get(vin);

            if(lastVinStatus == VinStatus.LASTINLOAD){
                return CanMoveWhichDirections.UP;
            }
        }

        return CanMoveWhichDirections.ALL;
    }

    /**
     * Linear search for the first key whose value equals the given one, or null if none does. An
     * int argument is boxed to Integer, so equals compares the numeric deck order. With a HashMap,
     * which key is found first for repeated values is not defined.
     */
    public static Object getKeyFromValue(Map map, Object value) {
        for (Object o : map.keySet()) {
            if (map.get(o).equals(value)) {
                return o;
            }
        }
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_new_loadscan, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_shop_menu) {
            // Opens the shop menu and closes this screen.
            Intent intent =  new Intent(this, ShopMeuActivity.class);
            startActivity(intent);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Orders load items by numeric deck order, so "9" sorts before "10", which a plain string
     * comparison would reverse.
     */
    public class CustomComparator implements Comparator<LoadItem> {
        @Override
        public int compare(LoadItem o1, LoadItem o2) {
            return Integer.valueOf(o1.getDeckOrder()).compareTo(Integer.valueOf(o2.getDeckOrder()));
        }
    }
}
