/*
 * Robolectric tests drive the app's admin screens end to end against a local YardServer. Each test
 * can edit the server's JSON state through server.state() and read it back through
 * server.snapshot(). Each test launches the login screen, follows started intents with next, and
 * checks dialogs, toasts, views and server records. Background work is awaited with waitFor and by
 * idling the main looper. serverDown stops the server so the same steps can be checked offline,
 * and the helpers at the end keep navigation and dialog reading in one place.
 */
package com.welrelin.android_opcenteryard;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_businessentity.ApplicationUpdateService;
import com.welrelin.android_opcenteryard_businessentity.ConfigSettings;
import com.welrelin.android_opcenteryard_businessentity.PermissionsItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import yardserver.YardServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-7: start, permissions, menus, options, about phone, offline queue, update check. */
public class AdminJobsTest extends YardTestBase {

    @Test
    public void unknownPhoneAndPhoneWithoutTerminalGetTheirDialogs() throws Exception {
        // An unknown number gets both dialogs in this order, and shownMessages also requires both
        // to still be open.
        setPhone("5557770000");
        launch();
        assertEquals(Arrays.asList("No Driver Associated with the Phone.", "No Terminal Assigned to the Phone."), shownMessages());

        // Clearing the stored config and the dialog record makes the second launch start from
        // nothing, so its list holds only its own dialog.
        freshInstall();
        setPhone("5550001111");
        LoginActivity login = launch().get();
        assertEquals(Arrays.asList("No Terminal Assigned to the Phone."), shownMessages());
        assertEquals("Needs Setup - Login", text(login, R.id.tvHeading));
        assertEquals("Sam Spare", text(login, R.id.txtUserName));
    }

    @Test
    public void permissionRowsShowIconsRequestGroupsAndReturnToLogin() {
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS);
        LoginActivity login = launch().get();
        ActivityController<PermissionsActivity> screen =
                Robolectric.buildActivity(PermissionsActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        PermissionsActivity perms = screen.get();
        ListView list = perms.getListView();
        ListAdapter rows = list.getAdapter();
        // Seven permission rows; row 0's permission is not denied here, so its switch starts
        // checked.
        assertEquals(7, rows.getCount());

        View camera = rows.getView(1, null, list);
        TextView name = (TextView) camera.findViewById(R.id.txtPermissionName);
        assertEquals("Camera", name.getText().toString());
        assertNotNull("the row shows its icon", name.getCompoundDrawables()[0]);
        assertTrue(((Switch) rows.getView(0, null, list).findViewById(R.id.switchPermissionStatus)).isChecked());

        // The request codes, 2 for row 1 and 6 for row 5, are each the row position plus one.
        grantThroughSwitch(perms, camera, 2, Manifest.permission.CAMERA);
        grantThroughSwitch(perms, rows.getView(5, null, list), 6, Manifest.permission.READ_CONTACTS);
        // The item keeps its state as the text true, not as a boolean.
        assertEquals("true", ((PermissionsItem) rows.getItem(1)).getPermissionState());

        screen.pause().resume();   // the system's permission dialog closes
        // Once every listed permission is granted, the resume sends the screen back to login and
        // finishes it.
        Intent back = shadowOf(perms).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(perms.isFinishing());
    }

