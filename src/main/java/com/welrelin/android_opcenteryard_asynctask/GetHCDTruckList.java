/*
 * Refreshes the shared HCD truck list for the configured terminal and, once it is stored, repeats
 * the inspection screen's HCD check for a VIN that is already locked in. No spinner, dialog or
 * tone is used, so a failed fetch shows only in the log. The task takes no execute arguments; the
 * terminal comes from AppState.Config().
 */
package com.welrelin.android_opcenteryard_asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;

import com.welrelin.android_opcenteryard.Inspection.InspectionActivity;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_businessentity.DotNetDateDeserializer;
import com.welrelin.android_opcenteryard_models.HCDTruck;
import com.welrelin.android_opcenteryard_models.HCDTruckInfoCollection;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.yardmanagement.R;

import java.util.ArrayList;
import java.util.Date;

/**
 * Fetches the terminal's HCD trucks with GET /api/HCDTruckList/ in the background and stores them
 * in AppState for InspectionActivity.checkVinIsHCD. A failed fetch leaves the stored list as it
 * was and shows nothing.
 */
public class GetHCDTruckList extends AsyncTask<String, Void, String> {

	/**
	 * Log tag for the "no list received" message.
	 */
	private static String TAG = GetHCDTruckList.class.getSimpleName();

	private Context context;
	private InspectionActivity activity;

	public GetHCDTruckList(Context _context, InspectionActivity _activity) {
		this.context = _context;
		this.activity = _activity;
	}

	/**
	 * No body is passed, so YardRequest sends a GET with the terminal as the only query pair
	 * before the druid.
	 */
	@Override
	protected String doInBackground(String... params) {
		// "" when offline, on a non-200 status or on any exception.
		String reply = AppState.chkconn(context).contains("success")
				? YardRequest.send(context, "/api/HCDTruckList/", null, "terminal", AppState.Config().getTerminalId())
				: null;
		return reply == null ? "" : reply;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		HCDTruckInfoCollection out = null;
		try {
			GsonBuilder builder = new GsonBuilder();
			builder.registerTypeAdapter(Date.class, new DotNetDateDeserializer());
			Gson gson = builder.create();
			// A blank result ("" after any failure) makes Gson return null instead of throwing, so
			// it reaches the log branch below.
			out = gson.fromJson(result, HCDTruckInfoCollection.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (out == null) {
			Log.i(TAG, "No HCD truck list received");
			return;
		}

		// getCount and AddRecord need a list, so an absent one becomes empty.
		if (out.HCDTruckList() == null)
			out.setHCDTruckList(new ArrayList<HCDTruck>());
		// The stored collection is replaced only after a successful parse, which is why a failed
		// fetch keeps the previous list.
		AppState.setHCDTruckInfoCollection(out);

		// A VIN that was locked in before the list arrived (workflow or an earlier validation) is
		// checked again, so its HCD button is not left disabled.
		try {
			// isFinishing keeps the views of a closing screen from being touched when the request
			// outlasts it.
			if (activity != null && !activity.isFinishing()) {
				EditText editVin = (EditText) activity.findViewById(R.id.txtVin);
				Button btnHCD = (Button) activity.findViewById(R.id.btnHCD);
				// A disabled VIN field that holds text is taken as a VIN already locked in; the
				// button is only ever enabled here, never disabled.
				if (editVin != null && btnHCD != null && !editVin.isEnabled()
						&& editVin.getText().toString().trim().length() > 0
						&& activity.checkVinIsHCD()) {
					btnHCD.setEnabled(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
