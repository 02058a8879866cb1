/*
 * Shows a form of decking part counts, grouped into sections that can be collapsed, and fills it
 * from an on-screen numeric keypad instead of the soft keyboard. setUpViews binds every view,
 * registers this activity as the shared click listener and puts the count boxes into editTextList
 * in screen order. onClick sends digit keys to the focused box, Next moves focus along that list
 * and opens its section, and Save builds a DeckingItemModel from each box's tag and count. After a
 * confirmation it passes that model to ReceiveDeckingInventory. A handler runnable polls
 * AppState's message store count to show or hide a queue banner from onCreate until onDestroy.
 */
package com.welrelin.android_opcenteryard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrelin.android_opcenteryard_asynctask.ReceiveDeckingInventory;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_models.DeckingItemModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements View.OnClickListener so one onClick method handles every section header, expand icon
 * and keypad key that setUpViews registers.
 */
public class DeckingInventoryActivity extends Activity implements View.OnClickListener{
	// Name of the current class for logging purpose
	private final String TAG = DeckingInventoryActivity.class.getSimpleName();

	// Application context
	private Context context = this;

	// Counts collected from the inventory screen
	private DeckingItemModel deckingItems;

	/**
	 * Each section has a header row, an expand icon and a body layout; onClick passes the matching
	 * body and icon to ExpandOrCollapse, and MoveToNext uses the same icon when it reopens a
	 * section.
	 */
	private LinearLayout llExpandChain;
	private ImageButton btnExpandChain;
	private LinearLayout chainLayout;
	
	private LinearLayout llExpandUBolt;
	private ImageButton btnExpandUBolts;
	private LinearLayout uBoltsLayout;
	
	private LinearLayout llExpandJBolt;
	private ImageButton btnExpandJBolts;
	private LinearLayout jBoltsLayout;
	
	private LinearLayout llExpandWasher;
	private ImageButton btnExpandWashers;
	private LinearLayout washerLayout;
	
	private LinearLayout llExpandNut;
	private ImageButton btnExpandNuts;
	private LinearLayout nutsLayout;
	
	private LinearLayout llExpandHoseKits; 
	private ImageButton btnExpandHoseKits ;
	private LinearLayout hoseKitsLayout  ;
	
	private LinearLayout llExpandCompositeFittings;
	private ImageButton btnExpandCompositeFittings;
	private LinearLayout compositeFittingsLayout ;
	
	/**
	 * Icon and body for the electrical section, toggled together in onClick and reopened by
	 * MoveToNext when focus moves into it.
	 */
	private ImageButton btnExpandElectricalFittings;
	private LinearLayout electricalFittingsLayout;
	
	/**
	 * Digit keys; each one's view tag holds the text that onClick passes to UpdateText.
	 */
	private Button btnOne;
	private Button btnTwo;
	private Button btnThree;
	private Button btnFour;
	private Button btnFive;
	private Button btnSix;
	private Button btnSeven;
	private Button btnEight;
	private Button btnNine;
	private Button btnZero;

	/**
	 * Next moves focus, Erase removes one character, Clear confirms and then empties every box,
	 * and Save starts Finish.
	 */
	private Button btnNext;
	private ImageButton btnErase;
	private Button btnClear;
	private Button btnSave;

	/**
	 * Count boxes; each one bound in setUpViews needs an integer view tag that Finish maps to a
	 * model setter, and the order they are added to editTextList sets the Next order.
	 */
	private EditText edt38Chain;
	private EditText edt12Chain;
	private EditText edtBogieWebStrap;
	private EditText edt14UBots;
	private EditText edt16UBolts;
	private EditText edt18UBolts;
	private EditText edt20UBolts;
	private EditText edt22UBolts;
	private EditText edt24UBolts;
	private EditText edt26UBolts;
	private EditText edt28uBolts;
	private EditText edt30UBolts;
	private EditText edt5JBolts;
	private EditText edt7jBolts;
	private EditText edt34USS;
	private EditText edt34SAE;
	private EditText edt34Lock;
	private EditText edt34Nuts;
	private EditText edtUniversal1;
	private EditText edtUniversal2;
	private EditText edtUniversal3;
	private EditText edtUniversal4;
	private EditText edtGladHandPushConnect;
	private EditText edt38UnionTee;
	private EditText edt12UnionTee;
	private EditText edt121238UnionTee;
	private EditText edt3812StraightTee;
	private EditText edtWire18By1;
	private EditText edtWire18By4;
	
