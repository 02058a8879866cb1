/*
 * Runs the yard screen for checking the VINs on the current load and attaching scanned saddles to
 * them. Load data lives in AppCommons' current LoadInfo. The activity copies it into a sorted VIN
 * list and a VIN-to-saddle-label map, which feed a RecyclerView adapter, and into status and
 * deck-order maps that decide how rows may be dragged. Actions that change the load (validating a
 * VIN, adding or removing a saddle, moving a row) edit LoadInfo and then restart the activity, so
 * onCreate rebuilds every derived collection from the changed data. Barcode scans return through
 * onActivityResult: request code 0 fills a VIN field, and any other code adds a saddle.
 */
package com.welrelin.android_opcenteryard.Decking;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

public class TestLoadScanActivity extends Activity {

    private final String TAG = "NewLoadScanActivity";
    /**
     * Result of canMoveDirection, which getDragDirs turns into ItemTouchHelper direction flags.
     */
    private enum CanMoveWhichDirections { ALL, NONE, UP, DOWN }
    /**
     * Drag constraints for a VIN, built from its LoadItem flags in updateVinStatusDictionary; each
     * constant carries the label that getVinStatus returns for display.
     */
    public enum VinStatus {
        TOWONLY                 ("Tow Only"),
        FIRSTINLOAD             ("First in Load"),
        LASTINLOAD              ("Last in Load"),
        ANY                     ("");

        private final String name;

        VinStatus(String s) { name = s; }
        /**
         * Compares the display label, not the constant name; a null argument gives false instead
         * of throwing.
         */
        public boolean equalsName(String otherName) { return otherName != null && name.equals(otherName); }
        public String toString() { return this.name; }
    }

    /**
     * Main-thread handler that drives the repeating queue-count refresh in runnable.
     */
    private Handler handler = new Handler();
    public boolean areAllVinsValid;
    List<String> saddles;
    /**
     * Load items in ascending deck order; this list object is handed to the adapter in
     * SetUpVinRecyclerView.
     */
    List<LoadItem> vinList;
    /**
     * VIN to "saddleNumber/saddleType" labels; it is a LinkedHashMap, so keys keep load-item
     * order.
     */
    public Map<String, List<String>> vinCollection;
    public Map<String, VinStatus> vinStatusCollection; //Use to determine conditional overrides for dragging and dropping items.
    /**
     * VIN to numeric deck order, used by canMoveDirection to find the VIN at a given deck
     * position.
     */
    private Map<String, Integer> vinDeckOrderCollection;
    LoadScanRecyclerViewAdapter loadScanRecyclerViewAdapter;

    private static Context TestLoadScanActivityContext;
    private EditText editValidateVin, Vin;
    private TextView txtLoadNumber, tvQueueCount, txtViewTerminal, txtViewName;
    private Button btnDone, btnValidateVin;
    private LinearLayout validateLayout;
    private RecyclerView vinExpandableList;

