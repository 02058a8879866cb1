/*
 * Gate menu screen that shows the terminal and user heading and opens the receive and transfer
 * screens. A handler runnable starts 200 ms after creation, repeats every 100 ms to show or hide
 * the queue count, and stops in onDestroy.
 */
package com.welrelin.android_opcenteryard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.welrelin.android_opcenteryard_businessentity.AppCommons;
import com.welrelin.android_opcenteryard_businessentity.AppState;

public class GateMenuActivity extends Activity {

    /**
     * Holds the latest created instance, which Exit finishes.
     */
    private static Context GateMenuActivityContext=null;

    private Handler handler = new Handler();

    /**
     * Each run posts itself again after 100 ms. The chain ends only when onDestroy removes it.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            UpdateQueueCount();
            handler.postDelayed(this, 100);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gate_menu);

        GateMenuActivityContext = this;

        UpdateHeading();
        handler.postDelayed(runnable, 200);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    /**
     * Exceptions are printed and swallowed, so the polling continues. A count of 0 hides the label
     * with GONE.
     */
    public void UpdateQueueCount() {
        try
        {
            int count = AppState.getMesgStoreCount();
            TextView txtView = (TextView)findViewById(R.id.tvQueueCount);

            if (count > 0)
            {
                txtView.setText("Queue:  " + Integer.toString(count));
                txtView.setVisibility(View.VISIBLE);

            }
            else
            {
                txtView.setVisibility(View.GONE);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.gate_menu, menu);
        return true;
    }


    /**
     * The names come from the AppCommons application object that LoginActivity.Init fills.
     */
    public void UpdateHeading() {

        // Show terminal and user name in the heading.
        AppCommons application = (AppCommons) getApplication();
        String text = application.getTerminalName();
        TextView txtViewTerminal = (TextView)findViewById(R.id.tvTerminalHeading);
        txtViewTerminal.setText(text);

        application = (AppCommons) getApplication();
        text = application.getUserName();
        TextView txtViewName = (TextView)findViewById(R.id.tvNameHeading);
        txtViewName.setText(text);
    }

    public void Exit(View view) {

        if(GateMenuActivityContext != null) {
            ((GateMenuActivity)GateMenuActivityContext).finish();
        }
    }

    /**
     * Opens the new screen on top of this menu, which stays below it, so going back returns here.
     */
    public void GotoReceiveVehicle(View view) {
        Intent intent = new Intent(this, ReceiveActivity.class);
        startActivity(intent);
    }

    public void GotoTransferVehicle(View view) {
        Intent intent = new Intent(this, TransferActivity.class);
        startActivity(intent);
    }



}
