/*
 * Carries out the released-truck request off the UI thread; its only UI is the optional spinner
 * shown in onPreExecute and closed on finish or cancel. The caller supplies the body as the first
 * execute argument and reads the returned string itself.
 */
package com.welrelin.android_opcenteryard_asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.welrelin.android_opcenteryard_businessentity.AppState;

/**
 * Posts the GetUserInput JSON (first execute argument) to /api/ReleasedTrucks/ with a druid query
 * parameter and returns the raw ReleasedTruckInfoCollection JSON; the caller parses it in its
 * onPostExecute. The result is "" when offline, on a non-200 status or on any exception.
 */
public class GetReleasedTruckList extends AsyncTask<String, Void, String> {

	private Context context;
	private ProgressDialog mProgressDialog = null;

	public GetReleasedTruckList(Context _context, ProgressDialog dialog) {
		this.context = _context;
		this.mProgressDialog = dialog;
	}

	@Override
	protected String doInBackground(String... params) {
		// Needs one execute argument, which becomes the POST body; offline, no request is made and
		// null turns into "" below.
		String reply = AppState.chkconn(context).contains("success")
				? YardRequest.send(context, "/api/ReleasedTrucks/", params[0]) : null;
		return reply == null ? "" : reply;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mProgressDialog != null) {
			mProgressDialog.setMessage("Getting Released Trucks...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}
	}

	/**
	 * A subclass that overrides this must call super so the spinner is dismissed before it parses
	 * the result.
	 */
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
	}

	/**
	 * Cancelling closes the spinner; onPostExecute is not called, so nothing parses a result.
	 */
	@Override
	protected void onCancelled() {
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
	}
}