    /**
     * Most recent saddle found by DoGetSaddleInfo; AddSaddleToVin reads it right after the lookup.
     */
    public SaddleItem sdlItem = new SaddleItem();
    /**
     * Static, so the VIN chosen before a saddle scan is still set when onActivityResult runs.
     */
    public static String scannedVin;
    String vinUpc;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound before Init writes into them. UpdateLoadVinList runs before
        // updateVinStatusDictionary so the placeholder item it may add is also given a status.
        // Both run before the adapter is built, because the adapter takes the list and map.
        // CheckIfDone logs the validation layout's visibility before it is hidden.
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
        TestLoadScanActivityContext = this;
    }

    private void showTutorial() {
        // Targets the VIN list so the overlay highlights it on first display.
        ViewTargetQuarterHeight target = new ViewTargetQuarterHeight(R.id.VinListView, this);

        ShowcaseView sv = new ShowcaseView.Builder(this)
                .withMaterialShowcase()
                .setStyle(R.style.CustomShowcaseTheme)
                .setTarget(target)
                .setContentTitle("New Feature-Validate VINS")
                .setContentText("Enter the Vins to Validate before adding equipment on the load.")
                .hideOnTouchOutside()
                .singleShot(42)
                .build();

        // Styling is applied after build(), on the returned view.
        sv.setButtonText(getResources().getString(R.string.Close));
        sv.setDetailTextAlignment(Layout.Alignment.ALIGN_CENTER);
        sv.setTitleTextAlignment(Layout.Alignment.ALIGN_CENTER);
        sv.forceTextPosition(3);
    }

    private void Init() {
        try {
            // Any failure here, such as no current load, is caught and shown as a dialog rather
            // than ending the activity.
            LoadInfo loadInfo = AppCommons.getCurrentLoadInfo();
            txtLoadNumber.setText(loadInfo.loadNo);
            UpdateHeading();
            // The first queue-count refresh runs 200 ms after start; runnable then schedules
            // itself every 100 ms.
            handler.postDelayed(runnable, 200);
        }
        catch (Exception ex) {
            AppState.ShowDialog(TestLoadScanActivityContext, "Exception: ", ex.getMessage());
        }
    }

    public void UpdateLoadVinList (){
        // Both collections are replaced rather than cleared, so the adapter only sees the new ones
        // if it is created again, which happens when the activity restarts.
        vinList = new ArrayList<>();
        vinCollection = new LinkedHashMap<>();
        LoadInfo ldInfo = AppCommons.getCurrentLoadInfo();
        // The load type is set to Mule here, so the placeholder is added to the load once, and
        // the loop below lists it at position 0, since its deck order "0" sorts first.
        ldInfo.loadType = "Mule";
        if(ldInfo.loadType.equals("Mule") && ldInfo.LoadItemIndex("0000000000MuleVin") < 0){
            LoadItem item = new LoadItem("0","0000000000MuleVin","","","",false,true,false,false);
            ldInfo.AddLoadItem(item);
        }
        // Each item gets a new saddle list. An item with no saddles maps to an empty list, not to
        // a missing key.
        for (LoadItem lditem : ldInfo.getLoadItems()){
            vinList.add(lditem);
            saddles = new ArrayList<>();
            if (lditem.getSaddleItems().size() > 0){
                for (SaddleItem saddleItem : lditem.getSaddleItems()){
                    saddles.add(saddleItem.getSaddleNumber() + "/" + saddleItem.getSaddleType());
                }
            }
            // Sorting on every pass leaves vinList in full deck order once the loop ends;
            // vinCollection keeps load-item order.
            Collections.sort(vinList, new CustomComparator());
            vinCollection.put(lditem.getVIN(), saddles);
        }
    }

    private void setUpdateRecyclerView() {
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Starts the list at its top row, where the lowest deck order sorts.
        layoutManager.scrollToPosition(0);
        vinExpandableList.setLayoutManager(layoutManager);
        // Tells RecyclerView that adapter changes do not resize the list view itself.
        vinExpandableList.setHasFixedSize(true);
    }

    public void SetUpVinRecyclerView() {
        loadScanRecyclerViewAdapter
                = new LoadScanRecyclerViewAdapter(vinList, vinCollection, this);
        vinExpandableList.setAdapter(loadScanRecyclerViewAdapter);
        vinExpandableList.setItemAnimator(new DefaultItemAnimator());

        // Drags are limited to up and down. The per-row limits come from getDragDirs, and onMove
        // commits each step.
        ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(
                ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.UP | ItemTouchHelper.DOWN) {
            @Override
            public int getDragDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // The allowed directions depend on both the row's adapter position and its VIN's
                // status; canMoveDirection turns these into one of the four enum values.
                LoadItem fromVin = loadScanRecyclerViewAdapter.GetVin(viewHolder);
                CanMoveWhichDirections canMoveWhichDirections = canMoveDirection(viewHolder.getAdapterPosition(), fromVin.getVIN());
                if(canMoveWhichDirections == CanMoveWhichDirections.NONE){
                    return 0;
                }else{
                    if(canMoveWhichDirections == CanMoveWhichDirections.DOWN){
                        return ItemTouchHelper.DOWN;
                    }else{
                        if(canMoveWhichDirections == CanMoveWhichDirections.UP){
                            return ItemTouchHelper.UP;
                        }else{

                            // The ALL case returns the swipe directions given to the constructor,
                            // which are also UP and DOWN.
                            return super.getSwipeDirs(recyclerView, viewHolder);
                        }
                    }
                }
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                  RecyclerView.ViewHolder target) {
                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                Log.i(TAG, "Position Changed is " + fromPosition + " to " + toPosition);
                // The adapter reorders its data, then the activity restarts so every derived map
                // is rebuilt from the new order.
                loadScanRecyclerViewAdapter.onItemMove(fromPosition, toPosition);
                reloadActivity();
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

            }


        });
        touchHelper.attachToRecyclerView(vinExpandableList);
    }

    private void reloadActivity() {
        // Reusing the activity's own intent restarts the same screen. The no-animation flag
        // together with overridePendingTransition(0, 0) makes the restart look like an in-place
        // refresh. Any code after the call still runs on the finishing instance.
        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    private void CheckIfDone() {
        // Starts as true and is cleared by the first load item whose isValid is false.
        areAllVinsValid = true;
        int vinsScanned = 0;
        List<LoadItem> lItems = AppCommons.getCurrentLoadInfo().LoadItems;
        // The scan target is one less than the number of load items; for example, 5 items need 4
        // scanned VINs.
        int vinsNeedingSaddlesCount = lItems.size() - 1;
        for(LoadItem li: lItems){
            // A VIN counts only if it is found on the load, has a deck order (VINScanned returns
            // -1 when there is none), and is flagged as scanned.
            if(AppCommons.getCurrentLoadInfo().IsVinOnLoad(li.getVIN(), false).length() > 0){
                if(VINScanned(li.getVIN()) >= 0){
                    if(li.getVinHasBeenScanned()){
                        vinsScanned++;
                    }
                }
            }
        }
        for(LoadItem li: AppCommons.getCurrentLoadInfo().getLoadItems()){
            if(!li.isValid){
                areAllVinsValid =  false;
                break;
            }
        }
        Log.i(TAG, "Are all Vins Validated: " + String.valueOf(areAllVinsValid));
        Log.i(TAG, "Vins Scanned: " + vinsScanned);
        Log.i(TAG, "Vins Needing Scanned: " + vinsNeedingSaddlesCount);
        Log.i(TAG, "Visibility of validation layout: " + String.valueOf(validateLayout.getVisibility()));
        // The Done button is only changed when every VIN is valid. Otherwise it keeps whatever
        // enabled state it already had.
        if(areAllVinsValid){
            btnDone.setEnabled(vinsScanned >= vinsNeedingSaddlesCount);
        }
        Log.i(TAG, "Done button enabled: " + String.valueOf(btnDone.isEnabled()));
    }

    /**
     * Orders load items in ascending order by their deck-order values; UpdateLoadVinList uses it
     * to sort the list.
     */
    public class CustomComparator implements Comparator<LoadItem> {
        @Override
        public int compare(LoadItem lhs, LoadItem rhs) {
            return lhs.getDeckOrder().compareTo(rhs.getDeckOrder());
        }
    }

    public void UpdateHeading() {
        txtViewTerminal.setText(AppState.Config().getTerminalName());
        // The user name is trimmed so stray padding does not show in the header.
        txtViewName.setText(AppState.getUserName().trim());
    }

    public void UpdateQueueCount() {
        try {
            int count = AppState.getMesgStoreCount();
            // The label is hidden when nothing is queued, so an empty queue shows no "Queue: 0"
            // text.
            if (count > 0) {
                tvQueueCount.setText("Queue:  " + Integer.toString(count));
                tvQueueCount.setVisibility(View.VISIBLE);
            } else {
                tvQueueCount.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Failures are only logged, so a bad read does not interrupt the polling loop.
            Log.e("queuecount", e.getMessage());
        }
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            UpdateQueueCount();
            // Reschedules itself; the loop only stops when onDestroy removes the callbacks.
            handler.postDelayed(this, 100);
        }
    };

    private void SetViews() {
        vinExpandableList = (RecyclerView) findViewById(R.id.VinListView);
        txtLoadNumber = (TextView) findViewById(R.id.txtLoadNumber);
        txtViewTerminal = (TextView) findViewById(R.id.tvTerminalHeading);
        txtViewName = (TextView) findViewById(R.id.tvNameHeading);
        editValidateVin = (EditText) findViewById(R.id.editValidateVin);
        tvQueueCount = (TextView) findViewById(R.id.tvQueueCount);
        btnDone = (Button) findViewById(R.id.btnOK);
        btnValidateVin = (Button) findViewById(R.id.btnValidateVin);
        // validateLayout is the container that onCreate hides after setup.
        validateLayout = (LinearLayout) findViewById(R.id.linear4);
    }

    /**
     * position is the row's 0-based index, and deck orders are 1-based, so row 2 must match a load
     * item whose deck order is "3".
     */
    public void btnEditVin_Click(final int position) {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View textEntryView = inflater.inflate(R.layout.vin_entry, null);
        final EditText editVin = (EditText) textEntryView.findViewById(R.id.txtVin);
        ImageView btnScanVin = (ImageView) textEntryView.findViewById(R.id.BtnToClick_ScanVin);

        alert.setView(textEntryView);
        alert.setTitle("\"Enter Or Scan Vin.\"");

        btnScanVin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Stores the dialog's VIN field in Vin by taking the second child of the scan
                    // icon's parent layout; onActivityResult writes the scanned code into that
                    // field.
                    RelativeLayout vwParentRow = (RelativeLayout) v.getParent();
                    Vin  = (EditText)vwParentRow.getChildAt(1);
                    BtnScanVin_Click(v);
                }catch(Exception e){
                    Log.e(TAG, e.getMessage());
                }
            }
        });

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                scannedVin = editVin.getText().toString().toUpperCase();
                // Requiring at least 6 characters keeps substring(length - 6) from getting a
                // negative index.
                if (scannedVin.length() > 5) {
                    LoadInfo ldInfo = AppCommons.getCurrentLoadInfo();

                    boolean isValidVin = false;
                    for (LoadItem lditem : ldInfo.getLoadItems()) {
                        // Only the last 6 characters are compared. For example,
                        // "1HGCM82633A004352" is checked against VINs ending in "004352", ignoring
                        // case.
                        String shortVin = scannedVin.toString().trim().substring(scannedVin.length() - 6);
                        if (shortVin.equalsIgnoreCase(lditem.getVIN().substring(lditem.getVIN().length() - 6))) {
                            if (lditem.getDeckOrder().toString().equals(Integer.toString(position+1))) {
                                isValidVin = true;
                                // Marks the matching load item as valid.
                                lditem.setValid(true);
                            } else {
                                // A match with the wrong deck order stops the whole check at once,
                                // and no other load item is marked valid.
                                AppState.ShowDialog(TestLoadScanActivityContext, "Wrong VIN!", "That VIN exists on load but deckorder is " + lditem.getDeckOrder().toString());
                                return;
                            }
                        }
                    }
                    if (!isValidVin) {
                        AppState.ShowDialog(TestLoadScanActivityContext, "Wrong VIN!", "That VIN does not exist on this load");
                    } else {
                        // The list is rebuilt and the screen restarted only when a match had the
                        // expected deck order.
                        UpdateLoadVinList();
                        reloadActivity();
                        vinExpandableList.requestFocus();
                    }

                } else {
                    AppState.ShowDialog(TestLoadScanActivityContext, "VIN Length", "Please enter a 6 digit or longer VIN.");
                }
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // canceled.
                dialog.dismiss();
            }
        });

        alert.show();
    }

    public void myClickHandler_Scan(String vin) {
        // Kept in the static field so the default branch of onActivityResult knows which VIN the
        // scanned saddle belongs to.
        scannedVin = vin;

        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setCaptureActivity(CaptureActivityAnyOrientation.class);
        integrator.setOrientationLocked(true);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        integrator.setPrompt("Scan Equipment");
        integrator.setCameraId(0);
        integrator.setBeepEnabled(true);
        // initiateScan uses the integrator's own request code, not 0, so the result goes to the
        // saddle branch of onActivityResult.
        integrator.initiateScan();
    }

    public void btnDone_Click(View view) {
        try {
            // Both the new activity and the finish call go through the stored static context
            // rather than this.
            if (TestLoadScanActivityContext != null) {
                Intent intent = new Intent(TestLoadScanActivityContext, DeckCompleteActivity.class);
                startActivity(intent);

                ((TestLoadScanActivity) TestLoadScanActivityContext).finish();
            }
        } catch (Exception e) {
            Log.e("exception", e.getMessage());
        }
    }

    public void btnValidate_Click(View view) {
        if (editValidateVin.getText().toString().trim().length() > 5) {
            LoadInfo ldInfo = AppCommons.getCurrentLoadInfo();

            boolean isValidVin = false;
            // The loop does not break, so every load item whose VIN ends in the same 6 characters
            // is passed to setValidatedLoadItems.
            for (LoadItem lditem : ldInfo.getLoadItems()) {
                String shortVin = editValidateVin.getText().toString().trim().substring(editValidateVin.getText().toString().trim().length() - 6);
                if (shortVin.equalsIgnoreCase(lditem.getVIN().substring(lditem.getVIN().length() - 6))) {
                    AppCommons.setValidatedLoadItems(lditem);
                    isValidVin = true;
                }
            }
            if (!isValidVin) {
                AppState.ShowDialog(TestLoadScanActivityContext, "Wrong VIN!", "That VIN does not exist on this load");
            }
            else {
                // After a match, the list is rebuilt and the screen restarted; the focus and
                // keyboard calls then act on the finishing instance.
                UpdateLoadVinList();
                reloadActivity();
                CheckIfDone();
                editValidateVin.clearFocus();
                vinExpandableList.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard that was opened for the VIN field, using the tapped
                // button's window token.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

        } else {
            AppState.ShowDialog(TestLoadScanActivityContext, "VIN Length", "Please enter a 6 digit or longer VIN.");
        }
    }

    /**
     * Started with request code 0, which onActivityResult handles as a VIN scan for the edit
     * dialog, not as a saddle scan.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            switch (requestCode) {
                case 0:
                    // Starts empty, so a cancelled scan with no intent leaves the field blank.
                    vinUpc = "";

                    if (intent != null) {
                        vinUpc = intent.getStringExtra("SCAN_RESULT");
                    }

                    // Keeps only the last 6 characters of longer codes, matching the 6-character
                    // VIN suffixes used for validation. For example, "ABC123456789" becomes
                    // "456789".
                    if (vinUpc.length() > 6) {
                        vinUpc = vinUpc.substring(vinUpc.length() - 6);
                    }

                    vinUpc = vinUpc.toUpperCase();
                    Vin.setText((vinUpc));
                    break;

                default:
                    // Other request codes are saddle scans. The code is attached to the VIN saved
                    // in scannedVin by myClickHandler_Scan.
                    if (intent != null) {
                        String upc = intent.getStringExtra("SCAN_RESULT");
                        Log.i(TAG, "Scan result was: " + upc + " for VIN: " + scannedVin);
                        AddSaddleToVin(upc, scannedVin);
                    }
                    break;
            }
        } catch (Exception ex) {
            // Any failure while handling the result, including in the saddle lookup, is shown to
            // the user as a dialog.
            AppState.ShowDialog(TestLoadScanActivityContext, "Exception!", ex.getMessage());
        }
    }

    private void AddSaddleToVin(String upc, String vin) {

        // The lookup fills sdlItem as a side effect; the null check guards against a lookup that
        // returned no object.
        if (DoGetSaddleInfo(upc) && sdlItem != null) {

            // Saddles are only attached when the current load has a load number.
            if (AppCommons.getCurrentLoadInfo().loadNo.length() > 0) {
                // IsVinOnLoad turns the scanned VIN into the full VIN used as the load key; an
                // empty result means the VIN is not on the load.
                String wholeVin = AppCommons.getCurrentLoadInfo().IsVinOnLoad(vin);

                if (wholeVin.length() > 0) {
                    AddScanToList(wholeVin, sdlItem);
                } else {
                    AppState.ShowDialog(TestLoadScanActivityContext, "Error!", "Vin Not On Load");
                }
            }
        }
    }

    private boolean DoGetSaddleInfo(String upc) {
        boolean sdlFound = false;
        // Saddles removed earlier are searched first, so one can be re-added from the local
        // deleted lists without a server call.
        for (LoadItem loadItem : AppCommons.getCurrentLoadInfo().LoadItems) {
            for (SaddleItem tmpSaddleItem : loadItem.DeletedSaddleItems) {
                if (tmpSaddleItem.getSaddleNumber().equalsIgnoreCase(upc)) {
                    sdlItem = tmpSaddleItem;
                    sdlFound = true;
                    break;
                }
            }
        }
        if (!sdlFound) { // It was not found above.
            // Without connectivity, the error dialog is shown and false returned, so
            // AddSaddleToVin adds nothing.
            if (AppState.checkConnectivity(TestLoadScanActivityContext)) {
                // With connectivity, the scanned code is looked up on the server.
                sdlItem = AppState.GetSaddleInfo(upc, this, 0d, 0d);
                // The server result counts as found only if it is non-null and reports success.
                sdlFound = sdlItem != null && sdlItem.getSuccess();

            } else {
                AppState.ShowDialog(TestLoadScanActivityContext, "Error!", "No Connectivity.");
                return false;
            }
        } else {
            sdlFound = true;
        }
        return sdlFound;
    }

    private void AddScanToList(String vin, SaddleItem saddleItem) {
        // The target index is looked up before the duplicate check and is only used if no
        // duplicate is found.
        int tmpindex = AppCommons.getCurrentLoadInfo().LoadItemIndex(vin);
        // The duplicate check covers saddles on every VIN of the load, not just the target VIN,
        // and compares saddle numbers ignoring case.
        for (LoadItem loadItem : AppCommons.getCurrentLoadInfo().LoadItems) { // for each loadItem...
            for (SaddleItem tmpSaddleItem : loadItem.SaddleItems) { // for each saddle on this loadItem...
                if (tmpSaddleItem.getSaddleNumber().equalsIgnoreCase(saddleItem.getSaddleNumber())) {
                    AppState.ShowDialog(TestLoadScanActivityContext, "DUPLICATE SADDLE!", "This saddle is already on this load.");
                    return;
                }
            }
        }
        // After the saddle is added, the list is rebuilt, the screen restarted and the Done state
        // checked again.
        AppCommons.getCurrentLoadInfo().LoadItem(tmpindex).AddSaddleItem(saddleItem);
        UpdateLoadVinList();
        reloadActivity();
        CheckIfDone();
    }

    /**
     * Returns the VIN's deck order as an int. It returns -1 if the VIN is not on the load or its
     * deck order is empty, and the match ignores case.
     */
    private int VINScanned(String vin) {
        int vinScanned = -1;
        for (LoadItem loadItem : AppCommons.getCurrentLoadInfo().LoadItems) {
            if (vin.toUpperCase().equalsIgnoreCase(loadItem.VIN)) {
                if (loadItem.DeckOrder.length() > 0) {
                    // Assumes a non-empty deck order holds a number.
                    vinScanned = Integer.parseInt(loadItem.DeckOrder);
                    break;
                }
            }
        }
        return vinScanned;
    }

    public void RemoveSaddle(String saddleNum) {
        // Labels come from UpdateLoadVinList as "number/type"; for example, "S123/Flat" gives
        // "S123". Unlike the duplicate check, the match here is case-sensitive.
        String tmpSaddleNumber = saddleNum.split("/")[0]; //This drops off the saddletype.
        for (LoadItem loadItem : AppCommons.getCurrentLoadInfo().LoadItems) {
            for (SaddleItem tmpSaddleItem : loadItem.SaddleItems) { //find the saddle to remove.
                if (tmpSaddleItem.SaddleNumber.equals(tmpSaddleNumber.trim())) {
                    // The saddle is moved to the deleted list so DoGetSaddleInfo can find it
                    // again. The VIN's scanned flag is cleared, so CheckIfDone stops counting it.
                    loadItem.RemoveSaddleItem(tmpSaddleItem);
                    loadItem.AddDeletedSaddleItem(tmpSaddleItem);
                    loadItem.setVinHasBeenScanned(false);
                    // The break stops iterating this saddle list right after it is changed.
                    break;
                }
            }
        }
        UpdateLoadVinList();
        reloadActivity();
        CheckIfDone();
    }

    @Override
    protected void onDestroy() {
        // Stops the queue-count loop so it does not keep posting after the activity is gone.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_new_loadscan, menu);
        return true;
    }

    private void updateVinStatusDictionary() {
        // Both maps are keyed by VIN and filled in the same loop, so they end up the same size.
        vinStatusCollection = new HashMap<>();
        vinDeckOrderCollection = new HashMap<>();
        LoadInfo loadInfo = AppCommons.getCurrentLoadInfo();
        for (LoadItem loadItem : loadInfo.getLoadItems()){
            // Deck orders are stored as integers so canMoveDirection can look up VINs by numeric
            // position.
            vinDeckOrderCollection.put(loadItem.getVIN(), Integer.valueOf(loadItem.getDeckOrder()));
            // Either "must not pull" or tow-only makes the VIN TOWONLY. First-in-load is checked
            // before last-in-load, so an item with both flags counts as first.
            if (!loadItem.MustNotPullLoad && loadItem.getTowOnly() == false){
                if (loadItem.MustBeFirstInLoad){
                    vinStatusCollection.put(loadItem.getVIN(), VinStatus.FIRSTINLOAD);
                }
                else {
                    if(loadItem.MustBeLastInLoad){
                        vinStatusCollection.put(loadItem.getVIN(), VinStatus.LASTINLOAD);
                    }
                    else{
                        vinStatusCollection.put(loadItem.getVIN(), VinStatus.ANY);
                    }
                }
            }
            else{
                vinStatusCollection.put(loadItem.getVIN(), VinStatus.TOWONLY);
            }
        }
    }

    /**
     * A VIN with no entry in the map gets a null status and falls through to ANY's label.
     */
    public String getVinStatus(String vin) {
        VinStatus status = vinStatusCollection.get(vin);
        if(status == VinStatus.TOWONLY){
            return VinStatus.TOWONLY.toString();
        }
        if(status == VinStatus.FIRSTINLOAD){
            return VinStatus.FIRSTINLOAD.toString();
        }
        if(status == VinStatus.LASTINLOAD){
            return VinStatus.LASTINLOAD.toString();
        }
        return VinStatus.ANY.toString();
    }

    private CanMoveWhichDirections canMoveDirection(int fromPos, String fromVin) {
        VinStatus vinStatus = vinStatusCollection.get(fromVin);
        // The checks run in this order, and the first one that matches decides the result. A
        // tow-only VIN at row 1 may only move down; a first-in-load VIN at row 0 or a last-in-load
        // VIN at the last row cannot move.
        if(vinStatus == VinStatus.TOWONLY && fromPos == 1){
            return CanMoveWhichDirections.DOWN;
        }
        else if(vinStatus == VinStatus.FIRSTINLOAD && fromPos == 0){
            return CanMoveWhichDirections.NONE;
        }
        else if(vinStatus == VinStatus.LASTINLOAD && fromPos == vinStatusCollection.size() - 1){
            return CanMoveWhichDirections.NONE;
        }
        else {
            // Check first
            if(fromPos == 0 && vinStatusCollection.size() > 1){
                String vin =  (String) getKeyFromValue(vinDeckOrderCollection, 2);
                VinStatus secondVinStatus = vinStatusCollection.get(vin);
                if(secondVinStatus == VinStatus.TOWONLY){
                    return CanMoveWhichDirections.NONE;
                }
            }
            // Check second
            if(fromPos == 1){
                String vin =  (String) getKeyFromValue(vinDeckOrderCollection, 1);
                VinStatus firstVinStatus = vinStatusCollection.get(vin);
                if(firstVinStatus == VinStatus.FIRSTINLOAD){
                    return CanMoveWhichDirections.DOWN;
                }
            }
            // Check second to last
            if(fromPos+1 == vinStatusCollection.size() - 1){
                String vin =  (String) getKeyFromValue(vinDeckOrderCollection, vinDeckOrderCollection.size());
                VinStatus lastVinStatus = vinStatusCollection.get(vin);
                if(lastVinStatus == VinStatus.LASTINLOAD){
                    return CanMoveWhichDirections.UP;
                }
            }
        }
        return CanMoveWhichDirections.ALL;
    }

    /**
     * Linear scan that returns the first key whose value equals the argument, or null if none
     * does. With the HashMap used here, the first match follows the map's own iteration order.
     */
    public static Object getKeyFromValue(Map hm, Object value) {
        for (Object o : hm.keySet()) {
            // An int argument is boxed to Integer, so it matches Integer values by equals.
            if (hm.get(o).equals(value)) {
                return o;
            }
        }
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_shop_menu) {
            // Opens the shop menu screen and closes this one.
            Intent intent = new Intent(this, ShopMeuActivity.class);
            startActivity(intent);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
