/*
 * Sends a PhoneMonitor record as JSON to the DriverPhoneMonitor endpoint of the driver-device
 * service. Before sending, it stamps the record with the device phone number, cut to its last 10
 * characters, or with ten zeros when no number is known. Connectivity is checked first through
 * AppState.chkconn, and when offline nothing is sent or stored. Dates are written with
 * DotNetDateSerializer. The task returns the first line of the response, or "" when offline or
 * when anything throws, and overrides no UI callbacks.
 */
package com.welrelin.android_opcenteryard_asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_businessentity.DotNetDateSerializer;
import com.welrelin.android_opcenteryard_models.PhoneMonitor;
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

public class PostPhoneMonitor extends AsyncTask<String, Void, String> {

    /**
     * This is the same object handed to the constructor, so the phone number written into it in
     * doInBackground is visible to the caller.
     */
    private PhoneMonitor DriverPhoneMonitor;
    private Context context;

    public PostPhoneMonitor(Context _context, PhoneMonitor phonemonitor) {
        this.context = _context;
        this.DriverPhoneMonitor = phonemonitor;
    }

    @Override
    protected String doInBackground(String... args) {

        /************ Make Post Call To Web Server ***********/
        String result = "";

        //---------------------------------------
        // check if connection exists or not
        //---------------------------------------
        String connectionstatus = AppState.chkconn(context);

        //----------------------------------------------
        // if exists then post the phone monitor data
        //----------------------------------------------
        if (connectionstatus.contains("success")) {
            // URL connection channel.
            URL url;
            HttpURLConnection conn = null;
            try {
                String HttpURL;
                String driverPhone = AppState.getPhoneNumber();
                // Null, an empty string and the literal text "null" in any case all become
                // "0000000000".
                if (driverPhone == null || driverPhone.isEmpty() || driverPhone.equalsIgnoreCase("null")) {
                    driverPhone = "0000000000";
                }
                // Keeps the last 10 characters, for example "+15551234567" (12 characters) becomes
                // substring(2, 12), which is "5551234567".
                if (driverPhone.length() > 10) {
                    driverPhone = driverPhone.substring((driverPhone.length() - 10), driverPhone.length());
                }
                this.DriverPhoneMonitor.setAuthorizedSmartPhone(driverPhone);

                // Unlike the other posting tasks, this URL carries no druid query parameter.
                HttpURL = context.getString(R.string.DriverDevice_url) + "/DriverPhoneMonitor/";


                url = new URL(HttpURL);

                conn = (HttpURLConnection) url.openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Connection", "keep-alive");
                // This is only a request header sent to the server; the actual 60000 ms (60 s)
                // limits come from the two setters below.
                conn.setRequestProperty("ConnectionTimeout", "60000");
                conn.setConnectTimeout(60000);
                conn.setReadTimeout(60000);

                GsonBuilder builder = new GsonBuilder();

                builder.registerTypeAdapter(Date.class, new DotNetDateSerializer());
                Gson gson = builder.create();

                String json = gson.toJson(this.DriverPhoneMonitor, PhoneMonitor.class);


                OutputStream os = conn.getOutputStream();
                os.write(json.getBytes());
                os.flush();
                os.close();
                // The status is not checked here; for error statuses getInputStream throws
                // IOException, which leaves result as "".
                int statusCode = conn.getResponseCode();
                InputStreamReader isr = new InputStreamReader(conn.getInputStream());
                BufferedReader br = new BufferedReader(isr);
                // Only the first line of the body is kept.
                result = br.readLine();
                conn.disconnect();

            } catch (MalformedURLException e) {
                // URL is invalid
                e.printStackTrace();
            } catch (IOException e) {
                // DATA retrieved was invalid
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                conn.disconnect();
            }
        }

        return result;
    }
}
