/*
 * Pairs scanned saddles with VINs on the load held by AppState.getCurrentLoadInfo(). A saddle
 * number arrives only through the barcode scanner result, while a VIN is typed and checked against
 * the load when its field loses focus. btnAdd_Click runs DoSaddleScan, which looks the saddle up
 * (DoGetSaddleInfo), resolves the VIN, attaches the saddle through AddScanToList and then recounts
 * with CheckIfDone. CheckIfDone owns mDone and the Next/Done label, and btnNext_Click reads both
 * to either finish or reset for the next VIN. A Handler loop refreshes the outgoing queue count
 * from shortly after Init until onDestroy.
 */
package com.welrelin.android_opcenteryard.Decking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welrelin.android_opcenteryard.R;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_businessentity.LoadInfo;
import com.welrelin.android_opcenteryard_businessentity.LoadItem;
import com.welrelin.android_opcenteryard_businessentity.SaddleItem;

import java.util.List;

public class LoadScanActivity extends Activity
{
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, the main
     * thread, so the runnable may touch views.
     */
    private Handler handler = new Handler();
    /**
     * Static so that the listeners, dialogs, toast and the finish calls in Exit and btnNext_Click
     * can reach the running screen; it is assigned in onCreate.
     */
    private static Context LoadScanActivityContext;
    /**
     * Replaced on every DoGetSaddleInfo call; it may hold null or an unsuccessful result
     * afterwards.
     */
    public SaddleItem sdlItem = new SaddleItem();
    /**
     * Written only by CheckIfDone; true when every load item whose VIN resolves has been scanned.
     * The Next button and the VIN focus listener read it.
     */
    private boolean mDone;

    /**
     * Reschedules itself after each update, so the queue label refreshes about ten times a second
     * until onDestroy removes it.
     */
    private Runnable runnable = new Runnable()
    {
        @Override
        public void run()
        {
            UpdateQueueCount();
            handler.postDelayed(this, 100);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.load_scan);

        // Runs after setContentView because it looks up views; it sets the scan count, the Review
        // button and the Next/Done label from the load's current state.
        CheckIfDone();

        Init();

        LoadScanActivityContext = this;
    }

