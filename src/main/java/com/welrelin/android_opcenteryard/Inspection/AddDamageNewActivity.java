/*
 * Records vehicle damage against the current inspection record held by AppCommons, and shows that
 * record's VIN, damage count and damage list. A damage entry can be picked three ways, chosen by
 * radio buttons: cascading spinners for section, area, type and severity; a code typed on an
 * on-screen keypad; or a code read by a barcode scan. An InspectionData model holds the current
 * indices and code. Spinner listeners and a text watcher keep the spinners and the code field in
 * step with that model, and the mUpdatingDisplayValues flag stops the changes they make from
 * echoing back. Adding a damage checks that area, type and severity are chosen, stores a
 * DamageRecord, then refreshes the list and resets the selections.
 */
package com.welrelin.android_opcenteryard.Inspection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.welrelin.android_opcenteryard.R;
import com.welrelin.android_opcenteryard.scannerActivites.CaptureActivityAnyOrientation;
import com.welrelin.android_opcenteryard_adapter.DamageAdapter;
import com.welrelin.android_opcenteryard_adapter.ListViewAdapter;
import com.welrelin.android_opcenteryard_adapter.LocationsAdapter;
import com.welrelin.android_opcenteryard_businessentity.AppCommons;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_businessentity.DamageRecord;
import com.welrelin.android_opcenteryard_businessentity.InspectionData;
import com.welrelin.android_opcenteryard_businessentity.SpinnerData;
import com.google.zxing.integration.android.IntentIntegrator;

import java.util.ArrayList;

public class AddDamageNewActivity extends Activity
{
    /**
     * Set in onCreate to the newest instance of this screen. Error dialogs use it as their
     * context, and Done finishes the activity it points to.
     */
    public static Context AddDamageNewContext;

    /**
     * Replaced each time areas are loaded for a section. UpdateDisplayValues reattaches it to
     * AreaSpinner when the area index moves.
     */
    private DamageAdapter areaAdapter;
    private DamageAdapter DmgTypeAdapter;
    private ListViewAdapter DmgListAdapter;

    private DamageAdapter severityAdapter;
    private LocationsAdapter sectionsAdapter;

    /**
     * The four spinners are bound in the Populate methods, not in setUpView. They stay null until
     * the first UpdateDisplayValues builds the model and fills them.
     */
    private Spinner SectionSpinner;
    private Spinner SeveritySpinner;
    private Spinner DmgTypeSpinner;
    private Spinner AreaSpinner;

    /**
     * A display-only field. The text watcher fills it with the names and values of the selected
     * area, type and severity, joined together.
     */
    private EditText dmgCodeText;

    private Button btnClear;
    private ImageButton btnBack;
    private Button btnOne;
    private Button btnTwo;
    private Button btnThree;
    private Button btnFour;
    private Button btnFive;
    private Button btnSix;
    private Button btnSeven;
    private Button btnEight;
    private Button btnNine;
    private Button btnCalc;
    private Button btnZero;
    private Button btnPeriod;

    private Button btnNext;

    private String selSectionText = "";
    private String selSeverityValue = "";
    private String selDmgTypeValue = "";

    /**
     * Last positions reported by the spinner listeners. Code that syncs the display compares them
     * with the model's indices and moves a spinner only when they differ. Zero is the blank
     * placeholder for area, type and severity.
     */
    private int selSectionIndex = 0;
    private int selSeverityIndex = 0;
    private int selDmgTypeIndex = 0;
    private int selDmgAreaIndex = 0;

    /**
     * Built once, in the first UpdateDisplayValues call. Every later step reads and writes
     * selections through it.
     */
    private InspectionData mInspectionData;

    /**
     * False until Init finishes. Spinner listeners ignore selections while it is false, so the
     * selections made during the first population do not write back into the model.
     */
    private boolean mInitialized;

    /**
     * True while UpdateDisplayValues moves the controls. Listeners and the text watcher check it
     * so the programmatic changes do not feed back into the model or set off a further refresh.
     */
    private boolean mUpdatingDisplayValues;

    /**
     * Snapshot of the code field's text, taken in Init and UpdateDisplayValues and cleared by
     * ClearAll. onActivityResult uses it for its length check.
     */
    private String dmgCode = "";

    /**
     * The code entry field. It is the same view as R.id.txtCode, which other methods look up again
     * by id.
     */
    private EditText txtDamageCode;

    public TextView txtDamageCount;
    private ListView DamageListView;

    private ArrayList<SpinnerData> dmgList = new ArrayList<SpinnerData>();

