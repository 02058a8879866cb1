/*
 * Scans saddle barcodes continuously with the camera. Each distinct trimmed code goes into the
 * AppState saddle list, which a ListView and a count label show. Because that list lives in
 * AppState, it outlives this activity unless Back, Exit or clearSaddleList empties it. Receive
 * reads a GPS position, then hands the list and coordinates to the QueueSaddleMessages task. Once
 * clearSaddleList has renamed the button to "Done", pressing it again just finishes. A 100 ms loop
 * keeps the stored-message queue label current.
 */
package com.welrelin.android_opcenteryard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.welrelin.android_opcenteryard_adapter.SaddleListAdapter;
import com.welrelin.android_opcenteryard_asynctask.QueueSaddleMessages;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_businessentity.GPSLocationListener;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import java.util.ArrayList;
import java.util.List;



@SuppressWarnings("deprecation")
public class NewReceiveSaddleActivity extends Activity {


	private CompoundBarcodeView barcodeView;
	private static final String TAG = NewReceiveSaddleActivity.class.getSimpleName();
	private ListView SaddleListView;
	public SaddleListAdapter saddleListAdapter;
	private BeepManager beepManager;
	/**
	 * Static handle set in onCreate; the dialogs and error messages use it as their context.
	 */
	public static Context saddleReceiveActivityContext;
	private Handler handler = new Handler();

	ProgressDialog progressDialog;
	/**
	 * Stay 0 until GetGPSLocation finds a position; ReceiveSaddles passes the current values to
	 * the queue task.
	 */
	private double latitude = 0;
	private double longitude = 0;
	/**
	 * Created on the first GPS request and unregistered in onDestroy.
	 */
	private GPSLocationListener mlocListener;


	private BarcodeCallback callback = new BarcodeCallback() {
		@Override
		public void barcodeResult(BarcodeResult result) {

			// The duplicate check uses the trimmed text, so " S1 " and "S1" count once, while the
			// status line shows the untrimmed text.
			if (result.getText() != null) {
				Log.i(TAG, "Captured Saddle " + result.getText().trim());
				barcodeView.setStatusText(result.getText());
				if (!AppState.getSaddleList().contains(result.getText().trim())) {
					UpdateSaddleList(result.getText().trim());
				}

			}

		}


		@Override
		public void possibleResultPoints(List<ResultPoint> resultPoints) {
		}
	};

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {

			UpdateQueueCount();
			// Reschedules every 100 ms until onDestroy removes it.
			handler.postDelayed(this, 100);
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_receive_saddle);

		barcodeView = (CompoundBarcodeView) findViewById(R.id.barcode_scanner);
		barcodeView.decodeContinuous(callback);
		barcodeView.setStatusText("Scan Saddles");

		saddleReceiveActivityContext = this;

		// The adapter is given the shared AppState list itself, so each change to it needs
		// notifyDataSetChanged.
		saddleListAdapter = new SaddleListAdapter(this, android.R.layout.simple_spinner_item, AppState.getSaddleList());

