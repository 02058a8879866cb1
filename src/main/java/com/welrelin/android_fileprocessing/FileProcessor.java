/*
 * Off the main thread, runs the inspection-file pass and then the inspection-image pass, ignoring
 * both results; the image pass runs even when the first stops early.
 */
package com.welrelin.android_fileprocessing;

import android.content.Context;
import android.os.AsyncTask;

public class FileProcessor extends AsyncTask {

	private Context context;
	private AbstractFileProcessor processor;
	
	public FileProcessor(Context c){
		
		context =  c;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		
		processor = new FileProcessor_Inspection(context);
		processor.DoProcess();
	    
		processor = new FileProcessor_InspectionImages(context);
		processor.DoProcess();
		
		return null;
	}
	
}
