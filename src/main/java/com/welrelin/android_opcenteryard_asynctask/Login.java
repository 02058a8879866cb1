/*
 * Sends a login JSON body to the login endpoint on a worker thread. On success it records the
 * employee ID and user name in AppState and moves the login screen to the main menu.
 * doInBackground posts the first parameter and returns the response body, or an empty string on
 * any failure. onPostExecute dismisses the progress dialog and parses that body as GetUserOutput.
 * An exception is reported by a toast posted to the main looper, and the result path still runs
 * with the empty string.
 */
package com.welrelin.android_opcenteryard_asynctask;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.welrelin.android_opcenteryard.LoginActivity_Unused;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_models.GetUserOutput;
import com.google.gson.Gson;
import com.yardmanagement.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Login extends AsyncTask<String, Void, String> implements DialogInterface.OnCancelListener
{
private ProgressDialog progressDialog; 
    
    private Context context;   
    private LoginActivity_Unused loginActivity;   
    private Dialog dialog = null;
    private ProgressDialog mProgressDialog = null;
    
    /**
     * The activity is the screen whose GotoMainMenu runs after a successful login; this task both
     * shows and dismisses the given progress dialog.
     */
    public Login(Context _context,LoginActivity_Unused activity,ProgressDialog progressDialog) 
    {
    	context = _context;
    	loginActivity = activity;
    	mProgressDialog = progressDialog;
    	
    }//end of constructor
    
    @Override
    protected void onPreExecute()     
    {
        super.onPreExecute();
        mProgressDialog.setMessage("Logging in...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Cancelling the dialog stops the task only if this object is registered as that dialog's
        // cancel listener, so that onCancel runs.
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
        
    }//end of onPreExecute
    
    @Override
    protected String doInBackground(String... args)     
    {
    	String result = "";
    	HttpURLConnection connection = null;
    	String driverPhone = "";
    	String httpURL = context.getString(R.string.app_url) + "/api/login/?druid=" +driverPhone;
    	try 
    	{
    		URL url = new URL(httpURL);
			connection = (HttpURLConnection)url.openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json");
			connection.setRequestProperty("Connection", "keep-alive");
			connection.setReadTimeout(60000);
			connection.setConnectTimeout(60000);
			OutputStream os = connection.getOutputStream();
			os.write(args[0].getBytes());
			os.flush();
			connection.connect();
			
			if ( connection.getResponseCode() == HttpURLConnection.HTTP_OK  )
			{
				InputStreamReader isr = new InputStreamReader(connection.getInputStream());
	            BufferedReader br = new BufferedReader(isr);
	            StringBuilder sb = new StringBuilder();
	            String line = br.readLine();
	            
	            // Body lines are kept, each followed by a newline, until the end of the stream or
	            // a line that is exactly "[]".
	            while (line != null && !line.equals("[]")) 
	            {
	                sb.append(line).append("\n");
	                line = br.readLine();
	            }
	            
	            result = String.format("%s", sb.toString());
			}
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    		// Toasts must run on the main looper, so this one is posted there from the worker thread.
    		new Handler(Looper.getMainLooper()).post(new Runnable() {
    			public void run() {
    				Toast.makeText(context, "Login Async :" + e.getMessage(), Toast.LENGTH_LONG).show();
    			}
    		});
    	}
    	finally
    	{
    		if ( connection != null)
    		{
    			connection.disconnect();
    		}
    	}
    	
    	return result;
    }//end of doInBackground
    
    @Override
    protected void onPostExecute(String result)     
    {
        super.onPostExecute(result);
        mProgressDialog.dismiss();
        
        Gson gson = new Gson();
        // Gson returns null for an empty string, so a failed or non-200 request ends in the
        // "Invalid LoginID." dialog.
        GetUserOutput out = gson.fromJson(result, GetUserOutput.class);
        
        if (out != null && out.getSuccess())     
        {
            // The employee ID comes from the static empID field of the login activity, not from
            // the server response.
            AppState.setEmployeeID(LoginActivity_Unused.empID);
            AppState.setUserName(out.getUsername());
    		loginActivity.GotoMainMenu();
        }
        else      
        {
        	AppState.ShowDialog(context, "Error!", "Invalid LoginID.");
        }
        
    }//end of onPostExecute
    @Override
    public void onCancel(DialogInterface dialog)     {      
        // Passing true interrupts the worker thread. Under AsyncTask rules, onCancelled then runs
        // in place of onPostExecute, so no login result is applied.
        cancel(true);
    }
}
