/*
 * Serializes a DeckingItemModel with DotNetDateSerializer and posts it to the
 * ReceiveDeckingInventory endpoint, with a druid built from the configured driver code and the
 * last 10 digits of the phone number. The JSON goes to AppState's message store instead when
 * offline (result "Save Later"), when the response is not 200 (result "") or when any step throws
 * (result ""). A spinner dialog covers the work. onPostExecute parses the body as a
 * SuccessMessage. A failure shows a dialog and keeps the entered data; every other outcome clears
 * the form. The context must be a DeckingInventoryActivity, because onPostExecute casts it.
 */
package com.welrelin.android_opcenteryard_asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.welrelin.android_opcenteryard.DeckingInventoryActivity;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_businessentity.DotNetDateSerializer;
import com.welrelin.android_opcenteryard_businessentity.Druid;
import com.welrelin.android_opcenteryard_models.DeckingItemModel;
import com.welrelin.android_opcenteryard_models.MesgStore;
import com.welrelin.android_opcenteryard_models.SuccessMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.yardmanagement.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

public class ReceiveDeckingInventory extends AsyncTask<String, Void, String> {

    private final String TAG = ReceiveDeckingInventory.class.getSimpleName();

    private Context context;
    private ProgressDialog progressDialog = null;
    private DeckingItemModel deckingItemModel;

    /**
     * The context is later cast to DeckingInventoryActivity, so passing any other Context fails in
     * onPostExecute.
     */
    public ReceiveDeckingInventory(Context context, ProgressDialog progressDialog, DeckingItemModel deckingItemModel) {
        this.context = context;
        this.progressDialog = progressDialog;
        this.deckingItemModel = deckingItemModel;

    }

    @Override
    protected String doInBackground(String... params) {

        String result = "";
        GsonBuilder builder = new GsonBuilder();

        builder.registerTypeAdapter(Date.class, new DotNetDateSerializer());
        Gson gson = builder.create();
        // The JSON is built before the try so that every queueing branch, including the catch,
        // stores the same body.
        String json = gson.toJson(deckingItemModel, DeckingItemModel.class);

        // URL connection channel.
        HttpURLConnection connection = null;
        String HttpURL = context.getString(R.string.app_url) + "/api/ReceiveDeckingInventory/";

        try {
            String phonenumber = AppState.getPhoneNumber();
            // Example: a 12-character number keeps characters 2 to 11, the last 10.
            if (phonenumber.length() > 10) {
                phonenumber = phonenumber.substring((phonenumber.length() - 10), phonenumber.length());
            }

            // Inside the try: a missing or non-digit phone number queues the JSON instead of crashing.
            String druid = Druid.createDRUID(AppState.Config().getDriverCode(), phonenumber);
            //---------------------------------------
            // check if connection exists or not
            //---------------------------------------
            String connectionStatus = AppState.chkconn(context);

            //----------------------------------------------
            // if exists then stream data to the database
            //----------------------------------------------
            if (connectionStatus.contains("success")) {
                Log.i(TAG, "App is connected to internet");
                // The druid goes only on the live request; the queued copies below use the bare
                // HttpURL.
                String UPDATE_HttpURL = HttpURL + "?druid=" + druid;
                URL url = new URL(UPDATE_HttpURL);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Connection", "keep-alive");
                connection.setReadTimeout(60000);
                connection.setConnectTimeout(60000);

                OutputStream os = connection.getOutputStream();
                // Uses the platform default charset, which is UTF-8 on Android.
                os.write(json.getBytes());
                os.flush();

                // The output stream already opened the connection, so this call has no further
                // effect.
                connection.connect();
                int statusCode = connection.getResponseCode();

                // Any other status is treated like being offline and the JSON is queued, but
                // result stays "" rather than "Save Later".
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    Log.i(TAG, "Connection Response was OK");
                    InputStreamReader isr = new InputStreamReader(connection.getInputStream());
                    BufferedReader br = new BufferedReader(isr);

                    String s;
                    StringBuilder sb = new StringBuilder();

                    s = br.readLine();
                    // Reading stops at end of stream or at a line that is exactly "[]"; lines are
                    // joined with no separator, so a body of just "[]" yields "".
                    while (s != null && !s.equals("[]")) {
                        sb.append(s);
                        s = br.readLine();
                    }

                    result = String.format("%s", sb.toString());
                    String logMessage = String.format("%s", sb.toString());
                    Log.i(TAG, "Result For Saving The Decking Inventory Was " + logMessage);
                } else {
                    Log.i(TAG, "Connection Response was not OK");
                    // Here result stays "", so onPostExecute shows no toast but still clears the
                    // form.
                    MesgStore mesgStore = new MesgStore(json, "POST", HttpURL);
                    AppState.AddToMesgStore(mesgStore);
                }
            } else {
                Log.i(TAG, "App is not connected to internet");
                MesgStore mesgStore = new MesgStore(json, "POST", HttpURL);
                AppState.AddToMesgStore(mesgStore);
                // This sentinel is matched case-insensitively in onPostExecute to show the offline
                // toast.
                result = "Save Later";
            }
        } catch (final Exception ex) {
            Log.i(TAG, "Exception");
            ex.printStackTrace();
            // The catch also covers a null phone number and URL or stream errors; the result stays
            // "".
            MesgStore mesgStore = new MesgStore(json, "POST", HttpURL);
            AppState.AddToMesgStore(mesgStore);
        } finally {
            if (null != connection) {
                connection.disconnect();
            }
        }
        return result;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Set progress dialog message
        progressDialog.setMessage("Posting Information...");
        progressDialog.setIndeterminate(false);
        // Show progress dialog
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    protected void onProgressUpdate(Integer... progress) {
        progressDialog.setProgress(progress[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
        // dismiss progressdialog
        progressDialog.dismiss();

        // An empty result parses to null with Gson, so neither branch below runs and only the form
        // is cleared.
        if (!result.equalsIgnoreCase("Save Later")) {
            Gson gson = new Gson();
            SuccessMessage out = gson.fromJson(result, SuccessMessage.class);
            if (out != null) {
                if (!out.getSuccess()) {
                    // Returning here skips the clear at the end, so the user can correct the
                    // entered data and resubmit.
                    AppState.ShowDialog(context, "Error!", out.getMessage());
                    tg.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
                    tg.release();
                    return;
                } else {
                    Toast toast = Toast.makeText(context, "Decking Inventory has been received successfully.", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                    tg.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
                    ((DeckingInventoryActivity) context).ClearTextAfterSubmit();
                }
            }
        } else if (result.equalsIgnoreCase("Save Later")) {
            // No tone is played in the offline case, only the toast.
            Toast toast = Toast.makeText(context, "No Connection, Decking Inventory will be saved later", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        }
        ((DeckingInventoryActivity) context).ClearTextAfterSubmit();
        tg.release();
    }

    @Override
    protected void onCancelled() {
        // When the task is cancelled, onPostExecute does not run, so this is the only place the
        // dialog is closed.
        progressDialog.cancel();
    }
}
