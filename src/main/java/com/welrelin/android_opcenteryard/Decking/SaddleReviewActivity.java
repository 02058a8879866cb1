/*
 * Shows the current load for review as an expandable list, with one group per LoadItem and one
 * child per attached saddle, written as "number/type". onCreate fills groupList and vinCollection
 * from AppState.getCurrentLoadInfo(), hands both to the ExpandableListAdapter and shows the load
 * number. The queue-count runnable, the heading update and the right-edge group indicator are
 * helpers that start only when Init, UpdateHeading or setGroupIndicatorToRight is called.
 */
package com.welrelin.android_opcenteryard.Decking;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.welrelin.android_opcenteryard.R;
import com.welrelin.android_opcenteryard_adapter.ExpandableListAdapter;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_businessentity.LoadInfo;
import com.welrelin.android_opcenteryard_businessentity.LoadItem;
import com.welrelin.android_opcenteryard_businessentity.SaddleItem;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SaddleReviewActivity extends Activity
{
    private Handler handler = new Handler();

    /**
     * Static and set in onCreate; Init's error dialogs use it.
     */
    private static Context SaddleReviewActivityContext;

    ExpandableListView expListView;
    List<LoadItem> groupList;        // header titles
    List<String> childList;
    /**
     * Keyed by VIN. The LinkedHashMap keeps insertion order, so keys follow the order of
     * groupList.
     */
    public Map<String, List<String>> vinCollection;
    List<String> saddles;

    /**
     * Reposts itself every 100 ms once Init has scheduled the first run 200 ms out.
     */
    private Runnable runnable = new Runnable()
    {
        @Override
        public void run() {
            UpdateQueueCount();
            handler.postDelayed(this, 100);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.saddle_review);

        SaddleReviewActivityContext = this;

        // Must run before the adapter is built, because it fills groupList and vinCollection,
        // which the adapter receives.
        createGroupList();

        expListView = (ExpandableListView) findViewById(R.id.LoadListView);
        final ExpandableListAdapter expListAdapter = new ExpandableListAdapter(
                this, groupList, vinCollection);
        expListView.setAdapter(expListAdapter);

        TextView txtLoadNum = (TextView) findViewById(R.id.txtLoadNumber);
        LoadInfo ldInfo = AppState.getCurrentLoadInfo();
        txtLoadNum.setText(ldInfo.loadNo);
    }

    private void Init()
    {
        try
        {
            TextView txtLoadNum = (TextView) findViewById(R.id.txtLoadNumber);
            LoadInfo ldInfo = AppState.getCurrentLoadInfo();
            txtLoadNum.setText(ldInfo.loadNo);

            handler.postDelayed(runnable, 200);

        }catch (UndeclaredThrowableException ex)
        {
            AppState.ShowDialog(SaddleReviewActivityContext ,"exception!", ex.getMessage());
        }catch (Exception ex)
        {
            AppState.ShowDialog(SaddleReviewActivityContext, "exception!", ex.getMessage());
        }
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
                // Both branches leave the label visible, so at a count of zero it keeps the text
                // it last showed.
                txtView.setVisibility(View.VISIBLE);
            }

        } catch (Exception e)
        {
            Log.e("queuecount", e.getMessage());
        }
    }

    /**
     * Each load item gets a fresh child list, and an item with no saddles still maps to an empty
     * list. Saddle 12 of type A becomes "12/A". If two items share a VIN, the later list replaces
     * the earlier one in the map while groupList keeps both items.
     */
    private void createGroupList() {

        groupList = new ArrayList<LoadItem>();
        vinCollection = new LinkedHashMap<String, List<String>>();

        LoadInfo ldInfo = AppState.getCurrentLoadInfo();

        for (LoadItem lditem : ldInfo.getLoadItems())
        {
            groupList.add(lditem);
            saddles = new ArrayList<String>();
            if (lditem.getSaddleItems().size() > 0)
            {
                for (SaddleItem sdlItem : lditem.getSaddleItems())
                {
                    saddles.add(sdlItem.getSaddleNumber() + "/" + sdlItem.getSaddleType());
                }
            }
            vinCollection.put(lditem.getVIN(), saddles);
        }
    }

    private void createCollection() {
    }

    /**
     * Replaces childList with a new list holding the array's elements in order.
     */
    private void loadChild(String[] children) {
        childList = new ArrayList<String>();
        for (String child : children)
            childList.add(child);
    }

    /**
     * Places the indicator between 35 dp and 5 dp from the right edge. For example, a width of
     * 1080 px at density 2 gives bounds from 1010 to 1070.
     */
    private void setGroupIndicatorToRight() {
        /* Get the screen width */
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

        expListView.setIndicatorBounds(width - getPixelsFromDips(35), width
                - getPixelsFromDips(5));
    }

    // Convert dips to pixels
    public int getPixelsFromDips(float dips) {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (dips * scale + 0.5f);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_saddle_review, menu);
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
}