	// List of all the Textbox where values can be entered .
	List<EditText> editTextList;

	// Application context
	public static Context DeckingInventoryActivityContext;
	
	// Queue Count related logic
	private Handler handler = new Handler();

	/**
	 * Inflates the layout and stores the instance in DeckingInventoryActivityContext, which
	 * ClearAllText uses to build its dialog. It posts the first queue refresh 200 ms ahead and
	 * then binds views; the posted task runs on the main looper after onCreate returns, so
	 * setUpViews has already run by then.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deck_inventory);

		// assign activity context/instance to a public variable
        DeckingInventoryActivityContext = DeckingInventoryActivity.this;
		
		//to show the app_icon at top-left
		if(getActionBar() != null){
			// getActionBar returns null when the theme has no action bar, hence the check before
			// enabling the up arrow.
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
		//to make sure keypad won't automatically display every time when activity opens
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				
		// this is to refresh the queue number
		handler.postDelayed(runnable, 200);
		// Must run before any click arrives, because the keypad, Next, Erase and Finish handlers
		// all read editTextList and the bound fields.
		setUpViews();
	}
	
	/** This is to refresh the queue number */
	private Runnable runnable = new Runnable()
	{
		// Refreshes the banner and then reposts itself, so after the first 200 ms delay it repeats
		// about every 100 ms on the main thread until onDestroy removes it.
		@Override
		public void run()
		{
			UpdateQueueCount();
			handler.postDelayed(this, 100);
		}
	};

