/*
 * Runs the VinInfo query off the UI thread for a caller that reads the result through get(). The
 * VIN and terminal come from the constructor and the execute arguments are ignored; doInBackground
 * only delegates to the static RequestVinInfo.
 */
package com.welrelin.android_opcenteryard_asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.welrelin.android_opcenteryard_businessentity.AppState;

/**
 * Looks a VIN, full or partial, up at the terminal with GET /api/VinInfo/. The result is the raw
 * VinInfo JSON, which the caller parses after get(); it is "" when offline, on a non-200 status
 * or on any exception.
 */
public class GetVinInfo extends AsyncTask<String, Void, String> {

	private Context context;
	private String Vin;
	private String TerminalId;

	public GetVinInfo(Context _context, String vin, String terminalId) {
		this.context = _context;
		this.Vin = vin;
		this.TerminalId = terminalId;
	}

	@Override
	protected String doInBackground(String... params) {
		// Both fields are passed as given; trimming and null handling happen in RequestVinInfo.
		return RequestVinInfo(context, Vin, TerminalId);
	}

	/**
	 * The VinInfo request itself, shared with IsValidVin.
	 */
	static String RequestVinInfo(Context context, String vin, String terminalId) {
		// No body makes this a GET; a null VIN still sends the request, with an empty vin value.
		String reply = AppState.chkconn(context).contains("success")
				? YardRequest.send(context, "/api/VinInfo/", null, "vin", vin == null ? "" : vin.trim(), "terminal", terminalId)
				: null;
		return reply == null ? "" : reply;
	}
}
