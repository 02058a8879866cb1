/*
 * Runs a batch scan of saddles. Each scan result is added to the shared saddle list in AppState,
 * shown in a list view with a running count, and a new scan starts at once, so scanning repeats
 * until the scanner returns no result. Submitting takes a GPS position and starts
 * QueueSaddleMessages with the coordinates. Once clearSaddleList has relabelled the button "Done",
 * the same button just closes the screen. Leaving with scans asks for confirmation and clears the
 * shared list, and a handler refreshes the queue count every 100 ms until onDestroy.
 */
package com.welrelin.android_opcenteryard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.welrelin.android_opcenteryard.scannerActivites.CaptureActivityAnyOrientation;
import com.welrelin.android_opcenteryard_adapter.SaddleListAdapter;
import com.welrelin.android_opcenteryard_asynctask.QueueSaddleMessages;
import com.welrelin.android_opcenteryard_businessentity.AppCommons;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_businessentity.GPSLocationListener;
import com.google.zxing.integration.android.IntentIntegrator;

import java.util.ArrayList;

public class ReceiveSaddleActivity extends Activity {

    private Handler handler = new Handler();
    /**
     * Public and static, set to this in onCreate; used for dialogs and to finish the screen.
     */
    public static Context SaddleReceiveActivityContext;
    /**
     * Built over the AppState saddle list; notifyDataSetChanged is called after each change to
     * that list.
     */
    public SaddleListAdapter SdlListAdapter;
    public ListView SaddleListView;
    /**
     * Collects each value scanned while this screen is open.
     */
    ArrayList<String> results;
    /**
     * Both coordinates stay 0.0 until GetGPSLocation finds a position.
     */
    public double latitude = 0.0;
    public double longitude = 0.0;
    ProgressDialog progressDialog;
    ProgressDialog barProgressDialog;
    /**
     * Created on the first GetGPSLocation call; onDestroy unregisters it only if it exists.
     */
    private GPSLocationListener mlocListener;

    /**
     * After the first run the runnable re-posts itself every 100 ms until onDestroy removes it.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            UpdateQueueCount();
            handler.postDelayed(this, 100);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.receive_saddle);
        SaddleReceiveActivityContext = this;
        // Scans already held in the shared list appear, with their count, when the screen opens.
        SdlListAdapter = new SaddleListAdapter(this, android.R.layout.simple_spinner_item, AppState.getSaddleList());
        SaddleListView = (ListView) findViewById(R.id.SaddleListView);
        SaddleListView.setAdapter(SdlListAdapter);
        SetSaddleScanCount();
        handler.postDelayed(runnable, 200);
        UpdateHeading();
        results = new ArrayList<String>();
    }

    @Override
    protected void onDestroy() {
        // Stops the refresh loop and GPS updates so neither outlives the screen.
        handler.removeCallbacks(runnable);
        if (mlocListener != null) ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mlocListener);
        super.onDestroy();
    }

    /**
     * Only with GPS enabled are coordinates updated, from a positive listener latitude or else the
     * last known fix. Exceptions, such as a null last-known fix, are printed, and the coordinates
     * stay as they were.
     */
    public void GetGPSLocation() {
        try {
            //Get the location using GPS.
            LocationManager mlocManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            if (mlocListener == null) mlocListener = new GPSLocationListener(SaddleReceiveActivityContext);
            final Location gpslocation = mlocManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            // Zero minimum time and distance request every GPS update. The one listener is added
            // again on each call, which replaces its earlier request.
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
            ex.printStackTrace();
        }
    }



    //Set the Count of the Saddles scanned.
    private void SetSaddleScanCount() {
        // The count is the shared list's size, so three scans show "3".
        String count = Integer.toString(AppState.getSaddleList().size());
        TextView txtSaddleCount = (TextView) findViewById(R.id.TotalSaddleCount);
        txtSaddleCount.setText(count);

    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SaddleReceiveActivityContext);
        builder.setMessage("Do you want to exit and lose all data?");

