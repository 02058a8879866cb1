/*
 * Stores outgoing transaction messages in a local SQLite table and hands them back one at a time.
 * A caller builds it with a Context, calls createDatabase and open, then uses PushMesg to queue,
 * getCount to check the backlog, Pop to read the last row and DeleteMesg to remove a row once
 * handled, and finally close. The database field is set only by open, so every other data call
 * needs open to have run first.
 */
package com.welrelin.android_opcenteryard_businessentity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welrelin.android_opcenteryard_models.MesgStore;

import java.io.IOException;

public class TransactionDataSource
{
	protected static final String TAG  = "TransactionDataSource";
	  private SQLiteDatabase database;
	  private DataBaseHelper mDbHelper;
	  private final Context mContext;
	  /**
	   * trans_index is listed first, so cursorToMesgStore can read it at index 0; the other
	   * columns are looked up by name.
	   */
	  private String[] allColumns = { 
			  MySQLiteHelper.COLUMN_trans_index,
			  MySQLiteHelper.COLUMN_trans_req_string, 
			  MySQLiteHelper.COLUMN_trans_req_type,
			  MySQLiteHelper.COLUMN_trans_xml_data
			};
	  
    public TransactionDataSource(Context context) 
    {
        this.mContext = context;
        mDbHelper = new DataBaseHelper(mContext);
    }
	  
    public TransactionDataSource createDatabase() throws SQLException 
    {
	        try 
	        {
	            mDbHelper.createDataBase();
	        } 
	        catch (IOException mIOException) 
	        {
	        	Log.e(TAG, mIOException.toString() + "  UnableToCreateDatabase");
	            // The IOException becomes an unchecked Error, so a failed create stops the caller
	            // instead of returning this for chaining.
	            throw new Error("UnableToCreateDatabase");
	        }
	        return this;
	}
	 
	public void open() throws SQLException 
	{
		try 
		{
			database = mDbHelper.openDataBase();
		}
		catch (SQLException mSQLException) 
		{
	        Log.e(TAG, "open >>"+ mSQLException.toString());
	        throw mSQLException;
	    }
	}
	  
	public void close() 
	{
		mDbHelper.close();
	}
	  
	public void PushMesg(MesgStore msg) 
	{
		 ContentValues values = new ContentValues();
		 values.put(MySQLiteHelper.COLUMN_trans_xml_data, msg.getTransXMLData());
		 values.put(MySQLiteHelper.COLUMN_trans_req_type, msg.getTransReqType());
		 values.put(MySQLiteHelper.COLUMN_trans_req_string, msg.getTransReqString());
		 
		 database.insert(MySQLiteHelper.TABLE_MesgStore, null, values);
	}	 
	
	public int getCount()
	{
		Cursor cursor = null;
		int count = 0;
		
		// Returns 0 when the database is closed, and the finally block closes the cursor even if
		// the query throws.
		if (database.isOpen()) {
			try {
				 cursor = database.query(MySQLiteHelper.TABLE_MesgStore,
					        allColumns, null, null, null, null, null);				 
				 
				count = cursor.getCount();
			}
			finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return count;
	}
	
	public MesgStore Pop()
	{
		Cursor cursor = null;
		MesgStore mesg = null;
		
		try
		{
			 cursor = database.query(MySQLiteHelper.TABLE_MesgStore,
				        allColumns, null, null, null, null, null);
			 
			// Pop reads but does not delete; the row stays queued until DeleteMesg is called with
			// the returned message's index.
			cursor.moveToLast();
			mesg = cursorToMesgStore(cursor);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		
		return mesg;
	}
	
	public void DeleteMesg(MesgStore mesg)
	{
		long id = mesg.getTransIndex();
		// Deletes by trans_index only, so a MesgStore built by Pop identifies exactly one row.
		database.delete(MySQLiteHelper.TABLE_MesgStore,  MySQLiteHelper.COLUMN_trans_index + " = " + id, null);
	}
	  
	private MesgStore cursorToMesgStore(Cursor cursor) 
	{
		MesgStore mesg = new MesgStore();
		   
		mesg.setTransIndex( cursor.getLong(0));
		mesg.setTransXMLData(cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_trans_xml_data)));
		mesg.setTransReqType(cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_trans_req_type)));
		mesg.setTransReqString(cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_trans_req_string)));
		
		return mesg;
	}

}
