/*
 * Each saddle gets the employee ID, the untrimmed phone number, the configured terminal ID and the
 * coordinates passed to the constructor. All saddles in one run share a single timestamp taken
 * before the loop. Each record is serialized with DotNetDateSerializer and stored for later
 * sending to the ReceiveSaddle endpoint without a druid parameter. Toasts from the worker thread
 * go through a main-looper Handler. Only a "success" result makes onPostExecute clear the saddle
 * list of whichever activity was supplied.
 */
package com.welrelin.android_opcenteryard_asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.welrelin.android_opcenteryard.NewReceiveSaddleActivity;
import com.welrelin.android_opcenteryard.ReceiveSaddleActivity;
import com.welrelin.android_opcenteryard_adapter.SaddleListAdapter;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_businessentity.DotNetDateSerializer;
import com.welrelin.android_opcenteryard_models.MesgStore;
import com.welrelin.android_opcenteryard_models.Saddle;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.yardmanagement.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Turns every saddle number in AppState's saddle list into a queued ReceiveSaddle POST; nothing is
 * sent from here. Returns "success", or the error when queueing throws.
 */
public class QueueSaddleMessages extends AsyncTask<String, Void, String> {

    private Context context;
    private ProgressDialog mProgressDialog = null;
    /**
     * Set only by the second constructor; when it is null, newReceiveSaddleActivity from the first
     * constructor is used instead.
     */
    private ReceiveSaddleActivity activity;
    private NewReceiveSaddleActivity newReceiveSaddleActivity;
    private SaddleListAdapter SdlLstAdapter;

    /**
     * Copied unchanged into every queued saddle; 0 stays 0 when no fix was passed.
     */
    public double latitude = 0, longitude = 0;

    ProgressBar progressBar;
    /**
     * After the loop this holds the last saddle number queued, or stays "" when the list was
     * empty.
     */
    public String sNum = "";

    public QueueSaddleMessages(Context _context, ProgressDialog mDlg, NewReceiveSaddleActivity receiveSaddleActivity, double lat, double lng) {

        this.context = _context;
        this.mProgressDialog = mDlg;
        this.newReceiveSaddleActivity = receiveSaddleActivity;
        this.latitude = lat;
        this.longitude = lng;

    }

    public QueueSaddleMessages(Context _context, ProgressDialog mDlg, ReceiveSaddleActivity receiveSaddleActivity, double lat, double lng) {

        this.context = _context;
        this.mProgressDialog = mDlg;
        this.activity = receiveSaddleActivity;
        this.latitude = lat;
        this.longitude = lng;

    }

    @Override
    protected String doInBackground(String... args) {

        try {

            Calendar cal = Calendar.getInstance();
            String phonenumber = AppState.getPhoneNumber();

            // A null list throws at size() and is reported through the catch; an empty list queues
            // nothing but still returns "success", so the activity list is cleared.
            ArrayList<String> tmpSaddleItems = AppState.getSaddleList();

            if (tmpSaddleItems.size() > 0) {
                // Taken once, so every saddle in this batch carries the same time.
                Date ocuurred = cal.getTime();

                for (String s : tmpSaddleItems) {

                    Saddle sdl = new Saddle();
                    sdl.setUserID(AppState.getEmployeeID());
                    sdl.setDeviceId(phonenumber);
                    sdl.setTimeStamp(ocuurred);
                    // Always true here, even though the record is only queued; no connectivity
                    // check is made in this task.
                    sdl.setIsOnline(true);
                    sdl.setSaddleNumber(s);
                    sdl.setTerminalNumber(AppState.Config().getTerminalId());
                    sdl.setLatitude(latitude);
                    sdl.setLongitude(longitude);

                    GsonBuilder builder = new GsonBuilder();

                    builder.registerTypeAdapter(Date.class, new DotNetDateSerializer());
                    Gson gson = builder.create();

                    String json = gson.toJson(sdl, Saddle.class);
                    String HttpURL = context.getString(R.string.app_url) + "/api/ReceiveSaddle/";

                    MesgStore transMesg = new MesgStore(json, "POST", HttpURL);
                    // Queued records stay in the store even if a later iteration throws, so a
                    // failed run can leave part of the list queued.
                    AppState.AddToMesgStore(transMesg);

                    Log.i("QueueSaddleMessages", "Queued Saddle " + s);

                    sNum = s;
                    // A final copy is needed because the anonymous Runnable can only capture
                    // effectively final locals.
                    final String queued = s;

                    // Toast must run on the main thread, so each one is posted to the main looper
                    // rather than shown from the worker thread.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                            Toast.makeText(context, "Saddle Queued : " + queued, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }

        } catch (Exception ex) {

            ex.printStackTrace();
            // Not "success": onPostExecute then keeps the list, so the scans are not lost.
            return "Saddles could not be queued: " + ex;
        }

        return "success";
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Set progressdialog message
        mProgressDialog.setMessage("Queuing Saddle Information...");
        mProgressDialog.setIndeterminate(false);
        // Show progressdialog
        mProgressDialog.setProgressStyle(mProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
    }

    protected void onProgressUpdate(Integer... progress) {
        mProgressDialog.setProgress(progress[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);

        // dismiss progressdialog
        mProgressDialog.dismiss();
        // On an error string the list is kept and the error is shown in a dialog; the tone
        // generator is released without beeping.
        if (!result.equals("success")) {
            tg.release();
            AppState.ShowDialog(context, "Error!", result);
            return;
        }

        // Exactly one of the two activity fields is set, depending on which constructor built this
        // task.
        if (activity != null) {
            activity.clearSaddleList();
        } else {
            newReceiveSaddleActivity.clearSaddleList();
        }
        tg.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
        Toast.makeText(context, "Saddle messages queued successfully.", Toast.LENGTH_LONG).show();
        tg.release();
    }
}
