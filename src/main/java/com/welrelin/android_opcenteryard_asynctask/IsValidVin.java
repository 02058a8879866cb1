/*
 * Validates the VIN typed on the inspection screen and, when the server accepts it, calls
 * EnableButtonsAfterVinValidation with the full VIN it returns. doInBackground reuses
 * GetVinInfo.RequestVinInfo, so the query, trimming and "" on failure match GetVinInfo. The reply
 * is parsed with a plain Gson, without the .NET date adapter the other tasks register. A rejected
 * VIN beeps and shows the server message; an unreadable reply shows a retry dialog without a beep.
 */
package com.welrelin.android_opcenteryard_asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;

import com.welrelin.android_opcenteryard.Inspection.InspectionActivity;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_models.VinInfo;
import com.google.gson.Gson;

/**
 * Validates the inspection VIN with the same VinInfo lookup as GetVinInfo. A valid VIN unlocks
 * the inspection screen with the server's full VIN; otherwise the server message is shown.
 */
public class IsValidVin extends AsyncTask<String, Void, String> {

	private InspectionActivity activity;
	private Context context;
	private String Vin;
	private String TerminalId;
	private ProgressDialog mProgressDialog = null;

	public IsValidVin(InspectionActivity _activity, Context _context, String vin, String terminalId,
			ProgressDialog dialog) {
		this.activity = _activity;
		this.context = _context;
		this.Vin = vin;
		this.TerminalId = terminalId;
		this.mProgressDialog = dialog;
	}

	@Override
	protected String doInBackground(String... params) {
		// The VIN and terminal come from the constructor; execute arguments are ignored.
		return GetVinInfo.RequestVinInfo(context, Vin, TerminalId);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mProgressDialog != null) {
			mProgressDialog.setMessage("Validating Vin...");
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

		ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);

		VinInfo out = null;
		try {
			Gson gson = new Gson();
			// A blank result makes Gson return null, which leads to the retry dialog below.
			out = gson.fromJson(result, VinInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (out != null) {
			if (out.getSuccess()) {
				tg.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
				// The server's full VIN is passed rather than the typed one, so a partial VIN
				// entered by the user is replaced on the screen.
				activity.EnableButtonsAfterVinValidation(out.getFullVin());
			} else {
				AppState.ShowDialog(context, "Validation Mesg!", out.getMessage());
				tg.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
			}
		} else {
			AppState.ShowDialog(context, "Validation Mesg!", "Could Not Validate!Try again!");
		}
		// Released on every path, since each branch falls through to here.
		tg.release();
	}

	@Override
	protected void onCancelled() {
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
	}
}
