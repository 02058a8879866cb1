/*
 * Shows the main menu with the terminal and user names as headings. Gate and Plant buttons are
 * enabled from configuration flags. A 100 ms loop polls AppState's stored-message count and shows
 * or hides a queue label. The Gate, Yard, Plant and Shop buttons each start their own menu
 * activity.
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

import com.welrelin.android_opcenteryard_businessentity.AppCommons;
import com.welrelin.android_opcenteryard_businessentity.AppState;

public class MainMenuActivity extends Activity {

	/**
	 * Static handle set in onCreate; Exit and the heading error dialog use it.
	 */
	public static Context MainMenuActivityContext;

	private Handler handler = new Handler();

	/*
	 * Start a running task to update the No of messages in the working store
	 * for re-transmission
	 */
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
		setContentView(R.layout.mainmenu);
		MainMenuActivityContext = this;
		EnableButtons();
		UpdateHeading();
		// The first poll comes 200 ms after creation, once the layout and headings are set.
		handler.postDelayed(runnable, 200);
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	public void UpdateQueueCount() {
		try {
			int count = AppState.getMesgStoreCount();
			final TextView txtView = (TextView) findViewById(R.id.tvQueueCount);
			// A count of 3 shows "Queue:  3". A count of 0 uses GONE, so the label also gives up
			// its space in the layout.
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
		try {

			AppCommons application;
			String text;
			TextView textView;
			
            application = (AppCommons) getApplication();
            text = AppCommons.getTerminalName();
            textView = (TextView) findViewById(R.id.tvTerminalHeading);
            textView.setText(text);
            
            application = (AppCommons) getApplication();
            text = AppCommons.getUserName();
            textView = (TextView) findViewById(R.id.tvNameHeading);
            textView.setText(text);
            
		} catch (Exception ex) {
			AppState.ShowDialog(MainMenuActivityContext, "updateheading exception", ex.getMessage());
		}
	}

	public void EnableButtons() {
		final Button btnGate = (Button) findViewById(R.id.btnGate);
		final Button btnPlant = (Button) findViewById(R.id.btnPlant);

		// Gate is enabled when either receiving or putaway is on; for example, receiving false and
		// putaway true still enables it.
		if (( AppState.Config().getEnableReceiving() == true ) || ( AppState.Config().getEnablePutaway() ==true))
		 {
			btnGate.setEnabled(true);
		} else
			btnGate.setEnabled(false);

		// Plant depends on EnablePlant alone; this method leaves the yard and shop buttons as the
		// layout sets them.
		if (AppState.Config().getEnablePlant() == true)
		 {
			btnPlant.setEnabled(true);
		} else
			btnPlant.setEnabled(false);

	}

	public void Exit(View view) {

		if (MainMenuActivityContext != null) {
			((MainMenuActivity) MainMenuActivityContext).finish();

		}
	}

	public void GotoGateMenu(View view) {

		Intent intent = new Intent(this, GateMenuActivity.class);
		startActivity(intent);

	}

	public void GotoYardMenu(View view) {

		Intent intent = new Intent(this, YardMenuActivity.class);
		startActivity(intent);

	}

	public void GotoPlantMenu(View view) {

		Intent intent = new Intent(this, PlantMenuActivity.class);
		startActivity(intent);

	}
	
	public void GotoShopMenu(View view) {

		Intent intent = new Intent(this, ShopMeuActivity.class);
		startActivity(intent);

	}

}
