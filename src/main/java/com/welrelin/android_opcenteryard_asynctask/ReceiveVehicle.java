/*
 * Posts a vehicle-receive record as JSON on a background thread, then reports the outcome and may
 * open a follow-up inspection or put-away screen. doInBackground sends args[0] to the receive
 * endpoint with a druid query parameter. When there is no connection, or the post throws, it
 * queues the body in the local message store instead. onPostExecute parses the returned text as a
 * SuccessMessage, beeps, and shows an error dialog or a toast and resets the calling activity. It
 * then reads the workflow option for the spinner's selected location. The VIN given at
 * construction is what the follow-up screen receives.
 */
package com.welrelin.android_opcenteryard_asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.welrelin.android_opcenteryard.Inspection.InspectionActivity;
import com.welrelin.android_opcenteryard.PutAwayActivity;
import com.welrelin.android_opcenteryard.ReceiveActivity;
import com.welrelin.android_opcenteryard_businessentity.AppCommons;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_businessentity.ConfigRecord;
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
 * Input is one JSON string in args[0]; the result is the raw response text, or an empty string
 * when nothing was read.
 */
public class ReceiveVehicle extends AsyncTask<String, Void, String> {
	
	private ProgressDialog mProgressDialog = null;
	private Context context;
	ProgressBar  progressBar;
	
	private ReceiveActivity rcvActivity;
	/**
	 * Its selected position picks the received-from location whose configured option decides the
	 * follow-up screen.
	 */
	private Spinner mySpinner;
	/**
	 * Handed only to the follow-up screen; the request body is args[0] alone.
	 */
	private String Vin;

