/*
 * Moves the user on from the deck-start screen whatever the result string holds. It opens the
 * new-load scan screen from the stored context and then finishes the deck-start activity.
 */
package com.welrelin.android_opcenteryard_asynctask.UpdateTask;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.view.View;
import android.widget.Button;

import com.welrelin.android_opcenteryard.Decking.DeckStartActivity;
import com.welrelin.android_opcenteryard.Decking.NewLoadScanActivity;

public class Update_DeckStartActivity implements UpdateUIDataCallBack {

	private Context context;
	private View v;
	private DeckStartActivity deckStartActivity;
	Boolean IsDeckStart = false;
	Button btnOk;

	private static String TAG = Update_DeckStartActivity.class.getSimpleName();

	/**
	 * The activity is kept so it can be finished later. The context is used for startActivity
	 * without FLAG_ACTIVITY_NEW_TASK, so it should be an activity context.
	 */
	public Update_DeckStartActivity(DeckStartActivity _deckStartActivity,
			Context _context) {
		context = _context;
		deckStartActivity = _deckStartActivity;
	}

	@Override
	public void Update(String result) {

		ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_NOTIFICATION,
				ToneGenerator.MAX_VOLUME);

		// A null or failed result takes the same path as a successful one, because the string is
		// never read.
		Intent intent = new Intent(context, NewLoadScanActivity.class);
		context.startActivity(intent);
		deckStartActivity.finish();

		tg.release();
	}

}