	@Override
	protected void onDestroy() {
		// Removing the callbacks stops the self-reposting runnable; without this the handler would
		// keep calling UpdateQueueCount after the activity is destroyed.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	/** To Update/Refresh the Queue count */
	public void UpdateQueueCount(){
		try
		{
			// A positive count shows the text in tvQueueCount and makes linear1 visible, for
			// example 3 becomes "Queue: 3". Zero or less hides linear1 with GONE, so it takes no
			// space in the layout.
			int intMesgStoreCount = AppState.getMesgStoreCount();
     		TextView txtView = (TextView)findViewById(R.id.tvQueueCount);
   		    LinearLayout linearLayout = (LinearLayout)findViewById(R.id.linear1);
   		    if(intMesgStoreCount > 0){
   				String strMesgStoreCount = "Queue: " + Integer.toString(intMesgStoreCount);
   				txtView.setText(strMesgStoreCount);
   			    linearLayout.setVisibility(View.VISIBLE);
     		}else{
   			    linearLayout.setVisibility(View.GONE);
   		    }  				
		}
		catch(Exception ex)
		{
			// Exceptions are printed and swallowed; if one escaped into run, the repost after it
			// would never happen and the polling would stop.
			ex.printStackTrace();
		}
	}
	
	/**
	 * Looks up the section bodies, header rows, keypad keys and expand icons and sets this
	 * activity as the listener for each, then builds editTextList. Field values here are what
	 * onClick, MoveToNext and ExpandOrCollapse later rely on.
	 */
	private void setUpViews() {
		chainLayout = (LinearLayout) findViewById(R.id.chainLayout);
		uBoltsLayout = (LinearLayout) findViewById(R.id.uBoltLayout);
		jBoltsLayout = (LinearLayout) findViewById(R.id.jBoltLayout);
		washerLayout = (LinearLayout) findViewById(R.id.washersLayout);
		nutsLayout = (LinearLayout) findViewById(R.id.nutsLayout);
		hoseKitsLayout = (LinearLayout) findViewById(R.id.hoseKitsLayout);
		compositeFittingsLayout = (LinearLayout) findViewById(R.id.compositeFittingsLayout);
		electricalFittingsLayout = (LinearLayout) findViewById(R.id.electricalFittingsLayout);
		
	
		// Long and Chain 
		llExpandChain = (LinearLayout)findViewById(R.id.llExpandChain);
		// Header rows are clickable too, so tapping anywhere on a header toggles its section the
		// same way as its icon.
		llExpandChain.setOnClickListener(this);
					
		llExpandUBolt = (LinearLayout)findViewById(R.id.llExpandUBolt); 
		llExpandUBolt.setOnClickListener(this);
		
	
		llExpandJBolt = (LinearLayout)findViewById(R.id.llExpandJBolt);
		llExpandJBolt.setOnClickListener(this);

		llExpandWasher = (LinearLayout)findViewById(R.id.llExpandWashers);
		llExpandWasher.setOnClickListener(this);
		
		llExpandNut = (LinearLayout)findViewById(R.id.llExpandNuts);
		llExpandNut.setOnClickListener(this);
		
		llExpandHoseKits = (LinearLayout)findViewById(R.id.llExpandHoseKits);
		llExpandHoseKits.setOnClickListener(this);
		
		llExpandCompositeFittings = (LinearLayout)findViewById(R.id.llExpandCompositeFittings);
		llExpandCompositeFittings.setOnClickListener(this);
		
		
		
		
		// Keypad buttons
		btnOne = (Button) findViewById(R.id.buttonOne);
		// Keypad keys all route to onClick, which tells digits apart from commands by view id.
		btnOne.setOnClickListener(this);
		
		btnTwo = (Button) findViewById(R.id.buttonTwo);
		btnTwo.setOnClickListener(this);

		btnThree = (Button) findViewById(R.id.buttonThree);
		btnThree.setOnClickListener(this);

		btnFour = (Button) findViewById(R.id.buttonFour);
		btnFour.setOnClickListener(this);

		btnFive = (Button) findViewById(R.id.buttonFive);
		btnFive.setOnClickListener(this);

		btnSix = (Button) findViewById(R.id.buttonSix);
		btnSix.setOnClickListener(this);

		btnSeven = (Button) findViewById(R.id.buttonSeven);
		btnSeven.setOnClickListener(this);

		btnEight = (Button) findViewById(R.id.buttonEight);
		btnEight.setOnClickListener(this);

		btnNine = (Button) findViewById(R.id.buttonNine);
		btnNine.setOnClickListener(this);

		btnZero = (Button) findViewById(R.id.buttonZero);
		btnZero.setOnClickListener(this);
		
		btnNext = (Button) findViewById(R.id.buttonNext);
		btnNext.setOnClickListener(this);
		
		btnClear = (Button) findViewById(R.id.buttonClear);
		btnClear.setOnClickListener(this);
		
		btnErase = (ImageButton) findViewById(R.id.buttonErase);
		btnErase.setOnClickListener(this);
		
		btnSave = (Button) findViewById(R.id.buttonSave);
		btnSave.setOnClickListener(this);
	
		
		
		// Each expand icon shares a case in onClick with its header row.
		btnExpandChain = (ImageButton)findViewById(R.id.btnExpandChain);
		btnExpandChain.setOnClickListener(this);
		
		btnExpandUBolts = (ImageButton)findViewById(R.id.btnUBoltExpand);
		btnExpandUBolts.setOnClickListener(this);
		
		btnExpandJBolts = (ImageButton)findViewById(R.id.btnExpandSmallJBolt);
		btnExpandJBolts.setOnClickListener(this);
		
		btnExpandWashers = (ImageButton)findViewById(R.id.btnExpandWashers);
		btnExpandWashers.setOnClickListener(this);
		
		btnExpandHoseKits =(ImageButton)findViewById(R.id.btnExpandHoseKits);
		btnExpandHoseKits.setOnClickListener(this);
		
		btnExpandCompositeFittings = (ImageButton)findViewById(R.id.btnExpandCompositeFittings);
		btnExpandCompositeFittings.setOnClickListener(this);
		
		btnExpandElectricalFittings = (ImageButton)findViewById(R.id.btnExpandElectricalFittings);
		btnExpandElectricalFittings.setOnClickListener(this);
		
		btnExpandNuts = (ImageButton) findViewById(R.id.btnExpandNuts);
		btnExpandNuts.setOnClickListener(this);
		
		// Putting all the EditText controls in a list to iterate them easily
		editTextList = new ArrayList<EditText>();
		
		/* Long and Chain */
		edt38Chain = (EditText) findViewById(R.id.editText_38Chain);
		// The first box added is the one ClearTextAfterSubmit and ClearAllText refocus, and
		// MoveToNext walks the list from here in this order.
		editTextList.add(edt38Chain);

		edt12Chain = (EditText) findViewById(R.id.editText_12Chain);
		editTextList.add(edt12Chain);

		edtBogieWebStrap = (EditText) findViewById(R.id.editText_BogieWebStrap);
		editTextList.add(edtBogieWebStrap);

		
		
		/* U Bolts*/
		edt14UBots = (EditText) findViewById(R.id.editText_14UBolt);
		editTextList.add(edt14UBots);

		edt16UBolts = (EditText) findViewById(R.id.editText_16UBolt);
		editTextList.add(edt16UBolts);

		edt18UBolts = (EditText) findViewById(R.id.editText_18UBolt);
		editTextList.add(edt18UBolts);

		edt20UBolts = (EditText) findViewById(R.id.editText_20UBolt);
		editTextList.add(edt20UBolts);

		edt22UBolts = (EditText) findViewById(R.id.editText_22UBolt);
		editTextList.add(edt22UBolts);

		edt24UBolts = (EditText) findViewById(R.id.editText_24UBolt);
		editTextList.add(edt24UBolts);

		edt26UBolts = (EditText) findViewById(R.id.editText_26UBolt);
		editTextList.add(edt26UBolts);

		edt28uBolts = (EditText) findViewById(R.id.editText_28UBolt);
		editTextList.add(edt28uBolts);

		edt30UBolts = (EditText) findViewById(R.id.editText_30UBolt);
		editTextList.add(edt30UBolts);

		
		
		/* J Bolts */
		edt5JBolts = (EditText) findViewById(R.id.editText_5JBolt);
		editTextList.add(edt5JBolts);

		edt7jBolts = (EditText) findViewById(R.id.editText_7JBolt);
		editTextList.add(edt7jBolts);
		
		
		
		/* Washers */
		edt34USS = (EditText) findViewById(R.id.editText_34USSWasher);
		editTextList.add(edt34USS);

		edt34SAE = (EditText) findViewById(R.id.editText_34SAEWasher);
		editTextList.add(edt34SAE);

		edt34Lock = (EditText) findViewById(R.id.editText_34LockWasher);
		editTextList.add(edt34Lock);
		
		
		
		/* Nuts*/
		edt34Nuts = (EditText) findViewById(R.id.editText_34Nuts);
		editTextList.add(edt34Nuts);

		
		
		/* HoseKits */
		edtUniversal4 = (EditText) findViewById(R.id.editText_Universal4);
		editTextList.add(edtUniversal4);
		
		edtGladHandPushConnect = (EditText) findViewById(R.id.editText_GladHand);
		editTextList.add(edtGladHandPushConnect);
		

		
		/* Composite Fittings */
		edt38UnionTee = (EditText) findViewById(R.id.editText_38UnionTee);
		editTextList.add(edt38UnionTee);
		
		edt12UnionTee = (EditText) findViewById(R.id.editText_12UnionTee);
		editTextList.add(edt12UnionTee);
		
		edt121238UnionTee = (EditText) findViewById(R.id.editText_121238UnionTee);
		editTextList.add(edt121238UnionTee);
				
		edt3812StraightTee = (EditText) findViewById(R.id.editText_3812StraightUnion);
		editTextList.add(edt3812StraightTee);

		
		
		/* Electrical Fittings*/
		edtWire18By1 = (EditText) findViewById(R.id.editText_18By1Wire);
		editTextList.add(edtWire18By1);

		edtWire18By4 = (EditText) findViewById(R.id.editText_18By4Wire);
		editTextList.add(edtWire18By4);

		
		// No soft keyboard for the boxes, but keep them focusable with a visible cursor for the on-screen keypad
		for (EditText et : editTextList) {
				// setInputType(TYPE_NULL) runs first; setRawInputType then changes only the stored
				// type value and keeps the key listener that setInputType installed.
				et.setInputType(InputType.TYPE_NULL);
				et.setRawInputType(InputType.TYPE_CLASS_NUMBER);
				et.setTextIsSelectable(true);			
		}
	}
	
	// This method is called when a keypad button is pressed
	private void UpdateText(String digit) {
		// Appends the digit at the end of whichever box has focus, not at the cursor, so pressing
		// 1 and then 2 on an empty box gives "12". If no box has focus, the digit is dropped.
		Log.i(TAG, "Update Text with digit: " + digit);
		for (EditText et : editTextList) {
			if(et.hasFocus()){
				et.append(digit);
			}
		}
	}
	
			
	// To move the focus to next/Existing Editbox
	private void MoveToNext() {
		
		Log.i(TAG, "Move to Next Edittext");
		// Becomes true once the focused box is found; the next box in the list is the one that
		// gets focus. If the focused box is last or no box has focus, the loop ends without moving
		// focus.
		boolean shouldSetFocus = false;
		
		LinearLayout parentLinearLayout = null;
		LinearLayout gpLinearLayout = null;
		int layoutId =0;
		
		for (EditText et : editTextList) {
			if (!shouldSetFocus) {
				if (et.hasFocus()) {
					shouldSetFocus = true;
				}
				continue;
			}
			
			// The box's grandparent LinearLayout is treated as its section body, which assumes
			// each box sits in a row layout directly inside the section layout; that grandparent's
			// id picks the case below.
			ViewParent parent = et.getParent();
			
			   if(parent != null && parent instanceof LinearLayout){
				 parentLinearLayout = (LinearLayout)parent;
		        }
			   
			  if(parentLinearLayout != null){
				   ViewParent grandPrent = parentLinearLayout.getParent();
				     if(grandPrent != null && grandPrent instanceof LinearLayout){
					    gpLinearLayout = (LinearLayout)grandPrent;
					     layoutId = gpLinearLayout.getId();
				    }
			    }
			
			// If the next box's section is collapsed, it is made visible and its icon set to the
			// expanded image. For example, Next from the bogie web strap box reopens uBoltLayout
			// when the first U-bolt box lies inside it. An id matching no case leaves visibility
			// unchanged.
			switch(layoutId){
			
			
			case R.id.chainLayout:
				if(gpLinearLayout.getVisibility() == View.GONE){
					gpLinearLayout.setVisibility(View.VISIBLE);
					btnExpandChain.setImageResource(R.drawable.ic_action_expand);
				}
				break;

			
			case R.id.uBoltLayout:
				if(gpLinearLayout.getVisibility() == View.GONE){
					gpLinearLayout.setVisibility(View.VISIBLE);
					btnExpandUBolts.setImageResource(R.drawable.ic_action_expand);
				}
				break;
			
			
			case R.id.jBoltLayout:
				if(gpLinearLayout.getVisibility() == View.GONE){
					gpLinearLayout.setVisibility(View.VISIBLE);
					btnExpandJBolts.setImageResource(R.drawable.ic_action_expand);
				}
				break;
			
				
			case R.id.washersLayout:
				if(gpLinearLayout.getVisibility() == View.GONE){
					gpLinearLayout.setVisibility(View.VISIBLE);
					btnExpandWashers.setImageResource(R.drawable.ic_action_expand);
				}
				break;
				
				
			case R.id.nutsLayout:
				if(gpLinearLayout.getVisibility() == View.GONE){
					gpLinearLayout.setVisibility(View.VISIBLE);
					btnExpandNuts.setImageResource(R.drawable.ic_action_expand);
				}
				break;
			
				
			case R.id.hoseKitsLayout:
				if(gpLinearLayout.getVisibility() == View.GONE){
					gpLinearLayout.setVisibility(View.VISIBLE);
					btnExpandHoseKits.setImageResource(R.drawable.ic_action_expand);
				}
				break;
				
				
			case R.id.compositeFittingsLayout:
				if(gpLinearLayout.getVisibility() == View.GONE){
					gpLinearLayout.setVisibility(View.VISIBLE);
					btnExpandCompositeFittings.setImageResource(R.drawable.ic_action_expand);
				}
				break;
				
				
			case R.id.electricalFittingsLayout:
				if(gpLinearLayout.getVisibility() == View.GONE){
					gpLinearLayout.setVisibility(View.VISIBLE);
					btnExpandElectricalFittings.setImageResource(R.drawable.ic_action_expand);
				}
				break;
			}
			
			
			// Focus is requested only after expanding, because a GONE view cannot take focus; the
			// break ends the walk after one move.
			et.requestFocus();
			break;
		}
	}

	// To clear all the textboxes after a submit
		public void ClearTextAfterSubmit() {
			// Empties every box and refocuses the first one without asking, unlike ClearAllText.
			for (EditText text : editTextList) {
				text.setText("");
			}
	       
			// Assigning Focus to first IBT
	       edt38Chain.requestFocus();
		}
	
	//To show the Alertbox for clearing all the EditText 
		public void ClearAllText(){
		
		// Builds the dialog on the static instance reference set in onCreate. With
		// setCancelable(false), the back key cannot dismiss it, so the user must choose Yes or No.
		AlertDialog.Builder builder = new AlertDialog.Builder(DeckingInventoryActivityContext);
		builder.setMessage("Are you sure you want to Clear the entire inventory?");
		builder.setCancelable(false);
		builder.setPositiveButton(
				"Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Log.i(TAG, "Clear all Edittext");
						// Yes does the same reset as ClearTextAfterSubmit; No cancels the dialog
						// and leaves every value in place.
						for (EditText text : editTextList) {
							text.setText("");
						}
				       
						// Assigning Focus to first IBT
						edt38Chain.requestFocus();
					}
				});
		builder.setNegativeButton("No",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	// This method is called when erase button on screen keypad UI is pressed
	private void EraseText() {
		Log.i(TAG, "Erase Edittext");
		for (EditText et : editTextList) {
			// Acts only on a focused, non-empty box and stops at the first match.
			if(et.hasFocus() && et.getText().length() > 0){
				// Trailing spaces are trimmed before one character is cut, so "12 " becomes "1".
				// The cursor is then put back at the end so later digits append there.
				String current = et.getText().toString().trim();
				et.setText(current.substring(0,current.length()-1));
				et.setSelection(et.getText().length(), et.getText().length());
				break;
			}
		}
	}
	
	// This method is called when enter/Finish button on screen keypad UI is pressed
	private void Finish() {
		// A new model is made on each press, so values from an earlier Save do not carry over. The
		// location id comes from the config's business entity ID, parsed with Integer.valueOf.
		deckingItems = new DeckingItemModel();
		deckingItems.setLocationBEID(Integer.valueOf(AppState.mConfig.getBusinessEntityID()));
		
		Log.i(TAG, "Starting to Finish");
		for (EditText et : editTextList) {
			// Each box's tag must parse as an integer. An empty box counts as 0, and "15" counts
			// as 15, before the tag picks the setter in UpdatedeckinItemObject.
			int intTagId = Integer.valueOf((et.getTag()).toString());
			Log.i(TAG, "EditText Tag: " + intTagId);
			int count = (et.getText().toString().length() > 0) ? Integer.valueOf(et.getText().toString()):0;
			UpdatedeckinItemObject(intTagId, count);
		}
		
		// Validating whether user entered count for one or more IBT.
		boolean shouldSave = DeckingItemModel.ValidateSavedObject(deckingItems);
		// ValidateSavedObject decides whether any count is worth saving; only then does the
		// confirmation dialog open, and otherwise AppState shows a notice and nothing is sent.
		if(shouldSave)
		{
			Save();
		}
		else
		{
			AppState.ShowDialog(context, "Nothing to Finish", "You need to add a value for at least one item in the list");
		}
	}

	// This method is responsible for asking user about whether he really wants
	// to save or not
	private void Save() {

		// Uses a custom dialog without a title bar whose layout supplies the title text and the
		// two buttons; setCancelable(false) means only YES or NO closes it.
		final Dialog alertDialog = new Dialog(context);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setContentView(R.layout.custom_dialog);

		final TextView titletext = (TextView) alertDialog
				.findViewById(R.id.txt_title);
		final Button btnOkay = (Button) alertDialog
				.findViewById(R.id.btn_okay);
		final Button btnCancel = (Button) alertDialog
				.findViewById(R.id.btn_cancel);
		alertDialog.setCancelable(false);

		// Assigning the strings to each components of the layout
		titletext.setText("Ready To Submit?");
		btnOkay.setText("YES");
		btnCancel.setText("NO");

		btnOkay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// YES closes the dialog and runs ReceiveDeckingInventory with a new ProgressDialog
				// and the model that Finish just built, since Finish is the only caller of Save.
				// The boxes are not cleared here.
				alertDialog.dismiss();
				Log.i(TAG, "Decking Object: " + deckingItems);
				ProgressDialog progressDialog = new ProgressDialog(context);
				ReceiveDeckingInventory receiveDeckingInventory = new ReceiveDeckingInventory(context, progressDialog, deckingItems);
				receiveDeckingInventory.execute();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// NO only dismisses, leaving the entered counts and the built model as they are.
				alertDialog.dismiss();
			}
		});

		alertDialog.show();
	}

	// This method is called to assign value based on Tag ID and
	// corresponding Count
	private void UpdatedeckinItemObject(int id, int count) {
		// Each tag value selects exactly one model setter, and a tag that matches no case is
		// ignored, so that box's count is dropped. Cases are ordered by tag value, not by screen
		// order.
		switch (id) {
		case 10122:
			deckingItems.setjBolt5(count);
			break;

		case 10123:
			deckingItems.setjBolt7(count);
			break;

		case 10132:
			deckingItems.setuBolt14(count);
			break;

		case 10133:
			deckingItems.setuBolts20(count);
			break;

		case 10134:
			deckingItems.setuBolts22(count);
			break;

		case 10135:
			deckingItems.setuBolts26(count);
			break;

		case 10136:
			deckingItems.setuBolts28(count);
			break;

		case 10137:
			deckingItems.setuBolts30(count);
			break;

		case 10146:
			deckingItems.setuBolts16(count);
			break;

		case 10147:
			deckingItems.setuBolts18(count);
			break;

		case 10148:
			deckingItems.setuBolts24(count);
			break;

		case 10155:
			deckingItems.setChain12(count);
			break;

		case 10156:
			deckingItems.setChain38(count);
			break;

		case 10182:
			deckingItems.setWire18By1(count);
			break;

		case 10184:
			deckingItems.setWire18By4(count);
			break;

		case 10270:
			deckingItems.setNut34(count);
			break;

		case 10298:
			deckingItems.setSAE34(count);
			break;

		case 10299:
			deckingItems.setUSS34(count);
			break;

		case 10304:
			deckingItems.setLock34(count);
			break;

		case 11623:
			deckingItems.setBogieWebStrap(count);
			break;

		case 12094:
			deckingItems.setUnionTee12(count);
			break;

		case 12270:
			deckingItems.setUnionTee121238(count);
			break;

		case 12376:
			deckingItems.setStraightUnion3812(count);
			break;

		case 12460:
			deckingItems.setUnionTee38(count);
			break;

		case 12858:
			deckingItems.setHoseKitUniversal4(count);
			break;

		case 12859:
			deckingItems.setGladHandWithPushConnect(count);
			break;

		}
	}

	//Common Method which is called for any expand Button Event 
	private void ExpandOrCollapse(LinearLayout layoutToExpand, ImageButton btnExpandOrCollapse){
		// Any state other than VISIBLE, including INVISIBLE, counts as collapsed and is opened.
		// Each toggle also swaps the icon, so the icon and the body stay in step.
		if(layoutToExpand.getVisibility()==View.VISIBLE){
			layoutToExpand.setVisibility(View.GONE);
			btnExpandOrCollapse.setImageResource(R.drawable.ic_action_collapse);			
		}
		else{
			layoutToExpand.setVisibility(View.VISIBLE);
			btnExpandOrCollapse.setImageResource(R.drawable.ic_action_expand);
		}
	}
	
	@Override
	public void onClick(View v) {
		// The header row id and its icon id share a case, so either one toggles the same section
		// body and icon.
		switch (v.getId()) {
		
		case R.id.llExpandChain:
		case R.id.btnExpandChain:
			ExpandOrCollapse(chainLayout, btnExpandChain);
			
			break;
			
			
		case R.id.llExpandUBolt:
		case R.id.btnUBoltExpand:
			ExpandOrCollapse(uBoltsLayout, btnExpandUBolts);
			break;
			
			
		case R.id.llExpandJBolt:
		case R.id.btnExpandSmallJBolt:
			ExpandOrCollapse(jBoltsLayout, btnExpandJBolts);
			break;
			
			
		case R.id.llExpandWashers:
		case R.id.btnExpandWashers:
			ExpandOrCollapse(washerLayout, btnExpandWashers);
			break;
			
			
		case R.id.llExpandNuts:
		case R.id.btnExpandNuts:
			ExpandOrCollapse(nutsLayout, btnExpandNuts);
			break;
			
		
		case R.id.llExpandHoseKits:
		case R.id.btnExpandHoseKits:
			ExpandOrCollapse(hoseKitsLayout, btnExpandHoseKits);			
			break;
			
			
		case R.id.llExpandCompositeFittings:
		case R.id.btnExpandCompositeFittings:
			ExpandOrCollapse(compositeFittingsLayout, btnExpandCompositeFittings);
			break;
			
		case R.id.llExpandElectricalFittings:
		case R.id.btnExpandElectricalFittings:
			ExpandOrCollapse(electricalFittingsLayout, btnExpandElectricalFittings);			
			break;
			
			
			
		case R.id.buttonOne:	
		case R.id.buttonTwo:	
		case R.id.buttonThree:	
		case R.id.buttonFour:	
		case R.id.buttonFive:	
		case R.id.buttonSix:	
		case R.id.buttonSeven:	
		case R.id.buttonEight:	
		case R.id.buttonNine:
		case R.id.buttonZero:
			//to get IncomingButton value, pass it through UpdateText() and then append it to EditText
			UpdateText(v.getTag().toString());
			break;


		case R.id.buttonClear:
				ClearAllText();
			    // The label is reset right after the dialog is shown; show() does not wait for the
			    // user's choice.
			    btnClear.setText(getResources().getString(R.string.clear));
			break;
				

		case R.id.buttonNext:
			MoveToNext();
			// The Next label is reset after focus has moved; MoveToNext may leave focus unchanged
			// when the focused box is the last one.
			btnNext.setText(getResources().getString(R.string.next_button));
			break;
	

		case R.id.buttonErase:
			EraseText();
			break;


		case R.id.buttonSave:
			// Finish builds and validates the model before any confirmation dialog appears.
			Finish();
			break;
		}

	}

}
