/*
 * Sends the load-validation payload to the email endpoint and queues it in AppState's message
 * store whenever it is not delivered now. The spinner cannot be cancelled, so the user waits until
 * the send has finished or failed. The callback gets the reply text, "Save Later" when offline, or
 * "" after a failed send.
 */
package com.welrelin.android_opcenteryard_asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.welrelin.android_opcenteryard_asynctask.UpdateTask.UpdateUIDataCallBack;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_models.MesgStore;
import com.yardmanagement.R;

import java.net.URL;

/**
 * Posts the load-validation JSON (first execute argument) to /api/LoadValidationEmail/ with a
 * druid query parameter, so the load's differences are mailed instead of updating OpCenter. When
 * offline the payload is queued and the result is "Save Later"; on a non-OK reply or an exception
 * it is queued too and the result stays "". The callback always gets a non-null result.
 */
public class LoadValidationEmail extends AsyncTask<String, Void, String> {

	public static String TAG = LoadValidationEmail.class.getSimpleName();

	private Context context;
	private ProgressDialog mProgressDialog = null;
	/**
	 * Called unconditionally in onPostExecute, so it must not be null.
	 */
	private UpdateUIDataCallBack updateUI;

	public LoadValidationEmail(Context _context, ProgressDialog dialog, UpdateUIDataCallBack update) {
		this.context = _context;
		this.mProgressDialog = dialog;
		this.updateUI = update;
	}

	@Override
	protected String doInBackground(String... ParamArray) {
		Log.i(TAG, "Calling LoadValidationEmail API Controller");
		// Queued messages keep this URL without the druid; it is added when they are sent.
		String HttpURL = context.getString(R.string.app_url) + "/api/LoadValidationEmail/";
		if (!AppState.chkconn(context).contains("success")) {
			Log.i(TAG, "App is not connected");
			// Offline, nothing is sent; the payload is queued once and the callback is told "Save
			// Later".
			AppState.AddToMesgStore(new MesgStore(ParamArray[0], "POST", HttpURL));
			return "Save Later";
		}
		String reply = YardRequest.send(context, "/api/LoadValidationEmail/", ParamArray[0]);
		// A reply of only "[]" comes back as "" but is not queued, so the callback sees "" both
		// for that reply and for a queued failure.
		if (reply == null)
			AppState.AddToMesgStore(new MesgStore(ParamArray[0], "POST", HttpURL));
		return reply == null ? "" : reply;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mProgressDialog != null) {
			mProgressDialog.setMessage("Sending Email...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Not cancelable, unlike the lookup tasks, so the back button cannot dismiss the
			// spinner while the send runs.
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
		Log.i(TAG, "Finished Calling LoadValidationEmail Controller");

		// Runs on the UI thread after the spinner is dismissed, once per task.
		updateUI.Update(result == null ? "" : result);
	}
}
