/*
 * Menu for the current load, showing the terminal and user heading, the load number and a queue
 * count refreshed every 100 ms. The buttons are enabled by whether AppCommons holds a current load
 * and whether it is complete. Buttons open the deck start, deck complete, load scan and fueling
 * screens; only deck start closes this menu. Delete clears the load and its validated items.
 * onResume re-reads the load state so changes made on other screens show on return.
 */
package com.welrelin.android_opcenteryard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.welrelin.android_opcenteryard.Decking.DeckCompleteActivity;
import com.welrelin.android_opcenteryard.Decking.DeckStartActivity;
import com.welrelin.android_opcenteryard.Decking.NewLoadScanActivity;
import com.welrelin.android_opcenteryard_businessentity.AppCommons;
import com.welrelin.android_opcenteryard_businessentity.AppState;

public class ShopMeuActivity extends Activity {
	/**
	 * Set in onCreate and used for the exception dialog, the delete toast, and by Exit to finish
	 * the screen.
	 */
	private static Context ShopMenuActivityContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_meu);
		ShopMenuActivityContext = this;
		Init();
	}

	@Override
	protected void onDestroy() {
		// Stops the self-posting runnable so it no longer updates this screen's views after
		// destroy.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	private void Init() {
		try {
			UpdateHeading();
			// Starts the queue refresh loop; onDestroy removes it. An exception in any step shows
			// a dialog with its message.
			handler.postDelayed(runnable, 200);
			GetLoadDetails();
			RefreshButtons();

		} catch (Exception ex) {
			AppState.ShowDialog(ShopMenuActivityContext, "exception:",
					ex.getMessage());
		}

	}

	/**
	 * With no load, only Deck Start is enabled among the four buttons. With a load, Deck Start is
	 * disabled, Saddles and Delete are enabled, and Deck Complete follows IsLoadCompete. Fueling
	 * is only ever switched on here, never hidden.
	 */
	private void RefreshButtons() {

		Button btnSaddleScan = (Button) findViewById(R.id.btnSaddles);
		Button btnDeckStart = (Button) findViewById(R.id.btnDeckStart);
		Button btnDeckingComplete = (Button) findViewById(R.id.btnDeckComplete);
		Button btnDelete = (Button) findViewById(R.id.btnDelete);

		btnDeckStart.setEnabled(true);
		if (AppCommons.getCurrentLoadInfo() == null) {
			btnSaddleScan.setEnabled(false);
			btnDeckingComplete.setEnabled(false);
			btnDelete.setEnabled(false);

		} else {
			btnDelete.setEnabled(true);
			btnDeckStart.setEnabled(false);
			btnSaddleScan.setEnabled(true);
			btnDeckingComplete.setEnabled(AppCommons.getCurrentLoadInfo()
					.IsLoadCompete());
		}

		// Show fueling button as per config settings
		if (AppState.Config().getEnableFueling()) {
			Button btnFueling = (Button) findViewById(R.id.btnFueling);
			btnFueling.setEnabled(true);
			btnFueling.setVisibility(View.VISIBLE);
		}

	}

	public void GetLoadDetails() {
		try {
			TextView txtLoadNum = (TextView) findViewById(R.id.txtLoadNumber);

			if (AppCommons.getCurrentLoadInfo() != null) {

				// Shows the load's loadNo; without a load the label reads "No Load", and
				// exceptions are only logged.
				txtLoadNum.setText(AppCommons.getCurrentLoadInfo().loadNo);
			} else {
				txtLoadNum.setText("No Load");
			}

		} catch (Exception e) {
			Log.e("Exception", e.getMessage());
		}
	}

	public void UpdateHeading() {
		AppCommons application = ((AppCommons) getApplication());
		String text = application.getTerminalName();
		TextView txtViewTerminal = (TextView) findViewById(R.id.tvTerminalHeading);
		txtViewTerminal.setText(text);
		application = ((AppCommons) getApplication());
		text = application.getUserName();
		TextView txtViewName = (TextView) findViewById(R.id.tvNameHeading);
		txtViewName.setText(text);

	}

	public void UpdateQueueCount() {
		try{
			int count = AppState.getMesgStoreCount();
			TextView txtView = (TextView) findViewById(R.id.tvQueueCount);
			
			
			if (count > 0) {
				txtView.setText("Queue:  " + Integer.toString(count));
				txtView.setVisibility(View.VISIBLE);
			}
			else{
				txtView.setVisibility(View.GONE);
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Field initializers run before onCreate, so the handler exists when Init first posts the
	 * runnable.
	 */
	private Handler handler = new Handler();

	// Refreshes the queue count and reschedules itself every 100 ms
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			UpdateQueueCount();
			handler.postDelayed(this, 100);
		}
	};

	@Override
	public void onResume() {
		// Runs after onCreate and on every return from another screen, so load changes made there,
		// such as starting or completing decking, are reflected.
		super.onResume();

		Button btnSaddle = (Button) findViewById(R.id.btnSaddles);
		if (AppCommons.getCurrentLoadInfo() != null) {
			btnSaddle.setEnabled(true);
		}

		GetLoadDetails();
		RefreshButtons();

	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_shop_meu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void GotoDeckStart(View view) {
		Intent intent = new Intent(this, DeckStartActivity.class);
		startActivity(intent);
		// Finishing here removes the menu from the back stack; the other navigation methods keep
		// it underneath.
		finish();
	}

	public void GotoDeckComplete(View view) {
		Intent intent = new Intent(this, DeckCompleteActivity.class);
		startActivity(intent);
	}

	public void GotoLoadScan(View view) {
		Intent intent = new Intent(this, NewLoadScanActivity.class);
		startActivity(intent);
	}

	/**
	 * Does nothing when no load is set. Afterwards RefreshButtons re-enables Deck Start and
	 * GetLoadDetails shows "No Load".
	 */
	public void DeleteLoad(View view) {
		if (AppCommons.getCurrentLoadInfo() != null) {
			Toast.makeText(ShopMenuActivityContext,
					"Deleting the Load....", Toast.LENGTH_LONG).show();
			AppCommons.setCurrentLoadInfo(null);
			AppCommons.clearValidatedLoadItems();
			RefreshButtons();
			GetLoadDetails();

		}
	}

	public void Exit(View view) {
		try {
			if (ShopMenuActivityContext != null) {
				((ShopMeuActivity) ShopMenuActivityContext).finish();
			}
		} catch (Exception e) {
			Log.e("exception", e.getMessage());
		}
	}
	
	public void PostScannerFuel(View view){
		// Opens FuelingActivity on top of this menu, which stays in the back stack.
		Intent intent = new Intent(this, FuelingActivity.class);
		startActivity(intent);
	}

}
