/*
 * Holds the app's shared static state and the helpers that act on it: configuration parsed from a
 * CSV file in the app's files directory, the current user, phone number, load and inspection
 * objects, fuel tank values, and a TransactionDataSource used as a queue of outbound messages.
 * DoInit must run before AddToMesgStore, getMesgStoreCount or TransmitStoredMesgs, because it
 * builds the config, loads the settings object and creates and opens the data source those methods
 * call. Outbound payloads are serialized with Gson, using DotNetDateSerializer for Date fields.
 * They are either queued (SaddleReceive) or handed to async tasks whose get() blocks the caller
 * (checkConnectivity, GetConfig, GetSaddleInfo). Inspection records and images are stored as
 * one-line JSON files in the "Insp" app directory, with names built from VIN, type and time stamp,
 * and found again by substring matching on those names.
 */
package com.welrelin.android_opcenteryard_businessentity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import au.com.bytecode.opencsv.CSVReader;

import com.welrelin.android_fileprocessing.FileProcessingService;
import com.welrelin.android_opcenteryard_asynctask.CheckConnectivity;
import com.welrelin.android_opcenteryard_asynctask.GetConfig;
import com.welrelin.android_opcenteryard_asynctask.GetSaddleInfo;
import com.welrelin.android_opcenteryard_asynctask.TransmitQueuedMesg;
import com.welrelin.android_opcenteryard_models.ConfigInput;
import com.welrelin.android_opcenteryard_models.ConfigurationSettingsOutput;
import com.welrelin.android_opcenteryard_models.HCDTruckInfoCollection;
import com.welrelin.android_opcenteryard_models.Inspection;
import com.welrelin.android_opcenteryard_models.MesgStore;
import com.welrelin.android_opcenteryard_models.ReleasedTruckInfoCollection;
import com.welrelin.android_opcenteryard_models.Saddle;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.yardmanagement.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AppState {
    /**
     * Null until DoInit or setDataSource assigns it; the message-store methods dereference it
     * directly, so they need one of those calls first.
     */
    private static TransactionDataSource datasource;
	/**
	 * Replaced as a whole by every call to Read. getInspectionData passes its value at that moment
	 * into a new InspectionData.
	 */
	public static ConfigData mConfigData;
	/**
	 * Relative to ctxt.getFilesDir(). createFile writes it as quoted four-field CSV rows and Read
	 * parses it back with CSVReader.
	 */
	private static String filename = "config.txt";
    private static HCDTruckInfoCollection mHCDTruckInfoCollection;
	private static LoadInfo mLoadInfo;
	private static LoadInfo mLoadtoValidateInfo;
	/**
	 * Starts as an empty collection, unlike the HCD collection, which stays null until its setter
	 * runs.
	 */
	private static ReleasedTruckInfoCollection mReleasedTruckInfoCollection = new ReleasedTruckInfoCollection();
 	public static String mInspectionID = "";

	/**
	 * GetConfig overwrites this with the line number from TelephonyManager, or with "" if that
	 * lookup throws. SaddleReceive and GetSaddleInfo send it as the device id.
	 */
	public static String mPhoneNumber = "0000000000";

	public static String mUserId = "";
	public static String mUserName;

	 /**
	  * Created lazily by getInspectionData; setting it to null makes the next get build a fresh
	  * one.
	  */
	 private static InspectionData mInspectiondata = null;
    /**
     * The tank levels and capacities start at -1 and the DEF level at 0; this class changes them
     * only through their setters.
     */
    private static double mLeftTankFuelLevel = -1d;
    private static double mRightTankFuelLevel = -1d;
    private static int mLeftTankCapacity = -1;
    private static int mRightTankCapacity = -1;
    private static int mDEfLevel = 0;
    /**
     * Has no setter, and LoadFuelInfoList hands out this same list object, so callers change its
     * contents in place.
     */
    private static List<FuelingInstruction> mLoadFuelInfoList = new ArrayList<FuelingInstruction>();

	public static String getPhoneNumber() {
		return mPhoneNumber;
	}

	public static void setPhoneNumber(String number) {
		mPhoneNumber = number;
	}

	/**
	 * Callers fill this, either by replacing it with setSaddleList or by mutating the list
	 * getSaddleList returns. SaddleReceive queues one message per entry and then clears it.
	 */
	public static ArrayList<String> mSdlList = new ArrayList<String>();
	/**
	 * Created when the class loads; DoInit and the offline branch of GetConfig run its GetSettings
	 * and UpdateSettings after Read.
	 */
	public static ConfigSettings mConfig = new ConfigSettings();

    public static ConfigData getConfigData(){
        return mConfigData;
    }

    public static ConfigSettings Config(){
        return mConfig;
    }

    public static void setConfigData(ConfigData name){
        mConfigData = name;
    }


    public static ArrayList<String> getSaddleList(){
        return mSdlList;
    }

    public static void setSaddleList(ArrayList<String> name){
        mSdlList = name;
    }



		/**
		 * A second load slot, kept separate from the current load, so setting one never changes
		 * the other.
		 */
		public static LoadInfo getLoadToValidateInfo() {
		return mLoadtoValidateInfo;
	}

	public static void setLoadToValidateInfo(LoadInfo ldInfo) {
		mLoadtoValidateInfo = ldInfo;
	}

	public static LoadInfo getCurrentLoadInfo() {
		return mLoadInfo;
	}

	public static void setCurrentLoadInfo(LoadInfo ldInfo) {
		mLoadInfo = ldInfo;
	}


	public static ReleasedTruckInfoCollection getReleasedTruckInfoCollection() {
		return mReleasedTruckInfoCollection;
	}


	public static void setReleasedTruckInfoCollection(ReleasedTruckInfoCollection truckInfo) {
		mReleasedTruckInfoCollection = truckInfo;
	}

	public static HCDTruckInfoCollection getHCDTruckInfoCollection() {
		return mHCDTruckInfoCollection;
	}

	public static void setHCDTruckInfoCollection(HCDTruckInfoCollection truckInfo) {
		mHCDTruckInfoCollection = truckInfo;
	}


	public static TransactionDataSource getDataSource(){
		return datasource;
	}

    public static void setDataSource(TransactionDataSource value){
        datasource = value;
    }
    public static int getDefLevel() {
        return mDEfLevel;
    }

    public static void setDefLevel(int value) {
        mDEfLevel = value;
    }

    public static int getLeftTankCapacity() {
        return mLeftTankCapacity;
    }

    public static void setLeftTankCapacity(int value) {
        mLeftTankCapacity = value;
    }

    public static double getLeftTankFuelLevel() {
        return mLeftTankFuelLevel;
    }

    public static void setLeftTankFuelLevel(double value) {
        mLeftTankFuelLevel = value;
    }

    public static double getRightTankFuelLevel() {
        return mRightTankFuelLevel;
    }

    public static void setRightTankFuelLevel(double value) {
        mRightTankFuelLevel = value;
    }

    public static int getRightTankCapacity() {
        return mRightTankCapacity;
    }

    public static void setRightTankCapacity(int value) {
        mRightTankCapacity = value;
    }
    /**
	 * Instance of the current user id
	 */
	public static String getEmployeeID() {
		return mUserId;
	}

    public static void setEmployeeID(String value) {
        mUserId = value;
    }

	public static String getUserName() {
		return mUserName;
	}

	public static void setUserName(String value) {
		mUserName = value;
	}

    /**
     * If getting the service or calling getDeviceId throws, the error is logged and the empty
     * string is returned.
     */
    public static String getDeviceID(Context ctxt) {
		String deviceID = "";
		try {
			TelephonyManager tmanager;
			tmanager = (TelephonyManager) ctxt.getSystemService(Context.TELEPHONY_SERVICE);

			deviceID = tmanager.getDeviceId();
		} catch (Exception e) {
			Log.e("TelMgr", e.getMessage());
		}
	
		return deviceID;
	}


	/**
	 * Returns the live list rather than a copy.
	 */
	public static List<FuelingInstruction> LoadFuelInfoList() {
		return mLoadFuelInfoList;
	}
	/**
	 * Instance of the current inspection data
	 */
	public static InspectionData getInspectionData() {
		// Built with whatever mConfigData holds on the first call, so calling this before DoInit
		// or Read passes null to the constructor.
		if (mInspectiondata == null) {
			mInspectiondata = new InspectionData(mConfigData);
		}

		return mInspectiondata;
	}

	public static void setInspectionData(InspectionData value) {
		mInspectiondata = value;
	}


	// Runs the connectivity check and counts failures

	public static boolean checkConnectivity(Context ctxt ) {
		boolean result = false;
		try {
			CheckConnectivity chk = new CheckConnectivity(ctxt);
			chk.execute();
			// get() blocks the calling thread until the task finishes. The check is a substring
			// match, so any result text containing "success" counts as connected.
			result = chk.get().contains("success");
		} catch (Exception ex) {
			Toast.makeText(ctxt, "connectivity exception:"+ex.getMessage(), Toast.LENGTH_LONG).show();
		}
		// This also runs after an exception, because result is still false then. For example, two
		// failed checks in a row raise the AppCommons count by 2.
		if(!result){
			int count = AppCommons.getNoCnctvtyCount();
			count++;
			AppCommons.setNoCnctvtyCount(count);
		}
		return result;
	}

	public static boolean isMarshmallowOrGreater()
	{
		return Build.VERSION.SDK_INT >= 23;
	}

	/**
	 * Sends a GET to the app_url resource plus "/api/login" and returns the body only on HTTP 200.
	 * Any other status, or any exception, returns the empty string.
	 */
	public static String chkconn(Context context)
	{
		String outLine = "";
		HttpURLConnection connection = null;
		String httpURL = context.getString(R.string.app_url) + "/api/login";

		try {
			URL url = new URL(httpURL);

			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setRequestProperty("Accept","application/json");
			// Read and connect timeouts are each 60,000 ms.
			connection.setReadTimeout(1000 * 60);
			connection.setConnectTimeout(1000 * 60);

			connection.connect();

			int response = connection.getResponseCode();
			if(response == HttpURLConnection.HTTP_OK){
				InputStreamReader isr = new InputStreamReader(connection.getInputStream());

				BufferedReader br = new BufferedReader(isr);
				StringBuilder sb = new StringBuilder();
				String line = br.readLine();

				while (line != null){
					// Reading stops at the first line that is exactly "[]", and that line and
					// everything after it are dropped. Each kept line gets "\n" appended: lines
					// "a" and "b" give "a\nb\n", and a body of only "[]" gives "".
					if(line.equals("[]") == true)
						break;

					sb.append(line).append("\n");
					line = br.readLine();
				}
				outLine = String.format("%s", sb.toString());
				Log.d("ChkConnectivity", "output : " + outLine);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}finally
		{
			// Runs after both success and failure, so the connection is released on every path
			// that opened it.
			if(connection != null)
				connection.disconnect();
		}

		return outLine;
	}

	public static void DoInit(Context ctxt){
		try {
            // The order matters. A fresh ConfigData is replaced by Read's parse of the file before
            // the settings object reads it. Only then is the database created and opened. Read
            // catches its own errors, so an exception here comes from the settings or database
            // steps; the steps after it are skipped and a dialog shows the message.
            mConfigData = new ConfigData();
			Read(ctxt);
			Config().GetSettings();
			Config().UpdateSettings();
			datasource = new TransactionDataSource(ctxt);
			datasource.createDatabase();
			datasource.open();
		}catch (Exception e){
			ShowDialog(ctxt, "Exception Init..", e.getMessage());
		}
	}


	public static void AddToMesgStore(MesgStore mesg){
            // Needs datasource to have been set by DoInit or setDataSource.
            datasource.PushMesg(mesg);
	}

	public static int getMesgStoreCount(){
        return datasource.getCount();
	}

    /**
     * Starts at most one transmission per call, and only when messages are queued and the
     * AppCommons running flag is not set. Any exception is swallowed without logging.
     */
    public static void TransmitStoredMesgs(Context ctxt){

		try {

			if (getMesgStoreCount() > 0 && !AppCommons.getIsTransmitQueueRunnning()) {
				Log.i("AppState", "MessageStoreCount: " + getMesgStoreCount());
				// The message is taken from the store before connectivity is checked.
				MesgStore mesg = datasource.Pop();
				boolean result = AppState.checkConnectivity(ctxt);
				if (result) {
					Log.i("AppState", "Transmit Queue Item Connection Response was OK");
					// The flag is set before the task starts, so a later call cannot start a
					// second transmission while it is set. Nothing in this class clears it.
					AppCommons.setIsTransmitQueueRunnning(true);
					TransmitQueuedMesg cfg = new TransmitQueuedMesg(ctxt, mesg);
					cfg.execute();
				} else {
					Log.i("AppState", "Transmit Queue Item Connection Response was not OK");

				}
			}
		}catch(Exception e){

		}
	}

    public static boolean ValidVin(String Vin){
        // Checks length only, inclusive at both ends: 5 characters gives false, 6 and 17 give
        // true, and 18 gives false.
        return (Vin.length() >= 6 && Vin.length() <= 17);
    }

	public static void SaddleReceive(Context ctxt){
		// The calendar is read once, so every saddle queued in one call carries the same time
		// stamp.
		Calendar cal = Calendar.getInstance();
		String phonenumber = getPhoneNumber();
		// Refers to the same list as mSdlList, not a copy.
		ArrayList<String> tmpSaddleItems = mSdlList;
		if(mSdlList.size() > 0) {
			for(String s : tmpSaddleItems) {
				Saddle sdl = new Saddle();
				sdl.setUserID(getEmployeeID());
				sdl.setDeviceId(phonenumber);
				sdl.setTimeStamp(cal.getTime());
				sdl.setIsOnline(true);
				sdl.setSaddleNumber(s);
				sdl.setTerminalNumber(Config().getTerminalId());

				GsonBuilder builder = new GsonBuilder();
				builder.registerTypeAdapter(Date.class, new DotNetDateSerializer());
				Gson gson = builder.create();
				String json = gson.toJson(sdl, Saddle.class);

				// Each entry becomes a POST to the configured request URL plus
				// "/api/ReceiveSaddle/", with a trailing slash, and is stored for
				// TransmitStoredMesgs to send later.
				String HttpURL = Config().getHttpReqURL() + "/api/ReceiveSaddle/";
				MesgStore transMesg = new MesgStore(json, "POST", HttpURL);
				AddToMesgStore(transMesg);
			}
			// The toast appears only when at least one saddle was queued.
			Toast.makeText(ctxt, "Saddles Queued.", Toast.LENGTH_LONG).show();
        }
		// Runs even when the list was empty. It clears the shared list object, so any reference
		// obtained from getSaddleList is emptied too.
		mSdlList.clear();

	}

    /**
     * When online, reports the phone number, package versionCode, Android release and device model
     * through the GetConfig task and waits for it. When offline, reloads the config from the local
     * file as DoInit does, without touching the data source.
     */
    public static void GetConfig(Context ctxt, ProgressDialog dialog){
        boolean result = checkConnectivity(ctxt);
        if (result) {
            try {
                String phonenumber = "";
                try {
                    TelephonyManager tmanager;
                    tmanager = (TelephonyManager) ctxt.getSystemService(Context.TELEPHONY_SERVICE);

                    phonenumber = tmanager.getLine1Number();
                } catch (Exception e) {
                    Log.e("TelMgr", e.getMessage());
                }
                // Runs even when the lookup failed, so a previous phone number is overwritten with
                // "".
                setPhoneNumber(phonenumber);

            	PackageManager pMngr = ctxt.getPackageManager();
            	// Stays 0 if the package lookup throws, and is then sent as "0".
            	int ver = 0;
            	try {
                    PackageInfo pckInfo = pMngr.getPackageInfo(ctxt.getString(R.string.package_name), 0);
                    ver = pckInfo.versionCode;
            	}catch (Exception e){
                    Log.e("Pmgr", e.getMessage());
                }

                Calendar cal = Calendar.getInstance();

                String AndroidVersion = Build.VERSION.RELEASE;
                String PhoneModel = Build.MODEL;

                ConfigInput input = new ConfigInput();

                input.setUserID(getEmployeeID());
                input.setDeviceId(phonenumber);
                input.setTimeStamp(cal.getTime());
                input.setIsOnline(true);
                input.setCFVersion(AndroidVersion);
                input.setDeviceModel(PhoneModel);
            	input.setYMVersion(Integer.toString(ver));

                GsonBuilder builder = new GsonBuilder();
                builder.registerTypeAdapter(Date.class, new DotNetDateSerializer());
                Gson gson = builder.create();
                String json = gson.toJson(input, ConfigInput.class);

                GetConfig cfg = new GetConfig(ctxt, dialog);
                // Blocks until the task completes. Its returned value is not used here.
                cfg.execute(json).get();
            } catch (Exception ex) {
                Toast.makeText(ctxt, "Error" + ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }else
			{
				// Read Config file and get the data
			Read(ctxt);
			// Same order as in DoInit: Read must replace mConfigData before the settings are
			// loaded.
			Config().GetSettings();
			Config().UpdateSettings();
			}

    }

	/**
	 * Returns a new, empty SaddleItem when offline. When online, it returns whatever Gson parses
	 * from the task's result, which is null when the parse yields nothing. A successful or
	 * unsuccessful reply beeps; a null result shows a dialog without a beep.
	 */
	public static SaddleItem GetSaddleInfo(String saddleNum, Context ctxt, Double lat, Double longt)
	{
		String phonenumber = getPhoneNumber();
		ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
		ProgressDialog dlg = new ProgressDialog(ctxt);
		SaddleItem sdlItem = new SaddleItem();
        boolean result = AppState.checkConnectivity(ctxt);
		if(result) {
			try {
				Calendar cal = Calendar.getInstance();

				Saddle input = new Saddle();

				input.setUserID(getEmployeeID());
				input.setDeviceId(phonenumber);
				input.setTimeStamp(cal.getTime());
				input.setIsOnline(true);
				input.setSaddleNumber(saddleNum);
				input.setTerminalNumber(Config().getTerminalId());
				input.setLatitude(lat);
				input.setLongitude(longt);

				GsonBuilder builder = new GsonBuilder();
				builder.registerTypeAdapter(Date.class, new DotNetDateSerializer());
				Gson gson = builder.create();
				String json = gson.toJson(input, Saddle.class);

				// sdlItem is handed to the task, but the variable is then replaced by the object
				// parsed from the task's text result.
				GetSaddleInfo cfg = new GetSaddleInfo(ctxt, dlg, sdlItem);
				cfg.execute(json);
				// Blocks the calling thread until the lookup finishes.
				String res = cfg.get();
				sdlItem = gson.fromJson(res, SaddleItem.class);
				if (sdlItem != null) {
					if(sdlItem.getSuccess()) {
						tg.startTone(ToneGenerator.TONE_PROP_BEEP, 200);

					}else{
						AppState.ShowDialog(ctxt, "Error!", sdlItem.getMessage());

						tg.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
					}
				} else {
						AppState.ShowDialog(ctxt, "Error!", "Could not get Saddle Info.Try again.");

				}
			} catch (Exception ex) {
				Toast.makeText(ctxt, "Error" + ex.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
		// Reached on every path, because exceptions inside the online branch are caught above.
		tg.release();
		return sdlItem;
	}

	/**
	 * Always ends by replacing mConfigData, with an empty ConfigData if the file is missing. Each
	 * row needs at least four columns. A shorter row throws, the generic catch stops reading, and
	 * the rows before it are kept: for example, three good rows followed by a two-column row give
	 * three records.
	 */
	public static void Read(Context ctxt){

		ConfigData config = new ConfigData();
		try {
			String FILE_PATH = ctxt.getFilesDir().getPath();
			File FILENAME = new File(FILE_PATH + "/" + filename);
			if (FILENAME.exists()) {

				List<ConfigRecord> records = new ArrayList<ConfigRecord>();

				InputStream fis = new FileInputStream(FILE_PATH + "/" + filename);
				CSVReader reader = new CSVReader(new InputStreamReader(fis));

				String[] next;
				while ((next = reader.readNext()) != null) {

					String section = next[0].toString();
					String name = next[1].toString();
					String value = next[2].toString();
					String option = next[3].toString();
					ConfigRecord newRecord = new ConfigRecord(section, name, value, option);
					Log.w("ReadRecord", section + "," + name + "," + value + "," + option);
					config.AddRecord(newRecord);


				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		setConfigData(config);
	}

    /**
     * Overwrites the file with one line per record: four fields, each in double quotes, with
     * embedded quotes doubled, so a value a"b is written as "a""b", which CSVReader in Read turns
     * back into a"b. If a getter returns null, the loop throws; the error is logged, and rows
     * appended before it have already been written.
     */
    public static void createFile(ConfigurationSettingsOutput[] output,Context ctxt){
        String FILE_PATH = ctxt.getFilesDir().getPath();

        File outFile = new File(FILE_PATH, filename);

        try {
            FileWriter writer = new FileWriter(outFile);
            for (ConfigurationSettingsOutput rec : output) {
                String section =  rec.getSection().replace("\"", "\"\"");
                String name = rec.getName().replace("\"", "\"\"");
                String value = rec.getValue().replace("\"", "\"\"");
                String option = rec.getOption().replace("\"", "\"\"");
                writer.append("\"" + section + "\"");
                writer.append(',');
                writer.append("\"" + name + "\"");
                writer.append(',');
                writer.append("\"" + value + "\"");
                writer.append(',');
                writer.append("\"" + option + "\"");
                writer.append('\n');
            }


            writer.close();
        }
        catch(FileNotFoundException e){
            Log.e("CreateFile",e.getLocalizedMessage());
        }
        catch(IOException e){
            Log.e("CreateFile",e.getLocalizedMessage());
        }catch(Exception e){
            Log.e("CreateFile",e.getLocalizedMessage());
        }
    }


	/**
	 * Builds and shows a dialog with a single OK button, which only cancels the dialog.
	 */
	public static void ShowDialog(Context ctxt, String title, String errMesg) {
		// an AlertDialog
		AlertDialog.Builder b = new AlertDialog.Builder(ctxt);
		b.setTitle(title);
		b.setMessage(errMesg);
		b.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		AlertDialog errDialog = b.create();
		errDialog.show();
	}

	/**
	 * Multiplies free blocks by block size for the data directory, then divides by 1024 up to
	 * three times, truncating each time. For example, 5,000,000,000 bytes becomes 4,882,812 KB,
	 * then 4,768 MB, then "4GB". Below 1024 bytes the number has no suffix, and GB is the largest
	 * unit.
	 */
	public static String getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSizeLong();
		long availableBlocks = stat.getAvailableBlocksLong();
		long sz = availableBlocks*blockSize;
		String suffix = "";

		if(sz >= 1024) {
			suffix = "KB";
			sz /= 1024;
			if(sz >= 1024) {
				suffix = "MB";
				sz /= 1024;
				if(sz >= 1024) {
					suffix = "GB";
					sz /= 1024;
				}
			}
		}

		return String.valueOf(sz)+suffix;
	}

	/**
	 * Same scaling as the free-space method, but applied to the total block count.
	 */
	public static String getTotalInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSizeLong();
		long totalBlocks = stat.getBlockCountLong();
		long sz = totalBlocks*blockSize;
		String suffix = "";

		if(sz >= 1024) {
			suffix = "KB";
			sz /= 1024;
			if(sz >= 1024) {
				suffix = "MB";
				sz /= 1024;
				if(sz >= 1024) {
					suffix = "GB";
					sz /= 1024;
				}
			}
		}

		return String.valueOf(sz)+suffix;
	}

	/**
	 * First, for the VIN's inspection record, each damage image named by a record gets the parsed
	 * inspection id and the record's inspection type and is saved again under the name
	 * saveInspectionImage builds, and then the record file is deleted. Second, every file in
	 * "Insp" whose name contains "out", "Document" and the VIN gets only the id and is saved
	 * again.
	 */
	public static void UpdateImagesWithInspectionID(Context ctxt, String vehInspectionID, String Vin){

		InspectionRecord inspRecord = getInspectionRecord(ctxt, Vin);
		if (inspRecord != null){
			for(DamageRecord rec : inspRecord.getDamageRecords()){
				// Names that are blank or a single character after trimming are skipped.
				if (rec.getFileName() != null && rec.getFileName().trim().length() > 1){
					InspectionImage inspImg =   getInspectionImage(ctxt,rec.getFileName());
                    if (inspImg!=null){
                        // Integer.parseInt throws NumberFormatException for a non-numeric id;
                        // nothing in this method catches it.
                        inspImg.setVehicleInspectionID(Integer.parseInt(vehInspectionID));
                        inspImg.setInspType(inspRecord.InspectionType);
                        Log.i("InspType", "InspType set to " + inspRecord.InspectionType + "For Vin" + inspImg.getVin());
                        GsonBuilder gbuilder = new GsonBuilder();
                        gbuilder.registerTypeAdapter(java.util.Date.class, new DotNetDateSerializer());
                        Gson gImg = gbuilder.create();
                        String inspImgJSON = gImg.toJson(inspImg, InspectionImage.class);
                        saveInspectionImage(ctxt, inspImgJSON, inspImg);
                    }
				}
			}

			deleteInspectionRecord(ctxt,Vin);

		}
		//Process all images failed uploads with present Vin

		File FILE_PATH = ctxt.getDir("Insp", 0);
		File[] files = FILE_PATH.listFiles();
		for(int i = 0; i<files.length;i++ ){
			String file = files[i].getName();
			if (files[i].isFile()){
				// These are case-sensitive substring tests on the file name.
				if (file.contains("out") && file.contains("Document") && file.contains(Vin)){
					InspectionImage inspImg =   getInspectionImage(ctxt,file);
					if (inspImg!=null){
						inspImg.setVehicleInspectionID(Integer.parseInt(vehInspectionID));
						GsonBuilder gbuilder = new GsonBuilder();
						gbuilder.registerTypeAdapter(java.util.Date.class, new DotNetDateSerializer());
						Gson gImg = gbuilder.create();
						String inspImgJSON = gImg.toJson(inspImg, InspectionImage.class);
						saveInspectionImage(ctxt, inspImgJSON, inspImg);
					}
				}

			}
		}
	}

	/**
	 * Deletes only the first file whose name contains the VIN, "insprecord" and ".out". If both a
	 * P_ and an I_ record exist for the VIN, which one goes depends on listFiles order, which File
	 * does not define.
	 */
	public static void deleteInspectionRecord(Context context,String vin){
		try{
			File FILE_PATH = context.getDir("Insp", 0);
			File[] files = FILE_PATH.listFiles();

			File inspectionFile = null;
			for(File f : files){
				if (f.getName().contains(vin) && f.getName().contains("insprecord") && f.getName().contains(".out") ){
					inspectionFile = f;
					break;
				}
			}

			if (inspectionFile!=null){
				inspectionFile.delete();
			}

		}catch (Exception e) {
			e.printStackTrace();
			LogLine.LogLineDebug("del Inspection Record ", e.getMessage());
		}
	}

	/**
	 * Writes the JSON to inspection_<vehicleId>_<14-digit time stamp>.out, overwriting. Two saves
	 * for the same vehicle within the same second therefore share one file.
	 */
	public static void saveInspection(Context context, String inspection, Inspection inspect){

		File FILE_PATH = context.getDir("Insp", 0);

		// SimpleDateFormat uses the device's default time zone.
		String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(inspect.getTimeStamp());
		String filename = "inspection_"+inspect.getVehicleId()+"_"+timestamp+".out";

		try {
			File outFile = new File(FILE_PATH, filename);
			FileWriter fileWriter = new FileWriter(outFile,false);
			BufferedWriter writer = new BufferedWriter(fileWriter);
			writer.write(inspection);
			writer.flush();
			writer.close();
			fileWriter.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Uses the same name match as deleteInspectionRecord and parses only the first line. It
	 * returns null when no file matches or when the file is empty. It uses a plain Gson without
	 * the date deserializer that getInspectionImage registers.
	 */
	public static InspectionRecord getInspectionRecord(Context context, String vin){
		InspectionRecord inspectionRecord = null;
		try{
			File FILE_PATH = context.getDir("Insp", 0);
			File[] files = FILE_PATH.listFiles();

			File inspectionFile = null;
			for(File f : files){
				if (f.getName().contains(vin) && f.getName().contains("insprecord") && f.getName().contains(".out") ){
					inspectionFile = f;
					break;
				}
			}

			if (inspectionFile != null){
				inspectionRecord = new InspectionRecord();

				InputStream instream = new FileInputStream(inspectionFile);

				if ( instream != null )
				{
					InputStreamReader inputreader = new InputStreamReader(instream);
					BufferedReader buffreader = new BufferedReader(inputreader);

					if (buffreader != null)
					{
						String aList  = buffreader.readLine();
						buffreader.close();
						if (aList == null){
							LogLine.LogLineDebug("Common GET Inspection Record", "Common.getJsonArray file is empty Inspection Record file is Empty");
							return null;
						}

						Gson gson = new Gson();
						inspectionRecord = gson.fromJson(aList,InspectionRecord.class);
					}
				}


			}
		}catch (Exception e) {
			e.printStackTrace();
			LogLine.LogLineDebug("PPLDelivers - get Inspection Record from file", e.getMessage());
		}
		return inspectionRecord;
	}

	/**
	 * Looks the file up by exact name in "Insp", parses its first line with DotNetDateDeserializer
	 * for Date fields, and returns null for a missing or empty file.
	 */
	public static InspectionImage getInspectionImage(Context context, String filename){
		InspectionImage inspectionImage = null;
		try{
			File FILE_PATH = context.getDir("Insp", 0);
			File inspectionFile = new File(FILE_PATH, filename);

			if (inspectionFile.exists() && inspectionFile!= null){
				inspectionImage = new  InspectionImage();

				InputStream instream = new FileInputStream(inspectionFile);

				if ( instream != null )
				{
					InputStreamReader inputreader = new InputStreamReader(instream);
					BufferedReader buffreader = new BufferedReader(inputreader);

					if (buffreader != null)
					{
						String aList  = buffreader.readLine();
						buffreader.close();
						if (aList == null){
							LogLine.LogLineDebug("Common GET Inspection Image", "Common.getJsonArray file is empty Inspection Image file is Empty");
							inspectionImage = null;
						}else{
							GsonBuilder gsonBuilder = new GsonBuilder();
							gsonBuilder.registerTypeAdapter(Date.class, new DotNetDateDeserializer());
							Gson gson = gsonBuilder.create();
							inspectionImage = gson.fromJson(aList, InspectionImage.class);
							LogLine.LogLineDebug("Common GET Inspection Image", "filename: "+filename);
						}
					}
				}


			}
		}catch (Exception e) {
			e.printStackTrace();
			LogLine.LogLineDebug("PPLDelivers - get Inspection Image from file", e.getMessage());
		}
		return inspectionImage;
	}

	public static void saveInspectionImage(Context context, String json, InspectionImage inspimg){

		File FILE_PATH = context.getDir("Insp", 0);
		String filename = "";
		if (inspimg != null) {
			if (inspimg.getImgType().equalsIgnoreCase("damage")){
				filename = inspimg.getImgType()+"_" + inspimg.getVin()+"_" + inspimg.getInspType()+"_"+ inspimg.getDmgCode()+"_"+inspimg.getTimeStamp() +".out";
			}else{
				filename = inspimg.getImgType()+"_" + inspimg.getVin()+"_" + inspimg.getInspType()+"_"  + inspimg.getTimeStamp() +"_"+ inspimg.getDocNum() + ".out";
			}


			try {
				File outFile = new File(FILE_PATH, filename);
				FileWriter fileWriter = new FileWriter(outFile,false);
				BufferedWriter writer = new BufferedWriter(fileWriter);
				writer.write(json);
				writer.flush();
				writer.close();
				fileWriter.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}


	/**
	 * Produces insprecord_P_<vin>.out for plant inspections and insprecord_I_<vin>.out otherwise,
	 * overwriting any earlier file. The "insprecord", VIN and ".out" parts are what
	 * getInspectionRecord and deleteInspectionRecord match on.
	 */
	public static void saveInspectionRecord(Context context,  String inspRecord, String vin,boolean isPlantInsp){

		File FILE_PATH = context.getDir("Insp", 0);
		String filename = "insprecord_";
		if (isPlantInsp){
			filename += "P_"+vin+".out";
		}else{
			filename +=   "I_"+vin+".out";
		}

		try {
			File outFile = new File(FILE_PATH, filename);
			FileWriter fileWriter = new FileWriter(outFile, false);
			BufferedWriter writer = new BufferedWriter(fileWriter);
			writer.write(inspRecord);
			writer.flush();
			writer.close();
			fileWriter.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Returns true as soon as any running service's class name equals FileProcessingService's
	 * fully qualified name.
	 */
	public static boolean isFileProcessingServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (FileProcessingService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}


}
