/*
 * Menu screen that shows the terminal and user names, keeps a queue count refreshed, and fetches
 * the released-truck list before opening the truck list or scan screens. A fetch serializes a
 * GetUserInput with a Gson that writes dates through DotNetDateSerializer, runs
 * GetReleasedTruckList in the background, and parses the reply with that same Gson into the
 * collection shared through AppState. ShowTruckListResult then reports the outcome and opens the
 * waiting screen, if any. Dialogs and Exit go through a static field that holds the most recently
 * created instance.
 */
package com.welrelin.android_opcenteryard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.welrelin.android_opcenteryard_asynctask.GetReleasedTruckList;
import com.welrelin.android_opcenteryard_businessentity.AppCommons;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_businessentity.DotNetDateSerializer;
import com.welrelin.android_opcenteryard_models.GetUserInput;
import com.welrelin.android_opcenteryard_models.ReleasedTruckInfoCollection;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Calendar;
import java.util.Date;

public class PlantMenuActivity extends Activity {
	
	/**
	 * Static, so it points at the latest instance created; dialogs and Exit use it instead of
	 * this.
	 */
	private static Context PlantMenuActivityContext;
	private Handler handler = new Handler();
	/**
	 * Replaced at each fetch, so its time is when the request was built; ShowTruckListResult
	 * records that same time as the retrieval time.
	 */
	Calendar cal = Calendar.getInstance();
	ProgressDialog progressDialog;
	/**
	 * Kept so onDestroy can cancel a fetch still running.
	 */
	GetReleasedTruckList truckListTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plant_menu);
		PlantMenuActivityContext = this;
		UpdateHeading();
		// The first count update runs 200 ms after creation, and the runnable keeps itself going
		// from there.
		handler.postDelayed(runnable,200);
	}

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			UpdateQueueCount();
			// Reposting itself makes the count refresh about ten times a second until the screen is
			// destroyed.
			handler.postDelayed(this, 100);
		}
	};

	@Override
	protected void onDestroy() {
		// Stops the self-reposting refresh and asks any running fetch to stop before the screen
		// goes away.
		handler.removeCallbacks(runnable);
		if (truckListTask != null)
			truckListTask.cancel(true);
		super.onDestroy();
	}
	
	public void UpdateQueueCount(){
		try {
			// A count above zero shows, for example, "Queue:  3"; zero or below hides the label
			// entirely.
			int count = AppState.getMesgStoreCount();

			TextView txtView = (TextView) findViewById(R.id.tvQueueCount);
			if (count > 0) {
				txtView.setText("Queue:  " + Integer.toString(count));
				txtView.setVisibility(View.VISIBLE);
			} else {
				txtView.setVisibility(View.GONE);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public void UpdateHeading(){
        try {
            AppCommons application= (AppCommons)getApplication();

            // Both names come from static AppCommons getters, not from the application object
            // fetched above.
            String text = AppCommons.getTerminalName();
            TextView txtViewTerminal = (TextView) findViewById(R.id.tvTerminalHeading);
            txtViewTerminal.setText(text);
            application= (AppCommons)getApplication();

            text = AppCommons.getUserName();
            TextView txtViewName = (TextView) findViewById(R.id.tvNameHeading);
            txtViewName.setText(text);

        } catch (Exception ex) {
            // Any failure, such as the application not being an AppCommons, is shown in a dialog
            // instead of ending the screen.
            AppState.ShowDialog(PlantMenuActivityContext, "updateheading exception", ex.getMessage());
        }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_plant_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public void btnViewList_Click(View view)
	{
		DoViewTruckList();
	}

	private void DoViewTruckList()
	{
		// First get the list of trucks; the list opens once the fetch is done
		Intent intent = new Intent(this, TruckListActivity.class);
		DoGetTruckList(false, intent);
	}

	public void btnGetList_Click(View view)
	{
		if (AppState.checkConnectivity(PlantMenuActivityContext)) {
			// ClearList true reports the result in a dialog, and no screen opens afterwards.
			DoGetTruckList(true, null);
		}else{
			AppState.ShowDialog(PlantMenuActivityContext, "Message!", "No Connectivity.");
		}
	}

	/**
	 * Fetches the list in the background. The screen 'next', when not null, opens once the fetch is
	 * done, or at once when offline.
	 */
	private void DoGetTruckList(boolean ClearList, Intent next)
	{
		// Offline, the waiting screen still opens with whatever list AppState already holds.
		if (!AppState.checkConnectivity(PlantMenuActivityContext)) {
			AppState.ShowDialog(PlantMenuActivityContext, "Error Mesg!", "Offline!");
			if (next != null)
				startActivity(next);
		} else {
			FetchTruckList(ClearList, next);
		}
	}

	private void ShowTruckListResult(boolean result, boolean ClearList, Intent next)
	{
		if (result) {
			// Record when the list was retrieved
			AppState.getReleasedTruckInfoCollection().SetRetreivalTime(cal.getTime());
			String successMsg = "Successfully got the list of " + AppState.getReleasedTruckInfoCollection().getCount() + " trucks";
			if (ClearList) {
				if (AppState.getReleasedTruckInfoCollection().getCount() != 0)
					AppState.ShowDialog(PlantMenuActivityContext, "Success Mesg!", successMsg);
				else
					AppState.ShowDialog(PlantMenuActivityContext, "Success Mesg!", "No Trucks to Display at this time");
			}
		} else {
			// On failure, a held list is swapped for an empty one only when ClearList is true;
			// with false the last good list stays, so opening the truck list after a failed fetch
			// shows old data.
			if (AppState.getReleasedTruckInfoCollection().getCount() != 0) {
				// The fetch failed but clear the data if flag is set to True
				AppState.setReleasedTruckInfoCollection(ClearList ? new ReleasedTruckInfoCollection() : AppState.getReleasedTruckInfoCollection());
			}
			if (ClearList)
				AppState.ShowDialog(PlantMenuActivityContext, "Error!", "No Trucks to Display at this time");
		}
		// The waiting screen opens after both success and failure.
		if (next != null)
			startActivity(next);
	}

	private void FetchTruckList(final boolean ClearList, final Intent next) {
		progressDialog = new ProgressDialog(this);

		cal = Calendar.getInstance();
		String phonenumber = AppState.getPhoneNumber();

		GetUserInput putObj = new GetUserInput();
		putObj.setUserID(AppState.getEmployeeID());
		putObj.setTimeStamp(cal.getTime());
		putObj.IsOnline = true;
		putObj.setDeviceId(phonenumber);

		GsonBuilder gsonb = new GsonBuilder();
		// The same Gson instance parses the reply in ReadTruckList.
		gsonb.registerTypeAdapter(Date.class, new DotNetDateSerializer());
		final Gson gson = gsonb.create();
		String userInput = gson.toJson(putObj, GetUserInput.class);

		// The reply is read once the task is done, so the screen is not held while the request runs.
		truckListTask = new GetReleasedTruckList(this, progressDialog) {
			@Override
			protected void onPostExecute(String postResult) {
				super.onPostExecute(postResult);
				// Runs when the task finishes: the reply is parsed and shared first, and only then
				// is the result shown and the next screen opened.
				ShowTruckListResult(ReadTruckList(gson, postResult), ClearList, next);
			}
		};
		truckListTask.execute(userInput);
	}

	private boolean ReadTruckList(Gson gson, String postResult) {
		boolean success = false;

		// A reply that parses beeps once, whether it reports success or failure; a null reply or a
		// parse error makes no sound.
		ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
		ReleasedTruckInfoCollection Result = new ReleasedTruckInfoCollection();

		try {
			Result = gson.fromJson(postResult, ReleasedTruckInfoCollection.class);

			if (Result != null) {
				// A reply flagged as failed shows its message and returns false, leaving the
				// shared collection as it was.
				if (!Result.getSuccess()) {
					AppState.ShowDialog(PlantMenuActivityContext, "Error!", Result.getMessage());
					tg.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
					tg.release();
					return success;
				}
				tg.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
				// Only a reply that parses and reports success replaces the shared collection.
				AppState.setReleasedTruckInfoCollection(Result);
				success = true;
			}
		} catch (Exception ex) {
			AppState.ShowDialog(PlantMenuActivityContext, "Error!", ex.getMessage());
		}
		tg.release();
		return success;
	}


	public void btnScanTruck_Click(View view)
	{
		// First get the list of trucks; the scan screen opens once the fetch is done
		Intent intent = new Intent(this, ScanReleasedTruckActivity.class);
		DoGetTruckList(false, intent);
	}

	public void Exit(View view) {
		// Finishes the instance held in the static field, which is the latest one created.
		if (PlantMenuActivityContext != null) {
			((PlantMenuActivity)PlantMenuActivityContext).finish();
		}
	}

}
