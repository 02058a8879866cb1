/*
 * Fetches configuration on a worker thread and reloads the app-wide settings from it.
 * doInBackground runs the connection check and the request, then apply() parses the reply with
 * Gson and rewrites the cached file when rows came. apply() then always reads that file back into
 * AppState and copies the user, terminal and driver values into AppState and AppCommons. The
 * optional dialog is shown during the work and at the end reports whether fresh settings arrived.
 */
package com.welrelin.android_opcenteryard_asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.welrelin.android_opcenteryard_businessentity.AppCommons;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_models.ConfigurationSettingsOutput;
import com.google.gson.Gson;

/**
 * Posts the ConfigInput JSON (first execute argument) to /api/Config/ with a druid query
 * parameter. The reply, an array of setting rows, replaces config.txt and is applied to
 * AppState. Without a usable reply the cached config.txt is applied instead.
 */
public class GetConfig extends AsyncTask<String, Void, String> {

	private static String TAG = GetConfig.class.getSimpleName();

	private Context context;
	private ProgressDialog mProgressDialog = null;

	/**
	 * The dialog is optional; with null the config is fetched without a spinner or toast.
	 */
	public GetConfig(Context _context, ProgressDialog dialog) {
		this.context = _context;
		this.mProgressDialog = dialog;
	}

	@Override
	protected String doInBackground(String... params) {
		// "" when offline, on a non-200 status or on any exception.
		String reply = AppState.chkconn(context).contains("success")
				? YardRequest.send(context, "/api/Config/", params[0]) : null;
		// An empty reply still goes through apply(), which then loads the cached file.
		return apply(reply == null ? "" : reply);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mProgressDialog != null) {
			mProgressDialog.setMessage("Getting Configuration...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Cancelling the dialog only closes it; the task keeps running and still applies the
			// config.
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			// An empty result means the cached config was used, although settings were still
			// reloaded from it.
			if (result.length() > 0)
				Toast.makeText(context, "Configuration updated.", Toast.LENGTH_SHORT).show();
			else
				AppState.ShowDialog(context, "Error!", "Could not get the configuration. The saved one is used.");
		}
	}

	/**
	 * Runs on the worker thread, so a caller that waits on get() sees the settings applied.
	 * Returns "" when no rows came and the cached config file was applied instead.
	 */
	private String apply(String result) {
		ConfigurationSettingsOutput[] out = null;
		try {
			Gson gson = new Gson();
			// Gson returns null for an empty string, so "" reaches the fallback branch without an
			// exception. Malformed JSON throws instead, is logged here, and leaves out null.
			out = gson.fromJson(result, ConfigurationSettingsOutput[].class);
		} catch (Exception e) {
			Log.e(TAG, "Config reply not parsed: " + e.getMessage());
		}

		// The fresh rows replace the cached file, which is then read back and applied.
		if (out != null && out.length > 0)
			AppState.createFile(out, context);
		else
			result = "";
		// This runs in both branches: after createFile it reads the fresh rows, and otherwise the
		// file left by an earlier run.
		AppState.Read(context);
		AppState.Config().GetSettings();
		AppState.Config().UpdateSettings();
		// The copies the screens' headings and requests read follow the reloaded config.
		AppState.setUserName(AppState.Config().getUserName());
		AppState.setEmployeeID(AppState.Config().getDriverCode());
		AppCommons.setUserName(AppState.Config().getUserName());
		AppCommons.setTerminalName(AppState.Config().getTerminalName());
		AppCommons.setDriverCode(AppState.Config().getDriverCode());
		return result;
	}
}