    @Test
    public void permissionResultReachingARecreatedScreenBeforeItsResumeIsShownByTheResume() {
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);
        // The screen is created and started but not yet resumed, so the grant arrives before it
        // reaches the foreground.
        ActivityController<PermissionsActivity> screen = Robolectric.buildActivity(PermissionsActivity.class).create().start();
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        screen.get().onRequestPermissionsResult(2, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        screen.resume();
        // The resume must notice the already granted permission and open login, even though the
        // result came before it.
        assertEquals(LoginActivity.class.getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menusShowTheirButtonsByTheConfigFlagsAndOpenTheirScreens() {
        LoginActivity login = launch().get();
        login.findViewById(R.id.btnLogin).performClick();
        MainMenuActivity main = next(login, MainMenuActivity.class);
        assertEquals("North Yard", text(main, R.id.tvTerminalHeading));
        assertTrue(main.findViewById(R.id.btnGate).isEnabled());
        assertTrue(main.findViewById(R.id.btnPlant).isEnabled());

        main.findViewById(R.id.btnGate).performClick();
        GateMenuActivity gate = next(main, GateMenuActivity.class);
        assertOpens(gate, R.id.btnReceiveVehicle, ReceiveActivity.class);
        assertOpens(gate, R.id.btnTransferVehicle, TransferActivity.class);

        main.findViewById(R.id.btnYard).performClick();
        YardMenuActivity yard = next(main, YardMenuActivity.class);
        // All five yard buttons must be enabled under the default phone's flags.
        for (int id : new int[] {R.id.btnRcvSaddles, R.id.btnInspection, R.id.btnPutAway, R.id.btnVehicleHolds, R.id.btnDeckingInventory})
            assertTrue(yard.findViewById(id).isEnabled());
        assertEquals(View.GONE, yard.findViewById(R.id.btnScannerFueling).getVisibility());   // terminal 101
        assertOpens(yard, R.id.btnVehicleHolds, VehicleHoldsActivity.class);
        assertOpens(yard, R.id.btnDeckingInventory, DeckingInventoryActivity.class);

        assertOpens(main, R.id.btnPlant, PlantMenuActivity.class);
        main.findViewById(R.id.btnShop).performClick();
        ShopMeuActivity shop = next(main, ShopMeuActivity.class);
        assertEquals(View.VISIBLE, shop.findViewById(R.id.btnFueling).getVisibility());
        assertTrue(shop.findViewById(R.id.btnFueling).isEnabled());
        assertEquals("No Load", text(shop, R.id.txtLoadNumber));
    }

    @Test
    public void optionsCheckConnectivityAndReloadTheConfig() throws Exception {
        LoginActivity login = launch().get();
        UserOptionsActivity options = openOptions(login);
        options.findViewById(R.id.btnChkCnctvty).performClick();
        assertEquals("Connection Successful.", lastMessage());

        // Editing the server's live state before the reload proves the new name comes from the
        // server, not from the copy already on the phone.
        server.state().getAsJsonObject("terminals").getAsJsonObject("101").addProperty("TerminalName", "North Yard Annex");
        options.findViewById(R.id.btnGetConfig).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Configuration updated.", ShadowToast.getTextOfLatestToast());
        // The config file stores each record as four quoted, comma-separated fields in the order
        // section, name, value, option, with a newline after each.
        String file = new String(Files.readAllBytes(Paths.get(app().getFilesDir().getPath(), "config.txt")), "UTF-8");
        assertTrue(file.contains("\"Config\",\"TerminalName\",\"North Yard Annex\",\"\"\n"));
        // Opening the main menu afterwards shows that the reload also reached the in-memory
        // settings, not just the file.
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("North Yard Annex", text(next(login, MainMenuActivity.class), R.id.tvTerminalHeading));

        serverDown();
        options.findViewById(R.id.btnChkCnctvty).performClick();
        assertEquals("No Connectivity.", lastMessage());
    }

    @Test
    public void aboutPhoneShowsTheStatusAndMailsIt() throws Exception {
        // Automatic time, automatic time zone and a sticky battery broadcast are set before launch
        // so the page can be built; the later test without them shows the mail still goes out.
        Settings.System.putInt(app().getContentResolver(), Settings.System.AUTO_TIME, 1);
        Settings.System.putInt(app().getContentResolver(), Settings.System.AUTO_TIME_ZONE, 1);
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        LoginActivity login = launch().get();
        UserOptionsActivity options = openOptions(login);
        options.findViewById(R.id.btnAboutScanner).performClick();
        AboutPhoneActivity about = next(options, AboutPhoneActivity.class);
        String page = text(about, R.id.lblDeviceID);
        for (String line : new String[] {"Driver Code: D01", "Phone Number: 5551234567", "Queue Count: 0", "AvailableStorage: 8GB"})
            assertTrue(page, page.contains(line));

        about.GetGPSLocation();   // as each return to the page does
        // Calling it again must not register a second listener, and closing the page must drop the
        // count to zero.
        assertEquals(1, gpsListeners());

        about.findViewById(R.id.btnEmail).performClick();
        waitFor(() -> "Email sent successfully.".equals(ShadowToast.getTextOfLatestToast()));
        JsonArray mails = server.snapshot().getAsJsonArray("mails");
        // The newest mail carries the phone number, and the driver code appears in its text.
        JsonObject mail = mails.get(mails.size() - 1).getAsJsonObject();
        assertEquals("5551234567", mail.get("PhoneNumber").getAsString());
        assertTrue(mail.get("Text").getAsString().contains("D01"));

        // With the server stopped, the email button reports no connectivity in a dialog rather
        // than a toast.
        serverDown();
        about.findViewById(R.id.btnEmail).performClick();
        assertEquals("No Connectivity to send email.", lastMessage());
        close(about);
        assertEquals(0, gpsListeners());
    }

    @Test
    public void closedLoginAndMenusStopPolling() throws Exception {
        LoginActivity login = launch().get();
        login.findViewById(R.id.btnLogin).performClick();
        MainMenuActivity main = next(login, MainMenuActivity.class);
        main.findViewById(R.id.btnGate).performClick();
        GateMenuActivity gate = next(main, GateMenuActivity.class);
        main.findViewById(R.id.btnYard).performClick();
        YardMenuActivity yard = next(main, YardMenuActivity.class);
        main.findViewById(R.id.btnShop).performClick();
        ShopMeuActivity shop = next(main, ShopMeuActivity.class);
        // Screens close child-first, ending with login, and each must be polling before its close
        // and not after.
        for (Activity screen : new Activity[] {gate, yard, shop, main, login}) {
            assertTrue(screen.getClass().getSimpleName(), polling(screen));
            close(screen);
            assertFalse(screen.getClass().getSimpleName(), polling(screen));
        }
    }

    @Test
    public void aboutPhoneMailsEvenWhenItsPageCouldNotBeBuilt() throws Exception {
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        LoginActivity login = launch().get();   // no auto-time setting: the page stays empty
        UserOptionsActivity options = openOptions(login);
        options.findViewById(R.id.btnAboutScanner).performClick();
        AboutPhoneActivity about = next(options, AboutPhoneActivity.class);
        about.findViewById(R.id.btnEmail).performClick();
        waitFor(() -> "Email sent successfully.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void receivePostedWhileTheServerIsDownIsQueuedAndSentByLogin() throws Exception {
        LoginActivity login = launch().get();
        login.findViewById(R.id.btnLogin).performClick();
        MainMenuActivity main = next(login, MainMenuActivity.class);
        main.findViewById(R.id.btnGate).performClick();
        GateMenuActivity gate = next(main, GateMenuActivity.class);
        gate.findViewById(R.id.btnReceiveVehicle).performClick();
        ReceiveActivity receive = next(gate, ReceiveActivity.class);
        ((EditText) receive.findViewById(R.id.txtVin)).setText("1FUJGLDR5CLBP8834");
        receive.findViewById(R.id.btnValidateVin).performClick();
        waitFor(() -> receive.findViewById(R.id.btnOk).isEnabled());

        // The receive was validated while the server was up, so only the final post meets the
        // stopped server.
        serverDown();
        receive.findViewById(R.id.btnOk).performClick();
        // The failed post is kept as one queued message in AppState's store.
        waitFor(() -> AppState.getMesgStoreCount() == 1);
        // Login's sending thread starts, finds no server and sleeps for a minute.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor(() -> login.task.backgroundThread.getState() == Thread.State.TIMED_WAITING);
        // The gate menu shows the count with two spaces after the colon and makes the label
        // visible.
        assertEquals("Queue:  1", text(gate, R.id.tvQueueCount));
        assertEquals(View.VISIBLE, gate.findViewById(R.id.tvQueueCount).getVisibility());

        // Restarting on the same port and data file brings the server back where the app expects
        // it.
        server = YardServer.start(8765, Paths.get("stubs/server/yard-data.json"));
        login.task.stop();   // its minute is up: Login's runnable starts the next round
        // Polls for up to 15 seconds, idling the main looper for 200 ms between 50 ms sleeps so
        // callbacks posted by the sending thread can run.
        for (long end = System.currentTimeMillis() + 15000; AppState.getMesgStoreCount() > 0 && System.currentTimeMillis() < end; Thread.sleep(50))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(0, AppState.getMesgStoreCount());
        // The vehicle's last history entry proves the queued receive reached the server.
        JsonArray history = server.snapshot().getAsJsonObject("vehicles").getAsJsonObject("1FUJGLDR5CLBP8834").getAsJsonArray("History");
        assertEquals("Received", history.get(history.size() - 1).getAsJsonObject().get("Action").getAsString());
        // One more idle lets the gate menu's refresh hide the label once the count is zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, gate.findViewById(R.id.tvQueueCount).getVisibility());
    }

    @Test
    public void updateCheckNotifiesWhenTheServerHasANewerVersion() throws Exception {
        launch();   // onResume broadcasts StartAppUpdateService
        // Idling runs the broadcast so its receiver can schedule the alarm.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms())
            if (ApplicationUpdateService.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName()))
                alarm = a;
        assertNotNull("the receiver sets the update alarm", alarm);
        long now = System.currentTimeMillis();
        // The window accepts an alarm set up to a minute in the past or at most two seconds ahead,
        // so an alarm scheduled far in the future fails.
        assertTrue("fires about a second from now, not at " + alarm.triggerAtTime,
                alarm.triggerAtTime > now - 60000 && alarm.triggerAtTime <= now + 2000);

        // Starting the service with the alarm's own saved intent runs the update check as the
        // alarm would.
        Robolectric.buildService(ApplicationUpdateService.class, shadowOf(alarm.operation).getSavedIntent()).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Update Available - Yard App", n.extras.getString(Notification.EXTRA_TITLE));
    }

    // ---- helpers ----

    private void freshInstall() {
        // Replacing the settings object and deleting config.txt leave no terminal or user from the
        // previous launch.
        AppState.mConfig = new ConfigSettings();
        new File(app().getFilesDir(), "config.txt").delete();
        ShadowDialog.reset();
    }

    private void serverDown() {
        // The field is set to null after stopping; tests that need the server again assign a new
        // one.
        server.stop();
        server = null;
    }

    private UserOptionsActivity openOptions(LoginActivity login) {
        // Options opens from the login screen's menu item, not from a button.
        shadowOf(login).clickMenuItem(R.id.Options);
        return next(login, UserOptionsActivity.class);
    }

    private void grantThroughSwitch(PermissionsActivity perms, View row, int code, String permission) {
        ((Switch) row.findViewById(R.id.switchPermissionStatus)).setChecked(true);
        // Checking the switch must request only this permission, with the given request code.
        ShadowActivity.PermissionsRequest asked = shadowOf(perms).getLastRequestedPermission();
        assertEquals(code, asked.requestCode);
        assertEquals(Arrays.asList(permission), Arrays.asList(asked.requestedPermissions));
        // The shadow grants first, so the screen's own permission check agrees with the result it
        // is handed.
        shadowOf(app()).grantPermissions(permission);
        perms.onRequestPermissionsResult(code, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
    }

    private void assertOpens(Activity menu, int button, Class<?> screen) {
        // Each button must be enabled before its click counts as opening the screen.
        assertTrue(menu.findViewById(button).isEnabled());
        menu.findViewById(button).performClick();
        assertEquals(screen.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static List<String> shownMessages() {
        List<String> out = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // A dialog that was already dismissed fails here, and every shown dialog is cast to
            // AlertDialog to read its message.
            assertTrue(d.isShowing());
            out.add(shadowOf((AlertDialog) d).getMessage().toString());
        }
        return out;
    }

    private static String lastMessage() {
        // Reads only the newest dialog, so a test must check it before anything opens another.
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }
}
