/*
 * Looks up a VIN's holds at a terminal and, on success, switches VehicleHoldsActivity from lookup
 * to confirmation by writing directly into its public fields and views. onPreExecute shows the
 * optional spinner, doInBackground sends a GET with vin and terminal query pairs, and
 * onPostExecute parses VehicleHolds and branches on getSuccess. Any server failure, offline case
 * or unreadable reply leaves the screen untouched and shows a dialog instead. The execute
 * arguments are not used.
 */
package com.welrelin.android_opcenteryard_asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.view.View;

import com.welrelin.android_opcenteryard.VehicleHoldsActivity;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_businessentity.DotNetDateDeserializer;
import com.welrelin.android_opcenteryard_models.Hold;
import com.welrelin.android_opcenteryard_models.VehicleHolds;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Date;

/**
 * Gets the open holds of a VIN with GET /api/VehicleHolds/. On success the holds go into the
 * activity's holds field and list, the VIN field takes the full VIN and is locked, and OK takes
 * over from the lookup button; VehicleHoldsActivity.Reset undoes all of it.
 */
public class GetVehicleHolds extends AsyncTask<String, Void, String> {

	private Context context;
	private VehicleHoldsActivity activity;
	private String Vin;
	private String TerminalId;
	private ProgressDialog mProgressDialog = null;

	public GetVehicleHolds(Context _context, VehicleHoldsActivity _activity, String vin,
			String terminalId, ProgressDialog dialog) {
		this.context = _context;
		this.activity = _activity;
		this.Vin = vin;
		this.TerminalId = terminalId;
		this.mProgressDialog = dialog;
	}

	@Override
	protected String doInBackground(String... params) {
		// "" when offline, on a non-200 status or on any exception.
		String reply = AppState.chkconn(context).contains("success")
				? YardRequest.send(context, "/api/VehicleHolds/", null, "vin", Vin == null ? "" : Vin.trim(), "terminal", TerminalId)
				: null;
		return reply == null ? "" : reply;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mProgressDialog != null) {
			mProgressDialog.setMessage("Getting Vehicle Holds...");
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

		VehicleHolds out = null;
		try {
			// Off-hold times, if any, come in the "/Date(ms)/" form.
			GsonBuilder builder = new GsonBuilder();
			builder.registerTypeAdapter(Date.class, new DotNetDateDeserializer());
			Gson gson = builder.create();
			// A blank result makes Gson return null, which leads to the retry dialog below without
			// a beep.
			out = gson.fromJson(result, VehicleHolds.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (out != null) {
			if (out.getSuccess()) {
				tg.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
				// An absent list becomes empty, so the size check below and the list view never
				// meet null.
				if (out.getHoldList() == null)
					out.setHoldList(new ArrayList<Hold>());

				// LoadListViewHolds takes no argument, so holds is assigned before it is called.
				activity.holds = out;
				activity.LoadListViewHolds();

				// Without a full VIN from the server the typed text stays, but the field is locked
				// either way.
				if (out.getFullVIN() != null && out.getFullVIN().length() > 0)
					activity.editVin.setText(out.getFullVIN());
				activity.editVin.setEnabled(false);

				// OK and the lookup button swap roles, so the same VIN cannot be looked up twice
				// before Reset.
				activity.btnOk.setEnabled(true);
				activity.btnGetHoldInfo.setEnabled(false);

				// With no open holds, OK just closes the screen; the note says why.
				if (activity.txtMessage != null) {
					// The no-holds note wins over a server message: 0 holds together with an error
					// message shows only "No open holds for this VIN.".
					if (out.getHoldList().size() == 0) {
						activity.txtMessage.setText("No open holds for this VIN.");
						activity.txtMessage.setVisibility(View.VISIBLE);
					} else if (out.getErrorMessage() != null && out.getErrorMessage().length() > 0) {
						activity.txtMessage.setText(out.getErrorMessage());
						activity.txtMessage.setVisibility(View.VISIBLE);
					} else {
						activity.txtMessage.setVisibility(View.GONE);
					}
				}
			} else {
				// The server answered but reported a failure; its message is shown as it comes,
				// with a beep.
				AppState.ShowDialog(context, "Error!", out.getErrorMessage());
				tg.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
			}
		} else {
			AppState.ShowDialog(context, "Error!", "Could not get the Vehicle Holds. Try again!");
		}
		tg.release();
	}

	/**
	 * Cancelling closes the spinner and leaves the screen in lookup state, since onPostExecute
	 * does not run.
	 */
	@Override
	protected void onCancelled() {
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
	}
}
