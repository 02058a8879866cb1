/*
 * Carries out the saddle-info request off the UI thread, with the optional spinner as its only UI.
 * The caller passes the body as the first execute argument and reads the string through get().
 */
package com.welrelin.android_opcenteryard_asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_businessentity.SaddleItem;

/**
 * Posts the Saddle JSON (first execute argument) to /api/SaddleInfo/ with a druid query parameter
 * and returns the raw SaddleItem JSON for the caller, which waits on get() and parses it. The
 * result is "" when offline, on a non-200 status or on any exception. Nothing is called back,
 * because the caller's thread is blocked in get() until the result is there.
 */
public class GetSaddleInfo extends AsyncTask<String, Void, String> {

	private Context context;
	private ProgressDialog mProgressDialog = null;
	private SaddleItem saddleItem;

	public GetSaddleInfo(Context _context, ProgressDialog dialog, SaddleItem item) {
		this.context = _context;
		this.mProgressDialog = dialog;
		this.saddleItem = item;
	}

	@Override
	protected String doInBackground(String... params) {
		// Needs one execute argument, sent as the POST body; offline gives null without a request,
		// which turns into "" below.
		String reply = AppState.chkconn(context).contains("success")
				? YardRequest.send(context, "/api/SaddleInfo/", params[0]) : null;
		return reply == null ? "" : reply;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mProgressDialog != null) {
			mProgressDialog.setMessage("Getting Saddle Info...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}
	}

	/**
	 * get() returns the doInBackground result whether or not this has run, so closing the spinner
	 * is all that is left to do here.
	 */
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
	}

	/**
	 * After cancel, get() in the caller throws CancellationException rather than returning a
	 * result.
	 */
	@Override
	protected void onCancelled() {
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
	}
}
