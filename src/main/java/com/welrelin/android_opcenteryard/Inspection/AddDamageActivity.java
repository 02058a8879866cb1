/*
 * Records damage entries against one vehicle inspection, taking each damage code from a digit
 * keypad, a barcode scan, or four dropdowns (section, area, type, severity) chosen by radio
 * buttons. The inspection record is loaded from the AppCommons application object in Init and
 * written back there by Done and the back key. A shared InspectionData object, mInspectionData,
 * holds the current code and spinner indexes: the text watcher and spinner listeners write into
 * it, and UpdateDisplayValues copies it back into the views while mUpdatingDisplayValues tells
 * those listeners to hold off. A code that reaches five characters is added to the record at once,
 * and each damage can get a photo that is rotated to portrait, compressed, Base64 encoded and
 * saved as JSON through AppState.
 */
package com.welrelin.android_opcenteryard.Inspection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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

import com.welrelin.android_opcenteryard.CameraActivityNew;
import com.welrelin.android_opcenteryard.R;
import com.welrelin.android_opcenteryard.scannerActivites.CaptureActivityAnyOrientation;
import com.welrelin.android_opcenteryard_adapter.DamageAdapter;
import com.welrelin.android_opcenteryard_adapter.DamageListArrayAdapter;
import com.welrelin.android_opcenteryard_adapter.LocationsAdapter;
import com.welrelin.android_opcenteryard_businessentity.AppCommons;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_businessentity.CameraHelper;
import com.welrelin.android_opcenteryard_businessentity.DamageCode;
import com.welrelin.android_opcenteryard_businessentity.DamageRecord;
import com.welrelin.android_opcenteryard_businessentity.DotNetDateSerializer;
import com.welrelin.android_opcenteryard_businessentity.InspectionData;
import com.welrelin.android_opcenteryard_businessentity.InspectionImage;
import com.welrelin.android_opcenteryard_businessentity.InspectionRecord;
import com.welrelin.android_opcenteryard_businessentity.SpinnerData;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.zxing.integration.android.IntentIntegrator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AddDamageActivity extends Activity{

    /**
     * Set to this activity in onCreate and used for dialogs, directories and intents; Done casts
     * it back to AddDamageActivity to finish it.
     */
    public static Context AddDamageActivityContext;
    /**
     * Static, so it is shared by every instance; in the shown code it is assigned only here and by
     * the list's row click.
     */
    public static int selectedRow = -1;

    /**
     * Backspace, clear and digit keys of the on-screen keypad; setUpView binds them and
     * addListenerOnButton wires them, so setUpView must run first.
     */
    private ImageButton btnBack;
    private Button btnClear;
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
     * Bound to R.id.txtCode, the same field that Init, UpdateDisplayValues and the text watcher
     * fetch again with findViewById.
     */
    private EditText txtDamageCode;
    /**
     * Display-only label that the text watcher fills with the names and values of the selected
     * area, type and severity items.
     */
    private EditText dmgCodeText;

    private Handler handler = new Handler();

    /**
     * Rebuilt by the Populate methods on each call, together with the spinner fields they belong
     * to.
     */
    private LocationsAdapter sectionsAdapter;
    private DamageAdapter areaAdapter;
    private DamageAdapter severityAdapter;
    private DamageAdapter DmgTypeAdapter;
    private DamageListArrayAdapter DmgListAdapter;

    /**
     * Assigned only inside the Populate methods, so they stay null until the first
     * UpdateDisplayValues call builds the dropdowns.
     */
    private Spinner SectionSpinner;
    private ListView DamageListView;
    private Spinner AreaSpinner;
    private Spinner DmgTypeSpinner;
    private Spinner SeveritySpinner;


    private String selSectionText = "";
    private String selSeverityValue = "";
    private String selDmgTypeValue = "";


    /**
     * Positions last reported by each spinner's listener; they are compared with the indexes in
     * mInspectionData to decide which spinners still need to be moved.
     */
    private int selSectionIndex = 0;
    private int selSeverityIndex = 0;
    private int selDmgTypeIndex = 0;
    private int selDmgAreaIndex = 0;

    /**
     * Snapshot of the code field's text, refreshed by Init and UpdateDisplayValues and emptied by
     * ClearAll.
     */
    private String dmgCode = "";

    /**
     * Created once, on the first UpdateDisplayValues call, from AppState's configuration data.
     */
    private InspectionData mInspectionData;
    /**
     * True only while UpdateDisplayValues is pushing values into the views; listeners and the text
     * watcher skip writing back during that time, which stops feedback loops.
     */
    private boolean mUpdatingDisplayValues;
    /**
     * Set at the end of the first successful Init; until then the spinner listeners record
     * positions but do not write into mInspectionData.
     */
    private boolean mInitialized;

    private ArrayList<SpinnerData> dmgList = new ArrayList<SpinnerData>();

    private boolean areaPopulate = false;

    /**
     * Starts as an empty record; Init replaces it with the application's record whenever the
     * application holds one.
     */
    public InspectionRecord inspectionRecord = new InspectionRecord();

    /**
     * Set by takePicture to the planned photo file and read back when the camera returns.
     */
    Uri _photoFileUri;
    /**
     * Set by settingsSelected: true for item 0, false for any other item.
     */
    public boolean colorImg = false;
    public int imgCounter = 0;

    /**
     * Request codes that onActivityResult uses to tell a camera result from an image-edit result;
     * scan results come back under IntentIntegrator.REQUEST_CODE.
     */
    final int PHOTO_WITH_FILENAME = 100;

    final int RESULT_EDIT_IMAGE = 400;

    public boolean isRbSelect = true;
    /**
     * Recomputed after each damage photo, true when the inspection type equals "Plant", and passed
     * to saveInspectionRecord.
     */
    public boolean isPlantInsp = true;
    /**
     * Shows the record's damage count and is updated on each UpdateDamageList call.
     */
    public TextView txtDamageCount;
    private Button btnCalc;
    private Button btnPeriod;


    /**
     * setUpView must run before Init, because Init's UpdateDamageList writes txtDamageCount and
     * the next lines use txtDamageCode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_damage_new);

        AddDamageActivityContext = this;

        setUpView();

        Init();

        // The system keyboard is hidden because digits come from the on-screen keypad.
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(txtDamageCode.getWindowToken(), 0);

        try {

            // TYPE_NULL keeps the system keyboard from opening when the field is focused, while
            // the field stays selectable so its cursor can still be placed.
            txtDamageCode.setInputType(InputType.TYPE_NULL);
            txtDamageCode.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            txtDamageCode.setTextIsSelectable(true);


            addListenerOnButton();
            CheckRadioButton();

        }catch(Exception ex)
        {
            AppState.ShowDialog(AddDamageActivityContext, "Error in start!",  ex.getMessage());
        }

        // Built here and connected in onStart, which the platform calls after onCreate, so client
        // is non-null by the time onStart uses it.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }



    /**
     * super is not called, so the back key only saves the record to the application and leaves the
     * activity open; Done is the call that finishes it.
     */
    @Override
    public void onBackPressed(){
        if(inspectionRecord != null) {
            AppCommons application = (AppCommons) getApplication();
            application.setInspectionRecord(inspectionRecord);
        }

    }

    /**
     * On first start this repeats the setup from onCreate; on later resumes Init reloads
     * inspectionRecord from the application, and mInspectionData is kept because it is no longer
     * null.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        setUpView();
        Init();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);



        // Same input setup as in onCreate, repeated because setUpView has just rebound the field.
        txtDamageCode.setInputType(InputType.TYPE_NULL);
        txtDamageCode.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        txtDamageCode.setTextIsSelectable(true);

        txtDamageCode.setInputType(InputType.TYPE_NULL);
        // The damage label is written only by the text watcher, so typing into it is turned off.
        dmgCodeText.setTextIsSelectable(false);
        dmgCodeText.setInputType(InputType.TYPE_NULL);




        // setOnClickListener replaces any listener from an earlier call, so each key keeps one
        // handler.
        addListenerOnButton();
        CheckRadioButton();
    }

    /**
     * Applies the visible panels for whichever radio button is checked, so the screen matches the
     * mode after create or resume; unlike onRadioButtonClicked, the keyboard branch leaves the
     * keypad panel's visibility unchanged.
     */
    private void CheckRadioButton()
    {


        EditText editText = (EditText) findViewById(R.id.txtCode);

        RadioButton rbKeyBoard = (RadioButton) findViewById(R.id.radio_Keyboard);
        RadioButton rbScan = (RadioButton) findViewById(R.id.radio_Scan);
        RadioButton rbSelect = (RadioButton) findViewById(R.id.radio_Select);

        if (rbKeyBoard.isChecked()) {
            HideDropDowns();
            ShowDamageText();
            HideScanButton();
            editText.requestFocus();
        }

        if(rbSelect.isChecked())
        {
            ShowDropDowns();

            HideDamageText();
            HideCustomKeyboard();
            HideScanButton();
            editText.setText("");
            // Entering select mode empties the code field and moves all four spinners back to
            // position 0.
            ResetListBoxes();
        }

        if(rbScan.isChecked())
        {
            HideDropDowns();
            ShowDamageText();
            HideCustomKeyboard();
            ShowScanButton();
            // setText still works on a disabled field, so a scan result written in
            // onActivityResult still reaches the text watcher.
            editText.setEnabled(false);
            editText.setClickable(false);
            editText.setText("");

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.add_damage, menu);
        return true;
    }

    /**
     * Loads the shared record, shows its VIN, attaches the code watcher, then refreshes the
     * dropdowns and the damage list.
     */
    private void Init()
    {
        try
        {

            AppCommons.setColorImage(true);

            TextView txtVinNumber = (TextView) findViewById(R.id.txtVinNumber);
            AppCommons application = (AppCommons)getApplication();

            // When the application holds no record, the default empty record from the field
            // initializer is kept.
            if(application.getInspectionRecord() != null)
            {
                inspectionRecord = application.getInspectionRecord();
            }

            txtVinNumber.setText(inspectionRecord.Vin);
            EditText editTxtDmgCode = (EditText) findViewById(R.id.txtCode);
            dmgCode = editTxtDmgCode.getText().toString();

            //TextChangedListener for most of the validation; Init runs on every resume, so it is removed first
            editTxtDmgCode.removeTextChangedListener(textWatcher);
            editTxtDmgCode.addTextChangedListener(textWatcher);

            // UpdateDisplayValues runs before UpdateDamageList because on the first call it
            // creates mInspectionData and the spinners.
            UpdateDisplayValues();
            UpdateDamageList();

            // Set last, so it stays false if any step above throws and the spinner listeners keep
            // ignoring user selections.
            mInitialized = true;
        }
        catch (NullPointerException e) {
            AppState.ShowDialog(this,"NullPointerException!", e.getMessage());
        }
        catch(Exception ex)
        {
            AppState.ShowDialog(AddDamageActivityContext, "Init Exception",  ex.getMessage());
        }
    }

    /**
     * position must be a valid index into the record's damages; the record is read before it is
     * removed so its photo file name is still at hand.
     */
    private void DoRemoveDamage(int position)
    {
        DamageRecord[] records = inspectionRecord.getDamageRecords();

        DamageRecord dmg = records[position];

        inspectionRecord.RemoveDamageRecord(position);

        // Deletes every file in the private "Insp" directory whose name equals the removed
        // damage's file name.
        File inspDir = AddDamageActivityContext.getDir("Insp", MODE_PRIVATE);
        File[] files = inspDir.listFiles();

        for (File f : files){
            if(f.getName().equals(dmg.getFileName()))
            {
                f.delete(); //deletes file
            }
        }

        // The list is rebuilt before Reset so the count and rows reflect the removal.
        UpdateDamageList();
        Reset();

    }


    /**
     * Adds a damage built from the name and value of the selected area, type and severity items;
     * the section is not stored, and nothing is added unless all three are chosen.
     */
    private void DoAddDamage()
    {
        if(ValidateAllFields())
        {

            inspectionRecord.AddDamageRecord(new  DamageRecord(
                    ((SpinnerData)AreaSpinner.getSelectedItem()).getName(),
                    ((SpinnerData)AreaSpinner.getSelectedItem()).getValue(),
                    ((SpinnerData)DmgTypeSpinner.getSelectedItem()).getName(),
                    ((SpinnerData)DmgTypeSpinner.getSelectedItem()).getValue(),
                    ((SpinnerData)SeveritySpinner.getSelectedItem()).getName(),
                    ((SpinnerData)SeveritySpinner.getSelectedItem()).getValue() ) );

            // The activity's Reset runs before mInspectionData.Reset, so it still sees the code
            // just entered and returns the spinners to their blank entries.
            UpdateDamageList();
            Reset();

            mInspectionData.Reset();
        }
    }

    /**
     * With a code present the four spinners go back to position 0; with none, the code is set to
     * the empty string, and both paths then refresh the views and the list.
     */
    private void Reset(){
        if(!mInspectionData.getDamageCode().equals("")) {
            ResetListBoxes();
        }
        else{
            mInspectionData.setDamageCode("");
        }

        UpdateDisplayValues();

        UpdateDamageList();
    }

    /**
     * Position 0 is the blank entry that the area, type and severity lists get from their Populate
     * methods; the section list gets no blank entry, so 0 there is its first section.
     */
    private void ResetListBoxes()
    {
        ///
        ///Reset Only The ListBoxes
        ///
        SectionSpinner.setSelection(0, true);
        AreaSpinner.setSelection(0, true);
        DmgTypeSpinner.setSelection(0, true);
        SeveritySpinner.setSelection(0, true);
    }

    /**
     * Checks area, then type, then severity and stops at the first one still on position 0, the
     * blank entry; for example, area at 2 and type at 0 gives "Must Select Damage Type", and
     * severity is not checked.
     */
    private boolean ValidateAllFields()
    {
        boolean result;
        String errMsg = "";
        ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);

        result = AreaSpinner.getSelectedItemPosition() > 0;
        if (!result)
            errMsg = "Must Select Area";

        if(result)
        {
            result = DmgTypeSpinner.getSelectedItemPosition() > 0;
            if (!result)
                errMsg = "Must Select Damage Type";
        }

        if(result)
        {
            result = SeveritySpinner.getSelectedItemPosition() > 0;
            if (!result)
                errMsg = "Must Select Severity";
        }

        if (!result)
        {
            // A short beep and a dialog report the first missing field; the tone generator is
            // released before returning on both paths.
            tg.startTone(ToneGenerator.TONE_CDMA_PIP, 200);
            AppState.ShowDialog(AddDamageActivityContext, "error!",  errMsg);
        }

        tg.release();

        return result;
    }

    /**
     * Builds a new adapter from scratch on each call: each row pairs the damage's full code with
     * its area, damage and severity names joined by spaces.
     */
    private void UpdateDamageList()
    {
        try
        {
            if(inspectionRecord != null)
            {
                DamageRecord[] records = inspectionRecord.getDamageRecords();
                // This local list is a separate object from the dmgList field of the same name.
                ArrayList<DamageCode> dmgList = new ArrayList<DamageCode> ();

                for (DamageRecord rec : records)
                {
                    dmgList.add(new DamageCode(rec.getFullCode(), rec.getAreaName() + " " + rec.getDamageName() + " " + rec.getSeverityName()));
                }

                // Vin.toString() needs a non-null VIN; any exception goes to the catch below and
                // is rethrown.
                DmgListAdapter = new DamageListArrayAdapter(this, android.R.layout.simple_spinner_item, dmgList, inspectionRecord.Vin.toString());

                DamageListView = (ListView) findViewById(R.id.damageListView);
                DamageListView.setAdapter(DmgListAdapter);
                // A new click listener is set on each rebuild, together with the new adapter.
                DamageListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    public void onItemClick(AdapterView<?> adapter, View v, int position, long id)
                    {
                        // The static selectedRow holds the last tapped row and stays -1 until a row is
                        // tapped.
                        selectedRow = position;
                        DamageListView.setItemChecked(position, true);
                    }
                });
            }

            if(inspectionRecord != null)
                txtDamageCount.setText(String.valueOf(inspectionRecord.getDamageCount()));
        }
        catch(Exception ex)
        {
            // Rethrown unchanged, so the caller receives the failure; Init, for one, turns it into
            // a dialog.
            throw ex;
        }


    }



    /**
     * Copies mInspectionData into the views; the guard flag makes the listeners ignore the
     * selections made here, and the finally block clears it even after an error.
     */
    private void UpdateDisplayValues()
    {
        EditText editTxtDmgCode = (EditText) findViewById(R.id.txtCode);
        dmgCode = editTxtDmgCode.getText().toString();

        mUpdatingDisplayValues = true;

        try
        {


            // Runs only on the first call: both conditions hold only before Init has finished once
            // and before mInspectionData exists. It fills sections at 0, areas for whichever
            // section is then selected, and types and severity at 0.
            if (mInspectionData == null && !mInitialized)
            {
                mInspectionData = new InspectionData(AppState.getConfigData());
                PopulateSections(0);
                SpinnerData selectedSection = (SpinnerData)SectionSpinner.getItemAtPosition(SectionSpinner.getSelectedItemPosition());
                PopulateDamageAreas(selectedSection.getName());
                PopulateDamageTypes(0);
                PopulateDamageSeverity(0);
            }

            // setText fires the text watcher, and with the guard set, onTextChanged skips parsing
            // the code again.
            if (!dmgCode.equals(mInspectionData.getDamageCode()))
            {
                editTxtDmgCode.setText(mInspectionData.getDamageCode());
            }

            // Each spinner is moved only when its last-reported position differs from
            // mInspectionData, which avoids needless selection events.
            if (selSectionIndex != mInspectionData.getSectionIndex())
            {
                SectionSpinner.setSelection(mInspectionData.getSectionIndex());
            }

            if (selDmgAreaIndex != mInspectionData.getDamageAreaIndex())
            {

                // The area adapter is set again before selecting, because PopulateDamageAreas may
                // have built a new one for another section.
                AreaSpinner.setAdapter(areaAdapter);
                AreaSpinner.setSelection(mInspectionData.getDamageAreaIndex());
            }



            if (selDmgTypeIndex != mInspectionData.getDamageTypeIndex())
            {
                // Type and severity adapters are refreshed and set again so the spinner redraws
                // before taking the new selection.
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
        catch(Exception ex)
        {
            AppState.ShowDialog(AddDamageActivityContext, "UpdateDisplayValues",  ex.getMessage());
        }
        finally
        {
            mUpdatingDisplayValues = false;
        }
    }

    /**
     * With the guard off, the text watcher runs; because the text equals mInspectionData's code,
     * the SetDamageCode branch is skipped and only the spinner sync and the label update happen.
     */
    private void UpdateDamageCodeText(String damageCode)
    {
        EditText editTxtDmgCode = (EditText) findViewById(R.id.txtCode);
        editTxtDmgCode.setText(damageCode);
    }

    /**
     * Creates the section adapter and SectionSpinner on each call, so calling it again replaces
     * both the adapter and the listener.
     */
    private void PopulateSections(int selectedIndex)
    {
        try
        {
            ArrayList<SpinnerData> sects = mInspectionData.DamageSections();


            sectionsAdapter = new LocationsAdapter(this, android.R.layout.simple_spinner_item, sects);
            SectionSpinner = (Spinner) findViewById(R.id.sectionSpinner);
            SectionSpinner.setAdapter(sectionsAdapter);
            SectionSpinner.setSelection(selectedIndex);

            SectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l)
                {
                    // Position and name are stored on every selection event, including those
                    // caused by UpdateDisplayValues.
                    SpinnerData SpinnerChoice = (SpinnerData) adapterView.getItemAtPosition(position);
                    selSectionText = SpinnerChoice.getName();
                    selSectionIndex = position;

                    // Only a user change after Init is written to mInspectionData; it then updates
                    // the code text, loads that section's areas and refreshes the other spinners.
                    if (mInitialized && !mUpdatingDisplayValues)
                    {
                        if (position != mInspectionData.getSectionIndex())
                        {
                            mInspectionData.SetSectionIndex(position);
                            UpdateDamageCodeText(mInspectionData.getDamageCode());
                            PopulateDamageAreas(selSectionText);
                            UpdateDisplayValues();
                        }

                    }
                    if(areaPopulate == true)
                    {
                        PopulateDamageAreas(selSectionText);
                        int index = mInspectionData.getDamageAreaIndex() + 1;
                        AreaSpinner.setSelection(index, true);
                        areaPopulate = false;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView)
                {
                }
            });

        }
        catch(Exception ex)
        {
            AppState.ShowDialog(AddDamageActivityContext, "Error in PopulateSections()!",  ex.getMessage());
        }
    }

    /**
     * Loads the areas for one section by name; a blank entry is put first only when the list does
     * not already start with one, so the blank entry never appears twice.
     */
    private void PopulateDamageAreas(String SecText)
    {
        try
        {
            ArrayList<SpinnerData> areas = new ArrayList<SpinnerData>();

            areas.clear();
            areas = mInspectionData.DamageAreas(SecText);

            if(areas != null)
            {
                // An empty list makes get(0) throw; the catch below turns that into an error
                // dialog and the previous area adapter stays in place.
                if(!areas.get(0).getName().equals(""))
                    areas.add(0, new SpinnerData("",""));

                areaAdapter = new DamageAdapter(this, android.R.layout.simple_spinner_item, areas);
                AreaSpinner = (Spinner) findViewById(R.id.areaSpinner);
                AreaSpinner.setAdapter(areaAdapter);

                // A user change of area updates mInspectionData and the code text, then puts the
                // type spinner back on its blank entry.
                AreaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
                    {
                        selDmgAreaIndex = i;

                        if (mInitialized && !mUpdatingDisplayValues)
                        {
                            if (i != mInspectionData.getDamageAreaIndex())
                            {
                                mInspectionData.SetDamageAreaIndex(i);
                                UpdateDamageCodeText(mInspectionData.getDamageCode());

                                // reset the damage type spinner after an area change
                                DmgTypeAdapter.notifyDataSetChanged();
                                DmgTypeSpinner.setAdapter(DmgTypeAdapter);
                                DmgTypeSpinner.setSelection(0, true);

                                UpdateDisplayValues();
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView)
                    {

                    }
                });
            }
        }
        catch(Exception ex)
        {
            AppState.ShowDialog(AddDamageActivityContext, "Error in PopulateAreas()!",  ex.getMessage());
        }
    }

    /**
     * Severity and type lists always get a blank entry at position 0, which ValidateAllFields
     * treats as "nothing chosen".
     */
    private void PopulateDamageSeverity(int selectedIndex)
    {
        try
        {
            ArrayList<SpinnerData> severity = new ArrayList<SpinnerData>();
            severity = mInspectionData.DamageSeverity();

            severity.add(0, new SpinnerData("",""));

            severityAdapter = new DamageAdapter(this, android.R.layout.simple_spinner_item, severity);
            SeveritySpinner = (Spinner) findViewById(R.id.severitySpinner);
            SeveritySpinner.setAdapter(severityAdapter);
            SeveritySpinner.setSelection(selectedIndex, true);

            SeveritySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
                {
                    SpinnerData SpinnerChoice = (SpinnerData) adapterView.getItemAtPosition(i);
                    selSeverityValue = SpinnerChoice.getValue();
                    selSeverityIndex = i;

                    // A user change of severity only updates mInspectionData and refreshes; unlike
                    // area and type changes, the code text is not rewritten here.
                    if(mInitialized && !mUpdatingDisplayValues)
                    {
                        if(i != mInspectionData.getDamageSeverityIndex())
                        {
                            mInspectionData.SetDamageSeverityIndex(i);
                            UpdateDisplayValues();
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView)
                {

                }
            });
        }
        catch(Exception ex)
        {
            AppState.ShowDialog(AddDamageActivityContext, "Error in PopulateDamageSeverity()!",  ex.getMessage());
        }
    }

    /**
     * Same pattern as the severity list, except that a user change of type also rewrites the code
     * text.
     */
    private void PopulateDamageTypes(int selectedIndex)
    {
        try
        {
            ArrayList<SpinnerData> dmgTypes = new ArrayList<SpinnerData>();
            dmgTypes = mInspectionData.DamageTypes();

            dmgTypes.add(0, new SpinnerData("",""));

            DmgTypeAdapter = new DamageAdapter(this, android.R.layout.simple_spinner_item, dmgTypes);
            DmgTypeSpinner = (Spinner) findViewById(R.id.typeSpinner);
            DmgTypeSpinner.setAdapter(DmgTypeAdapter);
            DmgTypeSpinner.setSelection(selectedIndex, true);

            DmgTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
                {
                    SpinnerData SpinnerChoice = (SpinnerData) adapterView.getItemAtPosition(i);
                    selDmgTypeValue = SpinnerChoice.getValue();
                    selDmgTypeIndex = i;

                    if(mInitialized && !mUpdatingDisplayValues)
                    {
                        if(i != mInspectionData.getDamageTypeIndex())
                        {
                            mInspectionData.SetDamageTypeIndex(i);
                            UpdateDamageCodeText(mInspectionData.getDamageCode());
                            UpdateDisplayValues();
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView)
                {

                }
            });
        }
        catch(Exception ex)
        {
            AppState.ShowDialog(AddDamageActivityContext, "Error in PopulateDamageTypes()!",  ex.getMessage());
        }
    }

