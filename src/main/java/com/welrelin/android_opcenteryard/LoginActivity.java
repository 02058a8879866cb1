/*
 * Startup login screen. On Android 6 and later it first stops the file-processing and app-update
 * services and checks location, camera, SMS, phone and storage permissions. If any is missing it
 * opens PermissionsActivity and finishes; otherwise Init loads the config. Init blocks the device
 * with a dialog when no user or terminal is configured, and copies the user, terminal and driver
 * code into AppState and AppCommons for other screens. It also checks free storage and starts a
 * background thread that sends stored messages every 60 seconds. onResume asks for both services
 * to be restarted by broadcast when they are not running.
 */
package com.welrelin.android_opcenteryard;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.welrelin.android_fileprocessing.FileProcessingService;
import com.welrelin.android_opcenteryard_asynctask.AboutPhoneEmail;
import com.welrelin.android_opcenteryard_businessentity.AboutPhone;
import com.welrelin.android_opcenteryard_businessentity.AppCommons;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_businessentity.ApplicationUpdateService;
import com.welrelin.android_opcenteryard_businessentity.ConfigRecord;
import com.welrelin.android_opcenteryard_businessentity.LogLine;

public class LoginActivity extends Activity {

    private static Context LoginActivityContext=null;
    private ConfigRecord[] mUsers;
    public static String empID="";

    boolean scanExtraSaddle = false;

    private Handler handler = new Handler();

    /**
     * A single instance whose start() creates a thread only when none is alive, so the 200 ms
     * runnable never runs two transmit loops at once.
     */
    TransmitMesgsTask task = new TransmitMesgsTask();

    /**
     * Repeats every 200 ms. Calls made while the thread is alive do nothing, and after the thread
     * ends a later call starts a new one.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {

            task.start();

            handler.postDelayed(this, 200);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_login);

        LoginActivityContext = this;

        // Permissions are checked at runtime only on Android 6 and later. Older versions go
        // straight to Init.
        if (AppState.isMarshmallowOrGreater()) {


            // Both services are stopped here and restarted from onResume. When permissions are
            // missing, finish() inside onCreate skips onResume, so this instance does not restart
            // them.
            if (AppState.isFileProcessingServiceRunning(LoginActivityContext)) {

                LogLine.LogLineDebug("LoginActivity","stop file processor");
                Intent stopIntent = new Intent(LoginActivityContext, FileProcessingService.class);
                stopService(stopIntent);

            }

            if (isAppUpdateServiceRunning()) {

                LogLine.LogLineDebug("LoginActivity", "stop app update service");
                Intent stopIntent = new Intent(LoginActivityContext, ApplicationUpdateService.class);
                stopService(stopIntent);
            }

            boolean permissionsNeeded = false;

            LogLine.LogLineDebug("LoginActivity", "checking for permissions...");

            LogLine.LogLineDebug("LoginActivity", "PackageManager.PERMISSION_GRANTED: " + PackageManager.PERMISSION_GRANTED);

            int gpsPermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
            LogLine.LogLineDebug("LoginActivity", "gpsPermission: " + gpsPermission);
            if (gpsPermission != PackageManager.PERMISSION_GRANTED)
                permissionsNeeded = true;

            int cameraPermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);
            LogLine.LogLineDebug("LoginActivity", "cameraPermission: " + cameraPermission);
            if (cameraPermission != PackageManager.PERMISSION_GRANTED)
                permissionsNeeded = true;

            int smsPermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.SEND_SMS);
            LogLine.LogLineDebug("LoginActivity", "smsPermission: " + smsPermission);
            if (smsPermission != PackageManager.PERMISSION_GRANTED)
                permissionsNeeded = true;

            int phonePermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
            LogLine.LogLineDebug("LoginActivity", "phonePermission: " + phonePermission);
            if (phonePermission != PackageManager.PERMISSION_GRANTED)
                permissionsNeeded = true;

            // external storage permissions
            int storagePermission = PackageManager.PERMISSION_GRANTED;

            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                storagePermission = PackageManager.PERMISSION_DENIED;
            }

            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                storagePermission = PackageManager.PERMISSION_DENIED;
            }

            LogLine.LogLineDebug("LoginActivity", "storagePermission: " + storagePermission);

            if (storagePermission != PackageManager.PERMISSION_GRANTED)
                permissionsNeeded = true;

            if (permissionsNeeded) {

                Intent permissionsIntent = new Intent(LoginActivityContext, PermissionsActivity.class);
                startActivity(permissionsIntent);

                // Returns without calling Init, so neither the config load nor the transmit loop
                // starts in this instance.
                finish();
                return;
            }

        }

        // if you don't need permissions, then init the screen.
        Init();
    }

    @Override
    public void onResume() {

        super.onResume();

        // The restart is requested by broadcasting an action string rather than by starting the
        // service directly.
        if (!isAppUpdateServiceRunning()) {

            Intent startIntent = new Intent("StartAppUpdateService");
            sendBroadcast(startIntent);
        }

        if (!AppState.isFileProcessingServiceRunning(LoginActivityContext)) {

            LogLine.LogLineDebug("LoginActivityContext","restarting file processor");
            Intent startIntent = new Intent("StartOpcYardFileProcessingService");
            sendBroadcast(startIntent);
        }


    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    /**
     * Matches ApplicationUpdateService's class name against every running service reported by
     * ActivityManager, and stops at the first match.
     */
    private boolean isAppUpdateServiceRunning() {

        boolean result = false;

        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {

            if (ApplicationUpdateService.class.getName().equals(service.service.getClassName())) {

                result = true;
                break;
            }

        }

        return result;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_new_login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        boolean result = false;

        switch(item.getItemId()) {

            case R.id.Options:
                this.GotoOptions();
                result = true;
                break;

            case R.id.Exit:
                // Finishes this activity, then System.exit ends the whole process, including the
                // transmit thread.
                if (LoginActivityContext != null) {
                    ((LoginActivity)LoginActivityContext).finish();
                    System.exit(0);
                }
                result = true;
                break;

            default:

                result = super.onOptionsItemSelected(item);
                break;
        }


        return result;
    }


