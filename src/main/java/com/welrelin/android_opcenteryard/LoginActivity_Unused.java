/*
 * Shows a login screen that takes an employee ID, and keeps retransmitting stored messages through
 * AppState every two seconds while the activity lives. On creation it runs AppState initialisation
 * and config loading, titles the screen with the configured terminal name, prefills the ID field,
 * and starts the retransmit loop. Login stores the typed ID in the static empID. When AppState
 * reports connectivity, it serialises a GetUserInput to JSON and hands it to the Login task.
 * Otherwise it matches the ID against the "Users" config section, ignoring case, and opens the
 * main menu on a match.
 */
package com.welrelin.android_opcenteryard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welrelin.android_opcenteryard_asynctask.Login;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_businessentity.ConfigRecord;
import com.welrelin.android_opcenteryard_models.GetUserInput;
import com.google.gson.Gson;

import java.util.Calendar;



public class LoginActivity_Unused extends Activity  
 {

	  /**
	   * Static so the menu and button handlers can reach the activity; onCreate sets it before
	   * Init, so it holds the most recently created instance.
	   */
	  private static Context LoginActivityContext = null;
	  boolean scanExtraSaddle = false;
	  private ConfigRecord[] mUsers;
	  /**
	   * DoLocalLogin and DoLogin both read this, so Login must assign it before calling either
	   * one.
	   */
	  public static String empID = "";


	  /**
	   * Bound to the looper of the thread that constructs the activity, so the retransmit runnable
	   * runs on that thread.
	   */
	  private Handler handler = new Handler();
	
	
	// Periodically retransmit stored messages
	private Runnable runnable = new Runnable() {
	   @Override
	   public void run() {
		  
		  AppState.TransmitStoredMesgs(LoginActivityContext);
	      // Reposts itself, so the transmit runs every 2000 ms until onDestroy removes it; the
	      // first run comes 200 ms after Init.
	      handler.postDelayed(this, 2000);
	   }
	};

	
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	 {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
        // Must be set before Init, because the runnable that Init schedules passes this context to
        // TransmitStoredMesgs.
        LoginActivityContext = this;
		Init();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	 {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}

	
	@SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	 {
		// Handle item selection
		switch (item.getItemId())
		 {
		case R.id.Options:
			GotoOptions();
			return true;

		case R.id.Exit:
			if  (LoginActivityContext != null)((LoginActivity_Unused) LoginActivityContext).finish();
			return true;
	
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public void Init()
	 {


		final ProgressDialog dlg = new ProgressDialog(this);
		AppState.DoInit(this);
		AppState.GetConfig(this,dlg);
		TextView txtView = (TextView) findViewById(R.id.tvHeading);
		// For a terminal named T1 the heading reads "T1 - Login".
		txtView.setText(AppState.Config().getTerminalName() + " - Login");
		final EditText editTxt = (EditText) findViewById(R.id.EmpID);
		editTxt.setText("employee01");
		handler.postDelayed(runnable,200);
	}

	public void Exit(View view)
	 {

		// Sends the whole task to the background rather than finishing, so the activity and its
		// retransmit loop stay alive.
		if  (LoginActivityContext != null)
		
		((LoginActivity_Unused) LoginActivityContext).moveTaskToBack(true);

	}

	public void Login(View view)
	 {
		
		final EditText editTxt = (EditText) findViewById(R.id.EmpID);
		empID = (editTxt.getText()).toString();


		// The connectivity result picks the path: the remote login task when online, the local
		// lookup against stored config when offline.
		if (AppState.checkConnectivity(this))
			DoLogin();
		else {
			//We are offline. Do local login
			if (DoLocalLogin())
				GotoMainMenu();
			else
				Toast.makeText(this, "Invalid EmpID.", Toast.LENGTH_LONG).show();
		}
	}

	public void GotoMainMenu()
	 {

		Intent intent = new Intent(this, MainMenuActivity.class);
		startActivity(intent);

	}

	public void GotoAdmin()
	 {

		Intent intent = new Intent(this, AdminPwdActivity.class);
	    startActivity(intent);

	}
	
	public void GotoOptions()
	 {
	
		Intent intent = new Intent(this, UserOptionsActivity.class);
	    startActivity(intent);
	
	}

	public boolean DoLocalLogin()
	 {
		boolean result = false;
		
		mUsers = (AppState.getConfigData().Section ("Users"));
		
		// With an empty Users section the loop never runs and the result stays false.
		for (ConfigRecord rec : mUsers) 
		 {
			// Both sides are upper-cased, so typing "emp01" matches a record value of "EMP01". The
			// stored ID is the record's value, not the typed text, and break keeps the first
			// match.
			if (rec.getValue().toUpperCase().equals(empID.toUpperCase()) )
			 {
				AppState.setEmployeeID(rec.getValue());
				AppState.setUserName(rec.getName());
				result = true;
				break;
			}
		  
		}
		
		
	
		return result;		
	}
	
	
	
	public void DoLogin()
	 {
	    
		 Calendar cal = Calendar.getInstance();

		
		
		GetUserInput input = new GetUserInput();
		input.setUserID(empID); 
		input.setDeviceId(AppState.getDeviceID(this));
		input.setTimeStamp(cal.getTime());
		// Always true here, since Login only calls this method when connectivity was reported.
		input.setIsOnline(true);
		Gson gson = new Gson();
		String json = gson.toJson(input);
		
		final ProgressDialog dialog = new ProgressDialog(this);
		
		try 
			{
			    Login cfg = new Login(this, this, dialog);
			    // Only exceptions raised while building or starting the task reach the catch
			    // below; the task handles the login result.
			    cfg.execute(json);	
		    }catch (Exception ex)
		     {
			    AppState.ShowDialog(LoginActivityContext, "Loginexception!", ex.getMessage());

		     }
		
		
		
	}


	@Override
	protected void onDestroy()
	 {
		// Stops the two-second loop so it no longer runs against a destroyed activity.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

}
