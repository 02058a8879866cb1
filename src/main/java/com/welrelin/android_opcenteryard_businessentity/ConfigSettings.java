/*
 * Holds the app's configuration: GetSettings loads the name/value records of the "Config" section
 * from AppState's config data into a Hashtable, and UpdateSettings then turns them into typed
 * fields that the getters return. Call the two in that order. Before UpdateSettings runs, the
 * getters return the field initializers below. Afterwards each field holds either the configured
 * value or the default passed in UpdateSettings, and some of those defaults differ from the
 * initializers. GetString, GetBool and GetInt read the Hashtable directly, so a caller can also
 * read a key that has no field here.
 */
package com.welrelin.android_opcenteryard_businessentity;

import android.util.Log;

import java.util.Hashtable;

public class ConfigSettings {

	/**
	 * Empty until UpdateSettings runs; after that a missing BusinessEntityID record gives "999",
	 * not "".
	 */
	private String businessEntityID = "";
    private boolean vehicleHolds = false;
	/**
	 * Starts true, but UpdateSettings passes false as its default, so once settings are applied a
	 * missing ColorFieldVisible record turns the field off.
	 */
	private boolean colorFieldVisible = true;
    private String defaultInspectionType = "Plant";
	private boolean enableDecking = false;
	private boolean enableDeparture = false;
	private boolean enableFueling = false;
	private boolean enableDeckFueling = false;
	private boolean captureFuelTankLevel = false;
	private boolean enableLoadValidation = false;
	private boolean enablePlant = false;
	private boolean enableInspection = false;
	private boolean enableInventory = false;
	private boolean enablePutaway = false;
	private boolean enableReceiving = false;
	private boolean enableTransfer = false;
	private boolean enableSaddleReceive = false;
	private boolean enableDeckingInventory = false;

	private String environmentName = "Production";
	private String scannerNumber = "1111";
	private boolean vinsAreNumeric = false;
	private String mHttpReqURL;
	private String mFormHeading = "Yard Mgmt";
	private boolean mPasswordRequired = false;
	private String mTerminalId = "999";
	private String mTerminalName = "Needs Setup";
	/**
	 * Zero both before UpdateSettings and when the RefreshPlantList record is missing or has an
	 * empty value, because GetInt maps an empty string to 0.
	 */
	private int mRefreshPlantList = 0;	
	
	
	/**
	 * Raw record name to record value, filled only by GetSettings. Values are stored as returned
	 * by the record and are converted to strings on each read.
	 */
	private Hashtable configsettings = new Hashtable();
	private String mDriverCode = "";
	private String mUserName = "";
	private boolean topInspDateFlag = false;
	
	public boolean getVehicleHolds()
    {
		return vehicleHolds;
    }

