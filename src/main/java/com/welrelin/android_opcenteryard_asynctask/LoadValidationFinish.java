/*
 * Posts a load-validation finish JSON body to the LoadValidationFinish endpoint on a worker thread
 * and reports the outcome on the UI thread. onPreExecute shows the caller's progress dialog.
 * doInBackground sends the first parameter with a druid query built from the driver code and phone
 * number. onPostExecute dismisses the dialog, shows the server's SuccessMessage or an offline
 * notice, then calls ClearAll on the context. When the device is offline, the status is not 200 or
 * the request throws, the same body is queued in the app's message store to be sent later.
 */
package com.welrelin.android_opcenteryard_asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.welrelin.android_opcenteryard.LoadValidationActivity;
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

public class LoadValidationFinish extends AsyncTask<String, Void,String>
{
    public static String TAG = LoadValidationFinish.class.getSimpleName();
	private Context context;
	private ProgressDialog dialog;
	
	/**
	 * The context must be a LoadValidationActivity, because onPostExecute casts it to call
	 * ClearAll.
	 */
	public LoadValidationFinish(Context _context, ProgressDialog _dialog)	{
		context = _context;
		dialog = _dialog;
	}

	@Override
	protected String doInBackground(String... ParamArray) 
	{
		Log.i(TAG, "Calling LoadValidationFinish API Controller");
		String result = "";
		HttpURLConnection connection = null;
		String App_Url = context.getString(R.string.app_url);
		String HttpURL = App_Url + "/api/LoadValidationFinish/";
		try 
		{
			
			// Only the offline path sets result to "Save Later", the value onPostExecute treats as
			// a deferred send; a non-200 status or an exception leaves result empty instead.
			if(AppState.chkconn(context).contains("success"))
			{
				Log.i(TAG, "App is connected to internet");
				String phonenumber = AppState.getPhoneNumber();
	    		// Keeps only the last 10 characters, so a 12-character value, such as a number
	    		// with a country prefix, keeps characters 2 to 11.
	    		if(phonenumber.length() > 10){
	    			phonenumber = phonenumber.substring(phonenumber.length() - 10,phonenumber.length());
	    		} 
	    		
	    		String druid = Druid.createDRUID(AppCommons.getDriverCode(), phonenumber);
	    		String UPDATE_HttpURL = HttpURL+"?druid="+druid;
	    		
				URL url = new URL(UPDATE_HttpURL);
				connection = (HttpURLConnection)url.openConnection();
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/json");
				connection.setRequestProperty("Connection", "keep-alive");
				connection.setReadTimeout(60000);
				connection.setConnectTimeout(60000);
				OutputStream os = connection.getOutputStream();
				os.write(ParamArray[0].getBytes());
				os.flush();
				connection.connect();
				final int statusCode = connection.getResponseCode();
				
				if ( statusCode== HttpURLConnection.HTTP_OK )
				{
					InputStreamReader isr = new InputStreamReader(connection.getInputStream());
					BufferedReader br = new BufferedReader(isr);
					StringBuilder sb = new StringBuilder();
					
					String line = br.readLine();
					
					// Lines are joined with a newline after each until the stream ends or a line
					// reads exactly "[]"; that line ends the body and is not included.
					while (line != null && !line.equals("[]")) 
					{
	                    sb.append(line).append("\n");
	                    line = br.readLine();
	                }
					result = String.format("%s", sb.toString());
				}
				else
				{
					// WRITE TO METHOD MESSAGE STORE
					Log.i(TAG, "Connection Response was not OK");
					// The queued entry stores the base URL without the druid query.
					AppState.AddToMesgStore(new MesgStore(ParamArray[0], "POST", HttpURL));
				}
			}
			else
			{
				Log.i(TAG, "App is connected to internet");
				AppState.AddToMesgStore(new MesgStore(ParamArray[0], "POST", HttpURL));
				result = "Save Later";
			}
		}
		catch (Exception e)
		{
			Log.i(TAG, "Exception");
			e.printStackTrace();
			AppState.AddToMesgStore(new MesgStore(ParamArray[0], "POST", HttpURL));
		}
		finally
		{
			if ( connection != null)
			{
				connection.disconnect();
			}
		}
		return result;
	}
	
	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();
		
		dialog.setMessage("Posting Information...");
		dialog.setIndeterminate(false);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(false);
		dialog.show();
		
	}
	
	protected void onProgressUpdate(Integer... progress) 
	{
		dialog.setProgress(progress[0]);
    }
	
	@Override
	protected void onPostExecute(String result) 
	{
		super.onPostExecute(result);
		dialog.dismiss();
		Log.i(TAG, "Finished Calling LoadValidationFinish Controller");
		
		// An empty result from a non-200 status or an exception reaches Gson here. Gson returns
		// null for an empty string, so no message is shown, but ClearAll still runs.
		if(!result.equalsIgnoreCase("Save Later"))
		{
			Gson gson = new Gson();
	        SuccessMessage out = gson.fromJson(result, SuccessMessage.class);
	        if (out != null)   
	        {
	        	if (!out.getSuccess())      
		        {
	        		// The early return skips ClearAll, so the form keeps its data after a server
	        		// rejection.
	        		AppState.ShowDialog(context, "Unable to Update OpCenter.",out.getMessage());
					return;
		        } 
		        else     
		        {
		        	Toast toast = Toast.makeText(context, "Load has been updated.", Toast.LENGTH_LONG);
				    toast.show();
		        } 
	        }
		}
		else if(result.equalsIgnoreCase("Save Later"))
    	{
    		Toast toast = Toast.makeText(context, "No Connection, Load will be updated later", Toast.LENGTH_LONG);
			toast.show();
		}
		
		((LoadValidationActivity)context).ClearAll();
	}
	
}
