package com.welrelin.android_opcenteryard_asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.welrelin.android_opcenteryard_businessentity.AppCommons;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_businessentity.Druid;
import com.welrelin.android_opcenteryard_models.MesgStore;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one stored message to the URL and with the method recorded in it. The message is deleted
 * from the local store only after an HTTP 200.
 */
public class TransmitQueuedMesg extends AsyncTask<String, Void, String> {
	
	private Context context;
	MesgStore queueMesg;
	
	 public TransmitQueuedMesg(Context _context, MesgStore mesg)
	 {
			context = _context;
			queueMesg = mesg;
	 }
	    @Override
	    protected String doInBackground(String... args) { 
	    	//Sends one queued message to the API and removes it from the local store on success
	    	    	
	        Log.i("Transmit Queued Message", "Trying to transmit one new message to the API");
	    	
	        String result ="";
	 
	        HttpURLConnection connection = null;
	        
	        // The druid is built from the driver code and phone number at send time, not when the
	        // message was queued. Only the last 10 characters of the phone number are used, and a
	        // missing number becomes ten zeros as in the sibling tasks.
	        String phonenumber = AppState.getPhoneNumber();
	        if (phonenumber == null || phonenumber.isEmpty() || phonenumber.equalsIgnoreCase("null"))
	            phonenumber = "0000000000";
            if(phonenumber.length() > 10)
            {
            	phonenumber = phonenumber.substring(phonenumber.length() - 10, phonenumber.length());	
            }
            String druid = Druid.createDRUID(AppCommons.getDriverCode(), phonenumber);
	        
	        String HttpURL = queueMesg.getTransReqString() + "?druid=" + druid;
	        	        	        
	        try {
	            URL url = null;
		    	
		        
		            // Without connectivity nothing is sent, and the message stays queued for a
		            // later attempt.
		            if(AppState.chkconn(context).contains("success"))
		            {	
		            	url = new URL(HttpURL);
		        	
			        	//--- Create Connection
					    connection = (HttpURLConnection)url.openConnection();
					    connection.setDoOutput(true);
					    // The stored method is used as-is, so a message queued as "POST" is
					    // re-sent as POST.
					    connection.setRequestMethod(queueMesg.getTransReqType());
					    connection.setRequestProperty("Content-Type", "application/json");
					    connection.setRequestProperty("Connection", "keep-alive");
					    
					    //---- Post Data
					    connection.setReadTimeout(60000);
					    connection.setConnectTimeout(60000);
					    OutputStream os = connection.getOutputStream();
					    os.write(queueMesg.getTransXMLData().getBytes());
					    os.flush();
					    //---- Open Connection and Transmit Data to REST Service
					    connection.connect();
					    
					    // Get HTTP Response code
					    int statusCode = connection.getResponseCode();		          
		            
		            // This means that the HTTP operation was successful .
		     
					    if (statusCode ==  HttpURLConnection.HTTP_OK) {
			                // Response was made from the server. Therefore return the return value of
			            	// it.
			            	
				            InputStreamReader isr = new InputStreamReader(connection.getInputStream());
			            	
			            	BufferedReader br = new BufferedReader(isr);		            	
			            	
			            	//-------- Read the response lines until the end or an empty array line
	
			            	StringBuilder sb = new StringBuilder();		            	
			            	String line = br.readLine();		            		            	
	
			            	while ((line!=null) && (!line.equals("[]"))) {
			            		sb.append(line+"\n");
			            		line = br.readLine();
			            	}
			            	
			            	//------- Get the Output Response from the Server
			            	result = String.format("%s", sb.toString());
			            	// The message is deleted only on HTTP 200. On any other status, or on
			            	// an exception, it stays in the store for a later attempt.
			            	AppState.getDataSource().DeleteMesg(queueMesg); 
			            	if(queueMesg.getTransReqType().contains("Inspection"))
			            	{	            		
			            	}
			            	
				            Log.i("Transmit Queued Message", "Queued message was deleted");						            
						            	
						}
					    else
					    {
					    	Log.i("Transmit Queued Message", "Queued message was not deleted because HTTP connection was not ok");
					    }
			        }
		            
		        } catch (Exception e) {
		            // Returning from inside catch still runs the finally block, so the connection
		            // is disconnected either way.
		            return result;
		        }
		        finally {

			            if (connection != null) {
			                connection.disconnect();
			            }
			            // Cleared after every attempt, sent or not, so the queue is tried again.
			            AppCommons.setIsTransmitQueueRunnning(false);
		        }
	        return result;
	    }
	    
	    @Override
	    protected void onPostExecute(String result) {
	    	super.onPostExecute(result);  
	    }
	    
}