    public void GotoOptions() {

        Intent intent = new Intent(this, UserOptionsActivity.class);
        startActivity(intent);
    }

    /**
     * AppState.DoInit and GetConfig must run before any AppState.Config() read below.
     */
    public void Init() {

        AppState.DoInit(this);
        AppState.GetConfig(this,null);

        // An empty user name or "Unknown" shows a dialog that cannot be dismissed, and its OK ends
        // the process. Init keeps filling the screen beneath the dialog.
        if(AppState.Config().getUserName().length() < 1 ||
                AppState.Config().getUserName().equals("Unknown")) {

            final AlertDialog alertDialog = new AlertDialog.Builder(this).create();

            alertDialog.setTitle("Authentication Invalid!");
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.setMessage("No Driver Associated with the Phone." );
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (LoginActivityContext != null) {
                        ((LoginActivity)LoginActivityContext).finish();
                        System.exit(0);
                    }
                }
            });

            alertDialog.show();

        }

        // The terminal name is trimmed before the comparison, so " Needs Setup " also triggers the
        // dialog.
        if (AppState.Config().getTerminalName().trim().equals("Needs Setup")) {

            final AlertDialog alertDialog = new AlertDialog.Builder(this).create();

            alertDialog.setTitle("Authentication Invalid!");
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.setMessage("No Terminal Assigned to the Phone." );
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    if (LoginActivityContext != null) {
                        ((LoginActivity) LoginActivityContext).finish();
                        System.exit(0);
                    }
                }
            });

            alertDialog.show();

        }

        TextView txtView = (TextView)findViewById(R.id.tvHeading);
        txtView.setText(AppState.Config().getTerminalName()+" - Login");

        TextView empID = (TextView)findViewById(R.id.txtEmpID);
        empID.setText(AppState.Config().getDriverCode());

        TextView userName = (TextView)findViewById(R.id.txtUserName);
        userName.setText(AppState.Config().getUserName());

        // FuelingActivity reads the user name and employee ID from AppState when it builds a
        // fueling record. Both menu headings read the AppCommons values set below.
        AppState.setUserName(AppState.Config().getUserName());
        AppState.setEmployeeID(AppState.Config().getDriverCode());

        AppCommons application = (AppCommons) getApplication();
        application.setUserName(AppState.Config().getUserName());

        application = (AppCommons) getApplication();
        application.setTerminalName(AppState.Config().getTerminalName());

        application = (AppCommons) getApplication();
        application.setDriverCode(AppState.Config().getDriverCode());

        application = (AppCommons) getApplication();
        // Resets the no-connectivity counter to 0 each time Init runs.
        application.setNoCnctvtyCount(0);

        try {

            //if the device has less than 1GB internal storage -- put on alert.
            String val = AppState.getAvailableInternalMemorySize();
            // For example, "12GB" gives 12 and sends no alert, while a size below 1GB is given in
            // MB, KB or bytes ("512MB") and counts as 0, which sends the alert email.
            int availableStorage = val.endsWith("GB") ? Integer.parseInt(val.replace("GB", "")) : 0;

            // The alert goes out through the AboutPhoneEmail async task. A parse failure is shown
            // as a dialog instead.
            if(availableStorage < 1) {

                AboutPhone data = new AboutPhone();
                data.setEmailMessage("Available Internal Storage Less Than 1GB");
                AboutPhoneEmail cfg = new AboutPhoneEmail(LoginActivityContext, data, null);
                cfg.execute();

            }

        } catch(Exception ex) {

            AppState.ShowDialog(LoginActivityContext, "exception!", ex.getMessage());
        }


        // The transmit loop begins 300 ms after Init and only when Init has run, so it never
        // starts while permissions are missing.
        handler.postDelayed(runnable, 300);
    }

    public void GotoMainMenu(View view){

        try {

            Intent intent = new Intent(this, MainMenuActivity.class);
            startActivity(intent);

        } catch (Exception ex) {

            AppState.ShowDialog(LoginActivityContext, "Exception", ex.getMessage());
        }

    }

    public void Exit(View view) {
        // Finishes only this activity, unlike the Exit menu item, which also ends the process.
        super.finish();
    }

    /**
     * Runs the stored-message transmit loop on its own thread. backgroundThread is both the
     * liveness flag and the handle that stop() interrupts.
     */
    class TransmitMesgsTask implements Runnable {
        Thread backgroundThread;

        public void start() {
            if (backgroundThread == null) {
                backgroundThread = new Thread(this);
                backgroundThread.start();
            }
        }
        public void stop() {
            if (backgroundThread != null) backgroundThread.interrupt();
        }
        @Override
        public void run() {
            try {
                // interrupted() is static, so it tests and clears the flag of the running thread,
                // which here is the background thread itself.
                while(!backgroundThread.interrupted()) {

                    AppState.TransmitStoredMesgs(LoginActivityContext);
                    // An interrupt during this 60 second sleep throws InterruptedException and
                    // ends the loop.
                    Thread.sleep(60000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                // Clearing the field lets the next start() call create a fresh thread.
                backgroundThread = null;
            }
        }
    }
}