//====================================================================
// Event methods : CLICK events onto the GUI objects for performing our actions
//====================================================================

    public void AddDamage(View view)
    {
        // Click handler taking the tapped view; it adds the current dropdown selection as a
        // damage.
        DoAddDamage();
    }

    public void ClearScan(View view)
    {
        ClearAll();
    }

    /**
     * Stores the record in the application before finishing, which is how the entries reach the
     * rest of the app.
     */
    public void Done(View view)
    {
        AppCommons application = (AppCommons) getApplication();
        application.setInspectionRecord(inspectionRecord);
        if (AddDamageActivityContext != null) {

            ((AddDamageActivity) AddDamageActivityContext).finish();
        }
    }

    /**
     * Starts a barcode scan that accepts every format and uses the first camera; the result
     * arrives in onActivityResult under IntentIntegrator.REQUEST_CODE.
     */
    public void myClickHandler_Scan(View v){
        IntentIntegrator integrator = new IntentIntegrator(this);
        // capture activity that is not locked to one orientation
        integrator.setCaptureActivity(CaptureActivityAnyOrientation.class);
        integrator.setOrientationLocked(false);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        integrator.setPrompt("Scan Damage Code");
        integrator.setCameraId(0);
        integrator.setBeepEnabled(true);
        integrator.initiateScan();
    }

    /**
     * Handles three kinds of results: a damage photo, a scanned code and edits from the image
     * editor.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {



        switch (requestCode) {
            case PHOTO_WITH_FILENAME:
                if (resultCode == RESULT_OK) {
                    // If the planned URI was lost, the path comes back from the camera's
                    // "photofilename" extra instead.
                    if (_photoFileUri == null || _photoFileUri.getLastPathSegment() == null) {
                        _photoFileUri = Uri.fromFile(new File(intent.getStringExtra("photofilename")));

                    }
                    File oldFile = new File(CameraHelper.getPhotoDirectory(AddDamageActivityContext), _photoFileUri.getLastPathSegment());
                    // The name is built as type_VIN_inspection-type_damage_stamp.out, so parts[3]
                    // is the damage code and parts[4] is the stamp with ".out", provided none of
                    // the earlier fields contains an underscore; for example type "Damage", VIN
                    // "ABC", type "Plant", code "X" gives parts
                    // {"Damage","ABC","Plant","X","<yyyyMMdd>.out"}.
                    String[] parts = _photoFileUri.getLastPathSegment().split("_");



                    for (DamageRecord rec : inspectionRecord.getDamageRecords())
                    {
                        // Every damage whose full code equals parts[3] gets this photo's file name
                        // and its own saved image.
                        if(rec.getFullCode().equals(parts[3]))
                        {
                            rec.setFileName(_photoFileUri.getLastPathSegment());

                            try
                            {
                                DisplayMetrics metrics = new DisplayMetrics();
                                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                                wm.getDefaultDisplay().getMetrics(metrics);
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                // inScaled false keeps the decoded bitmap at the file's pixel size
                                // instead of scaling it for the screen density.
                                options.inScaled = false;
                                options.inDensity = metrics.densityDpi;
                                Bitmap bitmap =  BitmapFactory.decodeFile(oldFile.getPath(), options);
                                // A bitmap wider than it is tall is turned 90 degrees so the
                                // stored image is in portrait.
                                if (bitmap.getWidth() > bitmap.getHeight()) { // landscape
                                    Matrix matrix = new Matrix();
                                    matrix.postRotate(90);
                                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                                }

                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                // JPEG quality 25 keeps the Base64 text small; the bitmap is
                                // recycled right after compressing because only the bytes are used
                                // from here on.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 25, baos);
                                bitmap.recycle();
                                String imgString = Base64.encodeToString(baos.toByteArray(),
                                        Base64.DEFAULT);
                                baos.close();
                                // Removing ".out" from parts[4] leaves the eight-digit yyyyMMdd
                                // stamp that generateTimeStampPhotoFile wrote.
                                String timestamp = parts[4].replace(".out", "");

                                InspectionImage inspImg = new InspectionImage();
                                inspImg.setVin(inspectionRecord.Vin);
                                inspImg.setTerminalNumber(AppState.Config().getTerminalId());
                                inspImg.setImgType("Damage");
                                inspImg.setInspType(inspectionRecord.InspectionType);
                                inspImg.setDmgCode(rec.getFullCode());
                                inspImg.setInspectionImgString(imgString);
                                inspImg.setTimeStamp(timestamp);
                                Log.i("InspType", inspectionRecord.Vin + ":" + rec.getFullCode() + ":" + inspectionRecord.InspectionType);
                                com.google.gson.GsonBuilder gBuilder = new com.google.gson.GsonBuilder();
                                // Dates are written through DotNetDateSerializer for both the
                                // image JSON and the record JSON.
                                gBuilder.registerTypeAdapter(Date.class, new DotNetDateSerializer());
                                com.google.gson.Gson gson = gBuilder.create();

                                String json = gson.toJson(inspImg, InspectionImage.class);

                                AppState.saveInspectionImage(AddDamageActivityContext, json, inspImg);
                                // InspectionType must be non-null here, since equals is called on
                                // it.
                                isPlantInsp = inspectionRecord.InspectionType.equals("Plant");
                                String insprec = gson.toJson(inspectionRecord, InspectionRecord.class);
                                AppState.saveInspectionRecord(AddDamageActivityContext, insprec, inspectionRecord.Vin, isPlantInsp);



                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // The photo file is deleted after the loop, whether or not any damage matched
                    // or encoding failed, and the image count still goes up by one.
                    oldFile.delete();

                    inspectionRecord.ImageCount++;
                    UpdateDamageList();

                    dmgCodeText.setText("");
                }
                break;
            case IntentIntegrator.REQUEST_CODE:
                // initiateScan answers with the integrator's request code. Setting the text runs
                // the text watcher, which adds a complete 5-character code.
                if (intent != null)
                    txtDamageCode.setText(intent.getStringExtra("SCAN_RESULT"));
                break;
            case RESULT_EDIT_IMAGE:
                if(resultCode == RESULT_OK) {
                    String insp = intent.getStringExtra("InspectionRecord");
                    Gson gson = new Gson();
                    // The editor's changes (photo file names and the image count) are copied into
                    // the record the application holds, which Init reloads on the coming onResume.
                    InspectionRecord edited = gson.fromJson(insp, InspectionRecord.class);
                    // Records are matched by position, so the editor must return them in the same
                    // order and no more of them than this record holds.
                    for (int i = 0; i < edited.getDamageCount(); i++)
                        inspectionRecord.getDamageRecords()[i].setFileName(edited.getDamageRecords()[i].getFileName());
                    inspectionRecord.ImageCount = edited.ImageCount;
                    UpdateDamageList();

                }
                break;
            default:
                break;
        }

    }

    /**
     * Builds the App Indexing view action for this page, which onStart and onStop pass to start
     * and end.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder().setName("TestAddDamageNew Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder("http://schema.org/ViewAction")
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The client is connected before start is called, and in onStop end is called before
        // disconnect, so both indexing calls run while the client is connected.
        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();

        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }
    private GoogleApiClient client;

    /**
     * Sends the whole record as JSON, together with the tapped view's tag as the file name, to the
     * image editor; its changes come back under RESULT_EDIT_IMAGE.
     */
    public void myClickHandler_EditPhoto(View view){
        try {
            com.google.gson.Gson gson = new com.google.gson.Gson();
            String insp = gson.toJson(inspectionRecord, InspectionRecord.class);
            Intent editimgIntent = new Intent(AddDamageActivityContext, InspectionEditImagesActivity.class);
            editimgIntent.putExtra("InspectionRecord", insp);
            editimgIntent.putExtra("filename", view.getTag().toString());
            startActivityForResult(editimgIntent, RESULT_EDIT_IMAGE);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * The tapped view's tag is the damage code, which ends up as parts[3] of the photo file name.
     */
    public void myClickHandler_TakePicture(View v){
        takePicture(v.getTag().toString());
    }

    /**
     * The view's tag must hold a row index as text; a tag that is not a number makes
     * Integer.valueOf throw here.
     */
    public void myClickHandler_RemoveDamage(View v){
        DoRemoveDamage(Integer.valueOf(v.getTag().toString()));
    }

    /**
     * Only item index 0 selects colour images; the dialog and activity arguments are not used.
     */
    public void settingsSelected(int item, DialogInterface dialog, Activity act){
        if(item == 0)
            colorImg = true;
        else
            colorImg = false;

    }


    /**
     * Plans a photo file for one damage and opens the camera activity with its path; a failure,
     * including a null file when no photo directory exists, is shown in an OK dialog.
     */
    public void takePicture(String damage){
        final String imgType = "Damage";

        try {
            File fileName = generateTimeStampPhotoFile(inspectionRecord.Vin, AppState.Config().getTerminalId(), imgType, inspectionRecord.InspectionType, damage);
            _photoFileUri = Uri.fromFile(fileName);
            Intent intentNoBarcode = new Intent(AddDamageActivityContext, CameraActivityNew.class);
            intentNoBarcode.putExtra("photoFileName", fileName.toString());
            intentNoBarcode.putExtra("inspection", true);
            startActivityForResult(intentNoBarcode, PHOTO_WITH_FILENAME);
        } catch(Exception ex){
            AlertDialog.Builder b = new AlertDialog.Builder(AddDamageActivityContext);
            b.setTitle("Add/Edit Photos Exception");
            b.setMessage(ex.getMessage());
            b.setPositiveButton("OK", new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    dialog.cancel();
                }
            });

            b.create().show();
        }
    }

    /**
     * Returns null when CameraHelper gives no directory; the stamp has day precision, so the same
     * inputs on one day produce the same path.
     */
    public File generateTimeStampPhotoFile(String Vin, String terminalNumber, String imgType, String inspType, String damage)
    {
        File photoFile = null;
        File outputDir = CameraHelper.getPhotoDirectory(AddDamageActivityContext);
        if(outputDir != null)
        {
            String timeStamp = new SimpleDateFormat("yyyyMMdd").format(new Date());
            String photoFileName = imgType + "_" + Vin + "_" + inspType + "_" + damage + "_" + timeStamp + ".out";
            photoFile = new File(outputDir, photoFileName);
        }
        return photoFile;
    }

