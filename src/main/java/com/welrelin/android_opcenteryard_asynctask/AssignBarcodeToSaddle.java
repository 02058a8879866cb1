/*
 * Sends a caller-supplied JSON body (args[0]) to the AssignBarcodeToSaddle endpoint with a druid
 * query parameter and reports the outcome. If the connectivity check fails or the request throws,
 * the same body, the POST method and the base URL are queued in AppState's message store instead
 * of being sent. Only a 200 reply body becomes the result. onPostExecute parses that body as a
 * SuccessMessage. On success it shows a toast and a beep, and when the activity came from load
 * validation it stores the activity's YellowTag in AppCommons and closes the screen. The progress
 * dialog must be non-null because no method here checks it.
 */
package com.welrelin.android_opcenteryard_asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.welrelin.android_opcenteryard.AssignYellowTagActivity;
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

public class AssignBarcodeToSaddle extends AsyncTask<String, Void, String> {

    private Context context;
    private View rootView;
    ProgressBar progressBar;
    private ProgressDialog mProgressDialog = null;
    /**
     * Read in onPostExecute for its FromLoadValidation flag and YellowTag value.
     */
    private AssignYellowTagActivity activity;
    // constructor
    public AssignBarcodeToSaddle(Context _context,AssignYellowTagActivity actvty, ProgressDialog dialog, View view ) {
        this.context = _context;
        this.mProgressDialog = dialog;
        this.rootView=view;
        activity=actvty;
    }

    @Override
    protected String doInBackground (String... args) {

        String result = "";
        HttpURLConnection connection = null;

        // Built before the try block so the catch can queue the message against the base URL,
        // which has no druid parameter.
        String HttpURL=context.getString(R.string.app_url);
        HttpURL += "/api/AssignBarcodeToSaddle/";
        try {
			/* checking server connectivity */
			if(AppState.chkconn(context).contains("success"))
				
			{
				// A null phone number throws here, and the catch below queues the message; the result stays empty.
				String phonenumber = AppState.getPhoneNumber();
				// Trims the number to its last ten characters; a number of ten characters or fewer
				// is used unchanged.
				if(phonenumber.length()>10)
					phonenumber = phonenumber.substring(phonenumber.length() - 10, phonenumber.length());
				
				// The druid is built from the driver code and the trimmed phone number, and it
				// goes into the query string of the post.
				String druid_base64string = Druid.createDRUID(AppCommons.getDriverCode(),phonenumber);
				
				String UPDATE_HttpURL=HttpURL+"?druid="+druid_base64string;
				
                URL url = new URL(UPDATE_HttpURL);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Connection", "keep-alive");
                connection.setReadTimeout(60000);
                connection.setConnectTimeout(60000);

                OutputStream os = connection.getOutputStream();
                os.write(args[0].getBytes());
                os.flush();
                // Has no effect here, because getOutputStream has already opened the connection.
                connection.connect();

                int statusCode = connection.getResponseCode();

                // A status other than 200 leaves the result as "", and nothing is queued.
                if (statusCode == HttpURLConnection.HTTP_OK) {

                    InputStreamReader isr = new InputStreamReader(
                            connection.getInputStream());
                    BufferedReader br = new BufferedReader(isr);
                    StringBuilder sb = new StringBuilder();
                    String line = br.readLine();
                    // Reading stops at a line that is exactly "[]", so a body of "[]" yields an
                    // empty result; every other line is kept with "\n" appended.
                    while (line != null && !line.equals("[]")) {
                        sb.append(line + "\n");
                        line = br.readLine();
                    }

                    result = String.format("%s", sb.toString());

                }
            }
            else{
                // no connectivity: queue the message to be posted later
                MesgStore mesg = new MesgStore(args[0],"POST",HttpURL);
                AppState.AddToMesgStore(mesg);
            }



        } catch (Exception e) {
            e.printStackTrace();
            // A post that fails (a timeout or dropped connection) is queued as when offline.
            AppState.AddToMesgStore(new MesgStore(args[0], "POST", HttpURL));
        }finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        mProgressDialog.setMessage("Posting Information...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();

    }

    protected void onProgressUpdate(Integer... progress) {
        mProgressDialog.setProgress(progress[0]);

    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_NOTIFICATION,
                ToneGenerator.MAX_VOLUME);
        mProgressDialog.dismiss();
        Gson converter = new Gson();
        // An empty result parses to null, so only the tone generator is released.
        SuccessMessage out = converter.fromJson(result, SuccessMessage.class);
        if(out !=null)
        {
            if (out.getSuccess()==true)
            {
				/* when opened from load validation, store the assigned yellow tag and close the screen */
                Toast.makeText(context, "Saddle barcode  is updated successfully.", Toast.LENGTH_LONG).show();
                tg.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
                // The flag and tag are public members of AssignYellowTagActivity. The tag is saved
                // before finish() so the next screen can read it from AppCommons.
                if(activity.FromLoadValidation) {
                    AppCommons.setYellowTagAssigned(activity.YellowTag.toString());
                    activity.finish();
                }

            }
            else
            {
                AppState.ShowDialog(context, "Error!",out.getMessage());
                tg.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
                tg.release();
                // Returns early because the tone generator has already been released on this path.
                return;
            }
        }
        tg.release();

    }

    @Override
    protected void onCancelled() {

        // When a task is cancelled, AsyncTask calls onCancelled instead of onPostExecute, so the
        // dialog is closed here.
        mProgressDialog.cancel();

    }
}