    private Handler handler = new Handler();
    /**
     * This holds the position of the damage row last tapped in the list, or -1 before any tap and
     * after a removal. It is static, so it is shared by every instance of this screen.
     */
    public static int selectedRow = -1;
    private boolean areaPopulate = false;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_damage_new);


        // Must be set before Init, because the dialogs raised during population use this context.
        AddDamageNewContext = this;

        // Custom keyboard...
        setUpView();

        // Runs after setUpView because UpdateDamageList writes to txtDamageCount. It also builds
        // the spinners that CheckRadioButton and the keypad handlers rely on.
        Init();

        // Keeps the system keyboard hidden when the window gains focus, so the keypad layout is
        // the only way to type.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );

        // Prevents Soft keyboard from displaying...
        txtDamageCode.setInputType(InputType.TYPE_NULL);
        // With TYPE_NULL on the line above, the raw text class and selectability still keep a
        // cursor in the field. UpdateText and clearText need that cursor to append and delete at
        // the end.
        txtDamageCode.setRawInputType(InputType.TYPE_CLASS_TEXT);
        txtDamageCode.setTextIsSelectable(true);

        // This field shows the composed selection only, so it gets no input type and no selection.
        dmgCodeText.setTextIsSelectable(false);
        dmgCodeText.setInputType(InputType.TYPE_NULL);

        // Needs the button fields bound by setUpView, otherwise the listener calls hit null
        // references.
        addListenerOnButton();
        // Applies whichever entry mode is checked in the layout at start, since
        // onRadioButtonClicked runs only on later taps.
        CheckRadioButton();
    }

    /*========================================*/
    private void CheckRadioButton()
    {
        EditText editText = (EditText) findViewById(R.id.txtCode);

        RadioButton rbKeyBoard = (RadioButton)findViewById(R.id.radio_Keyboard);
        RadioButton rbScan = (RadioButton)findViewById(R.id.radio_Scan);
        RadioButton rbSelect = (RadioButton)findViewById(R.id.radio_Select);

        // Check which radio button is checked
        if(rbKeyBoard.isChecked())
        {
            // Keyboard mode hides the spinners and shows the code text. It does not call
            // ShowCustomKeyboard, so the keypad keeps whatever visibility the layout gave it.
            HideDropDowns();
            ShowDamageText();
            HideScanButton();

            editText.requestFocus();

        }

        // Select mode clears the typed code and returns every spinner to its first entry, so the
        // choice starts from the blank placeholders.
        if(rbSelect.isChecked())
        {

            ShowDropDowns();
            HideDamageText();
            HideCustomKeyboard();
            HideScanButton();

            // clear this out...
            editText.setText("");
            ResetListBoxes();
        }

        // In scan mode the field is disabled and not clickable, so text reaches it only through
        // onActivityResult's setText.
        if(rbScan.isChecked())
        {
            HideDropDowns();
            ShowDamageText();
            HideCustomKeyboard();
            ShowScanButton();

            editText.setEnabled(false);
            editText.setClickable(false);
            editText.setText("");
        }
    }
    /*========================================*/

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.add_damage, menu);
        return true;
    }
    /*=================================*/
    private void Init()
    {
        TextView txtVinNumber = (TextView)findViewById(R.id.txtVinNumber);

        // The VIN is shown only when an inspection record exists; otherwise the label keeps its
        // layout text.
        if (AppCommons.getInspectionRecord() != null)
            txtVinNumber.setText(AppCommons.getInspectionRecord().Vin);

        // instantiate a new inspection data object if the current object is null.
        // Note that this object is used to populate the drop down box for location,
        // Severity, etc...
        //  Also performs update of other drop down box controls.
        EditText editTxtDmgCode = (EditText) findViewById(R.id.txtCode);
        dmgCode = editTxtDmgCode.getText().toString();
        // The watcher is attached before UpdateDisplayValues, so that method's setText reaches it.
        // The flag set there skips the watcher's sync block, but the watcher still rebuilds the
        // label and runs afterTextChanged.
        editTxtDmgCode.addTextChangedListener(textWatcher);

        // update the display values on the this activity. Mainly the
        // damage code and drop down boxes.
        UpdateDisplayValues();

        // Update the damage list box with the current list of damage from the current inspection.
        UpdateDamageList();

        // Set only after the first population, so later user selections are treated as real
        // changes.
        mInitialized = true;
    }
    /*=================================*/
    private void DoRemoveDamage()
    {
        // A value of -1 means no row has been tapped since the last removal, so nothing is
        // removed, but the list and spinners are still refreshed.
        if (selectedRow >= 0)
          AppCommons.getInspectionRecord().RemoveDamageRecord(selectedRow);
        selectedRow = -1;

        UpdateDamageList();
        Reset();
    }
    /*=================================*/
    private void DoAddDamage()
    {
        // The record is built from the name and value of each selected area, type and severity
        // item. The section is not stored, and the record is added only when validation passes.
        if (ValidateAllFields())
        {
            // The inspection record must be non-null by now...
            AppCommons.getInspectionRecord().AddDamageRecord(
                    new DamageRecord(((SpinnerData)AreaSpinner.getSelectedItem()).getName(), ((SpinnerData)AreaSpinner.getSelectedItem()).getValue(),
                            ((SpinnerData)DmgTypeSpinner.getSelectedItem()).getName(), ((SpinnerData)DmgTypeSpinner.getSelectedItem()).getValue(),
                            ((SpinnerData)SeveritySpinner.getSelectedItem()).getName(), ((SpinnerData)SeveritySpinner.getSelectedItem()).getValue()));

            // Reset runs before mInspectionData.Reset, so it still reads the model's code as it
            // stood for the added damage.
            UpdateDamageList();
            Reset();
            mInspectionData.Reset();
        }
    }
    /*=================================*/
    private void Reset()
    {
        // If your list is populated reset and select the first item in the drop down boxes.
        if (!mInspectionData.getDamageCode().equals(""))
        {
            ResetListBoxes();
        }
        else
        {
            mInspectionData.setDamageCode("");
        }

        // Both branches then push the model back into the code field and spinners, and rebuild the
        // damage list.
        UpdateDisplayValues();
        UpdateDamageList();

    }
    /*=================================*/
    private void ResetListBoxes()
    {
        // Area, type and severity hold a blank placeholder at position 0, inserted by their
        // Populate methods, so this leaves them unchosen. The sections list has no placeholder, so
        // position 0 there is the first real section.
        SectionSpinner.setSelection(0, true);
        AreaSpinner.setSelection(0, true);
        DmgTypeSpinner.setSelection(0, true);
        SeveritySpinner.setSelection(0, true);
    }
    /*=================================*/
    private boolean ValidateAllFields()
    {
        boolean result = false;
        String errMsg = "";
        // A new tone generator is made on every call and released below, whatever the outcome.
        ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);

        // Check to make sure all required fields have vaild data.
        result = (AreaSpinner.getSelectedItemPosition() > 0) ? true : false;

        // Each check runs only if the earlier ones passed, so errMsg names the first missing field
        // in the order area, type, severity. For example, area at position 2 with type and
        // severity at 0 gives "Must Select Damage Type".
        if (!result) errMsg = "Must Select Area";

        if (result)
        {
            result = (DmgTypeSpinner.getSelectedItemPosition() > 0) ? true : false;
            if (!result) errMsg = "Must Select Damage Type";
        }

        if (result)
        {
            result = (SeveritySpinner.getSelectedItemPosition() > 0) ? true : false;
            if (!result) errMsg = "Must Select Severity";
        }

        if (!result)
        {
            // Signal the user.
            tg.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
            // The beep and dialog come only on failure. The caller adds nothing when false is
            // returned.
            AppState.ShowDialog(AddDamageNewContext, "error!", errMsg);
        }

        tg.release();

        return result;
    }
    /*=================================*/
    private void UpdateDamageList()
    {
        // Needs a current inspection record, because getDamageRecords is called before the null
        // check further down.
        DamageRecord[] records = AppCommons.getInspectionRecord().getDamageRecords();
        // This local list shadows the dmgList field; only the local list is handed to the adapter.
        ArrayList<SpinnerData> dmgList = new ArrayList<SpinnerData>();

        for(DamageRecord rec : records)
        {
            // Each row pairs the record's full code with its area, damage and severity names
            // joined by spaces. For example, "Door", "Dent" and "Minor" make "Door Dent Minor".
            dmgList.add(new SpinnerData(rec.getFullCode(), rec.getAreaName() + " " + rec.getDamageName() + " " + rec.getSeverityName()));
        }

        //          Create an ArrayAdapter using the string array and a default spinner layout
        DmgListAdapter = new ListViewAdapter(this, android.R.layout.simple_spinner_item, dmgList);
        DamageListView = (ListView) findViewById(R.id.damageListView);
        // A fresh adapter is built on every refresh, so the list always mirrors getDamageRecords
        // in the same order.
        DamageListView.setAdapter(DmgListAdapter);

        // Rows are in record order, so the tapped position saved in selectedRow is the index
        // DoRemoveDamage passes to RemoveDamageRecord.
        DamageListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id)
            {
                selectedRow = position; //will hold the position of item selected.
                DamageListView.setItemChecked(position, true);
            }
        });

        if (AppCommons.getInspectionRecord() != null)
            txtDamageCount.setText(String.valueOf(AppCommons.getInspectionRecord().getDamageCount()));
    }
    /*=================================*/
    private void UpdateDisplayValues()
    {
        EditText editTxtDmgCode = ( EditText ) findViewById( R.id.txtCode );
        // Captures the field text first, so the code check below can tell whether the model's code
        // differs from what is shown.
        dmgCode = editTxtDmgCode.getText().toString();

        // Set a flag so that item selected events are disabled.
        mUpdatingDisplayValues = true;

        try
        {
            // Update the display values for user controls.
            if (mInspectionData == null && !mInitialized)
            {
                // Runs only on the first call, before Init sets mInitialized. Later calls reuse
                // the same model.
                mInspectionData = new InspectionData(AppState.getConfigData());

                // Sections load first because the area list depends on the chosen section's name.
                // Types and severity start at their placeholder, position 0.
                PopulateSections(0);
                SpinnerData selectedSection = (SpinnerData) SectionSpinner.getItemAtPosition(SectionSpinner.getSelectedItemPosition());
                PopulateDamageAreas(selectedSection.getName());
                PopulateDamageTypes(0);
                PopulateDamageSeverity(0);
            }

            // Set the damage code if necessary.
            if (!dmgCode.equals(mInspectionData.getDamageCode()))
            {
                // This setText fires the watcher, which skips its sync because the flag is set. A
                // five-character model code would still reach afterTextChanged.
                editTxtDmgCode.setText(mInspectionData.getDamageCode());
            }

            // Each spinner is moved only when its cached position differs from the model index, so
            // unchanged spinners raise no further selection events.
            if (selSectionIndex != mInspectionData.getSectionIndex())
            {
                SectionSpinner.setSelection(mInspectionData.getSectionIndex());
            }

            if (selDmgAreaIndex != mInspectionData.getDamageAreaIndex())
            {
                AreaSpinner.setAdapter(areaAdapter);
                AreaSpinner.setSelection(mInspectionData.getDamageAreaIndex());
            }

            if (selDmgTypeIndex != mInspectionData.getDamageTypeIndex())
            {
                // The type and severity adapters are notified and reattached before the new index
                // is selected, so the spinner shows the current list.
                DmgTypeAdapter.notifyDataSetChanged();
                DmgTypeSpinner.setAdapter(DmgTypeAdapter);
                DmgTypeSpinner.setSelection(mInspectionData.getDamageTypeIndex());
            }

            if (selSeverityIndex != mInspectionData.getDamageSeverityIndex())
            {
                severityAdapter.notifyDataSetChanged();
                SeveritySpinner.setAdapter(severityAdapter);
                SeveritySpinner.setSelection(mInspectionData.getDamageSeverityIndex());
            }
        }
        catch (Exception ex)
        {
            // Any exception while syncing is shown in a dialog rather than thrown. The finally
            // block below clears the flag on both paths so listeners work again.
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setTitle("Error in PopulateList()!");
            b.setMessage(ex.toString());

            b.setPositiveButton("OK", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    dialog.cancel();
                }
            });
            b.create().show();
        }
        finally
        {
            // Set a flag so that item selected events are enabled.
            mUpdatingDisplayValues = false;
        }
    }
    /*=================================*/
    private void UpdateDamageCodeText( String damageCode )
    {
        // Setting the text fires the watcher. When the flag is clear it syncs the spinners to the
        // model, and if the text is five characters long afterTextChanged adds the damage.
        EditText editTxtDmgCode = ( EditText ) findViewById( R.id.txtCode );

        editTxtDmgCode.setText(damageCode);
    }
    /*=================================*/
    private void PopulateSections(int selectedIndex)
    {
        ArrayList<SpinnerData> sects = new ArrayList<SpinnerData>();

        // Sections get no blank placeholder, unlike area, type and severity.
        sects = mInspectionData.DamageSections();

        sectionsAdapter = new LocationsAdapter(this, android.R.layout.simple_spinner_item, sects);
        SectionSpinner = (Spinner) findViewById(R.id.sectionSpinner);
        SectionSpinner.setAdapter(sectionsAdapter);

        SectionSpinner.setSelection(selectedIndex);

        // Records the chosen section's name and position. A user change then stores the new index,
        // rewrites the code, reloads the areas for that section and syncs the display.
        SectionSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l)
            {
                SpinnerData SpinnerChoice = (SpinnerData)adapterView.getItemAtPosition(position);
                selSectionText = SpinnerChoice.getName();
                selSectionIndex = position;

                if (mInitialized && !mUpdatingDisplayValues && position != mInspectionData.getSectionIndex())
                {
                    // Set the section index in the inspection object.
                    mInspectionData.SetSectionIndex(position);
                    UpdateDamageCodeText(mInspectionData.getDamageCode());
                    PopulateDamageAreas(selSectionText);
                    UpdateDisplayValues();
               }

                if (areaPopulate)
               {
                    PopulateDamageAreas(selSectionText);
                    int index = mInspectionData.getDamageAreaIndex() + 1;
                    AreaSpinner.setSelection(index,true);
                    areaPopulate = false;
               }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {

            }
        });
    }
    /*=================================*/
    private void PopulateDamageAreas(String SecText)
    {
        try
        {
            ArrayList<SpinnerData> areas = new ArrayList<SpinnerData>();
            areas.clear();

            areas = mInspectionData.DamageAreas(SecText);

            if (areas != null)
            {
                // A blank first entry is added unless the list already starts with one. For
                // example, ["A", "B"] becomes ["", "A", "B"], so real areas start at position 1.
                // An empty list makes get(0) throw, and the catch below turns that into an error
                // dialog.
                if (!areas.get(0).getName().equals("")) areas.add(0,new SpinnerData("", ""));

                areaAdapter = new DamageAdapter(this, android.R.layout.simple_spinner_item, areas);
                // AreaSpinner is bound here, so it is null until some section's areas have loaded.
                AreaSpinner = (Spinner) findViewById(R.id.areaSpinner);
                AreaSpinner.setAdapter(areaAdapter);
                // When the user picks a new area, the model stores it, the code is rewritten, the
                // type spinner goes back to its placeholder and the display is synced.
                AreaSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
                    {
                        selDmgAreaIndex = i;

                        if (mInitialized && !mUpdatingDisplayValues && i != mInspectionData.getDamageAreaIndex())
                        {
                            // Set the damage area index in the inspection object.
                            mInspectionData.SetDamageAreaIndex(i);
                            UpdateDamageCodeText(mInspectionData.getDamageCode());

                            DmgTypeAdapter.notifyDataSetChanged();
                            DmgTypeSpinner.setAdapter(DmgTypeAdapter);
                            DmgTypeSpinner.setSelection(0, true);
                            UpdateDisplayValues();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView)
                    {

                    }
                });
            }
        }
        catch (Exception ex)
        {
            // A null list skips this method silently; exceptions end up here as a dialog.
            AppState.ShowDialog(AddDamageNewContext,"Error in PopulateAreas()!", ex.getMessage());
        }
    }
    /*=================================*/
    private void PopulateDamageSeverity(int selectedIndex)
    {
        ArrayList<SpinnerData> severity = new ArrayList<SpinnerData>();

        severity = mInspectionData.DamageSeverity();
        // A placeholder is added unconditionally, so position 0 means no severity was chosen.
        severity.add(0, new SpinnerData("",""));

        severityAdapter = new DamageAdapter(this, android.R.layout.simple_spinner_item, severity);
        SeveritySpinner = (Spinner) findViewById(R.id.severitySpinner);
        SeveritySpinner.setAdapter(severityAdapter);
        SeveritySpinner.setSelection(selectedIndex, true); //We initially set the drop down to 'Select'

        SeveritySpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                SpinnerData SpinnerChoice=(SpinnerData)adapterView.getItemAtPosition(i);
                selSeverityValue = SpinnerChoice.getValue();

                selSeverityIndex = i;

                // Like the other listeners, it writes back only user changes that differ from the
                // model.
                if (mInitialized && !mUpdatingDisplayValues && i != mInspectionData.getDamageSeverityIndex())
                {
                    mInspectionData.SetDamageSeverityIndex(i);
                    UpdateDisplayValues();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }
    /*=================================*/
    private void PopulateDamageTypes(int selectedIndex)
    {
        ArrayList<SpinnerData> dmgTypes = new ArrayList<SpinnerData>();

        dmgTypes = mInspectionData.DamageTypes();

        // The same placeholder rule as severity: position 0 means no type was chosen.
        dmgTypes.add(0, new SpinnerData("",""));

        DmgTypeAdapter = new DamageAdapter(this, android.R.layout.simple_spinner_item, dmgTypes);
        DmgTypeSpinner = (Spinner) findViewById(R.id.typeSpinner);
        DmgTypeSpinner.setAdapter(DmgTypeAdapter);
        DmgTypeSpinner.setSelection(selectedIndex, true); //We initially set the drop down to 'Select'

        DmgTypeSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                SpinnerData SpinnerChoice=(SpinnerData)adapterView.getItemAtPosition(i);
                selDmgTypeValue = SpinnerChoice.getValue();
                selDmgTypeIndex = i;

                // A new type index changes the model code, so the code field is rewritten before
                // the display sync.
                if (mInitialized && !mUpdatingDisplayValues && i != mInspectionData.getDamageTypeIndex())
                {
                    mInspectionData.SetDamageTypeIndex(i);
                    UpdateDamageCodeText(mInspectionData.getDamageCode());
                    UpdateDisplayValues();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }
    /*=================================*/
    public void AddDamage(View view)
    {
        // Takes a View so it can serve as a click handler.
        DoAddDamage();
    }
   /*=================================*/
    public void ClearScan(View view)
    {
        ClearAll();
    }
    /*=================================*/
    public void RemoveDamage(View view)
    {
        DoRemoveDamage();
    }
    /*=================================*/
    public void Done(View view)
    {
        // Get rid of this window.
        if (AddDamageNewContext != null) ((AddDamageNewActivity)AddDamageNewContext).finish();
    }
    /*=================================*/
    public void myClickHandler_Scan(View v)
    {
        IntentIntegrator integrator = new IntentIntegrator(this);
        // Uses a capture activity that follows device rotation; this works together with unlocking
        // the orientation on the next line.
        integrator.setCaptureActivity(CaptureActivityAnyOrientation.class);
        integrator.setOrientationLocked(false);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        integrator.setPrompt("Scan Damage Code");
        integrator.setCameraId(0);
        integrator.setBeepEnabled(true);
        // Starts the capture screen. The result comes back through onActivityResult.
        integrator.initiateScan();

    }

    // Use this method to handle the results from your scan request.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        String upc = "";
        // A cancelled scan can return no intent. upc then stays empty, so the code is unchanged.
        if (intent != null)
        {
            upc = intent.getStringExtra("SCAN_RESULT");
        }

        // The length rule uses the dmgCode field, not the live text. For example, "12" plus a
        // scanned "345" gives "12345", 5 characters, which is accepted; "1234" plus "56" is
        // rejected.
        String code = dmgCode + upc;

        if (code.length() <= 5)
        {
            EditText editTxt = (EditText) findViewById(R.id.txtCode);

            // This local variable shadows the field and holds the current text of the field on
            // screen.
            String dmgCode = editTxt.getText().toString();
            // This setText fires the watcher, so a result of exactly five characters is added and
            // then cleared by afterTextChanged.
            editTxt.setText(dmgCode + upc);
        }
        else
        {
            AppState.ShowDialog(AddDamageNewContext, "Validation!", "Damage code cannot be more than 5 digits.");
        }
    }
    /*=================================*/
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch(view.getId()) {
            // Keyboard mode enables the field and puts the cursor at the end, so keypad digits are
            // appended after any existing text.
            case R.id.radio_Keyboard:
                if (checked)
                {
                    HideDropDowns();
                    HideScanButton();
                    ShowCustomKeyboard();

                    txtDamageCode.setEnabled(true);
                    txtDamageCode.setClickable(true);

                    txtDamageCode.requestFocus();

                    txtDamageCode.setSelection(txtDamageCode.getText().length());
                    ShowDamageText();
                }
                break;

            // Select mode shows only the spinners. Unlike CheckRadioButton, it leaves the typed
            // code and the selections as they are.
            case R.id.radio_Select:
                if (checked)
                {
                    ShowDropDowns();
                    HideCustomKeyboard();
                    HideScanButton();
                    HideDamageText();
                }
                break;

            // In scan mode the field stays enabled but cannot be clicked, so the scan result is
            // its only source of text.
            case R.id.radio_Scan:
                if (checked)
                {
                    HideDropDowns();
                    HideCustomKeyboard();
                    ShowScanButton();

                    txtDamageCode.setEnabled(true);
                    txtDamageCode.setClickable(false);
                    ShowDamageText();
                }
                break;
        }
    }
    /*=================================*/
    private void UpdateText(String currentDigit)
    {
        // Digits are added only while the code field has focus; setUpView and keyboard mode
        // request that focus. Each append fires the watcher.
        if (txtDamageCode.hasFocus())
            txtDamageCode.append(currentDigit);

    }
    /*=================================*/
    // handling text change/////
    private TextWatcher textWatcher = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count)
        {
            EditText editTxtDmgCode = ( EditText ) findViewById( R.id.txtCode );
            // A tone generator is created on each text change and released at the end of this
            // method.
            ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);

            // Synchronize the display values if necessary.
            if (!mUpdatingDisplayValues)
            {
                // IF the entry is not a correct damage code then
                // display an error and return.
                String dmgCode = editTxtDmgCode.getText().toString();

                // Empty text and a code already equal to the model's code skip validation and go
                // straight to the spinner sync.
                if (!dmgCode.equals("")
                        && !dmgCode.trim().equals(mInspectionData.getDamageCode()))
                {
                    // When the model rejects the code, the method returns early and the spinners
                    // and the label keep their previous state.
                    if (!mInspectionData.SetDamageCode(dmgCode))
                    {
                        AppState.ShowDialog(AddDamageNewContext, "Invalid Code!", "Invalid Code");
                        tg.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
                        return;
                    }
                }

                // A code that lands in another section needs that section's areas reloaded before
                // the area index below can apply.
                if (selSectionIndex != mInspectionData.getSectionIndex())
                {
                    SectionSpinner.setSelection(mInspectionData.getSectionIndex(), true);
                    PopulateDamageAreas(mInspectionData.getCurrentSection());
                }

                if (selDmgAreaIndex != mInspectionData.getDamageAreaIndex())
                {
                    AreaSpinner.setSelection(mInspectionData.getDamageAreaIndex(), true);
                }

                if (selDmgTypeIndex != mInspectionData.getDamageTypeIndex())
                {
                    //The adapter should be notified first before you use it to assign to any widget.
                    DmgTypeAdapter.notifyDataSetChanged();
                    DmgTypeSpinner.setAdapter(DmgTypeAdapter);
                    DmgTypeSpinner.setSelection(mInspectionData.getDamageTypeIndex(), true);
                }

                if (selSeverityIndex != mInspectionData.getDamageSeverityIndex())
                {
                    //The adapter should be notified first before you use it to assign to any widget.
                    severityAdapter.notifyDataSetChanged();
                    SeveritySpinner.setAdapter(severityAdapter);
                    SeveritySpinner.setSelection(mInspectionData.getDamageSeverityIndex(), true);
                }
            }


            // The label joins the name then the value of the selected area, type and severity. For
            // example, pairs ("1","Door"), ("2","Dent") and ("3","Minor") give "1Door2Dent3Minor".
            // This runs even while the flag is set.
            dmgCodeText.setText(((SpinnerData)AreaSpinner.getSelectedItem()).getName() + ((SpinnerData)AreaSpinner.getSelectedItem()).getValue()
                        + ((SpinnerData)DmgTypeSpinner.getSelectedItem()).getName() + ((SpinnerData)DmgTypeSpinner.getSelectedItem()).getValue()
                        + ((SpinnerData)SeveritySpinner.getSelectedItem()).getName() + ((SpinnerData)SeveritySpinner.getSelectedItem()).getValue());
            tg.release();
        }

        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
        {

        }

        public void afterTextChanged(Editable editable)
        {
            EditText editTxtDmgCode = (EditText) findViewById(R.id.txtCode);
            // Exactly five characters triggers an add and then a full clear. For example, typing
            // the fifth digit of "12345" adds the damage if the spinners pass validation, and
            // clears the field either way. The clear fires the watcher again with length 0, which
            // does nothing here.
            if (editTxtDmgCode.getText().length() == 5)
            {
                DoAddDamage();  //if the user types a code manually.
                ClearAll();
            }
        }
    };
    /*=================================*/
    private void addListenerOnButton() //for the custom keyboard buttons..
    {
        // Clear wipes the code and the selections, while back removes one character.
        btnClear.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ClearAll();
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
              clearText();
            }
        });

        // Each digit button appends its digit through UpdateText, which checks focus.
        btnOne.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                UpdateText("1");
            }
        });

        btnTwo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                UpdateText("2");
            }
        });

        btnThree.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                UpdateText("3");
            }
        });

        btnFour.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                UpdateText("4");
            }
        });

        btnFive.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                UpdateText("5");
            }
        });

        btnSix.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                UpdateText("6");
            }
        });

        btnSeven.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                UpdateText("7");
            }
        });

        btnEight.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                UpdateText("8");
            }
        });

        btnNine.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                UpdateText("9");
            }
        });

        btnZero.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                UpdateText("0");
            }
        });

    }
    //////////////////////////////////////////////////////////////
    private void ClearAll()
    {
        // Clearing the text fires the watcher, which syncs the spinners to the model.
        // ResetListBoxes runs last, so the spinners end on their first entries.
        txtDamageCode.getText().clear();
        dmgCode = "";
        dmgCodeText.getText().clear();
        ResetListBoxes();
    }
    //////////////////////////////////////////////////////////////
    private void clearText()
    {
        // Acts as a backspace. For example, "1234" becomes "123" with the cursor at 3; an empty or
        // unfocused field is left alone.
        if (txtDamageCode.hasFocus() && txtDamageCode.getText().length() > 0)
        {
            String tempStr = txtDamageCode.getText().toString();
            txtDamageCode.setText(tempStr.substring(0, tempStr.length() - 1));
            int textlength = txtDamageCode.getText().length();
            txtDamageCode.setSelection(textlength, textlength);
        }
    }
    /////////////////////////////////////////////////

    public void HideScanButton()
    {
        ImageView scan = (ImageView)findViewById(R.id.BtnToClick_Scan);
        Button btnScanClear = (Button)findViewById(R.id.btnScanClear);

        // GONE also drops the views from the layout, so the rows below move up.
        scan.setVisibility(View.GONE);
        btnScanClear.setVisibility(View.GONE);
    }
    public void ShowScanButton()
    {
        ImageView scan = (ImageView)findViewById(R.id.BtnToClick_Scan);
        Button btnScanClear = (Button)findViewById(R.id.btnScanClear);

        scan.setVisibility(View.VISIBLE);
        btnScanClear.setVisibility(View.VISIBLE);
    }

    public void HideCustomKeyboard()
    {
        LinearLayout mainLayout = (LinearLayout)findViewById(R.id.linearCustomKeyBoard);
        mainLayout.setVisibility(View.GONE);
    }

    public void ShowCustomKeyboard()
    {
        LinearLayout mainLayout = (LinearLayout)findViewById(R.id.linearCustomKeyBoard);
        mainLayout.setVisibility(View.VISIBLE);
    }

    public void HideDamageText()
    {
        LinearLayout mainLayout = (LinearLayout)findViewById(R.id.linearDamageText);
        mainLayout.setVisibility(View.GONE);
    }

    public void ShowDamageText()
    {
        LinearLayout mainLayout = (LinearLayout)findViewById(R.id.linearDamageText);
        mainLayout.setVisibility(View.VISIBLE);
    }

    public void HideDropDowns()
    {
        LinearLayout sectionLayout = (LinearLayout)findViewById(R.id.linearSection);
        sectionLayout.setVisibility(View.GONE);

        LinearLayout severityLayout = (LinearLayout)findViewById(R.id.linearSeverity);
        severityLayout.setVisibility(View.GONE);

        LinearLayout typeLayout = (LinearLayout)findViewById(R.id.linearType);
        typeLayout.setVisibility(View.GONE);

        LinearLayout areaLayout = (LinearLayout)findViewById(R.id.linearArea);
        areaLayout.setVisibility(View.GONE);
    }

    public void ShowDropDowns()
    {
        LinearLayout sectionLayout = (LinearLayout)findViewById(R.id.linearSection);
        sectionLayout.setVisibility(View.VISIBLE);

        LinearLayout severityLayout = (LinearLayout)findViewById(R.id.linearSeverity);
        severityLayout.setVisibility(View.VISIBLE);

        LinearLayout typeLayout = (LinearLayout)findViewById(R.id.linearType);
        typeLayout.setVisibility(View.VISIBLE);

        LinearLayout areaLayout = (LinearLayout)findViewById(R.id.linearArea);
        areaLayout.setVisibility(View.VISIBLE);
    }

    private void setUpView()
    {
        dmgCodeText = (EditText) findViewById(R.id.lblDamageText);

        txtDamageCode = (EditText) findViewById(R.id.txtCode);
        // Gives the field the focus UpdateText needs before any keypad digit can be appended.
        txtDamageCode.requestFocus();

        txtDamageCount = (TextView) findViewById(R.id.txtDamageCount);

        btnClear = (Button)findViewById(R.id.buttonClear);

        btnBack = (ImageButton)findViewById(R.id.buttonBack);

        btnOne = (Button)findViewById(R.id.buttonOne);
        btnTwo = (Button)findViewById(R.id.buttonTwo);
        btnThree = (Button)findViewById(R.id.buttonThree);
        btnFour = (Button)findViewById(R.id.buttonFour);
        btnFive = (Button)findViewById(R.id.buttonFive);
        btnSix = (Button)findViewById(R.id.buttonSix);
        btnSeven = (Button)findViewById(R.id.buttonSeven);
        btnEight = (Button)findViewById(R.id.buttonEight);
        btnNine = (Button)findViewById(R.id.buttonNine);
        btnZero = (Button)findViewById(R.id.buttonZero);
    }
    /////////////////////////////////////////////////
}
