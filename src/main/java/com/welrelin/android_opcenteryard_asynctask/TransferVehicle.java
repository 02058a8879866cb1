package com.welrelin.android_opcenteryard_asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.welrelin.android_opcenteryard.ReceiveActivity;
import com.welrelin.android_opcenteryard.TransferActivity;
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
 * Posts one vehicle-transfer JSON body, passed as args[0], to the Transfer endpoint and reports
 * the result. Unlike ReceiveVehicle it opens no follow-up screen.
 */
public class TransferVehicle extends AsyncTask<String, Void, String>{
	
	private ProgressDialog mProgressDialog = null;
	private Context context;
	ProgressBar  progressBar;
	private TransferActivity actvty;

	private String Vin;

	ReceiveActivity ma;
	private Spinner mySpinner;
	 public TransferVehicle(Context _context, ProgressDialog dialog, TransferActivity activity, String Vin)
		{
			context = _context;
			mProgressDialog = dialog;
			actvty = activity;
			this.Vin = Vin;
		}
		
	    @Override
	    protected String doInBackground(String... args) {
	     
	        String result ="";
	 
	        HttpURLConnection connection = null;
	        
	        // This reads the app url from the strings.xml
	        // file and joins it with the path of the REST Service.
	        
	        String HttpURL = context.getString(R.string.app_url)+  "/api/Transfer/";	     
	        
	        try {
	            URL hostserver = null;
	            
	            // When offline, the body is queued under the base URL without the druid query.
	            // TransmitQueuedMesg appends a druid built at send time.
	            if(AppState.chkconn(context).contains("success"))
	            {	
		            String phonenumber = AppState.getPhoneNumber();
		            // Keeps only the last 10 characters; for example, a 12-character number drops
		            // its first 2.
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
		            // These settings must come before getOutputStream, which opens the connection.
		            connection.setDoOutput(true);
		            connection.setRequestMethod("POST");
		            connection.setRequestProperty("Content-Type", "application/json");
		            connection.setRequestProperty("Connection", "keep-alive");
		            
		            //---- Post Data
		            connection.setReadTimeout(60000);
		            connection.setConnectTimeout(60000);
		            OutputStream os = connection.getOutputStream();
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

		            	// Stops at the first line equal to "[]"; that line and everything after it
		            	// are dropped.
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
	            // A post that fails (a timeout or dropped connection) is queued as when offline.
	            // result stays "", so the UI shows neither a dialog nor a toast.
	            e.printStackTrace();	        	     
	            AppState.AddToMesgStore(new MesgStore(args[0], "POST", HttpURL));
	        }
	        finally {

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
	    	
	    	ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
	    		    	
	        mProgressDialog.dismiss();  
	        	        	       
	        Gson gson = new Gson();	        	                    
	        // An empty result parses to null. Offline, non-200 and failed requests therefore end
	        // silently, apart from dismissing the progress dialog.
	        SuccessMessage out = gson.fromJson(result, SuccessMessage.class);
	        
	        if(out != null)
	        {
		        // Both branches beep. The failure branch releases the generator itself because it
		        // returns before the release at the end.
		        if(out.getSuccess()==false)
		        {	        	
		        	AppState.ShowDialog(context, "Error!", out.getMessage());		        	
		        	tg.startTone(ToneGenerator.TONE_PROP_BEEP, 200);

		        	tg.release();		        	
		        	return;
		        }
		        else
		        {
		        	Toast.makeText(context, "Vin is transferred successfully.", Toast.LENGTH_LONG).show();		        			        		
		        	tg.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
		        	
		        	actvty.Reset();	        	
		        }
	        }	        
	        
	        tg.release();
	    }	     
}
