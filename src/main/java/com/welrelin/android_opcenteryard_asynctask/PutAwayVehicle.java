package com.welrelin.android_opcenteryard_asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.widget.Toast;

import com.welrelin.android_opcenteryard.PutAwayActivity;
import com.welrelin.android_opcenteryard_businessentity.AppCommons;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_businessentity.Druid;
import com.welrelin.android_opcenteryard_models.MesgStore;
import com.welrelin.android_opcenteryard_models.SuccessMessage;
import com.google.gson.Gson;
import com.yardmanagement.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/*
* Sends and receives data in JSON format to and from server.
*/
public class PutAwayVehicle extends AsyncTask<String, Void, String> {

    /**
     * Posts put-away JSON with a druid query parameter. Offline, or when the post fails, it queues
     * the same body in the message store and returns "".
     */
    private Context context;
    private ProgressDialog mProgressDialog = null;
    private PutAwayActivity activity;

    public PutAwayVehicle(PutAwayActivity activity, Context _context, ProgressDialog mDlg) {

        this.context = _context;
        this.mProgressDialog = mDlg;
        this.activity = activity;

    }

    @Override
    protected String doInBackground(String... args) {

        String result = "";

        // URL connection channel.
        HttpURLConnection conn = null;
        // Queued messages keep this base URL without the druid parameter; only the live post adds
        // it.
        String HttpURL = context.getString(R.string.app_url) + "/api/PutAway/";

        try {

            //---------------------------------------
            // check if connection exists or not
            //---------------------------------------
            String connectionstatus = AppState.chkconn(context);

            //----------------------------------------------
            // if exists then post the data, otherwise queue it
            //----------------------------------------------
            if (connectionstatus.contains("success")) {
                String phonenumber = AppState.getPhoneNumber();
                // Keeps the last ten characters, e.g. "+15551234567" becomes "5551234567".
                if (phonenumber.length() > 10) {
                    phonenumber = phonenumber.substring((phonenumber.length() - 10), phonenumber.length());
                }
                String driverCode = AppCommons.getDriverCode();
                String druid = Druid.createDRUID(driverCode, phonenumber);

                String UPDATE_HttpURL = HttpURL + "?druid=" + druid;

                URL url = new URL(UPDATE_HttpURL);
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Connection", "keep-alive");
                conn.setReadTimeout(60000);
                conn.setConnectTimeout(60000);

                OutputStream os = conn.getOutputStream();
                // args[0] must already be the serialized JSON body; nothing here converts it.
                os.write(args[0].getBytes());
                os.flush();


                conn.connect();
                int statusCode = conn.getResponseCode();

                InputStreamReader isr = new InputStreamReader(conn.getInputStream());
                BufferedReader br = new BufferedReader(isr);

                String s;
                StringBuilder sb = new StringBuilder();

                s = br.readLine();
                // Reading stops at end of stream or at a line that is exactly "[]". Every kept
                // line gets a trailing newline.
                while (s != null && !s.equals("[]")) {

                    sb.append(s + "\n");
                    s = br.readLine();

                }

                result = String.format("%s", sb.toString());

            } else {

                MesgStore mesgStore = new MesgStore(args[0], "POST", HttpURL);
                AppState.AddToMesgStore(mesgStore);
            }

        } catch (final Exception ex) {
            ex.printStackTrace();
            // A post that failed (error status, dropped connection, no usable phone number) is
            // queued like an offline one, so the put-away is sent later instead of lost.
            AppState.AddToMesgStore(new MesgStore(args[0], "POST", HttpURL));
        } finally {
            if (null != conn) {
                conn.disconnect();
            }
        }
        return result;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Set progressdialog message
        mProgressDialog.setMessage("Processing...");
        mProgressDialog.setIndeterminate(false);
        // Show progressdialog
        mProgressDialog.setProgressStyle(mProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
    }

    protected void onProgressUpdate(Integer... progress) {
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);

        // dismiss progressdialog
        mProgressDialog.dismiss();

        Gson gson = new Gson();
        // An empty result (queued offline or after a failed post) parses to null. No dialog or
        // toast appears in that case, but the activity is still reset below.
        SuccessMessage out = gson.fromJson(result, SuccessMessage.class);


        if (out != null) {

            // On a server-reported failure this returns before Reset, so the activity keeps its
            // entered data.
            if (!out.getSuccess()) {
                AppState.ShowDialog(context, "Error!", out.getMessage());
                tg.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
                tg.release();
                return;
            } else {
                Toast.makeText(context, "Location Updated successfully.", Toast.LENGTH_SHORT).show();
                tg.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
            }

        }
        activity.Reset();
        // In workflow mode a completed put-away also closes the activity.
        if (activity.Workflow) {
            activity.Exit();
        }
        tg.release();

    }

}
