/*
 * Reads each file in the app-private "Insp" directory whose name contains "inspection", parses its
 * first line as an Inspection and posts it through FP_PostInspection. The scan stops at the first
 * post that does not return "Successful", leaving later files for a later run. Any exception is
 * logged and ends the scan.
 */
package com.welrelin.android_fileprocessing;

import android.content.Context;

import com.welrelin.android_opcenteryard_businessentity.DotNetDateDeserializer;
import com.welrelin.android_opcenteryard_businessentity.LogLine;
import com.welrelin.android_opcenteryard_models.Inspection;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;

public class FileProcessor_Inspection extends AbstractFileProcessor {

	public FileProcessor_Inspection(Context c) {
		super(c);
	}

	@Override
	protected String DoProcess() {
		File FILE_PATH = context.getDir("Insp", Context.MODE_PRIVATE);
		File[] files = FILE_PATH.listFiles();
		LogLine.LogLineInfo("FileProcessor_Inspection", "entered FileProcessor_Inspection");	
		try {
			
			// listFiles gives no guaranteed order, so which file is posted first can vary between
			// runs.
			for (int i=0;i<files.length;i++)
			{
				String file = files[i].getName();
				if  (files[i].isFile() && file.contains("inspection"))
				{		
				
					InputStream instream = new FileInputStream(files[i]);
					
					// if file the available for reading
					if (instream != null) {
						// prepare the file for reading
						InputStreamReader inputreader = new InputStreamReader(instream);
						BufferedReader buffreader = new BufferedReader(inputreader);

						// read the first line of the file
						if(buffreader != null)
						{
							// Only the first line is read, so each file must hold its JSON on one
							// line.
							String inspectionstring = buffreader.readLine();

							GsonBuilder gsonBuilder = new GsonBuilder();
							gsonBuilder.registerTypeAdapter(Date.class,  new DotNetDateDeserializer());
							Gson gson = gsonBuilder.create();
							Inspection inspection = gson.fromJson(inspectionstring, Inspection.class);
							
							LogLine.LogLineDebug("FileProcessor_Inspection", "sending inspection..." + file);
						
							LogLine.LogLineInfo("InspectionFileProcessor", "api data: " + inspectionstring);

							// A null result, for example from an empty file, skips the file
							// without posting.
							if(inspection != null)
							{
								// Passing true disables the Wi-Fi fallback for this post and makes
								// it re-enable Wi-Fi before returning.
								FP_PostInspection postInspection = new FP_PostInspection(context, inspection, files[i], true );
								if(postInspection.postInspection().equalsIgnoreCase("Successful")){
									
								} else
								{
									return null;
								}
							}
						}
						buffreader.close();
						}
				}
			}
		} catch (Exception e)
		{
			LogLine.LogLineDebug("InspectionFileProcessor", e.getMessage());
		}	
		return null;
	}

}