    @SuppressWarnings("unused")
    static class ConfigKeys
    {
        public static String OnlineTransTimeout = "OnlineTransTimeout";
        public static String StoredTransTimeout = "StoredTransTimeout";
        public static String ConnectTimeout = "ConnectTimeout";
        public static String ReconnectInterval = "ReconnectInterval";
        public static String WorkQueueCheckInterval = "WorkQueueCheckInterval";
        public static String UseSDCard = "UseSDCard";
        public static String DriverCode = "DriverCode";
        public static String UserName = "UserName";
        public static String TerminalId = "TerminalId";
        public static String TerminalName = "TerminalName";
        public static String PasswordRequired = "PasswordRequired";
        public static String DeleteQueueRecord = "DeleteQueueRecord";
        public static String FormHeading = "FormHeading";
        public static String InactivityTimeoutMinutes = "InactivityTimeoutMinutes";
        public static String Ip3Enabled = "Ip3Enabled";
        public static String ScannerNumber = "ScannerNumber";
        public static String BusinessEntityID = "BusinessEntityID";
        public static String EnableReceiving = "EnableReceiving";
        public static String EnableDeparture = "EnableDeparture";
        public static String EnableTransfer = "EnableTransfer";
        public static String EnablePutaway = "EnablePutaway";
        public static String EnableInspection = "EnableInspection";
        public static String EnableInventory = "EnableInventory";
        public static String EnableDecking = "EnableDecking";
        public static String EnableFueling = "EnableFueling";
        public static String EnableDeckFueling = "EnableDeckFueling";
        public static String CaptureFuelTankLevel = "CaptureFuelTankLevel";
        public static String EnableLoadValidation = "EnableLoadValidation";
        public static String EnablePlant = "EnablePlant";
        public static String EnableSaddleReceive = "EnableSaddleReceive";
        public static String EnableDeckingInventory = "EnableDeckingInventory";
        public static String EnableWorkQueues = "EnableWorkQueues";
        public static String ColorFieldVisible = "ColorFieldVisible";
        public static String VehicleHolds = "VehicleHolds";
        public static String VinsAreNumeric = "VinsAreNumeric";
        public static String EnvironmentName = "EnvironmentName";
        public static String HttpReqURL = "HttpReqURL";
        public static String DefaultInspectionType = "DefaultInspectionType";
        public static String RefreshPlantList = "RefreshPlantList";
        public static String TopInspDateFlag = "TopInspDateFlag"; 
    }

    public String getDriverCode() { return mDriverCode; }
    public String getUserName() { return mUserName; }
    public String getTerminalId() { return mTerminalId; }
    public String getTerminalName() { return mTerminalName; }
	public String getScannerNumber() { return scannerNumber; }
	public String getBusinessEntityID() { return businessEntityID; }
	public boolean getEnableReceiving() { return enableReceiving; }
	public boolean getEnableDeparture() { return enableDeparture; }
	public boolean getEnableTransfer() { return enableTransfer; }
	public boolean getEnablePutaway() { return enablePutaway; }
	public boolean getEnableInspection() { return enableInspection; }
	public boolean getEnableInventory() { return enableInventory; }
	public boolean getEnableDecking() { return enableDecking; }
	public boolean getEnablePlant() { return enablePlant; }
	public boolean getEnableFueling() { return enableFueling; }
	public boolean getEnableDeckFueling() { return enableDeckFueling; }
	public boolean getCaptureFuelTankLevel() { return captureFuelTankLevel; }
	public boolean getEnableLoadValidation() { return enableLoadValidation; }
	public boolean getEnableDeckingInventory() { return enableDeckingInventory; }
	public boolean getEnableSaddleReceive() { return enableSaddleReceive; }
	public boolean getTopInspDateFlag(){return topInspDateFlag;}
    public boolean getColorFieldVisible() { return colorFieldVisible; }
    public boolean getVinsAreNumeric() { return vinsAreNumeric; }
    public String getEnvironmentName() { return environmentName; }
    public String getHttpReqURL() { return mHttpReqURL; }
    public String getDefaultInspectionType() { return defaultInspectionType; }
    public int getRefreshPlantList() { return mRefreshPlantList; }

	
	
	/**
	 * Copies each record of the "Config" section into the Hashtable in array order, so a repeated
	 * name keeps the last value. Entries are never removed, so a name that disappears from a later
	 * load keeps its old value.
	 */
	public void GetSettings() {
		ConfigRecord[] records = AppState.getConfigData().Section("Config");
		
		for (ConfigRecord rec :  records) { 
		   // Hashtable rejects null keys and values, so a record with a null name or value throws
		   // NullPointerException here.
		   configsettings.put(rec.getName(), rec.getValue());
		}
		
	}
									