        builder.setCancelable(false);
        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        //Call the total clear when clicked on exit.
                        AppState.getSaddleList().clear();
                        if (SaddleReceiveActivityContext != null) {
                            ((ReceiveSaddleActivity) SaddleReceiveActivityContext).finish();
                        }
                    }
                });

        builder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    //Gets the number of messages stored in the store to post to Webservice.
    public void UpdateQueueCount() {
        // Shows the label only for a positive count, for example "Queue:  2". The catch keeps an
        // exception from escaping the loop, since the runnable re-posts only after this returns.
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_receive_saddle, menu);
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

    //Scan Saddle implementation.
    public void myClickHandler_Scan(View v) {
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setCaptureActivity(CaptureActivityAnyOrientation.class);
        integrator.setOrientationLocked(false);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        integrator.setPrompt("Scan Equipment");
        integrator.setCameraId(0);  // Use a specific camera of the device
        integrator.setBeepEnabled(true);

        Intent intent = integrator.createScanIntent();

        startActivityForResult(intent, 0);
    }

    /**
     * Adds the scan and starts the next scan only when request code 0 returns RESULT_OK. A cancel,
     * a null intent or any other code ends the loop. The tone generator is released on every path.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
        if (intent != null) {
            if (requestCode == 0) {
                if (resultCode == Activity.RESULT_OK) {
                    String contents = intent.getStringExtra("SCAN_RESULT");
                    String formatName = intent.getStringExtra("SCAN_RESULT_FORMAT");
                    //Update the List with the Saddle received.
                    results.add(contents);
                    // No duplicate check, so the same code scanned twice is listed twice.
                    UpdateSaddleList(contents);
                    //Loop scan.
                    IntentIntegrator integrator = new IntentIntegrator(this);
                    integrator.setCaptureActivity(CaptureActivityAnyOrientation.class);
                    integrator.setOrientationLocked(false);
                    integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
                    integrator.setPrompt("Scan Equipment");
                    integrator.setCameraId(0);  // Use a specific camera of the device
                    integrator.setBeepEnabled(true);

                    Intent scanIntent = integrator.createScanIntent();

                    // Reuses request code 0, so the next result returns here and keeps the loop
                    // going.
                    startActivityForResult(scanIntent, 0);


                }
            }
        }
        tg.release();
    }

    //Update to the Saddle List with the saddle read.
    private void UpdateSaddleList(String sdlNum) {
        try {
            ArrayList<String> sdlList = new ArrayList<String>();
            sdlList = AppState.getSaddleList();
            sdlList.add(sdlNum);
            AppState.setSaddleList(sdlList);
            SdlListAdapter.notifyDataSetChanged();
            SetSaddleScanCount();
        } catch (Exception ex) {
            AppState.ShowDialog(SaddleReceiveActivityContext, "Error!", ex.getMessage());
        }

    }

    //Clear the list to go back and scan new saddles.
    public void clearSaddleList() {
        ArrayList<String> sdlList = new ArrayList<String>();
        sdlList = AppState.getSaddleList();
        sdlList.clear();
        AppState.setSaddleList(sdlList);
        SdlListAdapter.notifyDataSetChanged();
        final Button btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setText("Done");
        SetSaddleScanCount();
    }

    public void Exit(View view) {

        // Asks only when scans exist; with none the screen closes at once.
        if (AppState.getSaddleList().size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(SaddleReceiveActivityContext);
            builder.setMessage("Do you want to exit and lose all scans?");

            builder.setCancelable(false);
            builder.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int id) {
                            //Call the total clear when clicked on exit.
                            AppState.getSaddleList().clear();
                            if (SaddleReceiveActivityContext != null) {
                                ((ReceiveSaddleActivity) SaddleReceiveActivityContext).finish();
                            }
                        }
                    });

            builder.setNegativeButton("No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            if (SaddleReceiveActivityContext != null) {
                ((ReceiveSaddleActivity) SaddleReceiveActivityContext).finish();
            }
        }


    }

    //Send the list of saddles to the asynctask to queue them.
    public void ReceiveSaddles(View view) {
        // The button text decides the mode: "Done" closes the screen, and any other text submits
        // the scans.
        final Button btnOk = (Button) findViewById(R.id.btnOk);
        if (btnOk.getText().toString().equals("Done")) {
            if (SaddleReceiveActivityContext != null) {
                ((ReceiveSaddleActivity) SaddleReceiveActivityContext).finish();
            }
        } else {
            //Get GPS Location.
            GetGPSLocation();
            if (AppState.getSaddleList().size() > 0) {
                //Create the progress dialog for the queue task.
                progressDialog = new ProgressDialog(this);
                try {
                    // The coordinates are passed by value now, so a later GPS fix does not reach
                    // this task.
                    QueueSaddleMessages cfg = new QueueSaddleMessages(this, progressDialog, this, latitude, longitude);
                    cfg.execute();
                } catch (Exception ex) {
                    AppState.ShowDialog(SaddleReceiveActivityContext, "Exception!", ex.getMessage());
                }
            } else {
                // An empty list starts no task and asks the user to scan first.
                AppState.ShowDialog(SaddleReceiveActivityContext, "Message!", "Scan the saddles.");
            }

        }

    }
}
