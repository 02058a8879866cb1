/*
 * Lets the user type or scan a load number, look the load up, and then start decking it at a bay.
 * btnOk_Click drives both steps, and the OK button's text picks which one runs. The lookup step
 * sends the padded loadNum to GetDeckingInfo. Any other button text sends it to DeckStart with the
 * bay number. Each request is a DeckingInfoInput serialized by Gson, and GetGPSLocation fills the
 * latitude and longitude fields just before the request is built. A Handler loop refreshes the
 * queue-count label until onDestroy stops it.
 */
package com.welrelin.android_opcenteryard.Decking;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.welrelin.android_opcenteryard.R;
import com.welrelin.android_opcenteryard.scannerActivites.CaptureActivityAnyOrientation;
import com.welrelin.android_opcenteryard_adapter.LoadItemGridAdapter;
import com.welrelin.android_opcenteryard_asynctask.DeckStart;
import com.welrelin.android_opcenteryard_asynctask.GetDeckingInfo;
import com.welrelin.android_opcenteryard_asynctask.UpdateTask.Update_DeckStartActivity;
import com.welrelin.android_opcenteryard_businessentity.AppCommons;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_businessentity.DotNetDateSerializer;
import com.welrelin.android_opcenteryard_businessentity.GPSLocationListener;
import com.welrelin.android_opcenteryard_businessentity.LoadInfo;
import com.welrelin.android_opcenteryard_models.DeckingInfoInput;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.zxing.integration.android.IntentIntegrator;

import java.util.Calendar;
import java.util.Date;

public class DeckStartActivity extends Activity {

    private GridView myGridView;
    ProgressDialog progressDialog;
    /**
     * Static reference to the current instance, set in onCreate. It is used as the dialog and
     * adapter context, and Exit finishes through it.
     */
    private static Context DeckStartActivityContext;
    private TextView txtViewTerminal;
    private TextView txtViewName;
    private EditText editBayNum;
    private EditText editLoadNumber;
    /**
     * Holds the zero-padded load number written by btnOk_Click. DoGetLoadInfo and DoDeckStart both
     * read it, so btnOk_Click must run first.
     */
    private String loadNum;
    /**
     * Created with the activity on the main thread, so the runnables it posts run on the UI
     * thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.deck_start);

        // Assigned before LoadGrid runs, because LoadGrid passes this static to the grid adapter.
        DeckStartActivityContext = this;

        myGridView = (GridView) findViewById(R.id.gridViewLoadItems);
        // The grid stays hidden until LoadGrid makes it visible.
        myGridView.setVisibility(View.GONE);

        //Toggle the soft keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);

        // SetUpView must run before Init, because UpdateHeading writes into the text views it
        // looks up.
        SetUpView();
        Init();

        // When AppCommons already holds a load, its items show at once without a new lookup.
        if (AppCommons.getCurrentLoadInfo() != null) {
            LoadGrid(AppCommons.getCurrentLoadInfo());
            HideKeyboard();
        }

        setNumberKeyboardDoneListener();
    }

    @Override
    protected void onDestroy() {
        // Stops the 100 ms repost loop; without this, UpdateQueueCount would keep running after
        // the activity is gone.
        handler.removeCallbacks(runnable);
        if (mlocListener != null)
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mlocListener);
        super.onDestroy();
    }

    private void SetUpView() {
        editBayNum = (EditText) findViewById(R.id.txtBayNum);
        editLoadNumber = (EditText) findViewById(R.id.txtLoadNum);

        txtViewTerminal = (TextView) findViewById(R.id.tvTerminalHeading);
        txtViewName = (TextView) findViewById(R.id.tvNameHeading);
    }

    private void Init() {
        UpdateHeading();
        // The first poll runs after 200 ms, and the runnable then reposts itself.
        handler.postDelayed(runnable, 200);
    }

    private void setNumberKeyboardDoneListener() {
        editLoadNumber = (EditText) findViewById(R.id.txtLoadNum);

        editLoadNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either the Enter key or the keyboard's Done action submits like the OK button.
                // Returning false leaves the event unconsumed, so default editor handling still
                // runs.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    btnOk_Click(v);
                }
                return false;
            }
        });
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            UpdateQueueCount();
            // Reposts every 100 ms until onDestroy removes it.
            handler.postDelayed(this, 100);
        }
    };

    /**
     * Errors are logged and swallowed so the polling loop keeps running. The label is hidden when
     * the queue is empty.
     */
    public void UpdateQueueCount() {
        TextView txtView;

        try {
            int count = AppState.getMesgStoreCount();

            txtView = (TextView) findViewById(R.id.tvQueueCount);

            if (count > 0) {
                // For example, a count of 3 shows "Queue:  3".
                txtView.setText("Queue:  " + Integer.toString(count));
                txtView.setVisibility(View.VISIBLE);
            }else{
                txtView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e("queuecount", e.getMessage());
        }
    }

    public void UpdateHeading() {
        String text = "";
        text = AppState.Config().getTerminalName();
        txtViewTerminal.setText(text);

        // The user name is trimmed before display; a null name would throw here.
        text = AppState.getUserName().trim();
        txtViewName.setText(text);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_deck_start, menu);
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
            // The settings item is consumed with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void Exit(View view) {
        try {

            // Finishes the instance held in the static context, showing the keyboard first.
            if (DeckStartActivityContext != null) {
                //Toggle keyboard before exiting
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

                ((DeckStartActivity) DeckStartActivityContext).finish();
            }

        } catch (Exception e) {
            Log.e("Exception :", e.getMessage());
        }
    }

