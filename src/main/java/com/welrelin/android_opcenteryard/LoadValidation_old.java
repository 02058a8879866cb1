/*
 * Checks a yard load against what a worker scans, using the load held in AppCommons. A load number
 * of six or seven characters is sent as JSON to GetDeckingInfo, and LoadIsValid then unlocks VIN
 * entry. Each VIN is keyed by its last six characters, and each saddle barcode is looked up
 * through AppState before it joins saddleList, the pending saddles for the VIN being typed.
 * btnNext_Click runs ValidateVin, files the VIN and a copy of its saddles into vins and
 * vinCollection, which the adapter shares, and sets the Validate button to Finish or Update.
 * Update writes the scanned saddles back into the current load and posts it, with GPS coordinates,
 * through LoadValidationUpdate.
 */
package com.welrelin.android_opcenteryard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welrelin.android_opcenteryard.scannerActivites.CaptureActivityAnyOrientation;
import com.welrelin.android_opcenteryard_adapter.ValidationRecyclerView;
import com.welrelin.android_opcenteryard_asynctask.GetDeckingInfo;
import com.welrelin.android_opcenteryard_asynctask.LoadValidationUpdate;
import com.welrelin.android_opcenteryard_businessentity.AppCommons;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_businessentity.DotNetDateSerializer;
import com.welrelin.android_opcenteryard_businessentity.GPSLocationListener;
import com.welrelin.android_opcenteryard_businessentity.LoadInfo;
import com.welrelin.android_opcenteryard_businessentity.LoadItem;
import com.welrelin.android_opcenteryard_businessentity.SaddleItem;
import com.welrelin.android_opcenteryard_models.DeckingInfoInput;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.zxing.integration.android.IntentIntegrator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All scan state lives in instance fields, so it lasts only as long as this activity instance;
 * ClearAll relies on this by restarting the activity to reset it.
 */
public class LoadValidation_old extends Activity
{
    private final String TAG = LoadValidation_old.class
            .getSimpleName();

    /**
     * The trimmed load number from the last Get Load click; getLoad sends it, and LoadIsValid
     * shows it in the prompt.
     */
    private String loadNumber;
    private EditText editLoadNumber;
    private EditText editVin;
    private EditText editSaddle;
    private RecyclerView loadListView;
    private ValidationRecyclerView adapter;
    private TextView txtValidationMessage;
    private Button btnAdd;
    private Button btnValidate;
    private Button btnNext;
    private ImageButton btnScanSaddle;
    private Button btnGetLoad;
    /**
     * Stays null until LoadIsValid is called, and the scan, Add, Next and Validate handlers do
     * nothing while it is null.
     */
    private LoadInfo loadInfo;
    ProgressDialog progressDialog;
    /**
     * Holds the result of the most recent saddle lookup; UpdateSaddleFromOpCenterInfo reads it, so
     * it must run right after CheckForValidSaddle.
     */
    private SaddleItem sdlItem;

    /**
     * Saddles entered for the VIN currently being typed; btnNext_Click copies it into
     * vinCollection and then clears it.
     */
    private List<ValidationSaddle> saddleList;
    /**
     * Maps each accepted VIN to its own copy of the saddles scanned with it; its size also decides
     * the next deck order.
     */
    private Map<ValidationVin, List<ValidationSaddle>> vinCollection;
    /**
     * The same VINs as the map's keys, kept sorted by deck order for the adapter to show in order.
     */
    private List<ValidationVin> vins;

