/*
 * Lets the user enter or scan a VIN, fetch that vehicle's holds, mark holds as off by ticking
 * rows, and submit the result. btnGetHoldInfo_Click checks the VIN length and then calls
 * DoGetVehicleHolds, which starts a GetVehicleHolds task with this activity, the VIN and the
 * configured terminal id. LoadListViewHolds binds the public holds field to the list, and
 * chkBoxClick edits that same list before btnOk_Click posts it as JSON through CompleteHolds. A
 * Handler loop refreshes the queue-count label every 100 ms from creation until onDestroy. The
 * static context field points at the current instance and serves as the Context for dialogs, tasks
 * and finishing.
 */
package com.welrelin.android_opcenteryard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrelin.android.atcshowcaseview.ShowcaseView;
import com.welrelin.android.atcshowcaseview.targets.ViewTargetQuarterHeight;
import com.welrelin.android_opcenteryard.scannerActivites.CaptureActivityAnyOrientation;
import com.welrelin.android_opcenteryard_adapter.VehicleHoldsAdapter;
import com.welrelin.android_opcenteryard_asynctask.CompleteHolds;
import com.welrelin.android_opcenteryard_asynctask.GetVehicleHolds;
import com.welrelin.android_opcenteryard_businessentity.AppCommons;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_businessentity.SpinnerData;
import com.welrelin.android_opcenteryard_models.Hold;
import com.welrelin.android_opcenteryard_models.VehicleHolds;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class VehicleHoldsActivity extends Activity {

	/**
	 * Static, so it holds the most recently created instance; Exit, btnOk_Click and the dialogs
	 * all reach the activity through it.
	 */
	private static Context VehicleHoldsActivityContext;
	public ListView lvHolds;
	private ArrayList<SpinnerData> locts;
	public VehicleHolds holds;
	private String selValue = "";
	private VehicleHoldsAdapter holdsAdapter;
	public Button btnOk;
	public Button btnGetHoldInfo;
	public TextView txtMessage;

	public EditText editVin;
	public String Vin = "";
	ProgressDialog progressDialog;
	/**
	 * Created with no Looper argument, so it binds to the thread that builds the activity, and the
	 * polling runnable runs on that thread.
	 */
	private Handler handler = new Handler();
	public double latitude=0.0;
	public double longitude=0.0;
	GetVehicleHolds vehHolds=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vehicle_holds);
		VehicleHoldsActivityContext = this;
		Init();
	}	
	@Override
	public void onDestroy() {
		// Cancels the holds lookup only while it is pending or running; a finished task is left
		// alone.
		if(vehHolds != null && (vehHolds.getStatus() == AsyncTask.Status.PENDING ||
				vehHolds.getStatus()==AsyncTask.Status.RUNNING))
		{ 	vehHolds.cancel(true);
		} 
		// Without this the runnable keeps re-posting itself after the activity is gone.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}	
	private void Init(){
		showTutorial();

		editVin = (EditText)findViewById(R.id.txtVin);
		txtMessage = (TextView)findViewById(R.id.txtMessage); 
		UpdateHeading();

		// The first queue refresh runs 200 ms after start, and the runnable then repeats every 100
		// ms.
		handler.postDelayed(runnable, 200);

		btnOk = (Button) findViewById(R.id.btnOk);
		btnGetHoldInfo = (Button) findViewById(R.id.btnGetHoldInfo);
		lvHolds = ((ListView) findViewById(R.id.listViewHolds));
	}
	private void showTutorial(){

		// Points the one-time tutorial at the VIN entry field.
		ViewTargetQuarterHeight target = new ViewTargetQuarterHeight(R.id.txtVin, this);
		ShowcaseView showcaseView = new ShowcaseView.Builder(this)
		.withMaterialShowcase()
		.setStyle(R.style.CustomShowcaseTheme)
		.setTarget(target)
		.setContentTitle("New Feature-Vehicle Holds")
		.setContentText("Enter the Vin to get holds info.")

		.hideOnTouchOutside()

		// single shot key makes the showcase appears one time only
		.singleShot(42)
		.build();

		showcaseView.setButtonText(getResources().getString(R.string.Close));
		showcaseView.setDetailTextAlignment(Layout.Alignment.ALIGN_CENTER);
		showcaseView.setTitleTextAlignment(Layout.Alignment.ALIGN_CENTER);
		showcaseView.forceTextPosition(3);
	}

	/**
	 * Re-posts itself after each run, so it loops until onDestroy removes it.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			UpdateQueueCount();
			handler.postDelayed(this, 100);
		}
	};	


	/**
	 * The label shows only for a positive count, for example "Queue:  3", and is hidden otherwise;
	 * a caught exception is only printed, so the polling loop keeps going.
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

		AppCommons application = (AppCommons) getApplication();
		String text = application.getTerminalName();
		TextView txtViewTerminal = (TextView) findViewById(R.id.tvTerminalHeading);
		txtViewTerminal.setText(text);

		application = (AppCommons) getApplication();
		text = application.getUserName();
		TextView txtViewName = (TextView) findViewById(R.id.tvNameHeading);
		txtViewName.setText(text);
	}

	/**
	 * Expects each row to be a RelativeLayout whose first child is the checkbox and whose tag is
	 * the row's Hold. Ticking sets that hold's off-hold time to now and unticking clears it; the
	 * adapter is notified on each id match.
	 */
	public void chkBoxClick(View v) {

		RelativeLayout vwParentRow = (RelativeLayout)v.getParent();
		CheckBox checkbox = (CheckBox)vwParentRow.getChildAt(0);
		Hold h=(Hold)vwParentRow.getTag();

		if(checkbox.isChecked())
		{
			for(Hold hld:holds.getHoldList())
			{
				if(hld.getHoldId()==h.getHoldId())
				{
					h.setOffHoldDateTime(Calendar.getInstance().getTime());
					holdsAdapter.notifyDataSetChanged();
				}
			}
		}
		else{

			for(Hold hld:holds.getHoldList())
			{
				if(hld.getHoldId()==h.getHoldId())
				{
					h.setOffHoldDateTime(null);
					holdsAdapter.notifyDataSetChanged();

				}
			}
		}
	}
	/**
	 * A new adapter is built over the current hold list, so holds must already be set. Tapping
	 * anywhere on a row calls that row view's own click listener.
	 */
	public void LoadListViewHolds()
	{
		holdsAdapter = new VehicleHoldsAdapter(
				VehicleHoldsActivityContext, holds.getHoldList());

		lvHolds.setVisibility(View.VISIBLE);
		lvHolds.setAdapter(holdsAdapter);
		lvHolds.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				view.callOnClick();
			}
		});
	}
	public void Exit(View view) {

		try {
			if (VehicleHoldsActivityContext != null) {

				((VehicleHoldsActivity) VehicleHoldsActivityContext).finish();
			}
		} catch (Exception e) {
			Log.e("exception", e.getMessage());
		}

	}

	/**
	 * Needs holds to be non-null. With at least one hold, it stamps the user name, serializes the
	 * whole VehicleHolds with Gson and passes the JSON to CompleteHolds along with a fresh
	 * progress dialog. An empty list just closes the screen.
	 */
	public void btnOk_Click(View view) {

		if(this.holds.getHoldList().size() > 0)
		{
			holds.setUserName(((AppCommons) getApplication()).getUserName() );				
			progressDialog = new ProgressDialog(this);

			// Connectivity is checked before any JSON is built, so offline submits only show a
			// dialog.
			if(AppState.checkConnectivity(VehicleHoldsActivityContext))
			{
				try
				{
					Gson gson = new Gson();
					String json = gson.toJson(this.holds);

					CompleteHolds cfg = new CompleteHolds(VehicleHoldsActivityContext,
							progressDialog,this);

					cfg.execute(json);

				} catch (Exception ex) {

					AppState.ShowDialog(VehicleHoldsActivityContext, "exception!", ex.getMessage());
				}
			}
			else{
				AppState.ShowDialog(VehicleHoldsActivityContext, "Connection Error!",
						"No connectivity to validate Vin.");
			}

		}
		else
		{
			if (VehicleHoldsActivityContext != null) {
				((VehicleHoldsActivity) VehicleHoldsActivityContext).finish();
			}
		}
	}
	/**
	 * A first, coarse check: input shorter than 6 characters, for example "AB123", stops here with
	 * "Invalid Vin". Anything longer still has to pass AppState.ValidVin.
	 */
	public void btnGetHoldInfo_Click(View view){
		EditText editTxt = (EditText) this.findViewById(R.id.txtVin);
		Vin=editTxt.getText().toString();
		if(Vin.length()<6)
		{
			AppState.ShowDialog(VehicleHoldsActivityContext, "Validation Mesg!", "Invalid Vin");
		}
		else
		{
			DoGetVehicleHolds(view);
		}
	}

	public void DoGetVehicleHolds(View view) {

		progressDialog = new ProgressDialog(this);
		// Reads the VIN again from editVin, which is the same txtVin field, so a direct call does
		// not rely on Vin already being set.
		Vin=editVin.getText().toString();
		if (AppState.ValidVin(Vin)) {

			if (AppState.checkConnectivity(VehicleHoldsActivityContext)) {
				try {


					// The lookup is keyed by both the VIN and the terminal id from the app
					// configuration.
					GetVehicleHolds cfg = new GetVehicleHolds(VehicleHoldsActivityContext, this,
							Vin, AppState.Config().getTerminalId(), progressDialog);

					cfg.execute();

				} catch (Exception ex) {

					AppState.ShowDialog(VehicleHoldsActivityContext, "exception!", ex.getMessage());
				}
			} else {
				AppState.ShowDialog(VehicleHoldsActivityContext, "Connection Error!",
						"No connectivity to validate Vin.");
			}
		} else {
			AppState.ShowDialog(VehicleHoldsActivityContext, "Validation Mesg!", "Enter a Valid Vin.");
		}

	}

	/**
	 * Formatting to whole seconds and parsing back drops the milliseconds, so 10:15:30.789 becomes
	 * 10:15:30.000. Parsing with a ParsePosition returns null instead of throwing if it fails.
	 */
	public static Date getCurrentTimeStamp() {

		Date currentTimestamp = null;
		try {

			ParsePosition pos = new ParsePosition(0);
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");

			String dateString = dateFormat.format(new Date());
			currentTimestamp = dateFormat.parse(dateString, pos);

		} catch (Exception e) {

			e.printStackTrace();
		}

		return currentTimestamp;
	}


	/**
	 * The scanner runs in a custom capture activity with the orientation locked, camera 0, all
	 * barcode formats and a beep; its result comes back through onActivityResult.
	 */
	public void myClickHandler_Scan(View v) {
		IntentIntegrator integrator = new IntentIntegrator(this);
		integrator.setCaptureActivity(CaptureActivityAnyOrientation.class);
		integrator.setOrientationLocked(true);
		integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
		integrator.setPrompt("Scan VIN");
		integrator.setCameraId(0);
		integrator.setBeepEnabled(true);
		integrator.initiateScan();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Every returning result overwrites the VIN field, whatever its codes; with a null intent
		// the field is cleared.
		String upc = "";
		if (intent != null) {
			upc = intent.getStringExtra("SCAN_RESULT");
		}
		EditText editTxt = (EditText) this.findViewById(R.id.txtVin);
		editTxt.setText(upc);
	}

	public void GotoGateMenu() {

		Intent intent = new Intent(this, GateMenuActivity.class);

		startActivity(intent);
	}

	/* Reset the Screen
	 * */
	public void Reset()
	{  
		editVin.setEnabled(true);
		editVin.setText("");

		holdsAdapter.clearData();
		holdsAdapter.notifyDataSetChanged();
		txtMessage.setVisibility(View.GONE);

		btnOk.setEnabled(false);
		btnGetHoldInfo.setEnabled(true);

		lvHolds.setVisibility(View.GONE);
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.receive, menu);
		return true;
	}
}
