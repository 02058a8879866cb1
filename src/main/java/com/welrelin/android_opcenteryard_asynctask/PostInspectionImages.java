package com.welrelin.android_opcenteryard_asynctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;

import com.welrelin.android_opcenteryard_businessentity.AppCommons;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_businessentity.Druid;
import com.yardmanagement.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Re-encodes every jpg in the private "Insp" directory and posts each one. A file is deleted only
 * after a success reply. If a send over Wi-Fi fails, Wi-Fi is switched off and the batch is
 * retried once over mobile data.
 */
public class PostInspectionImages extends AsyncTask<String, Void, String>
{
	private Context context;
	private String InspectionID;
	private boolean resendViaData = false;
	
	public PostInspectionImages(Context _context, String vehInspectionID) 
	{
		context = _context;
		InspectionID = vehInspectionID;
	}

	/**
	 * Retry instance: resendViaData stops a second fallback and turns Wi-Fi back on after each
	 * send. InspectionID is not set here; the instance that starts the retry copies its own.
	 */
	public PostInspectionImages(Context _context, boolean resend) 
	{
		context = _context;
		resendViaData = resend;
	}
	
	@Override
	protected String doInBackground(String... params) 
	{
		// When a debugger is attached, execution pauses here until it finishes attaching.
		if(Debug.isDebuggerConnected())
		{
			Debug.waitForDebugger();
		}
		
		try
		{
			// Posts image to remote server
			File FILE_PATH = context.getDir("Insp", android.content.Context.MODE_PRIVATE);
    		// listFiles can return null; the resulting exception is caught below and nothing is
    		// sent.
    		File[] files = FILE_PATH.listFiles();
    		
    		for(int i = 0; i < files.length; i++)
    		{
    			String file = files[i].getName();
    			// Matches "jpg" anywhere in the name, not only as the extension.
    			if (files[i].isFile() && file.contains("jpg"))	// must be image file
    			{
    				Bitmap bitmap = BitmapFactory.decodeFile(files[i].getPath());
    				// A file that does not decode (corrupt or still being written) is left for a
    				// later run, and the other images are still sent.
    				if (bitmap == null)
    					continue;
    				ByteArrayOutputStream baos = new ByteArrayOutputStream();
    				// Quality 25 keeps the upload small. The bitmap is recycled once its bytes are
    				// in baos.
    				bitmap.compress(Bitmap.CompressFormat.JPEG, 25, baos);
					bitmap.recycle();
    				
    				byte [] byte_img_data = baos.toByteArray();
    				sendPhotos(file, byte_img_data);
    			}
    		}
    	}
    	catch (OutOfMemoryError er)
    	{
    		// Caught separately because OutOfMemoryError is not an Exception. It ends the loop, so
    		// the remaining files wait for a later run.
    		er.printStackTrace();
    	}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	public void sendPhotos(String fileName, byte[] imageBytes)
	{
		ConnectivityManager connMngr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nInfo = connMngr.getActiveNetworkInfo();
		
		WifiManager wifiMngr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		
		HttpURLConnection conn = null;
		try
		{
			String httpURL = "";
			String driverPhone = AppState.getPhoneNumber();
			
			if (driverPhone == null || driverPhone.isEmpty() || driverPhone.equalsIgnoreCase("null"))
			{
				driverPhone = "0000000000";
			}
			
			// Drops only the first character, e.g. "11234567890" becomes "1234567890".
			if(driverPhone.length() > 10)
    		{
    			driverPhone = driverPhone.substring(1); 
    		}
			
			AppState.getEmployeeID();
			
			String druid = Druid.createDRUID(AppCommons.getDriverCode(), driverPhone);
			httpURL = context.getString(R.string.app_url) + "/api/InspectionImageImport/?driverid=0&filename=" + fileName + "&druid="+druid + "&InspectionID="+ InspectionID;
			URL url = new URL(httpURL);
			conn = (HttpURLConnection)url.openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("Connection", "keep-alive");conn.setRequestProperty("ConnectionTimeout", "1200000");conn.setConnectTimeout(1200000);conn.setReadTimeout(1200000);
			conn.setRequestProperty("Content-Length", Integer.toString(imageBytes.length));

			
			// Stays 0 if the send or getResponseCode throws, which rules out the success branch
			// and leaves the Wi-Fi fallback below.
			int responseCode = 0;
			try
			{
				OutputStream os = conn.getOutputStream();
				os.write(imageBytes);
				os.flush();
				os.close();
				conn.connect();
				
				 responseCode = conn.getResponseCode();
			}
			catch (Exception e)
			{
				// Dialogs must be built on the main looper, so this one is posted there from the worker thread.
				final String excep = e.getMessage().toString();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						AppState.ShowDialog(context, "image excep", excep);
					}
				});
			}
			
			String result = "";
            
			if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_NO_CONTENT)
			{
				// The first response line is read only after a success status: HttpURLConnection
				// throws from getInputStream on 4xx/5xx, which would skip the Wi-Fi fallback below.
				InputStreamReader isr = new InputStreamReader(conn.getInputStream());
				BufferedReader br = new BufferedReader(isr);
				String line = br.readLine();
				result = line;
				if (result.contains("success"))
				{
					try
					{
						// Delete image if success and located at /data/data/.../app_Insp path
						File FILE_PATH = context.getDir("Insp", android.content.Context.MODE_PRIVATE);
			    		File[] files = FILE_PATH.listFiles();
			    		
			    		if(files.length > 0)
			    		{
			    			for(int i = 0; i < files.length; i++)
							{
								String file = files[i].getName();
								
								// Deletes only the file that was sent, not other names that contain it.
								if (files[i].isFile() && file.equals(fileName))
								{
									files[i].delete();
								}
							}
			    		}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			else if(nInfo.getTypeName().equalsIgnoreCase("WIFI") && wifiMngr.isWifiEnabled()) // *** Else image not sent *** (turn wifi off and try using data)
			{
				// Only the first instance falls back to mobile data, so a failed retry does not
				// start another retry.
				if (!resendViaData)
				{
					wifiMngr.setWifiEnabled(false);
					// wait needs this object's monitor, otherwise it throws
					// IllegalMonitorStateException. It gives the network about 5000 ms to switch.
					synchronized (this)
					{
						wait(5000);
					}
					// The new instance rescans the directory and resends every remaining image,
					// not just this one.
					PostInspectionImages resendTripImages = new PostInspectionImages(context, true); // come back in here and resend
					resendTripImages.InspectionID = InspectionID;
					resendTripImages.execute();
				}
			}
			
			conn.disconnect();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if ( conn != null)
			{
				conn.disconnect();
			}	
		}
		
		// Runs after every photo in the retry instance, so Wi-Fi is turned back on after each
		// send.
		if (resendViaData)
		{
			wifiMngr.setWifiEnabled(true);
		}
	}

}
