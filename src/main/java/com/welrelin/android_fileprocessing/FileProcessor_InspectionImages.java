/*
 * Uploads queued inspection-image records from the app's private "Insp" directory. DoProcess walks
 * the directory listing in whatever order File.listFiles returns it. It reads the first line of
 * each matching file as a JSON InspectionImage and hands the record, together with its file, to
 * FP_PostInspectionImage. The first upload whose reply is not "successful" stops the scan, so the
 * remaining files wait for a later run, and the method always returns null.
 */
package com.welrelin.android_fileprocessing;

import android.content.Context;

import com.welrelin.android_opcenteryard_businessentity.DotNetDateDeserializer;
import com.welrelin.android_opcenteryard_businessentity.InspectionImage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;

public class FileProcessor_InspectionImages extends AbstractFileProcessor
{
	public FileProcessor_InspectionImages(Context ctx)
	{
		super(ctx);
	}

	@Override
	protected String DoProcess()
	{
		File FILE_PATH = context.getDir("Insp", Context.MODE_PRIVATE);
		File[] files = FILE_PATH.listFiles();
		
		for (int i = 0; i < files.length; i++)
		{			
			String file = files[i].getName();
					
			if (files[i].isFile())			
			{												
				// Names containing "out" qualify unless they also contain "insprecord"; e.g.
				// "img7.out" is posted, while "insprecord7.out" is skipped.
				if (file.contains("out") && !file.contains("insprecord"))
				{
					try
					{
						InputStream instream = new FileInputStream(files[i]);
						
						if (instream != null)
						{
							InputStreamReader inputreader = new InputStreamReader(instream);
							BufferedReader buffreader = new BufferedReader(inputreader);
							
							if (buffreader != null)
							{
								String inspectionimgstring = buffreader.readLine();
								
								GsonBuilder gsonBuilder = new GsonBuilder();
								gsonBuilder.registerTypeAdapter(Date.class, new DotNetDateDeserializer());
								Gson gson = gsonBuilder.create();
								InspectionImage inspectionimg = gson.fromJson(inspectionimgstring, InspectionImage.class);
								
								// Records whose VehicleInspectionID is 0 are left on disk and not
								// posted.
								if (inspectionimg.getVehicleInspectionID() != 0)
								{
									FP_PostInspectionImage postInspectionImage = new FP_PostInspectionImage(context, inspectionimg, files[i], true);
									
									String response = postInspectionImage.postInspectionImage();
									
									if (!response.equalsIgnoreCase("successful"))
									{
										//break out of the loop.
										break;										
									}
								}
							}
						}
					}
					catch (FileNotFoundException e)
					{
						// An exception from one file is only printed and the loop goes on with the
						// next file, unlike a failed post, which stops the loop.
						e.printStackTrace();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}		
		
		return null;
	}
}
