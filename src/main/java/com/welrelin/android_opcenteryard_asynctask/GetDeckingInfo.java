/*
 * Runs a load lookup off the UI thread and hands the parsed LoadInfo to whichever of three screens
 * built the task. onPreExecute shows the optional spinner, doInBackground checks connectivity and
 * passes the JSON body to YardRequest.send, and onPostExecute closes the spinner, parses the reply
 * with DeckingComplete.getLoadInfo and picks a branch. Each constructor sets exactly one screen
 * field, and onPostExecute tests them in the order deck start, load validation, old load
 * validation. Every outcome except an unreadable reply sounds a notification beep, and the
 * ToneGenerator is released on every path.
 */
package com.welrelin.android_opcenteryard_asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;

import com.welrelin.android_opcenteryard.Decking.DeckStartActivity;
import com.welrelin.android_opcenteryard.LoadValidationActivity;
import com.welrelin.android_opcenteryard.LoadValidation_old;
import com.welrelin.android_opcenteryard_businessentity.AppCommons;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_businessentity.LoadInfo;

/**
 * Looks a load up by posting the DeckingInfoInput JSON (first execute argument) to /api/Decking/
 * with a druid query parameter. A found load becomes AppCommons' current load and is handed to
 * the screen that asked: DeckStartActivity shows its grid and turns OK into Start, the load
 * validation screens get LoadIsValid. Anything else ends in an error dialog.
 */
public class GetDeckingInfo extends AsyncTask<String, Void, String> {

	/**
	 * Returned by doInBackground and compared in onPostExecute, so both sides must use this one
	 * constant for the offline case to be told apart from a failed reply.
	 */
	private static final String NO_CONNECTIVITY = "No Connectivity";

	private Context context;
	private ProgressDialog mProgressDialog = null;
	private DeckStartActivity deckStartActivity;
	private LoadValidationActivity loadValidationActivity;
	private LoadValidation_old loadValidationOld;
	private Button btnOk;
	/**
	 * Only read on the DeckStartActivity path; the two validation constructors leave it false,
	 * which has no effect there.
	 */
	private Boolean IsDeckStart = false;

	/**
	 * Lookup from DeckStartActivity. isDeckStart false is the lookup step, after which btnOk
	 * becomes the Start button.
	 */
	public GetDeckingInfo(DeckStartActivity _deckStartActivity, Context _context, ProgressDialog dialog,
			View view, Button button, boolean isDeckStart) {
		this.deckStartActivity = _deckStartActivity;
		this.context = _context;
		this.mProgressDialog = dialog;
		this.btnOk = button;
		this.IsDeckStart = isDeckStart;
	}

	/**
	 * Leaves deckStartActivity null, so a found load falls through to
	 * LoadValidationActivity.LoadIsValid.
	 */
	public GetDeckingInfo(LoadValidationActivity _activity, Context _context, ProgressDialog dialog) {
		this.loadValidationActivity = _activity;
		this.context = _context;
		this.mProgressDialog = dialog;
	}

	/**
	 * Same as the LoadValidationActivity constructor, but the found load goes to
	 * LoadValidation_old.LoadIsValid.
	 */
	public GetDeckingInfo(LoadValidation_old _activity, Context _context, ProgressDialog dialog) {
		this.loadValidationOld = _activity;
		this.context = _context;
		this.mProgressDialog = dialog;
	}

	@Override
	protected String doInBackground(String... args) {
		// "" on a non-200 status or an exception, "No Connectivity" when offline.
		if (!AppState.chkconn(context).contains("success"))
			return NO_CONNECTIVITY;
		// Needs one execute argument; args[0] is the body, which makes YardRequest send a POST
		// rather than a GET.
		String reply = YardRequest.send(context, "/api/Decking/", args[0]);
		return reply == null ? "" : reply;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mProgressDialog != null) {
			mProgressDialog.setMessage("Getting Load Information...");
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

		// Handled first so the offline case gets its own message and returns before any parsing is
		// tried.
		if (NO_CONNECTIVITY.equals(result)) {
			AppState.ShowDialog(context, "Connection Error!", "No connectivity to get the Load.");
			tg.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
			tg.release();
			return;
		}

		// Stays null when getLoadInfo throws, because the exception is only printed; the null
		// branch then shows the retry dialog.
		LoadInfo loadInfo = null;
		try {
			loadInfo = DeckingComplete.getLoadInfo(result);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A null load gets a dialog but no beep, unlike the offline and unsuccessful cases.
		if (loadInfo == null) {
			AppState.ShowDialog(context, "Error!", "Could not get the Load Information. Try again!");
		} else if (!loadInfo.getSuccess()) {
			AppState.ShowDialog(context, "Error!", loadInfo.getErrorMessage());
			tg.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
		} else {
			tg.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
			// Stored before the screen is called, so the load is already current in AppCommons
			// while LoadGrid or LoadIsValid runs.
			AppCommons.setCurrentLoadInfo(loadInfo);

			if (deckStartActivity != null) {
				deckStartActivity.LoadGrid(loadInfo);
				// With IsDeckStart false this call was the lookup, so OK becomes Start; a task
				// built with true leaves the button text as it is.
				if (!IsDeckStart && btnOk != null)
					btnOk.setText("Start");
				deckStartActivity.HideKeyboard();
			} else if (loadValidationActivity != null) {
				loadValidationActivity.LoadIsValid(loadInfo);
			} else if (loadValidationOld != null) {
				loadValidationOld.LoadIsValid(loadInfo);
			}
		}
		// One release here covers the null, unsuccessful and successful branches; only the offline
		// branch releases on its own before returning.
		tg.release();
	}

	/**
	 * A cancelled task never reaches onPostExecute, so only the spinner is closed and neither
	 * AppCommons nor any screen is changed.
	 */
	@Override
	protected void onCancelled() {
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
	}
}
