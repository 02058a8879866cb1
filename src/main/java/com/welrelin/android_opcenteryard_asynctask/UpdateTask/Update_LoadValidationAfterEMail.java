/*
 * Reports the outcome of a load-validation email request. The literal result "Save Later", in any
 * case, shows a toast saying the email will be sent later. Any other result is parsed as a JSON
 * SuccessMessage: success shows a centred toast and clears the validation screen, while failure
 * shows the server message in a dialog.
 */
package com.welrelin.android_opcenteryard_asynctask.UpdateTask;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.welrelin.android_opcenteryard.LoadValidationActivity;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_models.SuccessMessage;
import com.google.gson.Gson;

public class Update_LoadValidationAfterEMail implements UpdateUIDataCallBack {

	private Context context;
	private LoadValidationActivity loadValidationActivity;
	private View v;

	private static String TAG = Update_DeckingReviewActivity.class
			.getSimpleName();

	public Update_LoadValidationAfterEMail(
			LoadValidationActivity _loadValidationActivity, Context _context, View _v) {
		context = _context;
		loadValidationActivity = _loadValidationActivity;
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

		try {

			// A null result throws on this comparison and ends in the exception dialog. A parse
			// that yields null causes no further action.
			if (!result.equalsIgnoreCase("Save Later")) {
				Gson gson = new Gson();
				SuccessMessage out = gson.fromJson(result, SuccessMessage.class);

				if (out != null) {
					if (out.getSuccess()) {
						Toast("OpCenter Has not Been Updated.Email has been sent.");
						loadValidationActivity.ClearAll();
					} else {
						AppState.ShowDialog(this.context, "Error!",
								out.getMessage());
					}
				}
			} else if (result.equalsIgnoreCase("Save Later")) {
				Toast("No Connection, Email will be sent later.");
			}

		} catch (Exception ex) {
			AppState.ShowDialog(this.context,
					"Update_LoadValidationAfterEMail Exception!",
					ex.getMessage());
		}
	}

	/**
	 * Shows a long toast centred vertically rather than in the default bottom position; the x and
	 * y offsets are zero.
	 */
	private void Toast(String Message) {
		Toast toast = Toast.makeText(context, Message, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.show();
	}

}