//====================================================================
// End Of Event methods : CLICK events onto the GUI objects for performing our actions
//====================================================================

    public void onRadioButtonClicked(View view)
    {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();
        // Check which radio button was clicked
        switch(view.getId()) {
            // Keyboard mode enables the field, focuses it and moves the caret to the end so the
            // keypad's appended digits follow the existing text.
            case R.id.radio_Keyboard:
                if (checked) {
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

            // Unlike CheckRadioButton, select mode here leaves the code field's text as it is.
            case R.id.radio_Select:
                if (checked) {
                    ShowDropDowns();
                    HideCustomKeyboard();
                    HideScanButton();
                    HideDamageText();
                }

                break;
            // Scan mode keeps the field enabled but not clickable, so its text comes from the scan
            // result.
            case R.id.radio_Scan:
                if(checked){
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





    /**
     * Keeps the code field, mInspectionData and the spinners in step, and adds the damage as soon
     * as the field holds five characters.
     */
    private TextWatcher textWatcher = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            EditText editTxtDmgCode = (EditText) findViewById(R.id.txtCode);
            // A new tone generator is created for each text change and released at the end of
            // onTextChanged.
            ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
            // if we're currently populating the data we don't need to execute this code
            if(!mUpdatingDisplayValues)
            {
                String dmgCode = editTxtDmgCode.getText().toString();
                // An empty field or a code equal to the current one, after trimming, is not parsed
                // again; a code that SetDamageCode rejects beeps, shows a dialog and ends this
                // call early.
                if (!dmgCode.equals("") && !dmgCode.trim().equals(mInspectionData.getDamageCode()))
                {
                    if(!mInspectionData.SetDamageCode(dmgCode))
                    {
                        AppState.ShowDialog(AddDamageActivityContext, "Invalid Code!",  "Invalid Code");
                        tg.startTone(ToneGenerator.TONE_CDMA_PIP, 200);
                        return;
                    }
                }

                // only update the spinners whose selection differs
                if(selSectionIndex != mInspectionData.getSectionIndex())
                {
                    SectionSpinner.setSelection(mInspectionData.getSectionIndex(), true);
                    // A new section means a different area list, so areas are reloaded for that
                    // section before the area index is applied.
                    PopulateDamageAreas(mInspectionData.getCurrentSection());
                }

                if(selDmgAreaIndex != mInspectionData.getDamageAreaIndex())
                {
                    AreaSpinner.setSelection(mInspectionData.getDamageAreaIndex(), true);
                }

                if(selDmgTypeIndex != mInspectionData.getDamageTypeIndex())
                {
                    DmgTypeAdapter.notifyDataSetChanged();
                    DmgTypeSpinner.setAdapter(DmgTypeAdapter);
                    DmgTypeSpinner.setSelection(mInspectionData.getDamageTypeIndex(),true);
                }

                if(selSeverityIndex != mInspectionData.getDamageSeverityIndex())
                {
                    severityAdapter.notifyDataSetChanged();
                    SeveritySpinner.setAdapter(severityAdapter);
                    SeveritySpinner.setSelection(mInspectionData.getDamageSeverityIndex(), true);
                }
            }

            // Runs even while the guard is set, so the label always shows the name and value of
            // each selected area, type and severity item, concatenated with no separators.
            dmgCodeText.setText(((SpinnerData)AreaSpinner.getSelectedItem()).getName() +((SpinnerData)AreaSpinner.getSelectedItem()).getValue() +
                                ((SpinnerData)DmgTypeSpinner.getSelectedItem()).getName() + ((SpinnerData)DmgTypeSpinner.getSelectedItem()).getValue() +
                    ((SpinnerData)SeveritySpinner.getSelectedItem()).getName() + ((SpinnerData)SeveritySpinner.getSelectedItem()).getValue());
            tg.release();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            EditText editTxtDmgCode = (EditText) findViewById(R.id.txtCode);
            if(editTxtDmgCode.getText().length() == 5){
                DoAddDamage();
                // Clearing the field fires the watcher again with empty text, which skips parsing,
                // and the spinners go back to position 0.
                ClearAll();

            }

        }
    };

    /**
     * Digits are appended only while the field has focus, so keypad taps do nothing otherwise.
     */
    private void UpdateText(String digit)
    {
        if(txtDamageCode.hasFocus())
            txtDamageCode.append(digit);
    }

    private void addListenerOnButton()
    {
        // Clear wipes the code, the label and the spinners; the back key removes one character.
        btnClear.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                ClearAll();
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clearText();
            }
        });

        btnOne.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UpdateText("1");
            }
        });

        btnTwo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UpdateText("2");
            }
        });

        btnThree.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UpdateText("3");
            }
        });

        btnFour.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UpdateText("4");
            }
        });

        btnFive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UpdateText("5");
            }
        });

        btnSix.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UpdateText("6");
            }
        });

        btnSeven.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UpdateText("7");
            }
        });

        btnEight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UpdateText("8");
            }
        });

        btnNine.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UpdateText("9");
            }
        });

        btnZero.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UpdateText("0");
            }
        });
    }

    /**
     * Empties both text fields and resets the four spinners; mInspectionData itself is not changed
     * here.
     */
    private void ClearAll()
    {
        txtDamageCode.getText().clear();
        dmgCode = "";
        dmgCodeText.getText().clear();
        ResetListBoxes();
    }

    /**
     * Removes the last character only when the field is focused and not empty, then puts the caret
     * at the new end so later digits append correctly.
     */
    private void clearText()
    {
        if(txtDamageCode.hasFocus())
            if(txtDamageCode.getText().length() > 0)
            {
                String tempStr = txtDamageCode.getText().toString();
                txtDamageCode.setText(tempStr.substring(0, tempStr.length() - 1));
                int textlength = txtDamageCode.getText().length();
                txtDamageCode.setSelection(textlength, textlength);
            }
    }

    /**
     * The scan image and its clear button are hidden or shown together; GONE also removes their
     * layout space.
     */
    public void HideScanButton()
    {
        ImageView scan = (ImageView) findViewById(R.id.BtnToClick_Scan);
        Button btnScanClear = (Button) findViewById(R.id.btnScanClear);
        scan.setVisibility(View.GONE);
        btnScanClear.setVisibility(View.GONE);
    }

    public void ShowScanButton()
    {
        ImageView scan = (ImageView) findViewById(R.id.BtnToClick_Scan);
        Button btnScanClear = (Button) findViewById(R.id.btnScanClear);
        scan.setVisibility(View.VISIBLE);
        btnScanClear.setVisibility(View.VISIBLE);
    }

    /**
     * Shows or hides the whole keypad panel.
     */
    public void HideCustomKeyboard()
    {
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.linearCustomKeyBoard);
        mainLayout.setVisibility(View.GONE);
    }

    public void ShowCustomKeyboard()
    {
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.linearCustomKeyBoard);
        mainLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows or hides the panel that holds the code field and its label.
     */
    public void HideDamageText()
    {
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.linearDamageText);
        mainLayout.setVisibility(View.GONE);
    }

    public void ShowDamageText()
    {
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.linearDamageText);
        mainLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows or hides all four dropdown rows at once; the spinners keep their selections while
     * hidden.
     */
    public void HideDropDowns()
    {
        LinearLayout sectionLayout = (LinearLayout) findViewById(R.id.linearSection);
        sectionLayout.setVisibility(View.GONE);

        LinearLayout severityLayout = (LinearLayout) findViewById(R.id.linearSeverity);
        severityLayout.setVisibility(View.GONE);

        LinearLayout typeLayout = (LinearLayout) findViewById(R.id.linearType);
        typeLayout.setVisibility(View.GONE);

        LinearLayout areaLayout = (LinearLayout) findViewById(R.id.linearArea);
        areaLayout.setVisibility(View.GONE);
    }

    public void ShowDropDowns()
    {
        LinearLayout sectionLayout = (LinearLayout) findViewById(R.id.linearSection);
        sectionLayout.setVisibility(View.VISIBLE);

        LinearLayout severityLayout = (LinearLayout) findViewById(R.id.linearSeverity);
        severityLayout.setVisibility(View.VISIBLE);

        LinearLayout typeLayout = (LinearLayout) findViewById(R.id.linearType);
        typeLayout.setVisibility(View.VISIBLE);

        LinearLayout areaLayout = (LinearLayout) findViewById(R.id.linearArea);
        areaLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Rebinds the text fields, the count and the keypad buttons on each create and resume, and
     * gives the code field focus so keypad digits land there.
     */
    private void setUpView() {
        dmgCodeText = (EditText) findViewById(R.id.lblDamageText);
        txtDamageCode = (EditText) findViewById(R.id.txtCode);
        txtDamageCode.requestFocus();
        txtDamageCount = (TextView) findViewById(R.id.txtDamageCount);
        btnClear = (Button) findViewById(R.id.buttonClear);
        btnBack = (ImageButton) findViewById(R.id.buttonBack);

        btnOne = (Button) findViewById(R.id.buttonOne);
        btnTwo = (Button) findViewById(R.id.buttonTwo);
        btnThree = (Button) findViewById(R.id.buttonThree) ;
        btnFour = (Button) findViewById(R.id.buttonFour);
        btnFive = (Button) findViewById(R.id.buttonFive);
        btnSix = (Button) findViewById(R.id.buttonSix);
        btnSeven = (Button) findViewById(R.id.buttonSeven);
        btnEight = (Button) findViewById(R.id.buttonEight);
        btnNine = (Button) findViewById(R.id.buttonNine);
        btnZero = (Button) findViewById(R.id.buttonZero);


    }

}
