package com.welrelin.android_opcenteryard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.welrelin.android_opcenteryard_businessentity.AppState;

/**
 * Password prompt that opens UserOptionsActivity.
 */
public class AdminPwdActivity extends Activity {
	
	/**
	 * Set in onCreate and used by Exit to finish this screen.
	 */
	private static Context AdminPwdActivityContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.admin_pwd);
		AdminPwdActivityContext = this;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.admin_pwd, menu);
		return true;
	}
	// Exits the Admin Pwd page. 
	public void Exit(View view) {		
		try{
			if (AdminPwdActivityContext != null) {
				((AdminPwdActivity) AdminPwdActivityContext).finish();				
			}			
		}catch (Exception e){
			Log.e("exception", e.getMessage());
		}
	}	
	// OnClick for Ok Btn
	public void btnOk_Click(View view){
		String pwd ="";
		EditText editTxt = (EditText) findViewById(R.id.txtPassword);
		pwd = editTxt.getText().toString();	
		// Empty input gets its own message before any comparison.
		if (pwd.length() < 1) {
			AppState.ShowDialog(this, "Validation Mesg!",
					"Enter the Password!");
			return;
		}
		// The comparison is exact and case-sensitive against a fixed literal, and the input is not
		// trimmed.
		if (pwd.equals("YOUR_ADMIN_PASSWORD")){
			 GotoAdmin();
		 }else {
			 AppState.ShowDialog(this, "Validation Mesg!",
						"Enter the correct Password!");
		 }
	}
	
	/*
	 * go to admin page	
	 */
    public void GotoAdmin() {
    	Intent intent = new Intent(this, UserOptionsActivity.class);
		startActivity(intent);		
	}
	
}
