/*
 * Posts an AboutPhone record to the server as JSON in the background and reports the server's
 * reply on the UI thread. doInBackground first checks connectivity with AppState.chkconn. It then
 * puts a normalised phone number into the record, serialises the record with Gson and posts it. It
 * keeps the first line of the reply. onPostExecute parses that line as a SuccessMessage and shows
 * a toast and a beep on success, or an error dialog on failure. The progress dialog may be null;
 * both onPreExecute and onPostExecute check it before use.
 */
package com.welrelin.android_opcenteryard_asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.widget.Toast;

import com.welrelin.android_opcenteryard_businessentity.AboutPhone;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_businessentity.DotNetDateSerializer;
import com.welrelin.android_opcenteryard_models.SuccessMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.yardmanagement.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

public class AboutPhoneEmail extends AsyncTask<String, Void, String> {

    private Context context;
    /**
     * The caller's record is changed in place: doInBackground writes the normalised phone number
     * into it before serialising.
     */
    private AboutPhone Email;
    /**
     * May be null; every use in this class checks for null first.
     */
    private ProgressDialog mProgressDialog = null;
    // constructor
    public AboutPhoneEmail(Context _context,AboutPhone email, ProgressDialog mProgressDialog ) {
        this.context = _context;
        this.Email = email;
        this.mProgressDialog = mProgressDialog;
    }

    @Override
    protected String doInBackground (String... args) {

        // Stays "" when the connectivity check fails or any step throws. Gson turns "" into a null
        // SuccessMessage, so onPostExecute then only dismisses the dialog.
        String result = "";
        HttpURLConnection conn = null;
		/* checking server connectivity */
			if(AppState.chkconn(context).contains("success")){
				try {
					String driverPhone=AppState.getPhoneNumber();
					// A missing number, including the literal text "null" in any case, is replaced
					// by ten zeros so the record always carries a value.
					if(driverPhone==null || driverPhone.isEmpty() || driverPhone.equalsIgnoreCase("null"))
						driverPhone="0000000000";
					// Keeps the last ten characters, for example "+11234567890" (12 characters)
					// becomes substring(2, 12), which is "1234567890".
					if(driverPhone.length()>10)
						driverPhone=driverPhone.substring(driverPhone.length() - 10, driverPhone.length());
						
						Email.setPhoneNumber(driverPhone);
						String HttpURL=context.getString(R.string.app_url);
						HttpURL += "/api/AboutPhoneEmail/";
						URL url = new URL(HttpURL);
						conn = (HttpURLConnection) url.openConnection();
						conn.setDoOutput(true);
						conn.setRequestMethod("POST");
			            conn.setRequestProperty("Content-Type", "application/json");
			            conn.setRequestProperty("Connection", "keep-alive");
			            // This only adds a request header; the real limits are the two 60-second
			            // timeouts set on the next lines.
			            conn.setRequestProperty("ConnectionTimeout", String.valueOf(60000));
			            conn.setConnectTimeout(60000);
			            conn.setReadTimeout(60000);
						
						GsonBuilder gsonb = new GsonBuilder();
						// Date fields of AboutPhone are written by DotNetDateSerializer instead of
						// Gson's default date format.
						gsonb.registerTypeAdapter(Date.class, new DotNetDateSerializer());
						Gson mGson = gsonb.create();
						String json = mGson.toJson(Email, AboutPhone.class);
             
						OutputStream os = conn.getOutputStream();
						os.write(json.getBytes());
						os.flush();
						os.close();
		
						// Forces the request to complete. The status is not checked, so an error
						// status makes getInputStream throw, and the catch leaves the result as
						// "".
						conn.getResponseCode();
            
						InputStreamReader isr = new InputStreamReader(conn.getInputStream());
						BufferedReader br = new BufferedReader(isr);
						// Only the first line of the body is kept, so the SuccessMessage JSON is
						// expected on a single line.
						String line=br.readLine();
						result=line;
						conn.disconnect();
		
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}catch(Exception e){
						e.printStackTrace();
					}
					finally {
						// Runs on every path, so the connection is also released when an exception
						// skips the disconnect above.
						if (conn != null)
							conn.disconnect();
					}
            }
        return result;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mProgressDialog != null)
        {
			mProgressDialog.setMessage("Sending Email...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}
    }

    protected void onProgressUpdate(Integer... progress) {
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
        ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_NOTIFICATION,
                ToneGenerator.MAX_VOLUME);

        Gson converter = new Gson();
        // An empty result gives a null SuccessMessage, and no message or tone follows.
        SuccessMessage out = converter.fromJson(result, SuccessMessage.class);
        if(out !=null)
        {
            if (out.getSuccess()==true)
            {
                // The success toast and beep appear only when a progress dialog was supplied.
                if (mProgressDialog != null)
                {
                    Toast.makeText(context,
                            "Email sent successfully.", Toast.LENGTH_SHORT).show();
                    tg.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
                }
            }
            else
            {
                // The error dialog needs a screen: it is skipped for a service's context and while
                // the activity is finishing.
                if(context instanceof Activity && !((Activity) context).isFinishing())
                {
                    AppState.ShowDialog(context, "Error!",out.getMessage());
                    tg.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
                    tg.release();
                }
            }
        }
    }

}
