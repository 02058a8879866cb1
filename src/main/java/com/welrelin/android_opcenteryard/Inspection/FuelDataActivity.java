/*
 * Collects fuel data for the current inspection: inches of fuel and capacity for the left and
 * right tanks, plus a DEF level chosen from a spinner. Init builds the spinner and fills the four
 * fields and the spinner from values held in AppState. For terminal id "469" it also replaces the
 * field labels with Spanish text. btnOK_Click checks the input in a fixed order, and only when
 * every check passes writes all five values back to AppState and closes the screen. Exit closes
 * without saving.
 */
package com.welrelin.android_opcenteryard.Inspection;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.welrelin.android_opcenteryard.R;
import com.welrelin.android_opcenteryard_adapter.LocationsAdapter;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_businessentity.SpinnerData;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class FuelDataActivity extends Activity {
    
    /**
     * Static and set in onCreate, so dialogs and the finish calls use the instance created last.
     */
    public  static Context 	  FuelDataActivityContext;
    private LocationsAdapter adapter;                   		//Define Spinner Adapter
    private Spinner DEFLevelSpinner;   
   
    /**
     * Value of the spinner entry last reported as selected: "" before any selection, and "-1" for
     * "N/A".
     */
    private String SelDefval = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fuel_data);
        FuelDataActivityContext = this;
        Init();
        
	       //RESIZE THE WINDOW WHEN THE SOFT KEYBOARD IS SHOWN
	    this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.fuel_data, menu);
        return true;
    }
    
    private void Init()
    {
    	// The "###" pattern prints the fuel level with no decimal places and no grouping
    	// separator.
    	DecimalFormat df =new DecimalFormat("###");
    	 
    	// Must run before the setSelection call below, because it creates both the adapter and
    	// DEFLevelSpinner that those lines use.
    	PopulateDefLevelSpinner();
    	EditText LeftTankFuelLevel = (EditText)findViewById(R.id.txtLeftTankInchs);
  	  
    	 EditText LeftTankCpcty = (EditText)findViewById(R.id.txtLeftTnkCpcty);
    	
    	
    	EditText RightTankFuelLevel = (EditText)findViewById(R.id.txtRightTankInchs);
  	  
   	 	EditText RightTankCpcty = (EditText)findViewById(R.id.txtRightTankCpcty);
   	 	
   	 	// Only positive stored values are shown; zero or below leaves the field empty, and
   	 	// btnOK_Click then rejects the form until it is filled in.
   	 	LeftTankFuelLevel.setText(AppState.getLeftTankFuelLevel() > 0?df.format(AppState.getLeftTankFuelLevel()).toString():"");     
   	 	LeftTankCpcty.setText(AppState.getLeftTankCapacity() > 0?Integer.toString(AppState.getLeftTankCapacity()):"");
   	 	
   	 	RightTankCpcty.setText(AppState.getRightTankCapacity() > 0?Integer.toString(AppState.getRightTankCapacity()):"");
   	 	RightTankFuelLevel.setText(AppState.getRightTankFuelLevel() > 0?df.format(AppState.getRightTankFuelLevel()).toString():""); 
   	 	
   	 	adapter.notifyDataSetChanged();
   	 	// Maps the stored level to a spinner position. -1 picks position 1 ("N/A"), and a positive
   	 	// level n picks n + 1, so 3 gives position 4, the "3" entry. 0 or any other negative value
   	 	// picks position 0 ("select").
   	 	DEFLevelSpinner.setSelection(AppState.getDefLevel() == -1?1:(AppState.getDefLevel() > 0?AppState.getDefLevel() + 1:0 ));
        TextView lblDeflevel = (TextView)findViewById(R.id.lblDeflevel);
        
        TextView lblLeftTankCpcty = (TextView)findViewById(R.id.lblLeftTankCapacity);
        TextView lblLeftTankInches = (TextView)findViewById(R.id.lblLeftTankInches);
        TextView lblRightTankInches = (TextView)findViewById(R.id.lblRightTankInches);
   	 	TextView lblRightTankCpcty= (TextView)findViewById(R.id.lblRightTankCapacity);
   	 	
   	 	// Only the label text changes; the validation and the English dialog messages stay the
   	 	// same.
   	 	if(AppState.Config().getTerminalId().equals("469") )
        {
              lblDeflevel.setText("DEFLevel");
              lblLeftTankCpcty.setText("CapacidadTanqueIzq:");
              lblLeftTankInches.setText("PulgTanqueIzq:");
              lblRightTankInches.setText("PulgTanqueDerecho:");
              lblRightTankCpcty.setText("CapacidadTanqueDerecho");
        }
   	 	
        
    }

    /**
     * Entry positions matter to Init. Position 0 is the "select" placeholder with value "",
     * position 1 is "N/A" with value "-1", and positions 2 to 5 are levels 1 to 4, each with the
     * same digit as name and value.
     */
    public void PopulateDefLevelSpinner()
   	{
   		try
   		{
   			ArrayList<SpinnerData> DefVals = new ArrayList<SpinnerData>(); 
   			DefVals.add(0,new SpinnerData("", "select"));
   			DefVals.add(1,new SpinnerData("-1", "N/A"));
   			
   			DefVals.add(2,new SpinnerData("1", "1"));
   			
   			DefVals.add(3,new SpinnerData("2", "2"));
   			
   			DefVals.add(4,new SpinnerData("3", "3"));
   			
   			DefVals.add(5,new SpinnerData("4", "4"));
   			
   			adapter = new LocationsAdapter(this, android.R.layout.simple_spinner_item, DefVals);
   			
   			DEFLevelSpinner = (Spinner)findViewById(R.id.DefSpinner);
   			DEFLevelSpinner.setAdapter(adapter);
   			DEFLevelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

   			@Override
   				public void onItemSelected(AdapterView<?> adapterView, View view, int i,
   				long l) {
   					SpinnerData SpinnerChoice = (SpinnerData) DEFLevelSpinner.getItemAtPosition(i);  
   					SelDefval = SpinnerChoice.getValue();
   				}

   			@Override
   				public void onNothingSelected(AdapterView<?> adapterView) {
   				}
   			}); 
   		}
   		catch(Exception ex)
   		{
   			AppState.ShowDialog(FuelDataActivityContext, "Error!", ex.getMessage());
   		}
   		
   	}
    
    public void btnOK_Click(View v)
    {   try{
        EditText LeftTankFuelLevel = (EditText)findViewById(R.id.txtLeftTankInchs);
    	EditText LeftTankCpcty = (EditText)findViewById(R.id.txtLeftTnkCpcty);
        EditText RightTankFuelLevel = (EditText)findViewById(R.id.txtRightTankInchs);
        EditText RightTankCpcty = (EditText)findViewById(R.id.txtRightTankCpcty);
        
         // The checks run in this order, and the first that fails shows its dialog and stops:
         // placeholder still chosen, any of the four fields empty, either capacity over 250,
         // either inch reading over 25.
         if (((SpinnerData)DEFLevelSpinner.getSelectedItem()).getName().equals("select"))
         {
        	 AppState.ShowDialog(FuelDataActivityContext, "Validation Mesg!", "Select the DEf value to continue.");  
         }
         else if(RightTankCpcty.getText().toString().length() == 0 || LeftTankCpcty.getText().toString().length() == 0 || LeftTankFuelLevel.getText().toString().length() == 0 || RightTankFuelLevel.getText().toString().length() == 0)
         {
        	 AppState.ShowDialog(FuelDataActivityContext, "Validation Mesg!", "Enter the values for all the fields.");  
         }
         else if(Integer.parseInt(RightTankCpcty.getText().toString())  > 250  ||  Integer.parseInt(LeftTankCpcty.getText().toString()) > 250)
         {
        	 AppState.ShowDialog(FuelDataActivityContext, "Error!", "Tank Capacity cannot be greater than 250gallons");
         }
         
         else if(Integer.parseInt(LeftTankFuelLevel.getText().toString()) > 25 || Integer.parseInt(RightTankFuelLevel.getText().toString()) >25 )
         {
        	 AppState.ShowDialog(FuelDataActivityContext, "Error!", "Tank inches cannot be greater than 25."); 
         }
         else
         {
        	// "N/A" stores -1; a level entry stores its value as an integer, so choosing "3"
        	// stores 3.
        	if(((SpinnerData)DEFLevelSpinner.getSelectedItem()).getName().equals("N/A"))
        	{
        		AppState.setDefLevel(-1);
        	}
        	else if(((SpinnerData)DEFLevelSpinner.getSelectedItem()).getName().equals(""))
	        	{
	        		AppState.setDefLevel(0);
	        	}
        	
        	else
        		AppState.setDefLevel(Integer.valueOf(((SpinnerData)DEFLevelSpinner.getSelectedItem()).getValue()));
	
          // Every field already parsed during validation, so these conversions succeed and store
          // exactly the values that were checked.
          AppState.setLeftTankFuelLevel(Integer.parseInt(LeftTankFuelLevel.getText().toString()));
          AppState.setRightTankFuelLevel(Integer.parseInt(RightTankFuelLevel.getText().toString()));
         
          AppState.setLeftTankCapacity(Integer.parseInt(LeftTankCpcty.getText().toString()));
          AppState.setRightTankCapacity(Integer.parseInt(RightTankCpcty.getText().toString()));
          
          // Finishing comes after all five setters, so a closed screen means everything was saved.
          if(FuelDataActivityContext != null) { 
        	  ((FuelDataActivity)FuelDataActivityContext).finish();
          }
         }
        }
    catch(Exception ex)
    {
    	// Any exception from validation or saving ends here with its message, and the screen stays
    	// open.
    	AppState.ShowDialog(FuelDataActivityContext, "Exception!", ex.getMessage());  
    }
    }

    /**
     * Closes without touching AppState, so edits made on this screen are dropped.
     */
    public void Exit(View v)
	{
		if(FuelDataActivityContext != null) { 
			((FuelDataActivity)FuelDataActivityContext).finish();
		}
	}
    
    
    
}