    public void HideKeyboard() {
        EditText editTxt = (EditText) findViewById(R.id.txtLoadNum);

        //Hide keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the load-number field's window token to dismiss the keyboard.
        imm.hideSoftInputFromWindow(editTxt.getWindowToken(), 0);
    }

    public void btnOk_Click(View view) {
        // The button's current text decides between lookup and deck start.
        Button btnOk = (Button) findViewById(R.id.btnOk);

        EditText editTxt = (EditText) findViewById(R.id.txtLoadNum);

        loadNum = editTxt.getText().toString();

        HideKeyboard();

        //Adding leading zero.
        String unpadded = loadNum;
        // Left-pads to 7 characters with zeros, e.g. "123456" becomes "0123456". Input of 8 or more
        // characters is unchanged. The 6 to 7 length check reads the input as typed.
        String padded = unpadded.length() <= 7 ? "0000000".substring(unpadded.length()) + unpadded : unpadded;
        // Both request builders use this padded value, while the length check below uses the raw
        // input.
        loadNum = padded;

        // In the lookup step, "12345" pads to "0012345" but is rejected, because the typed length
        // 5 is below 6.
        if (btnOk.getText().toString().equals("OK")) {
            if (unpadded.length() >= 6 && unpadded.length() <= 7)
                DoGetLoadInfo(view);
            else
                AppState.ShowDialog(DeckStartActivityContext, "Validation Mesg!", "Invalid LoadNumber");
        } else {
            // Any other button text starts decking directly, with no length check in this branch.
            doDeckingStart(view);
        }
    }

    private void doDeckingStart(View view) {
        if (DeckStartActivityContext != null)
            DoDeckStart(view);
    }

    private void DoGetLoadInfo(View view) {
        String phonenumber = AppState.getPhoneNumber();
        // A new dialog is made on each request and handed to the task.
        progressDialog = new ProgressDialog(this);

        Calendar cal = Calendar.getInstance();

        // Must run before the coordinates are copied into the input. If it fails, the previous
        // values, or 0, are sent.
        GetGPSLocation();

        DeckingInfoInput input = new DeckingInfoInput();
        input.setUserID(AppState.getEmployeeID());
        input.setDeviceId(phonenumber);
        input.setTimeStamp(cal.getTime());
        input.setIsOnline(true);
        input.setLoadNumber(loadNum);
        input.setLatitude(latitude);
        input.setLongitude(longitude);

        Button btnOk = (Button) findViewById(R.id.btnOk);

        GsonBuilder builder = new GsonBuilder();
        // Date fields such as the timestamp are written by DotNetDateSerializer instead of Gson's
        // default format.
        builder.registerTypeAdapter(Date.class, new DotNetDateSerializer());
        Gson gson = builder.create();
        String json = gson.toJson(input, DeckingInfoInput.class);

        try {
            // Only exceptions thrown while creating or starting the task are caught here; the JSON
            // is the task's only argument.
            GetDeckingInfo cfg = new GetDeckingInfo(this, this, progressDialog, view, btnOk, false);
            cfg.execute(json);
        } catch (Exception ex) {
            AppState.ShowDialog(DeckStartActivityContext, "Error!", ex.getMessage());
        }
    }

