/*
 * Shows the options of the shared inspection record in two lists, available and already selected,
 * together with an option count and the VIN. UpdateDisplayValues rebuilds both lists and the count
 * from the record. It runs when the screen is created and again after each user-defined option is
 * added through the text field. The list click handlers only check a row and store its position in
 * the static availPos or selPos, which other classes can read. Exit finishes the screen through
 * the static context.
 */
package com.welrelin.android_opcenteryard.Inspection;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welrelin.android_opcenteryard.R;
import com.welrelin.android_opcenteryard_adapter.OptionsAdapter;
import com.welrelin.android_opcenteryard_adapter.SelOptionsAdapter;
import com.welrelin.android_opcenteryard_businessentity.AppCommons;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_businessentity.Option;

public class AddOptionsActivity extends Activity {
	
	/**
	 * Public and static, set in onCreate; the error dialogs and Exit use it, so it always refers
	 * to the instance created last.
	 */
	public static Context 	  AddOptionsActivityContext;

    private OptionsAdapter    adapter;
	private SelOptionsAdapter selAdapter;
	/**
	 * availPos and selPos hold the last clicked row of the available and selected lists, where -1
	 * means none. They are static, so other classes can read them and every instance shares them.
	 */
	public  static int availPos 		   = -1;
	public  static int selPos  		   = -1;
	
    private ListView OptionsAvailListView;  
    private ListView SelOptionsListView;
    
    /**
     * True only while UpdateDisplayValues runs, and reset in its finally block even when a step
     * throws.
     */
    private boolean mLoading = false;
    /**
     * True only for the duration of the setItemChecked call in the selected list's click handler.
     */
    private boolean mSelecting = false;
    /**
     * Set once Init has filled the screen for the first time.
     */
    private boolean mInitialized = false;
    
    private TextView txtOptionCount;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_options);
		   
		AddOptionsActivityContext = this;
		
		txtOptionCount = (TextView)findViewById(R.id.txtOptionsCount);		
		// Init must come after txtOptionCount is looked up, because UpdateDisplayValues writes the
		// count into it.
		Init();
			
		 //PAN THE WINDOW WHEN THE SOFT KEYBOARD IS SHOWN
	    this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN); 	
		
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.add_options, menu);
		return true;
	}
	
	private void Init()
	{
		TextView txtVinNumber = (TextView)findViewById(R.id.txtVinNumber);

        // The VIN is shown only when a record exists; otherwise the label keeps its layout text.
        if (AppCommons.getInspectionRecord() != null) {
            txtVinNumber.setText(AppCommons.getInspectionRecord().Vin);
        }

        //Display Items     
        UpdateDisplayValues();
		mInitialized = true;
	}
	
    /**
     * The available list is rebuilt from the record on each call. availPos goes back to -1 because
     * old positions refer to the previous adapter. Any failure here, including a null record, ends
     * in the error dialog instead of propagating.
     */
    public void ListAvailOptions() {
        try {
            Option[] avail = AppCommons.getInspectionRecord().getAvailableOptions();    
            adapter = new OptionsAdapter(this, android.R.layout.simple_spinner_item, avail);

            //initialize static varaibles
            availPos = -1; 			
	        // The listener is set again on every rebuild, but setOnItemClickListener replaces the
	        // previous one, so repeated calls do not stack handlers.
	        OptionsAvailListView = (ListView) findViewById(R.id.OptionsListView);  
	        OptionsAvailListView.setAdapter(adapter);
	        
	        //establish events for the  OptionsListView
	        OptionsAvailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
						availPos = position;
						// Checking the row only highlights it; the stored position is what later
						// code reads.
						OptionsAvailListView.setItemChecked(position, true);		
					}
	    		});	       
        } catch(Exception ex) {
        	AppState.ShowDialog(AddOptionsActivityContext, "Error!", ex.getMessage());
        }
    }

    /**
     * Same as ListAvailOptions but for getSelectedOptions: a fresh adapter, selPos back to -1
     * because old positions belonged to the old adapter, and the error dialog on any failure,
     * including a null record.
     */
    public void ListSelOptions() {
        try {
            Option[] selOptions = AppCommons.getInspectionRecord().getSelectedOptions();    
            selAdapter = new SelOptionsAdapter(this, android.R.layout.simple_spinner_item, selOptions);
            
            //initialize static varaibles
            selPos  = -1;

            SelOptionsListView = (ListView) findViewById(R.id.SelectedListView);  
            SelOptionsListView.setAdapter(selAdapter);
            
            //establish events for the  SelectedListView
            SelOptionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
					mSelecting = true;
					selPos  = position;	
					SelOptionsListView.setItemChecked(position, true);
					mSelecting = false;
				}

				public void onNothingSelected(AdapterView<?> parent) {
                }
    		});	       
        } catch(Exception ex) {
        	AppState.ShowDialog(AddOptionsActivityContext, "Error!", ex.getMessage());
        }
    }

	/**
	 * Both lists are rebuilt before the count is read, so all three show the record at the same
	 * moment.
	 */
	public void UpdateDisplayValues()
	{
		mLoading = true;
		try {
			ListAvailOptions();
	        ListSelOptions();

	        // For a null record the count is left as is; both list builders will already have
	        // shown their error dialogs.
	        if (AppCommons.getInspectionRecord() != null) {
	            txtOptionCount.setText(String.valueOf(AppCommons.getInspectionRecord().getOptionCount()));
	        }

		} finally {
			mLoading = false;
		}
    }
	
	public void  btnAdd_Click(View view){
		InputMethodManager inputManager = (InputMethodManager)
		        getSystemService(Context.INPUT_METHOD_SERVICE);
	
		EditText editTxtOptText = (EditText)findViewById(R.id.txtOptionText);
		String optionText = editTxtOptText.getText().toString();
		
		// Only zero length is rejected, so text made only of spaces is added as typed. With empty
		// text nothing is added, but the lists are still refreshed and the keyboard hidden.
		if (optionText.length() > 0){
			AppCommons.getInspectionRecord().AddUserDefinedOption(optionText);
			// Clearing the field right after adding means a second tap adds nothing.
			editTxtOptText.setText("");
		}
		
		UpdateDisplayValues();
	   
		// getCurrentFocus is checked first because there may be no focused view to take a window
		// token from.
		inputManager.hideSoftInputFromWindow((null == getCurrentFocus()) ? null : getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	 }

	
	/**
	 * Finishes the instance held in the static context, which is the one created last.
	 */
	public void Exit(View v)
	{
		if(AddOptionsActivityContext != null) { 
			((AddOptionsActivity)AddOptionsActivityContext).finish();
		}
	}
	
}
