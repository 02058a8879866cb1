/*
 * Manages a SQLite file named Messages.db with one table, MesgStore, whose rows hold an
 * autoincrement index and three text columns. The standard SQLiteOpenHelper hooks create the table
 * and, on a version change, drop and recreate it. createDataBase either opens an existing file
 * directly to check its version, or lets the helper create the file. openDatabase and openDataBase
 * open the file by path and store the handle in mDataBase, and close releases that handle as well
 * as the helper's own.
 */
package com.welrelin.android_opcenteryard_businessentity;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class DataBaseHelper extends SQLiteOpenHelper {
	  private static String TAG = "DataBaseHelper";	     
	  // Table Name  
	  public static final String TABLE_MesgStore = "MesgStore";
	  public static final String COLUMN_trans_index = "trans_index";
	  public static final String COLUMN_trans_xml_data = "trans_xml_data";
	  public static final String COLUMN_trans_req_type = "trans_req_type";
	  public static final String COLUMN_trans_req_string = "trans_req_string";
	  public static final int DATABASE_VERSION = 1;

	  /**
	   * All three data columns are declared not null, so an insert that leaves any of them out
	   * fails.
	   */
	  private static final String DATABASE_CREATE = "create table "
	      + TABLE_MesgStore 
	      + "("
	      + COLUMN_trans_index + " integer primary key autoincrement, "
	      + COLUMN_trans_xml_data + " text not null,"
	      + COLUMN_trans_req_type+" text not null,"
	      + COLUMN_trans_req_string+" text not null);";

	  /**
	   * Static, so every instance shares it, and each constructor call overwrites it with that
	   * context's databases directory.
	   */
	  private static String DB_PATH = "";

	  private static String DB_NAME ="Messages.db";

	  private SQLiteDatabase mDataBase; 

	  private final Context mContext;
	  public File _dbFileName =new File(DB_PATH+DB_NAME);		  
	   
	 /**
	  * Constructor
	  * Keeps the passed context and resolves the database directory for this application.
	  */
	  public DataBaseHelper(Context context) {
		  super(context, DB_NAME, null, DATABASE_VERSION);
		  // Both branches end with "/databases/", so DB_PATH + DB_NAME is a complete file path.
		  if(Build.VERSION.SDK_INT >= 17){
		     DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
		  }
		  else
		  {
		     DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
		  }
		  this.mContext = context;
	  }
	 
	  @Override
	  public void onCreate(SQLiteDatabase database) {
	      database.execSQL(DATABASE_CREATE);
	  }

	  /**
	   * Every stored row is lost here, because the table is dropped and rebuilt empty rather than
	   * migrated.
	   */
	  @Override
	  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    Log.w(MySQLiteHelper.class.getName(),
	        "Upgrading database from version " + oldVersion + " to "
	            + newVersion + ", which will destroy all old data");
	    db.execSQL("DROP TABLE IF EXISTS " + TABLE_MesgStore);
	    onCreate(db);
	  }
	
	/**
	* Opens an existing database and upgrades it if its version differs, otherwise creates it.
	* */
	public void createDataBase() throws IOException{
		 boolean mDataBaseExist = checkDataBase();
		 if(mDataBaseExist) {
			openDatabase();
			if(mDataBase.getVersion() != DATABASE_VERSION)
				onUpgrade(mDataBase, mDataBase.getVersion(), DATABASE_VERSION);
			close(); 
		 } else {
			// getReadableDatabase creates the database in the default system path
		    mDataBase = this.getReadableDatabase();
		    }
		 
		}
	
	/**
	 * Opens the file at DB_PATH + DB_NAME and creates it if needed. Any failure is only logged,
	 * and mDataBase then keeps whatever handle it held before.
	 */
	public void openDatabase() throws SQLException
	{
		 try
		 {			 
			 mDataBase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null,
			 SQLiteDatabase.CREATE_IF_NECESSARY);
		 }
		 catch (Exception e)
		 {
			 Log.e("openDatabase",e.fillInStackTrace().getMessage() );
		 }
	}
 
	/**
	 * Check if the database file already exists.
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase(){

		// Counts only a regular file at the full path; a directory with the same name returns
		// false.
		File checkDB = new File(DB_PATH + DB_NAME );		 
	    if(checkDB.exists() && !checkDB.isDirectory())
	    	return true;
	    else
	    	return false;
 
	}
 
	/**
	 * Opens or creates the database file in the system folder.
	 * */
	private void copyDataBase() throws IOException{
	        File checkDB = null;
	        checkDB = new File( DB_PATH + DB_NAME);
	        mDataBase = mContext.openOrCreateDatabase(checkDB.getAbsolutePath(), SQLiteDatabase.OPEN_READWRITE, null, null);
	}

	/**
	 * Opens the same path as openDatabase, but failures propagate to the caller instead of being
	 * logged. The returned handle is also kept in mDataBase, so a later close() closes it.
	 */
	public  SQLiteDatabase openDataBase() throws SQLException{
    	mDataBase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.CREATE_IF_NECESSARY);
    	return mDataBase;
 
	}
 
	/**
	 * Closes the handle opened by path first, then lets SQLiteOpenHelper close the one it manages.
	 */
	@Override
	public synchronized void close() {		 
	        if(mDataBase != null)
	            mDataBase.close();		 
	        super.close();		 
	}
}
