/*
 * Passes the saddle-validation reply to the yellow-tag screen. A non-null result is parsed from
 * JSON into a SuccessMessage and handed to ResetAfterValidatingSaddle. A null result is only
 * logged. Exceptions from parsing or from the activity call appear in a dialog.
 */
package com.welrelin.android_opcenteryard_asynctask.UpdateTask;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.util.Log;
import android.view.View;

import com.welrelin.android_opcenteryard.AssignYellowTagActivity;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_models.SuccessMessage;
import com.google.gson.Gson;

public class Update_IsValidSaddle implements UpdateUIDataCallBack {

	private Context context;
	private AssignYellowTagActivity assignYellowTagActivity;
	private View v;

	private static String TAG = Update_DeckingReviewActivity.class
			.getSimpleName();

	public Update_IsValidSaddle(AssignYellowTagActivity _assignYellowTagActivity,
			Context _context, View _v) {
		context = _context;
		assignYellowTagActivity = _assignYellowTagActivity;
		v = _v;
	}

	@Override
	public void Update(String result) {

		if (result != null) {
			Log.i(TAG, "Update Result: " + result);
		} else {
			Log.i(TAG, "Update Result is NUll");
		}

		new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);

		if (result != null) {
			try {

				Gson gson = new Gson();
				SuccessMessage out = gson.fromJson(result, SuccessMessage.class);
				// The message goes through without checking its success flag, so the activity
				// handles both success and failure.
				assignYellowTagActivity.ResetAfterValidatingSaddle(out);

			} catch (Exception ex) {
				AppState.ShowDialog(this.context,
						"Update_LoadValidationAfterEMail Exception!",
						ex.getMessage());
			}
		}
	}

}
