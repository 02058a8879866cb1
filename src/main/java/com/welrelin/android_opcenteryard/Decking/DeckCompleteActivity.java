/*
 * Completes the decking of the current load, which is shared through
 * AppCommons.getCurrentLoadInfo(). onCreate fills the screen: the load number, the lead VIN (the
 * item whose DeckOrder is "1") and any saved length and height. When deck fueling is enabled and a
 * connection is present, it also starts GetFuelInfoForVIN with the lead VIN. A fuel type spinner
 * is built from config data with DEF filtered out. On OK, the input is checked and AppState's fuel
 * list is rebuilt. The dimensions are then written back to the load info, the review screen is
 * opened and this activity finishes.
 */
package com.welrelin.android_opcenteryard.Decking;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.welrelin.android_opcenteryard.R;
import com.welrelin.android_opcenteryard.ShopMeuActivity;
import com.welrelin.android_opcenteryard_adapter.LocationsAdapter;
import com.welrelin.android_opcenteryard_asynctask.GetFuelInfoForVIN;
import com.welrelin.android_opcenteryard_businessentity.AppCommons;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_businessentity.FuelingInstruction;
import com.welrelin.android_opcenteryard_businessentity.LoadInfo;
import com.welrelin.android_opcenteryard_businessentity.LoadItem;
import com.welrelin.android_opcenteryard_businessentity.SpinnerData;
import com.welrelin.android_opcenteryard_models.Vehicle;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class DeckCompleteActivity extends Activity
{
	/**
	 * Items of the current load, assigned in GetLoadDetails and scanned only to find the lead VIN.
	 */
	private List<LoadItem> mLoadItems;
	ProgressDialog progressDialog;
	/**
	 * Value of the last spinner item selected. It stays empty until onItemSelected fires, and
	 * DoRecordFueling then falls back to Diesel.
	 */
	private String selValue = "";
	/**
	 * Static reference to the running activity, set in onCreate. It serves as the dialog and
	 * connectivity context, and btnOk_Click and Exit finish the screen through it.
	 */
	private static Context DeckCompleteActivityContext = null;

	private LocationsAdapter adapter;
	/**
	 * Static so the anonymous listener and DoRecordFueling can read the current selection. It is
	 * assigned in PopulateFuelTypeList.
	 */
	public static Spinner mySpinner;
	private ArrayList<SpinnerData> fuelTypes;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deck_complete);

		// Must be set before GetLoadDetails, whose connectivity check and dialogs use this static
		// context.
		DeckCompleteActivityContext = this;

		GetLoadDetails();
		PopulateFuelTypeList();
	}

	/**
	 * Writes the two given strings as-is into the total fuel and total DEF text views. It does no
	 * parsing or formatting.
	 */
	public void DisplayFuelData(String TotalFuel, String TotalDEF){

		TextView txtFuelQty = (TextView) findViewById(R.id.txtTotalFuel);
		TextView txtDEFQty = (TextView) findViewById(R.id.txtTotalDEF);

		txtFuelQty.setText(TotalFuel);
		txtDEFQty.setText(TotalDEF);
	}

	private void GetLoadDetails()
	{
		LoadInfo ldInfo;
		String LeadVIN = "";
		try 
		{
			TextView txtLoadNum = (TextView) findViewById(R.id.txtLoadNumber);

			ldInfo = AppCommons.getCurrentLoadInfo();

			txtLoadNum.setText(ldInfo.loadNo);

			LinearLayout layoutFuelInfo = (LinearLayout) findViewById(R.id.LayoutFuelInfo);
			// Hides the whole fuel section when deck fueling is off. The fuel lookup below is
			// skipped for the same flag.
			if (!AppState.Config().getEnableDeckFueling())
				layoutFuelInfo.setVisibility(View.GONE);
			
			// The parsed values only decide whether each field is prefilled: a stored "0" shows as
			// blank, while "12" shows as "12". A non-numeric stored value throws, and the outer
			// catch then skips the remaining prefill and the fuel lookup.
			int tmpHeightFeet =0,tmpHeightInch=0,tmpLengthFeet = 0,tmpLengthInch = 0;

			EditText txtLengthFeet = (EditText) findViewById(R.id.txtLength);
			EditText txtLengthInch = (EditText) findViewById(R.id.txtLengthInches);
			EditText txtHeightFeet = (EditText) findViewById(R.id.txtHeight);
			EditText txtHeightInch = (EditText) findViewById(R.id.txtHeightInches);
			
			// Show keypad on load entry
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(txtHeightFeet, InputMethodManager.SHOW_IMPLICIT);
			
			// Bind lead VIN value in input parameter
			TextView txtVin = (TextView) findViewById(R.id.txtVin);
			mLoadItems = AppCommons.getCurrentLoadInfo().LoadItems;

			// DeckOrder is compared as text with "1". If several items match, the last one wins.
			// If none match, LeadVIN stays empty and txtVin keeps its layout text.
			for (LoadItem tmpItem : mLoadItems)
			{
				if (tmpItem.DeckOrder.toString().equalsIgnoreCase("1"))
				{
					LeadVIN =tmpItem.VIN;
					txtVin.setText(tmpItem.VIN);
				}
			}	

			if (AppCommons.getCurrentLoadInfo().LengthFeet.length() > 0)
				tmpLengthFeet= Integer.parseInt(AppCommons.getCurrentLoadInfo().LengthFeet);

			if (AppCommons.getCurrentLoadInfo().LengthInch.length() > 0)
				tmpLengthInch = Integer.parseInt(AppCommons.getCurrentLoadInfo().LengthInch);

			if (AppCommons.getCurrentLoadInfo().HeightFeet.length() > 0)
				tmpHeightFeet = Integer.parseInt(AppCommons.getCurrentLoadInfo().HeightFeet);

			if (AppCommons.getCurrentLoadInfo().HeightInch.length() > 0)
				tmpHeightInch = Integer.parseInt(AppCommons.getCurrentLoadInfo().HeightInch);

			txtLengthFeet.setText(tmpLengthFeet >0 ?AppCommons.getCurrentLoadInfo().LengthFeet:"");
			txtLengthInch.setText(tmpLengthInch>0? AppCommons.getCurrentLoadInfo().LengthInch:"");
			txtHeightFeet.setText(tmpHeightFeet>0 ?AppCommons.getCurrentLoadInfo().HeightFeet :"");
			txtHeightInch.setText(tmpHeightInch >0? AppCommons.getCurrentLoadInfo().HeightInch :"");

			if (AppState.Config().getEnableDeckFueling())
			{
				//Check Wifi connectivity 
				if (AppState.checkConnectivity(DeckCompleteActivityContext)) 
				{
					progressDialog = new ProgressDialog(this);

					// Only the lead VIN is set on the Vehicle. Its JSON form is the task argument,
					// and the VIN is also handed to the constructor.
					Vehicle veh = new Vehicle();
					veh.VehicleId = LeadVIN;

					Gson gson = new Gson();    
					String json = gson.toJson(veh);

					try
					{	
						GetFuelInfoForVIN cfg = new GetFuelInfoForVIN(this, progressDialog, this, LeadVIN);
						cfg.execute(json);

					} catch (Exception ex)
					{
						AppState.ShowDialog(DeckCompleteActivityContext , "Exception!", ex.getMessage());
					}
				} else{
					// Without connectivity only a message is shown, and the fuel totals keep their
					// layout values.
					AppState.ShowDialog(DeckCompleteActivityContext, "Message!", "Offline/No Wi-Fi connectivity");
				}
			}

		} catch (Exception e) 
		{
			// Any failure while loading details is only logged, so the screen stays open with
			// whatever was filled before the error.
			Log.e("Exception!", e.getMessage());
		}
	}


	/**
	 * Returns true when the config holds at least one fuel type, even if filtering leaves none.
	 * The spinner is set up in either case, possibly with an empty list.
	 */
	public boolean PopulateFuelTypeList()
	{
		boolean result = false; 
		try {

			fuelTypes = new ArrayList<SpinnerData>();
			fuelTypes = AppState.getConfigData().spinData("FuelType");
			ArrayList<SpinnerData> listSrc = new ArrayList<SpinnerData>();
			
			if (fuelTypes.size() > 0)
			{
				result = true;

				String businessEntityID = null; 

				if (AppState.Config().getBusinessEntityID() != null){
					businessEntityID = AppState.Config().getBusinessEntityID().trim();
				}

				for (SpinnerData data: fuelTypes) 
				{
					// Drops the entry whose trimmed value equals the business entity ID, and the
					// entry named "DEF", which DoRecordDEF records with its own type ID. If no
					// business entity ID is configured, equals against null is false, so only DEF
					// is removed.
					if (!data.getValue().trim().equals(businessEntityID)
							&& !data.getName().equals("DEF")) {
						listSrc.add(new SpinnerData(data.getValue().trim(), data.getName().trim()));
					}					
				}	
			}

			adapter = new LocationsAdapter(this, android.R.layout.simple_spinner_item, listSrc);
			//get reference of the Spinner.
			mySpinner = (Spinner) findViewById(R.id.miSpinner);
			//set the adapter to provide layout of rows and content
			mySpinner.setAdapter(adapter);

			mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
			{
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) 
				{
					// Keeps the value text, which DoRecordFueling later parses as the fuel type
					// ID.
					SpinnerData SpinnerChoice = (SpinnerData)mySpinner.getItemAtPosition(position);
					selValue =SpinnerChoice.getValue();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) 
				{
				}	
			});

		} catch (Exception ex)  {
			AppState.ShowDialog(DeckCompleteActivityContext, "Spinner Exception!", ex.getMessage());
		}

		return result;
	}

	/**
	 * Fueling is recorded before the dimensions are saved and the review screen is started.
	 * Finishing afterwards removes this screen from the back stack.
	 */
	public void btnOk_Click(View view){
		if (ValidateUserInput())
		{
			DoRecordFueling();
			DoDeckingComplete();

			if (DeckCompleteActivityContext != null)
				((DeckCompleteActivity)DeckCompleteActivityContext).finish();
		}
	}
	
	/**
	 * Stores the raw field text rather than parsed numbers, so an empty inches field stays empty
	 * in the load info.
	 */
	public void DoDeckingComplete(){

		EditText txtLengthFeet = (EditText) findViewById(R.id.txtLength);
		EditText txtLengthInch = (EditText) findViewById(R.id.txtLengthInches);
		EditText txtHeightFeet = (EditText) findViewById(R.id.txtHeight);
		EditText txtHeightInch = (EditText) findViewById(R.id.txtHeightInches);
		
		AppCommons.getCurrentLoadInfo().LengthFeet = txtLengthFeet.getText().toString();
		AppCommons.getCurrentLoadInfo().LengthInch = txtLengthInch.getText().toString();
		AppCommons.getCurrentLoadInfo().HeightFeet = txtHeightFeet.getText().toString();
		AppCommons.getCurrentLoadInfo().HeightInch = txtHeightInch.getText().toString();
		
		Intent intent = new Intent(this,DeckingReviewActivity.class);
		startActivity(intent);
	}

	/**
	 * Checks run in order, and the first failure shows a dialog and returns false. With fueling
	 * on, fuel and DEF are required, DEF must be at most 30 and fuel at most 999. Length and
	 * height feet must be non-zero, and inches at most 11. Non-numeric or overflowing text throws
	 * and is reported as an exception.
	 */
	private boolean ValidateUserInput(){

		int tmpHeightFeet =0,tmpHeightInch=0,tmpLengthFeet = 0,tmpLengthInch=0; 

		try {

			EditText txtLengthFeet = (EditText) findViewById(R.id.txtLength);
			EditText txtLengthInch = (EditText) findViewById(R.id.txtLengthInches);
			EditText txtHeightFeet = (EditText) findViewById(R.id.txtHeight);
			EditText txtHeightInch = (EditText) findViewById(R.id.txtHeightInches);
			EditText txtFuelQty = (EditText)findViewById(R.id.txtFuelQty);
			EditText txtDEFQty = (EditText)findViewById(R.id.txtDEFQty);

			if (txtLengthFeet.getText().length() >0)
				tmpLengthFeet = Integer.parseInt(txtLengthFeet.getText().toString());

			if (txtHeightFeet.getText().length() >0)
				tmpHeightFeet = Integer.parseInt(txtHeightFeet.getText().toString());

			if (txtHeightInch.getText().length() >0)
				tmpHeightInch = Integer.parseInt(txtHeightInch.getText().toString());

			if (txtLengthInch.getText().length() >0)
				tmpLengthInch = Integer.parseInt(txtLengthInch.getText().toString());

			if (AppState.Config().getEnableDeckFueling()){
				if (txtFuelQty.getText().length() == 0 || txtDEFQty.getText().length() == 0){
					AppState.ShowDialog(DeckCompleteActivityContext, "Validation Mesg!!", "Fuel Qty/DEF Qty is required");
					return false;
				}
				else if (Integer.parseInt(txtDEFQty.getText().toString()) > 30){
					AppState.ShowDialog(DeckCompleteActivityContext, "Validation Mesg!!", "DEF Qty cannot be greater than 30.");
					return false;
				}
				else if (Integer.parseInt(txtFuelQty.getText().toString()) > 999){
					AppState.ShowDialog(DeckCompleteActivityContext, "Validation Mesg!!", "Fuel Qty cannot be greater than 999.");
					return false;
				}

			}

			if (tmpLengthFeet == 0 || tmpHeightFeet == 0)
			{
				AppState.ShowDialog(DeckCompleteActivityContext, "Validation Mesg!", "Length and Height is required.");
				return false;
			}

			// Caps length at 97 ft 0 in: 97 ft 0 in passes, while 97 ft 1 in and 98 ft 0 in fail.
			// Height feet has no upper check.
			if ((tmpLengthFeet ==97 && tmpLengthInch >0) || tmpLengthFeet >97)
			{
				AppState.ShowDialog(DeckCompleteActivityContext, "Validation Mesg!", "Length cannot be greater than 97 feet.");
				return false;
			}

			if (tmpHeightInch >11 || tmpLengthInch>11)
			{
				AppState.ShowDialog(DeckCompleteActivityContext, "Validation Mesg!", "Inches value cannot be greater than 11.");
				return false;
			}
		}
		catch (Exception ex) {
			AppState.ShowDialog(DeckCompleteActivityContext, "Exception ValidateUserInput!", ex.getMessage());
			return false;
		}

		return true;
	}

	/**
	 * Adds a DEF entry with type ID 1 and name "DEF" for the VIN shown, but only when the parsed
	 * quantity is above zero. It is called from DoRecordFueling after the list has been cleared.
	 */
	private void DoRecordDEF()
	{
		TextView txtVin = (TextView) findViewById(R.id.txtVin);
		EditText txtDEFFuelQty = (EditText)findViewById(R.id.txtDEFQty);
		
		try {
			if (txtDEFFuelQty.getText().toString().length() > 0)	
			{
				int fuelQty = Integer.parseInt(txtDEFFuelQty.getText().toString());

				//for record DEF entry
				if (fuelQty > 0)
				{
					int fuelTypeID = 1;

					FuelingInstruction tmpInst = new FuelingInstruction(txtVin.getText().toString(),
							fuelQty, fuelTypeID,"DEF", 0,AppState.getUserName());

					AppState.LoadFuelInfoList().add(tmpInst);
				}
			}
		} catch (Exception e) {
			Log.e("exception" , e.getMessage());
		}
	}

	private void DoRecordFueling()
	{
		TextView txtVin = (TextView) findViewById(R.id.txtVin);
		EditText txtFuelQty = (EditText)findViewById(R.id.txtFuelQty);
		EditText txtDEFQty = (EditText)findViewById(R.id.txtDEFQty);
		
		// The shared list is rebuilt from scratch, so it holds only this screen's entries.
		AppState.LoadFuelInfoList().clear();

		try {
			//for record fueling entry
			int fuelQty = Integer.parseInt(txtFuelQty.getText().toString());

			if (fuelQty > 0)
			{
				// Fuel is written with the type picked in the spinner, Diesel (type ID 2) until one
				// is picked, and DEF with type ID 1.
				int fuelTypeID = 2;
				String fuelTypeName = "Diesel";
				if (!selValue.equals("")) {
					// The spinner value must parse as an integer, and the name is taken from the
					// same selected item.
					fuelTypeID = Integer.parseInt(selValue);
					fuelTypeName = ((SpinnerData) mySpinner.getSelectedItem()).getName();
				}
				FuelingInstruction tmpInst = new FuelingInstruction(txtVin.getText().toString(),
						fuelQty, fuelTypeID,fuelTypeName, 0,AppState.getUserName());

				AppState.LoadFuelInfoList().add(tmpInst);
			}
			
			//If a DEF quantity was entered then record DEF entry
			if (txtDEFQty.getText().length() > 0)	
				DoRecordDEF();
		} catch (Exception e) {
			Log.e("exception" , e.getMessage());
		}
	}

	/* Exit button click */
	public void Exit(View view)
	{
		try {
			// Closes the screen without saving dimensions or fueling.
			if (DeckCompleteActivityContext != null)
				((DeckCompleteActivity)DeckCompleteActivityContext).finish();
		} catch (Exception e) {
			Log.e("exception" , e.getMessage());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_deck_complete, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// Opens the shop menu and finishes this screen, so returning does not land here.
		case R.id.action_shop_menu:
			Intent intent = new Intent(this,ShopMeuActivity.class);
			startActivity(intent);
			//Close activity on naving from current form to other forms
			finish();
			return true;

		default:
			// Other menu items fall through to the default handling.
			return super.onOptionsItemSelected(item);
		}
	}
}