	/**
	 * Re-derives every typed field from the Hashtable on each call. Run it after GetSettings,
	 * because otherwise every lookup misses and every field takes the default given here.
	 */
	public void UpdateSettings() {
				
		// A missing record gives "Unknown" here, while the field initializer is "".
		mDriverCode = GetString(ConfigKeys.DriverCode, "Unknown");       
		mUserName = GetString(ConfigKeys.UserName, "Unknown");             
		mTerminalId = GetString(ConfigKeys.TerminalId, "999");         
		mTerminalName = GetString(ConfigKeys.TerminalName, "Needs Setup");       
		mFormHeading = GetString(ConfigKeys.FormHeading, "Yard Mgmt");
		scannerNumber = GetString(ConfigKeys.ScannerNumber, "1111");  			
		businessEntityID = GetString(ConfigKeys.BusinessEntityID, "999"); 
		enableReceiving = GetBool(ConfigKeys.EnableReceiving, false);	
		enableDeparture = GetBool(ConfigKeys.EnableDeparture, false);		
		enableTransfer = GetBool(ConfigKeys.EnableTransfer, false);		
		enablePutaway = GetBool(ConfigKeys.EnablePutaway, false);		
		enableInspection = GetBool(ConfigKeys.EnableInspection, false);		
		enableInventory = GetBool(ConfigKeys.EnableInventory, false);		
		enableDecking = GetBool(ConfigKeys.EnableDecking, false);					
		enableFueling = GetBool(ConfigKeys.EnableFueling, false);		
		enableDeckFueling = GetBool(ConfigKeys.EnableDeckFueling, false);
		captureFuelTankLevel = GetBool(ConfigKeys.CaptureFuelTankLevel, false);		             
		enableLoadValidation = GetBool(ConfigKeys.EnableLoadValidation, false);     
		enablePlant = GetBool(ConfigKeys.EnablePlant, false);
		enableSaddleReceive = GetBool(ConfigKeys.EnableSaddleReceive, false);		
		enableDeckingInventory = GetBool(ConfigKeys.EnableDeckingInventory, false);		
		colorFieldVisible = GetBool(ConfigKeys.ColorFieldVisible, false);	
		vinsAreNumeric = GetBool(ConfigKeys.VinsAreNumeric, false);	
		vehicleHolds = GetBool(ConfigKeys.VehicleHolds, false);
		environmentName = GetString(ConfigKeys.EnvironmentName, "Production");  
		mHttpReqURL = GetString(ConfigKeys.HttpReqURL, "http://android.yardservice.example/OpCenterYard");
		defaultInspectionType = GetString(ConfigKeys.DefaultInspectionType, "Plant");
		// Throws NumberFormatException if the stored value is not a plain integer, for example "5
		// " or "five".
		mRefreshPlantList = GetInt(ConfigKeys.RefreshPlantList);
		topInspDateFlag = GetBool(ConfigKeys.TopInspDateFlag, false);
        Log.i("ConfigSettings", "enableTopInspRefreshDate : " +  	String.valueOf(topInspDateFlag));
	}


	/**
	 * Matching ignores case, so "TRUE" and "True" give true. Any other non-empty text, such as
	 * "yes" or "1", gives false. A missing key or an empty value returns Default. Default is a
	 * Boolean that is unboxed on return, so passing null throws NullPointerException when that
	 * branch is taken.
	 */
	public boolean GetBool(String Key, Boolean Default) {
		String temp = GetString(Key, "").toLowerCase();
		if (temp.equals("")) { 
			return Default; 
		} else {
			return (temp.equals("true") ? true : false);
		}
	}
	
	/**
	 * A key that is absent returns Default unchanged, and that can be null. A present value is
	 * returned through toString.
	 */
	public String GetString(String Key, String Default) {
		Object obj = configsettings.get(Key);
		if (obj != null) {
			return obj.toString();
		} else {
			return Default;
		}
	}
	

	/**
	 * Missing or empty values give 0. Anything else goes through Integer.parseInt: "15" gives 15,
	 * "-2" gives -2, and text or a value beyond the int range throws.
	 */
	public int GetInt(String Key) {		
		String temp = GetString(Key, "");
		if (temp.equals(""))
			return 0;			
		else
			return Integer.parseInt(temp);		
	}

    }