	 public ReceiveVehicle(Context _context, ProgressDialog dialog, ReceiveActivity activity, Spinner mySpinner, String Vin)
		{
			context = _context;
			mProgressDialog = dialog;
			rcvActivity = activity;
			this.mySpinner = mySpinner;
			this.Vin = Vin;
		}
	    @Override
	    protected String doInBackground(String... args) {
	     
	        String result ="";
	 
	        HttpURLConnection connection = null;
	        
	        String App_Url = context.getString(R.string.app_url);
	        
	        // This reads the app url from the strings.xml
	        // file and joins it with the path of the REST Service.
	        
	        String HttpURL = App_Url +  "/api/ReceiveVehicle/";	     
	        
	        try {
	            URL hostserver = null;
	            
	            // Only a chkconn reply containing "success" leads to an immediate post. Any other
	            // reply queues the body with the plain endpoint URL, without the druid, for a
	            // later resend.
	            if(AppState.chkconn(context).contains("success"))
	            {	
		            String phonenumber = AppState.getPhoneNumber();
		            // Keeps the last 10 characters, so a 12-character value loses its first two. A
		            // null number throws here, and the catch queues the body.
		            if(phonenumber.length() > 10)
		            {
		            	phonenumber = phonenumber.substring(phonenumber.length() - 10, phonenumber.length());	
		            }
		            String druid = Druid.createDRUID(AppCommons.getDriverCode(), phonenumber);

		            // Appends the Get Request Param "druid" at the URL to the REST Service.
		            String UPDATE_HttpURL = HttpURL + "?druid="+ druid;

		            hostserver = new URL(UPDATE_HttpURL);
		            
		        	//--- Create Connection
		            connection = (HttpURLConnection)hostserver.openConnection();
		            // Output must be enabled before getOutputStream, which opens the connection
		            // and sends the body; the later connect call then has no further effect.
		            connection.setDoOutput(true);
		            connection.setRequestMethod("POST");
		            connection.setRequestProperty("Content-Type", "application/json");
		            connection.setRequestProperty("Connection", "keep-alive");
		            
		            //---- Post Data
		            connection.setReadTimeout(60000);
		            connection.setConnectTimeout(60000);
		            OutputStream os = connection.getOutputStream();
		            // The body is encoded with the platform default charset, which is UTF-8 on
		            // Android.
		            os.write(args[0].getBytes());
		            os.flush();
		            //---- Open Connection and Transmit Data to REST Service
		            connection.connect();
		            
		            // Get HTTP Response code
		            int statusCode = connection.getResponseCode();		          
		            
		            // This means that the HTTP operation was successful .
		     
		            if (statusCode ==  HttpURLConnection.HTTP_OK) {
		                // Response was made from the server. Therefore return the return value of
		            	// it.
		            	InputStreamReader isr;
		            	
			            isr = new InputStreamReader(connection.getInputStream());
		            	
		            	BufferedReader br = new BufferedReader(isr);		            	
		            	
		            	//-------- Read the response lines until the end or an empty array line

		            	StringBuilder sb = new StringBuilder();		            	
		            	String line = br.readLine();		            		            	

		            	// Reading stops at the first line that is exactly "[]", so an empty-array
		            	// reply yields an empty result. Each kept line gets a trailing newline.
		            	while ((line!=null) && (!line.equals("[]"))) {
		            		sb.append(line+"\n");
		            		line = br.readLine();
		            	}
		            	
		            	//------- Get the Output Response from the Server
		            	 result = String.format("%s", sb.toString());
		            	
		            }
	            }
	            else
	            {
	            	//-- In case of no network availability, the data is added to the local storage queue 
	            	AppState.AddToMesgStore(new MesgStore(args[0], "POST", HttpURL));
	            }
	        }
	        catch (Exception e) {
	            // A post that fails (a timeout or dropped connection) is queued as when offline,
	            // and result stays "". The disconnect in finally still runs.
	            e.printStackTrace();	        	     
	            AppState.AddToMesgStore(new MesgStore(args[0], "POST", HttpURL));
	        }
	        finally {

		            if (connection != null) {
		                connection.disconnect();
		            }
	        }
	        // Any status other than 200 also returns "", and in that case the body is not queued.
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
	    	
	    	// Created before any branch so both outcomes can beep. It is released on the failure
	    	// branch before the early return, and at the end otherwise.
	    	ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
	    		    	
	        mProgressDialog.dismiss();  
	        	        	       
	        Gson gson = new Gson();	        	                    
	        // Gson returns null for the empty string from a failed, queued or non-200 post. Then
	        // no message, beep or reset happens, yet the workflow step below still runs.
	        SuccessMessage out = gson.fromJson(result, SuccessMessage.class);
	        
	        if(out != null)
	        {
		        // A false success flag shows the server message, beeps and returns before the
		        // workflow step, so no follow-up screen opens.
		        if(out.getSuccess()==false)
		        {	        	
		        	AppState.ShowDialog(context, "Error!", out.getMessage());		        	
		        	tg.startTone(ToneGenerator.TONE_PROP_BEEP, 200);

		        	tg.release();		        	
		        	return;
		        }
		        else
		        {
		        	Toast.makeText(context, "Vin is received successfully.", Toast.LENGTH_LONG).show();		        			        		
		        	tg.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
		        	
		        	rcvActivity.Reset();	        	
		        }
	        }
        	
        	try{	        						
				final ConfigRecord[] locts = AppState.getConfigData().Section("RcvdFromLoct");
				// The record index is the spinner position plus one: position 0 reads locts[1]. An
				// index past the array, or a null option, throws into the catch and its message is
				// shown in a dialog.
				String option=locts[mySpinner.getSelectedItemPosition()+1].getOption();
				if(!option.equals(""))
				{  		
					boolean enableInspection = AppState.Config().getEnableInspection();
				   boolean enablePutaway = AppState.Config().getEnablePutaway();
				   // The prefix match ignores case, so "inspection:..." also matches. Each branch
				   // also needs its feature enabled in the config; if neither matches, nothing
				   // opens.
				   if (option.toUpperCase().startsWith("INSPECTION") && (enableInspection))
				  {
					   DoInspectionsForm(Vin, DetermineInspectionType(option));
					}
					else if (option.toUpperCase().startsWith("PUTAWAY") && (enablePutaway))
			        {
			        	DoPutawayForm(Vin);
			        }
				}		        
	
						        
	        } catch(Exception ex)	{
	        	AppState.ShowDialog(context, "Error!", ex.getMessage());
	        }	        	
        	        
	        tg.release();
	    }

		/**
		 * Returns the text between the first and second colon: "INSPECTION:Damage:X" gives
		 * "Damage", and an option with no colon gives an empty string.
		 */
		private String DetermineInspectionType(String workflowOption)
		{
			String inspectionType = "";
			if(!(workflowOption.equals("")) && !(workflowOption.equals(null)))
			{
				String[] workflowOptionParts = workflowOption.split(":");
				if (workflowOptionParts.length >= 2)
				{
					inspectionType = workflowOptionParts[1];
				}
			}
			return inspectionType;
		}

	  	private void DoInspectionsForm(String Vin, String inspectionType) {
	  		// The follow-up screens get the VIN and a Workflow flag of true; the inspection screen
	  		// also gets the type parsed from the option.
	  		Intent myIntent = new Intent(context, InspectionActivity.class);
	  		myIntent.putExtra("Vin", Vin);
	  		myIntent.putExtra("InspectionType", inspectionType);
	  		myIntent.putExtra("Workflow", true);
	  		context.startActivity(myIntent);
	    }

	  	private void DoPutawayForm(String Vin) {
			Intent myIntent = new Intent(context, PutAwayActivity.class);
			myIntent.putExtra("Vin", Vin);
			myIntent.putExtra("Workflow", true);
			context.startActivity(myIntent);
		}
	     
	    @Override
	    protected void onCancelled() {
	        // Once the task is cancelled, onPostExecute does not run, so closing the dialog here
	        // is the only UI step; no toast, beep or follow-up screen follows.
	        mProgressDialog.cancel();    
	    }
}
