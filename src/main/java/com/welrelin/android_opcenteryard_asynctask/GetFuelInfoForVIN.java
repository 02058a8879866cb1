/*
 * Totals the fuel and DEF recorded for one VIN and shows them on the deck-complete screen.
 * doInBackground stores in replied whether the server answered with 200, and onPostExecute decides
 * on that flag rather than on the string, since both a failure and an empty list arrive as "". A
 * reply is parsed with a Gson that reads .NET-style dates, summed per fuel type and formatted
 * before DisplayFuelData is called. The VIN given to the constructor is used only in the error
 * text.
 */
package com.welrelin.android_opcenteryard_asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;

import com.welrelin.android_opcenteryard.Decking.DeckCompleteActivity;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_businessentity.DotNetDateDeserializer;
import com.welrelin.android_opcenteryard_models.VehicleFueling;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.DecimalFormat;
import java.util.Date;

/**
 * Posts the Vehicle JSON of the load's lead VIN (first execute argument) to /api/FuelInfo/ with a
 * druid query parameter. The reply lists the fuelings recorded for that VIN; their quantities are
 * summed by fuel type (2 fuel, 1 DEF) and both totals go to DeckCompleteActivity.DisplayFuelData.
 */
public class GetFuelInfoForVIN extends AsyncTask<String, Void, String> {

	/**
	 * Fuel type IDs the totals are split on; records of any other type are read but added to
	 * neither total.
	 */
	private static final int FUEL_TYPE_FUEL = 2;
	private static final int FUEL_TYPE_DEF = 1;

	private DeckCompleteActivity activity;
	private ProgressDialog mProgressDialog = null;
	private Context context;
	private String Vin;
	// Set once the server answered 200, so an empty list ("[]", read as "") still counts as a
	// reply with no fuelings.
	private boolean replied = false;

	public GetFuelInfoForVIN(DeckCompleteActivity _activity, ProgressDialog dialog, Context _context, String vin) {
		this.activity = _activity;
		this.mProgressDialog = dialog;
		this.context = _context;
		this.Vin = vin;
	}

	@Override
	protected String doInBackground(String... params) {
		// Offline gives null without sending anything, so replied ends up false in that case too.
		String reply = AppState.chkconn(context).contains("success")
				? YardRequest.send(context, "/api/FuelInfo/", params[0]) : null;
		// Written on the background thread and read in onPostExecute, which AsyncTask runs only
		// after doInBackground has returned.
		replied = reply != null;
		return replied ? reply : "";
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mProgressDialog != null) {
			mProgressDialog.setMessage("Getting Fuel Information...");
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

		if (!replied) {
			AppState.ShowDialog(context, "Error!", "Could not get the Fuel Information for " + Vin + ".");
			tg.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
			tg.release();
			return;
		}

		try {
			VehicleFueling[] fuelings = null;
			// A blank reply skips parsing and leaves fuelings null, so both totals stay 0 and the
			// screen shows "0" and "0".
			if (result.trim().length() > 0) {
				// The fuelings' time stamps come in the "/Date(ms)/" form.
				GsonBuilder builder = new GsonBuilder();
				builder.registerTypeAdapter(Date.class, new DotNetDateDeserializer());
				Gson gson = builder.create();
				fuelings = gson.fromJson(result, VehicleFueling[].class);
			}

			double totalFuel = 0;
			double totalDef = 0;
			if (fuelings != null) {
				for (VehicleFueling rec : fuelings) {
					// Skipping null records and quantities keeps one bad entry from throwing on
					// unboxing, which would send the whole reply to the error dialog.
					if (rec == null || rec.getFuelQty() == null)
						continue;
					// For example, records (type 2, 40.25), (type 2, 12) and (type 1, 3) give
					// totalFuel 52.25 and totalDef 3.
					if (rec.getFuelTypeID() == FUEL_TYPE_FUEL)
						totalFuel += rec.getFuelQty();
					else if (rec.getFuelTypeID() == FUEL_TYPE_DEF)
						totalDef += rec.getFuelQty();
				}
			}

			// Whole totals show without decimals, others with at most two, e.g. 120 and 7.5.
			DecimalFormat fmt = new DecimalFormat("0.##");
			// DisplayFuelData runs inside the try, so an exception thrown by the screen also ends
			// in the error dialog.
			activity.DisplayFuelData(fmt.format(totalFuel), fmt.format(totalDef));
		} catch (Exception e) {
			AppState.ShowDialog(context, "Error!", "Could not read the Fuel Information: " + e.getMessage());
			tg.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
		}
		tg.release();
	}

	/**
	 * Cancelling closes the spinner only; no totals reach the screen and no dialog is shown.
	 */
	@Override
	protected void onCancelled() {
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
	}
}