		SaddleListView = (ListView) findViewById(R.id.SaddleListView);
		SaddleListView.setAdapter(saddleListAdapter);
		// Shows any saddles already left in the shared list from earlier scanning.
		SetSaddleScanCount();
		handler.postDelayed(runnable, 200);
		beepManager = new BeepManager(this);
		beepManager.setBeepEnabled(true);
	}


	public void GetGPSLocation() {
		try {
			LocationManager mlocManager;
			Location gpslocation;


			mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// Reused across calls so only one listener is registered with the location manager.
			if (mlocListener == null) mlocListener = new GPSLocationListener(saddleReceiveActivityContext);
			gpslocation = mlocManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			// A zero time and zero distance ask for updates as often as the provider delivers
			// them.
			mlocManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 0, 0, mlocListener);

			if (mlocManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				// Only a positive listener latitude is used; zero or negative values fall back to
				// the last known fix read above.
				if (GPSLocationListener.latitude > 0) {
					latitude = GPSLocationListener.latitude;
					longitude = GPSLocationListener.longitude;

				} else {
					latitude = gpslocation.getLatitude();
					longitude = gpslocation.getLongitude();

				}
			}
		} catch (Exception ex) {
			// On any exception, latitude and longitude keep their previous values, which start at
			// 0.
			ex.printStackTrace();
		}
	}


	private void SetSaddleScanCount() {

		String count = Integer.toString(AppState.getSaddleList().size());

		TextView txtSaddleCount = (TextView) findViewById(R.id.TotalSaddleCount);

		txtSaddleCount.setText(count);

		Button btnOk = (Button) findViewById(R.id.btnOk);

		// Only switches the label to "Receive"; it never resets it. After clearSaddleList sets
		// "Done", an empty list therefore leaves "Done" in place.
		if (Integer.parseInt(count) >= 1) {
			btnOk.setText("Receive");
		}
	}


	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(saddleReceiveActivityContext);
		builder.setMessage("Do you want to exit and lose all data?");
		builder.setCancelable(false);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				// The list must be cleared explicitly because it lives in AppState, not in this
				// activity.
				AppState.getSaddleList().clear();
				if (saddleReceiveActivityContext != null) {
					((NewReceiveSaddleActivity) saddleReceiveActivityContext).finish();
				}
			}
		});

		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}


	public void UpdateQueueCount() {
		try {
			int count = AppState.getMesgStoreCount();
			final TextView txtView = (TextView) findViewById(R.id.tvQueueCount);
			if (count > 0)
			{
				txtView.setText("Queue:  " + Integer.toString(count));
				txtView.setVisibility(View.VISIBLE);
			} else
				txtView.setVisibility(View.GONE);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}



	private void UpdateSaddleList(String sdlNum) {

		try {

			ArrayList<String> sdlList = AppState.getSaddleList();

			// Adds to the same list object the adapter shows, then stores it back in AppState.
			sdlList.add(sdlNum);
			AppState.setSaddleList(sdlList);
			saddleListAdapter.notifyDataSetChanged();
			SetSaddleScanCount();
			// Beeps only after the list, adapter and count are updated; an exception on the way
			// skips the beep and shows a dialog instead.
			beepManager.playBeepSoundAndVibrate();

		} catch (Exception ex) {
			AppState.ShowDialog(saddleReceiveActivityContext, "Error!", ex.getMessage());
		}
	}

	public void clearSaddleList() {
		ArrayList<String> sdlList = AppState.getSaddleList();

		sdlList.clear();
		AppState.setSaddleList(sdlList);
		saddleListAdapter.notifyDataSetChanged();
		Button done = (Button) findViewById(R.id.btnOk);
		done.setText("Done");
		SetSaddleScanCount();
		// After this, the button reads "Done", so the next press of it finishes the activity
		// instead of queuing.
		barcodeView.setStatusText("Scan Saddles");
	}

	public void Exit(View view) {

		// Asks for confirmation only when scans are pending; with an empty list it finishes at
		// once.
		if (AppState.getSaddleList().size() > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(saddleReceiveActivityContext);
			builder.setMessage("Do you want to exit and lose all scans?");
			builder.setCancelable(false);
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

					AppState.getSaddleList().clear();
					if (saddleReceiveActivityContext != null) {
						((NewReceiveSaddleActivity) saddleReceiveActivityContext).finish();
					}
				}
			});

			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();

		}

		else

		if (saddleReceiveActivityContext != null) {
			((NewReceiveSaddleActivity) saddleReceiveActivityContext).finish();

		}
	}

	public void ReceiveSaddles(View view) {


		Button btnOk = (Button) findViewById(R.id.btnOk);
		// The "Done" label makes the button a plain close, skipping GPS and queuing.
		if (btnOk.getText().toString().equals("Done")) {
			if (saddleReceiveActivityContext != null) {
				((NewReceiveSaddleActivity) saddleReceiveActivityContext).finish();

			}
			return;

		}
	    // Runs before the size check, so a location request is made even when no saddles are
	    // listed.
	    GetGPSLocation();
		if (AppState.getSaddleList().size() > 0) {
			progressDialog = new ProgressDialog(this);
			try {
				// The coordinates captured just above are fixed into the task at this point.
				QueueSaddleMessages cfg = new QueueSaddleMessages(this, progressDialog, this, latitude, longitude);
				cfg.execute();

			} catch (Exception ex) {
				AppState.ShowDialog(saddleReceiveActivityContext, "Exception!", ex.getMessage());

			}
		} else
			AppState.ShowDialog(saddleReceiveActivityContext, "Message!", "Scan the saddles.");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Camera scanning follows the activity lifecycle: it resumes here and pauses in onPause.
		barcodeView.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();

		barcodeView.pause();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(runnable);
		// Location updates are removed only if a listener was ever created.
		if (mlocListener != null) ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mlocListener);
		super.onDestroy();
	}

	public void triggerScan(View v) {

		// A one-shot decode that uses the same callback, so duplicate filtering still applies.
		barcodeView.decodeSingle(callback);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The barcode view handles the key first, and the default handling runs only if it
		// declines.
		return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}
}
