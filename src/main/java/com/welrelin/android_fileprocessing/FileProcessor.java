package com.welrelin.android_fileprocessing;

import android.content.Context;
import android.os.AsyncTask;

/**
 * One background pass: inspection files first, then image files.
 */
public class FileProcessor extends AsyncTask {

	private Context context;
	private AbstractFileProcessor FileProcessor;
	
	public FileProcessor(Context c){
		
		context =  c;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		
		// Inspections go first so the image step runs after inspection IDs are stored.
		FileProcessor = new FileProcessor_Inspection(context);
		FileProcessor.DoProcess();
	    
		FileProcessor = new FileProcessor_InspectionImages(context);
		FileProcessor.DoProcess();
		
		return null;
	}
	
}
