/*
 * Handles the reply after a decking review. Gson parses the result into a SuccessMessage. On
 * success the review activity posts fuel data, a completion toast shows, a beep plays and the load
 * details are cleared. A false success flag shows the server's message in a dialog, and a null
 * parse or a null result shows a generic error dialog. Exceptions from parsing or from the
 * activity calls are reported in a dialog, and the tone generator is released after the try block.
 */
package com.welrelin.android_opcenteryard_asynctask.UpdateTask;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.welrelin.android_opcenteryard.Decking.DeckingReviewActivity;
import com.welrelin.android_opcenteryard_businessentity.AppCommons;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_models.SuccessMessage;
import com.google.gson.Gson;

public class Update_DeckingReviewActivity implements UpdateUIDataCallBack {

	private Context context;
	private DeckingReviewActivity reviewActivity;
	private View v;

	private static String TAG = Update_DeckingReviewActivity.class
			.getSimpleName();

	public Update_DeckingReviewActivity(DeckingReviewActivity _reviewActivity,
			Context _context, View _v) {
		context = _context;
		reviewActivity = _reviewActivity;
		v = _v;
	}

	@Override
	public void Update(String result) {

		if (result != null) {
			Log.i(TAG, "Update Result: " + result);
		} else {
			Log.i(TAG, "Update Result is NUll");
		}

		ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_NOTIFICATION,
				ToneGenerator.MAX_VOLUME);

		try {

			Gson gson = new Gson();
			SuccessMessage out = null;

			// A null result shows the error dialog without the beep that the other failure paths
			// play.
			if (result != null) {
				out = gson.fromJson(result, SuccessMessage.class);

				if (out != null) {
					if (out.getSuccess()) {
						// Fuel data is posted with the view given to the constructor, then the
						// toast and the beep follow, and the load details are cleared last.
						reviewActivity.PostFueldata(v);

						Toast.makeText(context, "Decking Complete.",
								Toast.LENGTH_LONG).show();

						tg.startTone(ToneGenerator.TONE_PROP_BEEP, 200);

						reviewActivity.CleaningLoadDetails();
					} else {
						AppState.ShowDialog(this.context,
								"Decking not completed!", out.getMessage());
						tg.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
					}
				} else {
					AppState.ShowDialog(this.context, "Error!",
							"Success Message was null, \n Decking not completed");
					tg.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
				}
			} else {
				AppState.ShowDialog(this.context, "Error!",
						"Decking not completed.");
			}

		} catch (Exception ex) {
			AppState.ShowDialog(this.context,
					"Update_DeckingReviewActivity Exception!", ex.getMessage());
		}

		tg.release();
	}

}