    /**
     * Stay 0 until GetGPSLocation succeeds at least once.
     */
    public double latitude = 0;
    public double longitude = 0;
    private GPSLocationListener mlocListener;

    /**
     * Prefers the listener's static latitude when it is above 0, otherwise uses the last known GPS
     * fix. The first call creates the listener, later calls renew its request, and onDestroy
     * removes it. Any exception, including a null last-known fix, is swallowed and the previous
     * values stay.
     */
    public void GetGPSLocation() {
        Location gpslocation;
        try {
            LocationManager mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (mlocListener == null)
                mlocListener = new GPSLocationListener(DeckStartActivityContext);

            gpslocation = mlocManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // With 0 ms and 0 m, updates come as often as the provider gives them. Re-requesting
            // with the same listener replaces its earlier registration.
            mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mlocListener);

            if (mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // Reads static fields shared by every GPSLocationListener, not fields of this
                // listener.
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

    private void DoDeckStart(View view) {
        String phonenumber = AppState.getPhoneNumber();

        progressDialog = new ProgressDialog(this);

        Calendar cal = Calendar.getInstance();

        GetGPSLocation();

        DeckingInfoInput input = new DeckingInfoInput();
        input.setUserID(AppState.getEmployeeID());
        input.setDeviceId(phonenumber);
        input.setTimeStamp(cal.getTime());
        input.setIsOnline(true);
        input.setLoadNumber(loadNum);
        // Always sent as a first decking, not a redeck.
        input.setRedeck(false);
        // The bay number is sent as typed, without validation.
        input.setBayNumber(editBayNum.getText().toString());
        // Decker name comes from AppCommons, while the heading uses AppState's user name.
        input.setDeckedBy(AppCommons.getUserName());
        input.setLatitude(latitude);
        input.setLongitude(longitude);

        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Date.class, new DotNetDateSerializer());
        Gson gson = builder.create();
        String json = gson.toJson(input, DeckingInfoInput.class);

        try {
            // The update object built for this screen is handed to DeckStart along with the
            // dialog.
            Update_DeckStartActivity UpdateTask = new Update_DeckStartActivity(this, DeckStartActivityContext);
            DeckStart cfg = new DeckStart(this, this, progressDialog, UpdateTask);
            cfg.execute(json);
        } catch (Exception ex) {
            AppState.ShowDialog(DeckStartActivityContext, "Error!", ex.getMessage());
        }
    }

    public void LoadGrid(LoadInfo ldInfo) {
        myGridView.setVisibility(View.VISIBLE);
        // Replaces any earlier adapter with one over the given load's items.
        myGridView.setAdapter(new LoadItemGridAdapter(DeckStartActivityContext, ldInfo.getLoadItems()));
    }

    /**
     * Starts a barcode scan in any format through IntentIntegrator with the custom capture
     * activity. The result comes back in onActivityResult.
     */
    public void myClickHandler_Scan(View v) {
        IntentIntegrator integrator = new IntentIntegrator(this);

        integrator.setCaptureActivity(CaptureActivityAnyOrientation.class);
        integrator.setOrientationLocked(true);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        integrator.setPrompt("Scan Load");
        integrator.setCameraId(0);
        integrator.setBeepEnabled(true);
        integrator.initiateScan();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request and result codes are ignored. With no returned intent, the field is set to an
        // empty string, and the user must still press OK.
        String upc = "";
        if (intent != null) {
            upc = intent.getStringExtra("SCAN_RESULT");
        }
        EditText editTxt = (EditText) findViewById(R.id.txtLoadNum);
        editTxt.setText(upc);
    }
}
