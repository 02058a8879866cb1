/*
 * Sends one saddle number for validation and passes the server's raw reply to a callback on the UI
 * thread. The spinner is shown before the request and dismissed before the callback runs, and a
 * null result also raises a dialog first. Unlike the other lookups, a failure stays null here
 * instead of becoming "", so null reaches the callback unchanged.
 */
package com.welrelin.android_opcenteryard_asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.welrelin.android_opcenteryard_asynctask.UpdateTask.UpdateUIDataCallBack;
import com.welrelin.android_opcenteryard_businessentity.AppState;

/**
 * Checks a saddle number with GET /api/IsValidSaddle/. The raw SuccessMessage JSON goes to the
 * UpdateUIDataCallBack, which interprets it; the callback gets null when offline, on a non-200
 * status or on any exception.
 */
public class IsValidSaddle extends AsyncTask<String, Void, String> {

	private Context context;
	private String SaddleNumber;
	private ProgressDialog mProgressDialog = null;
	/**
	 * Called unconditionally in onPostExecute, so the constructor must get a non-null callback.
	 */
	private UpdateUIDataCallBack updateUI;

	public IsValidSaddle(Context _context, String saddleNumber, ProgressDialog dialog,
			UpdateUIDataCallBack update) {
		this.context = _context;
		this.SaddleNumber = saddleNumber;
		this.mProgressDialog = dialog;
		this.updateUI = update;
	}

	/**
	 * The saddle number comes from the constructor, so execute needs no arguments; a null number
	 * is sent as an empty saddle value.
	 */
	@Override
	protected String doInBackground(String... params) {
		// null when offline, on a non-200 status or on any exception.
		return AppState.chkconn(context).contains("success")
				? YardRequest.send(context, "/api/IsValidSaddle/", null, "saddle", SaddleNumber == null ? "" : SaddleNumber.trim())
				: null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mProgressDialog != null) {
			mProgressDialog.setMessage("Validating Saddle...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (mProgressDialog != null)
			mProgressDialog.dismiss();

		// The callback only logs a null result, so the user is told here.
		if (result == null)
			AppState.ShowDialog(context, "Error!", "Could not validate the Saddle. Try again!");

		// Runs after the dialog for a null result has been shown, and also for every reply from
		// the server.
		updateUI.Update(result);
	}

	/**
	 * After cancel the callback is never called, so the screen gets neither a result nor a null.
	 */
	@Override
	protected void onCancelled() {
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
	}
}