    private void Init()
    {
        try
        {
            TextView txtLoadNum = (TextView) findViewById(R.id.txtLoadNumber);
            LoadInfo ldInfo = AppState.getCurrentLoadInfo();
            txtLoadNum.setText(ldInfo.loadNo);

            UpdateHeading();

            // The first queue update comes 200 ms after Init; after that the runnable keeps its
            // own 100 ms cycle.
            handler.postDelayed(runnable, 200);

            EditText txtSaddleNum = (EditText) findViewById(R.id.txtSaddle);
            // The saddle field cannot be typed into; only onActivityResult fills it.
            txtSaddleNum.setEnabled(false);
            txtSaddleNum.setClickable(false);

            txtSaddleNum.addTextChangedListener(new TextWatcher()
            {
                public void afterTextChanged(Editable s)
                {
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after)
                {
                }

                // Add is enabled only while a saddle number is present. For example, a scan that
                // returns no intent writes "" here and disables Add.
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count)
                {
                    Button btnAdd = (Button) findViewById(R.id.btnAdd);
                    if (s.toString().equals(""))
                    {
                        btnAdd.setEnabled(false);
                    } else
                    {
                        btnAdd.setEnabled(true);
                    }
                }
            });

            final EditText txtEdit = (EditText) findViewById(R.id.txtVin);

            txtEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                // On leaving the VIN field, the typed text is replaced with IsVinOnLoad(text,
                // true). An empty result means the VIN is not on the load and shows a toast;
                // otherwise the done state is recomputed and Next follows mDone.
                public void onFocusChange(View v, boolean hasFocus)
                {
                    if (!hasFocus)
                    {
                        LoadInfo ldInfo = AppState.getCurrentLoadInfo();
                        txtEdit.setText(ldInfo.IsVinOnLoad(txtEdit.getText().toString(), true));

                        if (txtEdit.getText().length() == 0)
                        {
                            Toast.makeText(LoadScanActivityContext, "VIN NOT ON LOAD", Toast.LENGTH_SHORT).show();
                            txtEdit.setFocusable(true);
                        } else
                        {
                            CheckIfDone();

                            Button btnNext = (Button) findViewById(R.id.btnNext);
                            btnNext.setEnabled(mDone);
                        }
                    }
                }
            });
        } catch (Exception ex)
        {
            AppState.ShowDialog(LoadScanActivityContext, "exception:", ex.getMessage());
        }
    }

    public void myClickHandler_Scan(View v)
    {
        // The scan is limited to the package named by R.string.package_name and uses request code
        // 0; its result arrives in onActivityResult.
        Intent intent = new Intent("com.google.zxing.client.android.SCAN");
        intent.setPackage(LoadScanActivityContext.getString(R.string.package_name));
        intent.putExtra("Vehicle", "1");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        try
        {
            // requestCode and resultCode are not checked. With no intent the field is set to "",
            // which through the text watcher disables Add.
            String upc = "";
            if (intent != null)
            {
                upc = intent.getStringExtra("SCAN_RESULT");
            }

            EditText editTxt = (EditText) findViewById(R.id.txtSaddle);

            editTxt.setText(upc);
        } catch (Exception ex)
        {
            AppState.ShowDialog(LoadScanActivityContext, "Exception!", ex.getMessage());
        }
    }

    public void btnReview_Click(View view)
    {
        Intent intent = new Intent(this, SaddleReviewActivity.class);
        startActivity(intent);
    }

    public void btnAdd_Click(View view)
    {
        EditText editTxt = (EditText) findViewById(R.id.txtVin);
        Button btnNext = (Button) findViewById(R.id.btnNext);
        String vin = editTxt.getText().toString();

        // A VIN shorter than 6 characters, such as "12345", stops here before any saddle lookup.
        if (vin.length() < 6)
        {
            AppState.ShowDialog(LoadScanActivityContext,
                    "Validation Mesg!", "Enter correct Vin");
            return;
        }

        DoSaddleScan(true, vin);

        // Next is enabled after any attempt that passes the length check, whatever DoSaddleScan
        // found.
        btnNext.setEnabled(true);
    }

    public void btnNext_Click(View view)
    {
        Button btnAdd = (Button) findViewById(R.id.btnAdd);
        Button btnNext = (Button) findViewById(R.id.btnNext);
        EditText txtVin = (EditText) findViewById(R.id.txtVin);
        TextView txtSdlTypeNStatus = (TextView) findViewById(R.id.txtSdlTypeNStatus);

        // Both the label and mDone come from CheckIfDone. Otherwise the screen resets for the next
        // VIN: the VIN and saddle info are cleared, the VIN field gets focus with the keyboard
        // forced up, and Add is disabled until a new saddle is scanned.
        if (btnNext.getText().equals("Done")  && mDone)
        {
            try
            {
                if (LoadScanActivityContext != null)
                {
                    ((LoadScanActivity) LoadScanActivityContext).finish();
                }
            } catch (Exception e)
            {
                Log.e("exception", e.getMessage());
            }
        } else
        {
            txtVin.setText("");
            txtSdlTypeNStatus.setText("");
            txtVin.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
            txtVin.setFocusable(true);
            btnNext.setEnabled(mDone);
            btnAdd.setEnabled(false);
        }
    }

    /**
     * The saddle must be found before the VIN is checked. adding=true keeps the VIN text for
     * another saddle, while false also clears the VIN; the shown caller always passes true.
     */
    private void DoSaddleScan(boolean adding, String vin)
    {
        ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);

        EditText txtSaddle = (EditText) findViewById(R.id.txtSaddle);
        EditText txtVin = (EditText) findViewById(R.id.txtVin);

        // On a failed lookup DoGetSaddleInfo has already cleared the saddle field and disabled
        // Add, so nothing else happens here.
        if (DoGetSaddleInfo())
        {
            if (sdlItem != null && AppState.getCurrentLoadInfo().loadNo.length() > 0)
            {
                // The returned VIN string is what gets attached; an empty string means the VIN is
                // not on the load.
                String wholeVin = AppState.getCurrentLoadInfo().IsVinOnLoad(vin);

                if (wholeVin.length() > 0)
                {
                    AddScanToList(wholeVin, sdlItem);
                    txtSaddle.setText("");
                    if (adding)
                    {
                        txtSaddle.setFocusable(true);
                    } else
                    {
                        txtVin.setText("");
                        txtVin.setFocusable(true);
                    }
                    // The same beep sounds on success and on the not-on-load path.
                    tg.startTone(ToneGenerator.TONE_PROP_BEEP, 200);

                    // Recounting after the add updates the "x of y" text and can turn Next into
                    // Done.
                    CheckIfDone();
                } else
                {
                    tg.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
                    AppState.ShowDialog(LoadScanActivityContext, "Error!", "Vin Not On Load");
                    txtSaddle.setText("");
                    txtVin.setFocusable(true);
                }
            }

            tg.release();
        }
    }

    /**
     * Only load items whose VIN passes IsVinOnLoad(vin, false) are considered. Such an item counts
     * as scanned when VINScanned gives a deck order of 0 or more and getVinHasBeenScanned() is
     * true, and any other considered item clears done. For example, with three items and two
     * scanned the label reads "2 of 3" and the button reads Next. An empty item list leaves done
     * true.
     */
    private void CheckIfDone()
    {
        TextView txtScanCt = (TextView) findViewById(R.id.txtScanCount);
        Button btnNext = (Button) findViewById(R.id.btnNext);

        boolean done = true;
        int vinsScanned = 0;

        List<LoadItem> lItems = AppState.getCurrentLoadInfo().LoadItems;

        for (LoadItem li : lItems)
        {
            String vin = AppState.getCurrentLoadInfo().IsVinOnLoad(li.getVIN(), false);
            if (vin.length() > 0)
            {
                if (VINScanned(li.getVIN()) >= 0 && li.getVinHasBeenScanned())
                {
                    vinsScanned++;
                } else
                {
                    done = false;
                }
            }
        }

        Button btnReview = (Button)findViewById(R.id.btnReview);
        // Review opens only once at least one VIN has been counted.
        btnReview.setEnabled(vinsScanned > 0);

        txtScanCt.setText(vinsScanned + " of " + AppState.getCurrentLoadInfo().LoadItemCount());
        mDone = done;
        btnNext.setText(mDone ? "Done" : "Next");
    }

    /**
     * Looks the scanned saddle number up on the server into sdlItem. Returns false when no item
     * came back or it did not report success. On success it shows "number:type/status", for
     * example "12:A/Open".
     */
    private boolean DoGetSaddleInfo()
    {
        boolean tmpResult = true;
        EditText editTxt = (EditText) findViewById(R.id.txtSaddle);
        sdlItem = AppState.GetSaddleInfo(editTxt.getText().toString(), this, 0d, 0d);
        Button btnAdd = (Button) findViewById(R.id.btnAdd);

        if (sdlItem != null && sdlItem.getSuccess())
        {
            TextView txtSaddleInfo = (TextView) findViewById(R.id.txtSdlTypeNStatus);
            txtSaddleInfo.setText(sdlItem.getSaddleNumber() + ":" + sdlItem.getSaddleType() + "/" + sdlItem.getCurrentStatus());
        } else
        {
            tmpResult = false;
            editTxt.setText("");
            editTxt.setFocusable(true);
            btnAdd.setEnabled(false);
        }

        return tmpResult;
    }

    public void UpdateHeading()
    {
        String text = AppState.Config().getTerminalName();
        TextView txtViewTerminal = (TextView) findViewById(R.id.tvTerminalHeading);
        txtViewTerminal.setText(text);
        text = AppState.getUserName().trim();
        TextView txtViewName = (TextView) findViewById(R.id.tvNameHeading);
        txtViewName.setText(text);
    }

    /**
     * The label is hidden when nothing is queued. Exceptions are caught, so the polling runnable
     * still reschedules itself.
     */
    public void UpdateQueueCount()
    {
        try
        {
            int count = AppState.getMesgStoreCount();
            TextView txtView = (TextView)findViewById(R.id.tvQueueCount);

            if (count > 0)
            {
                txtView.setText("Queue:  " + Integer.toString(count));
                txtView.setVisibility(View.VISIBLE);
            } else
            {
                txtView.setVisibility(View.GONE);
            }

        } catch (Exception e)
        {
            Log.e("queuecount", e.getMessage());
        }
    }

    @Override
    protected void onDestroy()
    {
        // The callbacks are removed first so that the self-rescheduling runnable stops touching
        // this activity's views once it is destroyed.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_load_scan, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();


        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings)
        {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Finishes the screen through the static context, which onCreate sets to this instance.
     */
    public void Exit(View view)
    {
        try
        {
            if (LoadScanActivityContext != null)
            {
                ((LoadScanActivity) LoadScanActivityContext).finish();
            }
        } catch (Exception e)
        {
            Log.e("exception", e.getMessage());
        }
    }

    /**
     * Rejects the saddle if its number already appears under any item on this
     * load, including the target VIN. In that case the dialog is shown and nothing is added.
     */
    private void AddScanToList(String vin, SaddleItem saddleItem)
    {
        VINScanned(vin);
        // This index locates the item that gets the saddle at the end, once the duplicate scan
        // over every item's saddles finds no match.
        int tmpindex = AppState.getCurrentLoadInfo().LoadItemIndex(vin);

        List<LoadItem> tmpLoadItems = AppState.getCurrentLoadInfo().LoadItems;

        for (LoadItem loadItem : tmpLoadItems)
        {
            List<SaddleItem> tmpSaddleItems = loadItem.SaddleItems;

            for (SaddleItem tmpSaddleItem : tmpSaddleItems)
            {
                if (tmpSaddleItem.getSaddleNumber().equals(saddleItem.getSaddleNumber()))
                {
                    AppState.ShowDialog(LoadScanActivityContext
                            , "DUPLICATE SADDLE!", "This saddle is already on this load.  Please Rescan the saddle or use the Review Screen to remove it before continuing.\"");
                    return;
                }
            }
        }

        AppState.getCurrentLoadInfo().LoadItem(tmpindex).AddSaddleItem(saddleItem);
    }

    /**
     * Matches VINs without regard to case and stops at the first match. It returns that item's
     * DeckOrder parsed as an int, or -1 when there is no match or the matching DeckOrder is empty.
     * For example, "abc123" against "ABC123" with DeckOrder "4" gives 4. A non-numeric DeckOrder
     * makes parseInt throw NumberFormatException.
     */
    private int VINScanned(String vin)
    {
        int vinscanned = -1;

        for (LoadItem loadItem : AppState.getCurrentLoadInfo().LoadItems)
        {
            if (vin.toUpperCase().equals(loadItem.VIN.toUpperCase()) && loadItem.DeckOrder.length() > 0)
            {
                vinscanned = Integer.parseInt(loadItem.DeckOrder);
                break;
            }
        }
        return vinscanned;
    }
}
