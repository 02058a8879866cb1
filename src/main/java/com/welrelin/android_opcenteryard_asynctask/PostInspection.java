/*
 * Stores a finished vehicle inspection on the device to be sent later, then moves on to the
 * putaway form or back to a blank form. doInBackground only calls AppState.saveInspection and sets
 * mesgQueued when that succeeds. onPostExecute, back on the UI thread, reads the flag to choose
 * between a "saved" toast and parsing the empty result as a SuccessMessage. A ToneGenerator is
 * created on each run and released on each of the method's three exits.
 */
package com.welrelin.android_opcenteryard_asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.welrelin.android_opcenteryard.Inspection.InspectionActivity;
import com.welrelin.android_opcenteryard.PutAwayActivity;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_models.Inspection;
import com.welrelin.android_opcenteryard_models.SuccessMessage;
import com.google.gson.Gson;

public class PostInspection extends AsyncTask<String, Void, String>
{
	private Context context;
	private InspectionActivity activity;
	private ProgressDialog mProgressDialog = null;
	boolean Workflow;
	String Vin = "";
	private boolean mesgQueued = false;
	private String InspJson;
	Inspection inspection;
	
	/**
	 * The vehicle ID is read from the inspection here, so insp must not be null; json is the
	 * serialized form that gets saved.
	 */
	public PostInspection(InspectionActivity parentActivity, Context _context, ProgressDialog progressDialog,
			boolean _workflow,Inspection insp, String json) 
	{
		context = _context;
		mProgressDialog = progressDialog;
		Workflow = _workflow;
		Vin =insp.getVehicleId();
		activity = parentActivity;
		InspJson = json;
		inspection = insp;
	}

	@Override
	protected String doInBackground(String... args) 
	{
		String result = "";
		try
		{
			// Store the inspection locally so it is sent later
			AppState.saveInspection(context, InspJson,inspection);
			// Set only after saveInspection returns normally; AsyncTask makes fields written in
			// doInBackground visible to onPostExecute.
			mesgQueued = true;
		}
		catch(Exception e)
		{
			Log.d("Saving Insp", e.getMessage());
			
		}
    	
    	return result;
    }//end of doInBackground
	
	@Override
    protected void onPreExecute()     
    {
        super.onPreExecute();
        
        mProgressDialog.setMessage("Procesing...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
    }//end of onPreExecute
	
	protected void onProgressUpdate(Integer... progress) 
	{
    }
	 
	@Override 
    protected void onPostExecute(String result)     
    {
        super.onPostExecute(result);
        
        ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
        
        mProgressDialog.dismiss();
        
        if (!mesgQueued)
        {
        	Gson gson = new Gson();
        	
        	// Gson returns null for an empty string, so when saving failed this leads to the
        	// "SuccessMessage not received" branch.
        	SuccessMessage out = gson.fromJson(result,SuccessMessage.class);
        	if (out != null)
        	{
	        	if (!out.getSuccess())      
		        {
	        		AppState.ShowDialog(context, "Error!", out.getMessage());
	        		tg.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
	        		tg.release();
	        		return;
		        }
	            else     
	            {
	            	Toast.makeText(context, "Inspection posted successfully.", Toast.LENGTH_SHORT).show();
	            	tg.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
	            	/// Rename images
	            	if (activity != null)
	            	{
	            		activity.PostPhoneMonitor();
	            		
	            		// The server message text is passed as the inspection ID, together with
	            		// the VIN taken in the constructor.
	            		AppState.UpdateImagesWithInspectionID(context, out.getMessage(), Vin);
	            		
	            		activity.Reset();
	            	}
	            } 
        	}
        	else
        	{
        		AppState.ShowDialog(context, "Error!", "SuccessMessage not received .Resubmit the Inspection.");
        		tg.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
        		// The form stays as it is, so the inspection can be submitted again.
        		tg.release();
        		return;
        	}
        }
        else
        {
        	Toast.makeText(context, "Inspection saved to be sent later.", Toast.LENGTH_LONG).show();
        }
        
        // Runs only after a save (or a post). Putaway opens only when in a workflow and enabled in
        // Config; otherwise the activity is reset.
        if (Workflow && AppState.Config().getEnablePutaway())
		{
			//Go directly to the putaway form if Workflow and enabled
			DoPutawayForm(Vin);
		}
		else
		{
			// This call and the Exit call below both need a non-null activity.
			activity.Reset();
		}
        
        if (Workflow)
        {
        	// In workflow mode, Exit(false) runs after either the putaway start or the reset.
        	activity.Exit(false);
        }
        
        
        
        tg.release();
        
    }//end of onPostExecute
    
    private void DoPutawayForm(String Vin)
	{
		Intent myIntent = new Intent(context, PutAwayActivity.class);
		
		myIntent.putExtra("Vin", Vin);
		// The Workflow extra is always true here, since this form opens only from the workflow
		// branch.
		myIntent.putExtra("Workflow", true);
		
		context.startActivity(myIntent);
	}

}
