/*
 * Shows the yard menu: a heading with the terminal and user names, a queue-count label polled
 * every 100 ms, and buttons that each start another screen. Feature buttons are enabled from
 * configuration flags, and two more are shown only for one terminal id. The static context field
 * lets Exit and the dialogs reach the current instance.
 */
package com.welrelin.android_opcenteryard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welrelin.android_opcenteryard.Inspection.InspectionActivity;
import com.welrelin.android_opcenteryard_businessentity.AppCommons;
import com.welrelin.android_opcenteryard_businessentity.AppState;

public class YardMenuActivity extends Activity {

	/**
	 * Public and static, so it refers to the most recently created menu instance.
	 */
	public static Context YardMenuActivityContext;

	private Handler handler = new Handler();

	/**
	 * Re-posts itself every 100 ms until onDestroy removes it.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			UpdateQueueCount();
			handler.postDelayed(this, 100);
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yard_menu);
		YardMenuActivityContext = this;

		// The heading is filled before Init starts the polling and sets the button states.
		UpdateHeading();
		Init();
	}

	@Override
	protected void onDestroy() {
		// Stops the self-reposting loop; without it the runnable would keep running after the menu
		// closes.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	private void Init() {
		// The first queue refresh runs 200 ms after creation.
		handler.postDelayed(runnable, 200);

		Button btnRcv = (Button) findViewById(R.id.btnRcvSaddles);
		// Each feature button stays in the layout and is only enabled or disabled from its
		// configuration flag.
		btnRcv.setEnabled(AppState.Config().getEnableSaddleReceive());

		Button btnInspection = (Button) findViewById(R.id.btnInspection);
		btnInspection.setEnabled(AppState.Config().getEnableInspection());

		Button btnPutAway = (Button) findViewById(R.id.btnPutAway);
		btnPutAway.setEnabled(AppState.Config().getEnablePutaway());

		Button btnVehicleHolds = (Button) findViewById(R.id.btnVehicleHolds);
		btnVehicleHolds.setEnabled(AppState.Config().getVehicleHolds());

		// Only when the terminal id equals "463", ignoring case, are the scanner-fueling and
		// load-validation buttons enabled and made visible; otherwise they keep their layout
		// state.
		if(AppState.Config().getTerminalId().equalsIgnoreCase("463"))
		{
			Button btnScanFueling = (Button) findViewById(R.id.btnScannerFueling);

			btnScanFueling.setEnabled(true);
			btnScanFueling.setVisibility(View.VISIBLE);

			Button btnValidateLoad = (Button) findViewById(R.id.btnValidateLoad);
			btnValidateLoad.setEnabled(true);
			btnValidateLoad.setVisibility(View.VISIBLE);
		}

		Button btnDeckingInventory = (Button) findViewById(R.id.btnDeckingInventory);
		btnDeckingInventory.setEnabled(AppState.Config().getEnableDeckingInventory());
	}

	/**
	 * Shows the label only for a positive count; a caught exception is printed, so polling
	 * continues.
	 */
	public void UpdateQueueCount() {
		try {
			int count = AppState.getMesgStoreCount();
			TextView txtView = (TextView) findViewById(R.id.tvQueueCount);
			if (count > 0) {
				txtView.setText("Queue:  " + Integer.toString(count));
				txtView.setVisibility(View.VISIBLE);
			} else {
				txtView.setVisibility(View.GONE);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void UpdateHeading() {
		// Any failure while filling the heading is shown as a dialog rather than stopping
		// onCreate.
		try {
			AppCommons application = (AppCommons) getApplication();
			String text = application.getTerminalName();
			TextView txtViewTerminal = (TextView) findViewById(R.id.tvTerminalHeading);
			txtViewTerminal.setText(text);

			application = (AppCommons) getApplication();
			text = application.getUserName();
			TextView txtViewName = (TextView) findViewById(R.id.tvNameHeading);
			txtViewName.setText(text);
		} catch (Exception ex) {
			AppState.ShowDialog(YardMenuActivityContext,
					"updateheading exception", ex.getMessage());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.yard_menu, menu);
		return true;
	}

	public void Exit(View view) {
		if (YardMenuActivityContext != null) {
			((YardMenuActivity) YardMenuActivityContext).finish();
		}
	}

	public void GotoPutAwayVehicle(View view) {
		Intent intent = new Intent(this, PutAwayActivity.class);
		startActivity(intent);
	}

	public void GotoInspection(View view) {
		Intent intent = new Intent(this, InspectionActivity.class);
		startActivity(intent);
	}

	public void GotoReceiveSaddle(View view) {
		Intent intent = new Intent(this, NewReceiveSaddleActivity.class);
		startActivity(intent);
	}

	public void GotoAssignYellowTag(View view) {
		Intent intent = new Intent(this, AssignYellowTagActivity.class);
		startActivity(intent);
	}

	public void PostScannerFuel(View view) {
		Intent intent = new Intent(this, ScannerFuelingActivity.class);
		startActivity(intent);
	}


	public void GotoValidateLoad(View view) {
		Intent intent = new Intent(this, LoadValidationActivity.class);
		startActivity(intent);
	}

	/**
	 * If starting the holds screen throws, the message is shown as a dialog with the same title
	 * used for heading errors.
	 */
	public void GotoVehicleHolds(View view) {
		try
		{
			Intent intent = new Intent(this, VehicleHoldsActivity.class);

			startActivity(intent);
		}
		catch (Exception ex) {
			AppState.ShowDialog(YardMenuActivityContext,
					"updateheading exception", ex.getMessage());
		}
	}

	public void GoToDeckingInventory(View view) {
		Intent intent = new Intent(this,DeckingInventoryActivity.class);
		startActivity(intent);
	}
}
