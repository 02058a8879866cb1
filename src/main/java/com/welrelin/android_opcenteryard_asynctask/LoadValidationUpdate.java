/*
 * Posts a load update JSON body to the LoadUpdate endpoint in the background and reports the
 * result on the UI thread. The steps run in the same order as LoadValidationFinish: progress
 * dialog, POST with a druid query, then a dialog or toast and ClearAll on the owning screen. The
 * body is queued in the message store when the device is offline, the status is not 200, or the
 * request throws; only the offline case produces "Save Later". Rejections whose message contains
 * one of four rule phrases get an "EMAIL HAS BEEN SENT!" line above the server text.
 */
package com.welrelin.android_opcenteryard_asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.welrelin.android_opcenteryard.LoadValidationActivity;
import com.welrelin.android_opcenteryard.LoadValidation_old;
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

/**
 * Same flow as LoadValidationFinish, but against /api/LoadUpdate/. Server rejections with certain
 * rule texts are shown as having sent an email. The context must be a LoadValidationActivity or a
 * LoadValidation_old, whose ClearAll ends the update.
 */
public class LoadValidationUpdate extends AsyncTask<String, Void,String>
{
    public static String TAG = LoadValidationUpdate.class.getSimpleName();
	private Context context;
	private ProgressDialog dialog;
	
	public LoadValidationUpdate(Context _context, ProgressDialog _dialog)	{
		context = _context;
		dialog = _dialog;
	}

	@Override
	protected String doInBackground(String... ParamArray) 
	{
		Log.i(TAG, "Calling LoadUpdate API Controller");
		String result = "";
		HttpURLConnection connection = null;
		// Resolved from resources on the worker thread; this base URL, without the druid query, is
		// what gets queued on failure.
		String App_Url = context.getString(R.string.app_url);
		String HttpURL = App_Url + "/api/LoadUpdate/";
		
		try 
		{
			if(AppState.chkconn(context).contains("success"))
			{
				Log.i(TAG, "App is connected to internet");
				String phonenumber = AppState.getPhoneNumber();
	    		// Trims to the last 10 characters, so an 11-character value drops only its first
	    		// character.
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
				// getBytes uses the platform default charset, which on Android is UTF-8.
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
					
					// Reading stops at the end of the stream or at a line that is exactly "[]";
					// each kept line gets a trailing newline.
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
					AppState.AddToMesgStore(new MesgStore(ParamArray[0], "POST", HttpURL));
				}
			}
			else
			{
				Log.i(TAG, "App is connected to internet");
				AppState.AddToMesgStore(new MesgStore(ParamArray[0], "POST", HttpURL));
				// Only this branch sets the marker checked in onPostExecute; a non-200 response or
				// an exception queues the body too but returns an empty string.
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
		Log.i(TAG, "Finished Calling LoadUpdate Controller");

		if(!result.equalsIgnoreCase("Save Later"))
		{
			Gson gson = new Gson();
	        // An empty result gives null from Gson, so nothing is shown and ClearAll still runs.
	        SuccessMessage out = gson.fromJson(result, SuccessMessage.class);
	        if (out != null)   
	        {
	        	if (!out.getSuccess())      
		        {
        			// The checks are case-sensitive substring matches. A message such as "Unit
        			// Must Be First" is shown as "EMAIL HAS BEEN SENT!", a newline, then that
        			// message.
        			if((out.getMessage().contains( "tow only") || out.getMessage().contains("Must Be First") || 
        					out.getMessage().contains("Must Be Last") ||out.getMessage().contains("Must Not Pull")))
        			{
        				AppState.ShowDialog(context, "Unable to Update OpCenter." ,"EMAIL HAS BEEN SENT!\n" + out.getMessage());
        				// Both rejection branches return before ClearAll, so the entered data
        				// stays on screen.
        				return;
        			}
        			else
        			{
        				AppState.ShowDialog(context, "Unable to Update OpCenter." ,out.getMessage());
        				return;
        			}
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
		
		// LoadValidation_old is checked first; any other context is cast to
		// LoadValidationActivity, which throws ClassCastException if it is neither.
		if (context instanceof LoadValidation_old)
			((LoadValidation_old)context).ClearAll();
		else
			((LoadValidationActivity)context).ClearAll();
	}
}