    /**
     * Static, and set to the activity in onCreate; the dialogs and AppState calls use it.
     */
    private static Context context;
    /**
     * Set true only in onCreate and set false only in isLoadValid, so once a saddle mismatch is
     * found it stays false until the activity is recreated.
     */
    private boolean areSaddlesValid;
    private final String ENTER_VINS_AND_SADDLES = "Enter Vins and Saddles for load# ";
    /**
     * Both start at 0 and are filled by GetGPSLocation just before an update is built.
     */
    public double latitude = 0;
    public double longitude = 0;
    Calendar cal = Calendar.getInstance();
    private GPSLocationListener mlocListener;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_validation_old);
        if (getActionBar() != null)
        {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // context must be set before setUpRecyclerView, which hands it to the adapter.
        context = this;
        areSaddlesValid = true;
        // vins is created here because the adapter built in setUpRecyclerView keeps this list and
        // is refreshed when it changes.
        vins = new ArrayList<>();
        InputMethodManager inputManager = (InputMethodManager) getSystemService(LoadValidation_old.this.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open so the load number can be typed at once.
        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        UpdateHeading();
        setUpView();
        setUpRecyclerView();
        setNumberKeyboardDoneListener();

    }

    /**
     * Stops the GPS updates that GetGPSLocation may have started; the listener is only created
     * there.
     */
    @Override
    protected void onDestroy()
    {
        if (mlocListener != null)
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mlocListener);
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        // Asks for confirmation only when a load is held in AppCommons; with none there is nothing
        // to lose and the screen just closes.
        if (AppCommons.getCurrentLoadInfo() != null)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Do you want to exit and lose all scanned data?");
            builder.setCancelable(false);

            builder.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            // Clearing the shared load before finishing stops the discarded load
                            // from remaining in AppCommons after this screen closes.
                            AppCommons.setCurrentLoadInfo(null);
                            LoadValidation_old.this.finish();
                        }
                    });

            builder.setNegativeButton("No",
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.cancel();
                        }
                    });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else
        {
            finish();
        }
    }

    /**
     * Fills the heading with the terminal name from the config and the trimmed user name from
     * AppState.
     */
    public void UpdateHeading()
    {
        String text = AppState.Config().getTerminalName();
        TextView txtViewTerminal = (TextView) findViewById(R.id.tvTerminalHeading);
        txtViewTerminal.setText(text);
        text = AppState.getUserName().trim();
        TextView txtViewName = (TextView) findViewById(R.id.tvNameHeading);
        txtViewName.setText(text);
    }

    private void setUpView()
    {
        editLoadNumber = (EditText) findViewById(R.id.txtLoadNum);
        editVin = (EditText) findViewById(R.id.txtVin);
        editSaddle = (EditText) findViewById(R.id.txtSaddle);
        loadListView = (RecyclerView) findViewById(R.id.loadListView);
        txtValidationMessage = (TextView) findViewById(R.id.txtValidationMessage);
        btnAdd = (Button) findViewById(R.id.btnAdd);
        btnNext = (Button) findViewById(R.id.btnNext);
        btnValidate = (Button) findViewById(R.id.btnValidate);
        btnScanSaddle = (ImageButton) findViewById(R.id.btn_scan_saddle);
        btnGetLoad = (Button) findViewById(R.id.btnGetLoad);
        // The message strip is red from the start; later code only changes its text.
        txtValidationMessage.setBackgroundColor(Color.RED);
    }

    /**
     * Creates the map and the pending list, then builds the adapter over vins and vinCollection,
     * so later changes to either become visible after notifyDataSetChanged.
     */
    private void setUpRecyclerView()
    {
        vinCollection = new HashMap<>();
        saddleList = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.scrollToPosition(0);
        loadListView.setLayoutManager(layoutManager);
        loadListView.setHasFixedSize(true);
        adapter = new ValidationRecyclerView(context, vins, vinCollection);
        loadListView.setAdapter(adapter);
        loadListView.setItemAnimator(new DefaultItemAnimator());

    }

    private void setNumberKeyboardDoneListener()
    {
        editLoadNumber.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {

                // The Next key on the load number keyboard acts like the Get Load button;
                // returning false leaves the key's normal handling in place.
                if (actionId == EditorInfo.IME_ACTION_NEXT)
                {
                    BtnGetLoad_Click(v);
                }
                return false;
            }
        });
    }

    /**
     * Called from LoadIsValid, and every call adds one more watcher to the VIN field.
     */
    private void setUpVinTextWatcher()
    {
        editVin.addTextChangedListener(new TextWatcher()
        {


            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // Saddle entry, Add and Next are usable only while the VIN field holds at least
                // six characters, the length of a short VIN.
                if (editVin.getText().length() >= 6)
                {
                    editSaddle.setEnabled(true);
                    btnAdd.setEnabled(true);
                    btnNext.setEnabled(true);
                    btnScanSaddle.setEnabled(true);
                } else
                {
                    btnAdd.setEnabled(false);
                    btnNext.setEnabled(false);
                    editSaddle.setEnabled(false);
                    btnScanSaddle.setEnabled(false);
                }
            }


        });
    }

    public void BtnGetLoad_Click(View view)
    {
        loadNumber = editLoadNumber.getText().toString().trim();
        // Only load numbers of six or seven characters after trimming are sent; for example
        // "12345" shows the error dialog and no request is made.
        if (loadNumber.length() >= 6 && loadNumber.length() <= 7)
        {
            getLoad();
        } else
        {
            AppState.ShowDialog(
                    context,
                    "Validation Message!",
                    "Invalid LoadNumber");

        }
    }

    public void BtnScanVin_Click(View view)
    {
        // Request code 0 marks this as a VIN scan in onActivityResult; the field is cleared first
        // so a cancelled scan leaves it empty.
        if (loadInfo != null)
        {
            editVin.setText("");
            IntentIntegrator integrator = new IntentIntegrator(this);
            integrator.setCaptureActivity(CaptureActivityAnyOrientation.class);
            integrator.setOrientationLocked(false);
            integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
            integrator.setPrompt("Scan VIN");
            integrator.setCameraId(0);
            integrator.setBeepEnabled(true);
            Intent intent = integrator.createScanIntent();
            startActivityForResult(intent, 0);
        }
    }

    public void BtnScanSaddle_Click(View view)
    {
        // Request code 1 marks this as a saddle scan in onActivityResult; the saddle barcode is
        // kept whole, unlike the VIN.
        if (loadInfo != null)
        {
            editSaddle.setText("");
            IntentIntegrator integrator = new IntentIntegrator(this);
            integrator.setCaptureActivity(CaptureActivityAnyOrientation.class);
            integrator.setOrientationLocked(false);
            integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
            integrator.setPrompt("Scan Saddle");
            integrator.setCameraId(0);
            integrator.setBeepEnabled(true);
            Intent intent = integrator.createScanIntent();
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Adds one saddle to the pending list for the VIN being typed without filing the VIN, so
     * several saddles can be entered before Next is pressed.
     */
    public void btnAdd_Click(View view)
    {
        if (loadInfo != null)
        {
            if (editVin.length() >= 6)
            {
                // An empty saddle field is ignored without a message.
                if (editSaddle.length() > 0)
                {

                    // The duplicate check looks only at the pending saddles for the current VIN,
                    // not at saddles already filed under earlier VINs.
                    if (!alreadyHasSaddle(editSaddle.getText().toString().trim()))
                    {
                        ValidationSaddle saddle = new ValidationSaddle(editSaddle.getText().toString().toUpperCase().trim(), true, null);
                        // The saddle joins the list only if the lookup succeeds, and
                        // UpdateSaddleFromOpCenterInfo then replaces its fields, the saddle number
                        // included, with the looked-up values.
                        if (CheckForValidSaddle(saddle.getSaddleNumber()))
                        {
                            saddle = UpdateSaddleFromOpCenterInfo(saddle);
                            saddleList.add(saddle);
                            editSaddle.setText("");
                        }
                    } else
                    {
                        AppState.ShowDialog(
                                context,
                                "Validation Message!",
                                "Saddle is already in the list");
                    }
                }
            } else
            {
                AppState.ShowDialog(
                        context,
                        "Validation Message!",
                        "Please enter at least 6 digits for the Vin Number");
            }
        }
    }

    /**
     * Finds the filed VIN whose short VIN equals the untrimmed field text and re-runs ValidateVin
     * with that VIN's deck order; the returned VIN is dropped, so only the flags ValidateVin sets
     * on the pending saddles change.
     */
    private void UpdateListAfterAddingSaddle()
    {
        boolean vinExists = false;
        String deckOrder = "";
        for (Map.Entry<ValidationVin, List<ValidationSaddle>> entry : vinCollection.entrySet())
        {
            if (entry.getKey().getShortVin().equalsIgnoreCase(editVin.getText().toString()))
            {
                vinExists = true;
                deckOrder = entry.getKey().getDeckOrder();
            }
        }

        if (vinExists)
        {
            ValidateVin(editVin.getText().toString().trim(), deckOrder);
        }

    }

    /**
     * Files the typed VIN with its pending saddles, then re-checks the whole load to set the
     * Validate button and the message.
     */
    public void btnNext_Click(View view)
    {
        boolean vinExists = false;

        if (loadInfo != null)
        {
            String typedVin = editVin.getText().toString().trim();
            for (Map.Entry<ValidationVin, List<ValidationSaddle>> entry : vinCollection.entrySet())
            {

                // The typed VIN is cut to its last six characters before comparing, so
                // "1HGCM82633A004352" matches a listed short VIN "004352".
                if (entry.getKey().getShortVin().equalsIgnoreCase(typedVin.substring(Math.max(0, typedVin.length() - 6))))
                {
                    AppState.ShowDialog(
                            context,
                            "Validation Message!",
                            "Vin is already in the list");
                    return;
                }
            }

            // A saddle still in the field is checked and added as if Add had been pressed; if its
            // lookup fails, the VIN is not filed.
            if (editSaddle.length() > 0)
            {

                if (alreadyHasSaddle(editSaddle.getText().toString().trim()))
                {
                    AppState.ShowDialog(
                            context,
                            "Validation Message!",
                            "Saddle is already in the list");
                    return;
                }

                ValidationSaddle saddle = new ValidationSaddle(editSaddle.getText().toString().toUpperCase().trim(), true, null);
                if (CheckForValidSaddle(saddle.getSaddleNumber()))
                {
                    saddle = UpdateSaddleFromOpCenterInfo(saddle);
                    saddleList.add(saddle);
                    editSaddle.setText("");
                } else
                {
                    return;
                }
            }

            // vinExists is never set true in this method, so this branch always runs.
            if (!vinExists)
            {
                // Deck order is the position this VIN would take, as a string: with two VINs
                // filed, the next gets "3".
                String deckOrder = String.valueOf(vinCollection.size() + 1);
                String enteredVin = editVin.getText().toString().toUpperCase().trim();
                // Only the last 6 characters of the VIN are compared
                if (enteredVin.length() > 6)
                {
                    // For example "1HGCM82633A004352" becomes "004352"; shorter input is kept as
                    // typed.
                    enteredVin = enteredVin.substring(enteredVin.length() - 6);
                }
                // ValidateVin runs before the copy on the next line, so the valid and error flags
                // it sets on the pending saddles are already on them when they are filed.
                ValidationVin vin = ValidateVin(enteredVin, deckOrder);
                // A copy is stored because saddleList is cleared below; the copy holds the same
                // saddle objects.
                List<ValidationSaddle> saddles = new ArrayList<>(saddleList);

                vins.add(vin);
                Collections.sort(vins, new CustomComparator());
                vinCollection.put(vin, saddles);
                adapter.notifyDataSetChanged();
                // Clearing the pending list and the VIN field readies the screen for the next VIN.
                saddleList.clear();
                editVin.setText("");

                // When isLoadValid passes, the button reads Finish if all saddles matched and
                // Update otherwise; btnValidate_Click uses that text to choose its action.
                if (isLoadValid())
                {
                    btnValidate.setEnabled(true);
                    if (areSaddlesValid)
                    {
                        txtValidationMessage.setText("Load matches the Opcenter load");
                        btnValidate.setText("Finish");

                    } else
                    {
                        btnValidate.setText("Update");
                        txtValidationMessage.setText("Load does not match, click Update to fix saddles");
                    }
                } else
                {
                    btnValidate.setEnabled(false);

                    // isLoadValid clears the message first and sets its own text on most failures,
                    // so this generic text shows only when it failed without setting one, which
                    // happens when too few VINs have saddles.
                    if (txtValidationMessage.getText().length() < 1)
                        txtValidationMessage.setText("Load does not match the OpCenter Load.");
                }


                loadListView.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard using the window of the clicked view.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            } else
            {
                editVin.setText("");
            }
        }

    }

    /**
     * The button's text decides the action: "Finish" closes the screen, and anything else sends an
     * update when a load is held.
     */
    public void btnValidate_Click(View view)
    {
        if (btnValidate.getText().toString().equalsIgnoreCase("Finish"))
        {
            finish();
        } else if (loadInfo != null)
        {
            loadListView.requestFocus();
            UpdateCurrentLoad();

        }
    }

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent intent)
    {

        // Each request code matches the scan button that started the scan; the result code is not
        // checked, and a missing intent leaves an empty string, which clears the field.
        switch (requestCode)
        {
            case 0:
                String upc = "";
                if (intent != null)
                {
                    upc = intent.getStringExtra("SCAN_RESULT");
                }

                // A scanned VIN keeps only its last six characters, the same short form used in
                // every comparison.
                if (upc.length() > 6)
                {
                    upc = upc.substring(upc.length() - 6);
                }

                upc = upc.toUpperCase();
                editVin.setText(upc);
                break;
            case 1:
                String barcode = "";
                if (intent != null)
                {
                    barcode = intent.getStringExtra("SCAN_RESULT");
                }

                barcode = barcode.toUpperCase();
                editSaddle.setText(barcode);
                break;
        }
    }

    /**
     * Replaces sdlItem with the lookup result and returns its success flag; with no connectivity
     * it shows a dialog, returns false and leaves sdlItem as an empty SaddleItem.
     */
    private boolean CheckForValidSaddle(String barcode)
    {
        sdlItem = new SaddleItem();
        boolean success = false;

        if (AppState.checkConnectivity(context))
        {
            sdlItem = AppState.GetSaddleInfo(barcode, context, latitude, longitude);
            success = sdlItem.getSuccess();
        } else
        {
            AppState.ShowDialog(
                    context,
                    "Error!",
                    "No Connectivity.");
        }

        return success;
    }

    /**
     * Copies ten fields from the last lookup in sdlItem onto the saddle and returns the same
     * object.
     */
    private ValidationSaddle UpdateSaddleFromOpCenterInfo(ValidationSaddle saddle)
    {
        saddle.setCurrentTerminalNumber(sdlItem.getCurrentTerminalNumber());
        saddle.setCurrentStatus(sdlItem.getCurrentStatus());
        saddle.setPhysicalLocation(sdlItem.getPhysicalLocation());
        saddle.setSaddleNumber(sdlItem.getSaddleNumber());
        saddle.setSaddleType(sdlItem.getSaddleType());
        saddle.setSaddleTypeID(sdlItem.getSaddleTypeID());
        saddle.setPosition(sdlItem.getPosition());
        saddle.setDropOrder(sdlItem.getDropOrder());
        saddle.setDamaged(sdlItem.getDamaged());
        saddle.setDeckingTerminalNumber(sdlItem.getDeckingTerminalNumber());

        return saddle;
    }

    /**
     * For each filed VIN, every load item whose VIN ends in the same six characters has its
     * saddles replaced by plain copies of the scanned ones; load items with no filed VIN keep
     * their saddles.
     */
    private void UpdateCurrentLoad()
    {
        for (Map.Entry<ValidationVin, List<ValidationSaddle>> entry : vinCollection.entrySet())
        {
            for (LoadItem loadItem : AppCommons.getCurrentLoadInfo().getLoadItems())
            {
                String shortVin = loadItem.getVIN().substring(loadItem.getVIN().length() - 6);
                if (shortVin.equalsIgnoreCase(entry.getKey().getShortVin()))
                {
                    loadItem.ClearSaddleItem();
                    // A VIN filed with no saddles still has its load item's saddles cleared,
                    // because ClearSaddleItem runs before this check.
                    if (entry.getValue().size() > 0)
                    {
                        for (ValidationSaddle s : entry.getValue())
                        {
                            SaddleItem si = convertTempSaddleToSaddle(s);
                            loadItem.AddSaddleItem(si);
                        }
                    }

                }
            }
        }


        String phonenumber = AppState.getPhoneNumber();

        // The device id keeps the last ten characters of the phone number; for example a
        // twelve-character "+15551234567" becomes "5551234567".
        if (phonenumber.length() > 10)
        {
            phonenumber = phonenumber.substring(phonenumber.length() - 10, phonenumber.length());
        }

        progressDialog = new ProgressDialog(LoadValidation_old.this);
        // The location is read before the input is built so latitude and longitude hold the newest
        // values.
        GetGPSLocation();
        DeckingInfoInput deckInfo = new DeckingInfoInput();
        deckInfo.setUserID(AppState.getEmployeeID());
        deckInfo.setDeviceId(phonenumber);
        cal = Calendar.getInstance();
        deckInfo.setTimeStamp(cal.getTime());
        deckInfo.setIsOnline(true);
        deckInfo.setLoadNumber(AppCommons.getCurrentLoadInfo().loadNo);
        deckInfo.setDeckedBy(AppState.getUserName());
        deckInfo.setLoadInfo(AppCommons.getCurrentLoadInfo().ToString());
        deckInfo.setLatitude(latitude);
        deckInfo.setLongitude(longitude);

        GsonBuilder builder = new GsonBuilder();
        // Dates are written with DotNetDateSerializer here, while getLoad uses a plain Gson.
        builder.registerTypeAdapter(Date.class, new DotNetDateSerializer());
        Gson gson = builder.create();
        String json = gson.toJson(deckInfo, DeckingInfoInput.class);

        try
        {

            LoadValidationUpdate update = new LoadValidationUpdate(context, progressDialog);
            update.execute(json);
        } catch (Exception ex)
        {
            AppState.ShowDialog(context, "Error!", ex.getMessage());
        }
    }

    /**
     * Registers the listener once and asks for GPS updates with no minimum time or distance. If
     * GPS is on, it takes the listener's static coordinates when latitude is above 0 and otherwise
     * the last known fix. Any exception is swallowed, which leaves the earlier coordinates, 0 at
     * first, in place.
     */
    public void GetGPSLocation()
    {
        try
        {
            LocationManager mlocManager = null;

            mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (mlocListener == null)
                mlocListener = new GPSLocationListener(context);
            Location gpslocation = mlocManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mlocListener);

            if (mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            {

                if (GPSLocationListener.latitude > 0)
                {
                    latitude = GPSLocationListener.latitude;
                    longitude = GPSLocationListener.longitude;
                } else
                {
                    latitude = gpslocation.getLatitude();
                    longitude = gpslocation.getLongitude();
                }
            }
        } catch (Exception ex)
        {
        }
    }

    /**
     * A saddle that also carries the result of the comparison with the original load, a valid flag
     * and an error text, which override SaddleItem's accessors.
     */
    public class ValidationSaddle extends SaddleItem
    {
        private boolean isValid;
        private String error;

        public ValidationSaddle(String saddleNumber, boolean isValid, String error)
        {
            this.setSaddleNumber(saddleNumber);
            this.isValid = isValid;
            this.error = error;
        }


        @Override
        public boolean isValid()
        {
            return isValid;
        }

        @Override
        public void setValid(boolean valid)
        {
            isValid = valid;
        }

        @Override
        public String getError()
        {
            return error;
        }

        @Override
        public void setError(String error)
        {
            this.error = error;
        }
    }

    /**
     * A scanned VIN kept in its six-character short form apart from LoadItem's VIN, with its own
     * valid flag and error text; the deck order goes through LoadItem's setter so CustomComparator
     * can sort it.
     */
    public class ValidationVin extends LoadItem
    {
        private String shortVin;
        private boolean isValid;
        private String error;

        public ValidationVin(String shortVin, boolean isValid, String error, String deckOrder)
        {
            this.shortVin = shortVin;
            this.isValid = isValid;
            this.error = error;
            this.setDeckOrder(deckOrder);
        }

        public String getShortVin()
        {
            return shortVin;
        }

        public void setShortVin(String shortVin)
        {
            this.shortVin = shortVin;
        }

        @Override
        public boolean isValid()
        {
            return isValid;
        }

        @Override
        public void setValid(boolean valid)
        {
            isValid = valid;
        }

        @Override
        public String getError()
        {
            return error;
        }

        @Override
        public void setError(String error)
        {
            this.error = error;
        }
    }

    /**
     * Copies the same ten fields that UpdateSaddleFromOpCenterInfo sets into a plain SaddleItem,
     * so the valid flag and error text are not written back into the load.
     */
    private SaddleItem convertTempSaddleToSaddle(ValidationSaddle s)
    {
        SaddleItem newSaddle = new SaddleItem();
        newSaddle.setCurrentTerminalNumber(s.getCurrentTerminalNumber());
        newSaddle.setCurrentStatus(s.getCurrentStatus());
        newSaddle.setPhysicalLocation(s.getPhysicalLocation());
        newSaddle.setSaddleNumber(s.getSaddleNumber());
        newSaddle.setSaddleType(s.getSaddleType());
        newSaddle.setSaddleTypeID(s.getSaddleTypeID());
        newSaddle.setPosition(s.getPosition());
        newSaddle.setDropOrder(s.getDropOrder());
        newSaddle.setDamaged(s.getDamaged());
        newSaddle.setDeckingTerminalNumber(s.getDeckingTerminalNumber());
        return newSaddle;
    }

    /**
     * Builds the request with user, device id, time, online flag and load number; GetDeckingInfo
     * is given this activity.
     */
    private void getLoad()
    {
        String phonenumber = AppState.getPhoneNumber();

        if (phonenumber.length() > 10)
        {
            phonenumber = phonenumber.substring(phonenumber.length() - 10, phonenumber.length());
        }

        progressDialog = new ProgressDialog(LoadValidation_old.this);
        Calendar cal = Calendar.getInstance();
        DeckingInfoInput input = new DeckingInfoInput();
        input.setUserID(AppState.getEmployeeID());
        input.setDeviceId(phonenumber);
        input.setTimeStamp(cal.getTime());
        input.setIsOnline(true);
        input.setLoadNumber(loadNumber);
        Gson gson = new Gson();
        String json = gson.toJson(input);

        try
        {

            GetDeckingInfo cfg = new GetDeckingInfo(this, context, progressDialog);
            cfg.execute(json);
        } catch (Exception ex)
        {
            AppState.ShowDialog(context, "Error!", ex.getMessage());
        }
    }

    /**
     * Compares a short VIN and the pending saddles with the current load and returns the resulting
     * VIN. It stops at the first load item whose last six VIN characters match; load items passed
     * before that mark all pending saddles as not on the original load, and a match can then reset
     * them. With no match at all, the VIN comes back invalid with a "not part of the original
     * load" error.
     */
    private ValidationVin ValidateVin(String VinNumber, String deckOrder)
    {
        ValidationVin validVin;

        for (LoadItem loadItem : AppCommons.getCurrentLoadInfo().getLoadItems())
        {
            String shortVin = loadItem.getVIN().substring(loadItem.getVIN().length() - 6);
            if (shortVin.equalsIgnoreCase(VinNumber))
            {
                validVin = new ValidationVin(VinNumber, true, null, deckOrder);
                // Only a deck order mismatch makes a found VIN invalid; saddle problems below only
                // add error text.
                if (!deckOrder.equalsIgnoreCase(loadItem.getDeckOrder()))
                {
                    validVin.setValid(false);
                    validVin.setError("Vin is on the load, but original deck order was " + loadItem.DeckOrder);
                }

                // When the original item had no saddles and some were scanned, every scanned
                // saddle is marked invalid and the VIN error gets this note, starting with a space
                // when there was no earlier error.
                if (loadItem.getSaddleItems().size() == 0 && saddleList.size() > 0)
                {
                    validVin.setError((validVin.getError() != null ? validVin.getError() : "") + " Original load had no saddles on this Vin");
                    for (ValidationSaddle s : saddleList)
                    {
                        s.setValid(false);
                        s.setError("Saddle was not on original load");
                    }

                    return validVin;
                }

                // Each original saddle is matched against the pending saddles not yet matched.
                // With originals A, B and scans B, A: for A, B is marked as a mismatch and A
                // matches; for B, B matches and A is skipped, so both end up valid.
                List<ValidationSaddle> tempValidSaddles = new ArrayList<>();
                for (SaddleItem si : loadItem.getSaddleItems())
                {
                    Log.i(TAG, si.getSaddleNumber());
                    if (saddleList.size() > 0)
                    {
                        for (ValidationSaddle s : saddleList)
                        {
                            Log.i(TAG, s.getSaddleNumber());
                            if (!tempValidSaddles.contains(s))
                            {
                                if (s.getSaddleNumber().equalsIgnoreCase(si.getSaddleNumber()))
                                {
                                    tempValidSaddles.add(s);
                                    s.setValid(true);
                                    s.setError(null);
                                } else
                                {
                                    s.setValid(false);
                                    s.setError("Saddle number does not match an original saddle number");
                                }
                            }
                        }
                    } else
                    {
                        // With no saddles scanned, this note is added once for each original
                        // saddle, so two originals add it twice.
                        validVin.setError((validVin.getError() != null ? validVin.getError() : "") + " Original saddles are missing");
                    }
                }

                // When there are fewer scanned saddles than original ones, every scanned saddle is
                // marked invalid, including any that matched above.
                if (loadItem.getSaddleItems().size() > saddleList.size())
                {
                    for (ValidationSaddle s : saddleList)
                    {
                        s.setValid(false);
                        s.setError("There is a missing saddle from the original load");
                    }
                }

                return validVin;
            } else
            {
                if (saddleList.size() > 0)
                {
                    for (ValidationSaddle s : saddleList)
                    {
                        s.setValid(false);
                        s.setError("Saddle was not on original load");
                    }
                }
            }
        }

        return new ValidationVin(VinNumber, false, "Vin is not part of the original load", deckOrder);
    }

    /**
     * Passes only when the number of filed VINs equals the load's item count and every filed VIN
     * is valid. Along the way it clears areSaddlesValid if any VIN's saddle count differs from its
     * load item's or any saddle is invalid. It clears the message first and fills it on each
     * failure except the final count.
     */
    private boolean isLoadValid()
    {

        int vinsScanned = 0;
        txtValidationMessage.setText("");
        if (AppCommons.getCurrentLoadInfo().LoadItemCount() == vinCollection.size())
        {
            for (Map.Entry<ValidationVin, List<ValidationSaddle>> entry : vinCollection.entrySet())
            {
                if (!entry.getKey().isValid())
                {
                    txtValidationMessage.setText("Vin does not match the OpCenter Load.");
                    return false;
                } else
                {
                    if (entry.getValue().size() > 0)
                    {
                        vinsScanned++;
                    }

                    // Saddle checks stop once areSaddlesValid is false, since nothing here sets it
                    // back to true.
                    if (areSaddlesValid)
                    {
                        for (LoadItem li : AppCommons.getCurrentLoadInfo().getLoadItems())
                        {
                            String shortVin = li.getVIN().substring(li.getVIN().length() - 6);
                            if (shortVin.equalsIgnoreCase(entry.getKey().getShortVin()))
                            {
                                if (li.getSaddleItems().size() != entry.getValue().size())
                                {
                                    areSaddlesValid = false;
                                    break;
                                }
                            }
                        }

                        if (areSaddlesValid)
                        {
                            for (ValidationSaddle s : entry.getValue())
                            {
                                if (!s.isValid())
                                {
                                    areSaddlesValid = false;
                                }
                            }
                        }
                    }
                }
            }

            // Only all but one VIN need saddles: with five VINs filed, at least four must have one
            // or more saddles.
            int vinsNeedingSaddlesCount = vins.size() - 1;
            return vinsScanned >= vinsNeedingSaddlesCount;
        } else
        {
            txtValidationMessage.setText("Vin count does match with OpCenter Load.");
            return false;
        }
    }

    /**
     * Compares the full VIN, not the short form, and returns the load item's deck order as an int,
     * or -1 when no item matches or its deck order is empty.
     */
    private int VINScanned(String vin)
    {
        for (LoadItem loadItem : AppCommons.getCurrentLoadInfo().LoadItems)
        {
            if (vin.toUpperCase().equalsIgnoreCase(loadItem.VIN))
            {
                if (loadItem.DeckOrder.length() > 0)
                {
                    return Integer.parseInt(loadItem.DeckOrder);
                }
            }
        }
        return -1;
    }

    /**
     * The only place loadInfo is set in this class. It locks Get Load, opens VIN entry, keeps
     * saddle entry off until six VIN characters are typed, and shows the prompt with the load
     * number.
     */
    public void LoadIsValid(LoadInfo loadInfo)
    {
        this.loadInfo = loadInfo;
        btnGetLoad.setEnabled(false);
        editVin.setEnabled(true);
        editVin.requestFocus();
        editSaddle.setEnabled(false);
        btnScanSaddle.setEnabled(false);
        String message = ENTER_VINS_AND_SADDLES + loadNumber;
        txtValidationMessage.setText(message);
        setUpVinTextWatcher();
    }

    /**
     * Case-insensitive, so "ab12" counts as a duplicate of a stored "AB12".
     */
    private boolean alreadyHasSaddle(String saddle)
    {
        for (ValidationSaddle s : saddleList)
        {
            if (saddle.equalsIgnoreCase(s.getSaddleNumber()))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Clears both shared load states, then restarts the activity with the same intent and no
     * animation, which resets every field here, areSaddlesValid included.
     */
    public void ClearAll()
    {
        if (AppCommons.getCurrentLoadInfo() != null)
        {
            AppCommons.setCurrentLoadInfo(null);
        }

        if (AppState.getLoadToValidateInfo() != null)
        {
            AppState.setLoadToValidateInfo(null);
        }

        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_validate_load, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        boolean handled = false;

        // Unlike the back key, home drops the current load without asking, then hides the keyboard
        // from all three input fields before closing.
        if (id == android.R.id.home)
        {
            if (AppCommons.getCurrentLoadInfo() != null)
            {
                AppCommons.setCurrentLoadInfo(null);
            }

            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editVin.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(editLoadNumber.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(editSaddle.getWindowToken(), 0);
            handled = true;
            finish();
        }
        else if(id == R.id.action_reset)
        {
            handled = true;
            ClearAll();
        }
        else
        {
            handled = super.onOptionsItemSelected(item);
        }


        return handled;
    }

    /**
     * Orders load items by their deck order strings using String.compareTo; btnNext_Click sorts
     * vins with it after each VIN is added.
     */
    public class CustomComparator implements Comparator<LoadItem>
    {
        @Override
        public int compare(LoadItem lhs, LoadItem rhs)
        {
            return lhs.getDeckOrder().compareTo(rhs.getDeckOrder());
        }
    }
}
