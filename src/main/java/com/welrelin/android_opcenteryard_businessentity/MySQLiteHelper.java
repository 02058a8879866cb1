/*
 * Defines the single SQLite table MesgStore in Messages.db and creates it when the helper first
 * opens a missing database. Its column name constants are reused by TransactionDataSource for
 * inserts, queries and deletes.
 */
package com.welrelin.android_opcenteryard_businessentity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MySQLiteHelper extends SQLiteOpenHelper {
	
	public static final String TABLE_MesgStore = "MesgStore";
	/**
	 * Autoincrement key; TransactionDataSource reads it at cursor index 0 and deletes rows by it.
	 */
	public static final String COLUMN_trans_index = "trans_index";
	public static final String COLUMN_trans_xml_data = "trans_xml_data";
	public static final String COLUMN_trans_req_type = "trans_req_type";
	public static final String COLUMN_trans_req_string = "trans_req_string";
	  
	  private static final String DATABASE_NAME = "Messages.db";
	  /**
	   * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs.
	   */
	  private static final int DATABASE_VERSION = 1;
	  

	  
	  //Database creation sql statement
	  private static final String DATABASE_CREATE = "create table "
	      + TABLE_MesgStore + "(" 
	      + COLUMN_trans_index + " integer primary key autoincrement, " 
	      + COLUMN_trans_xml_data + " text not null,"
	      + COLUMN_trans_req_type + " text not null,"
	      + COLUMN_trans_req_string + " text not null"
	      + ");";

	  public MySQLiteHelper(Context context) {
	    super(context, DATABASE_NAME, null, DATABASE_VERSION);	    
	  }
	  
	  @Override
	  public void onCreate(SQLiteDatabase database) {
	    database.execSQL(DATABASE_CREATE);
	  }
	 
	  @Override
	  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    Log.w(MySQLiteHelper.class.getName(),
	        "Upgrading database from version " + oldVersion + " to "
	            + newVersion + ", which will destroy all old data");
	    // Any version change drops the table and rebuilds it empty, so queued rows are lost rather
	    // than migrated.
	    db.execSQL("DROP TABLE IF EXISTS " + TABLE_MesgStore);
	    onCreate(db);
	  }  
	

}
