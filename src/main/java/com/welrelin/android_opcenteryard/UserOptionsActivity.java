/*
 * Options screen that opens the phone information screen, reports connectivity in a dialog,
 * reloads configuration through AppState with a progress dialog, and closes itself.
 */
package com.welrelin.android_opcenteryard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.welrelin.android_opcenteryard_businessentity.AppState;

public class UserOptionsActivity extends Activity {

    private static Context UserOptionsActivityContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserOptionsActivityContext = this;
        setContentView(R.layout.user_options);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.user_options, menu);
        return true;
    }


    public void btnAboutScanner_Click(View view) {
        Intent intent = new Intent(this, AboutPhoneActivity.class);
        startActivity(intent);
    }

    public void btnChkCnctvty_Click(View view) {
        // The outcome is only reported in a dialog; nothing is stored.
        if(AppState.checkConnectivity(this)){
            AppState.ShowDialog(UserOptionsActivityContext ,"Connection Staus","Connection Successful.");
        }else {
            AppState.ShowDialog(UserOptionsActivityContext ,"Connection Staus","No Connectivity.");
        }
    }


    public void  Exit(View view){
        if(UserOptionsActivityContext !=null){
            ((UserOptionsActivity)UserOptionsActivityContext).finish();
        }
    }

    /**
     * The new progress dialog is handed to AppState.GetConfig along with this activity.
     */
    public void  GetConfig(View view){
        ProgressDialog dlg = new ProgressDialog(this);
        AppState.GetConfig(this,dlg);
    }
}
