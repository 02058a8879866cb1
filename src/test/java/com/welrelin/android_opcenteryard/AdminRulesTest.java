/*
 * Robolectric tests check the rules beneath the admin screens. They cover how AppState writes and
 * reads config.txt and turns its records into ConfigSettings flags, and how flags set at the
 * server enable or hide menu buttons. They also cover how the message queue keeps and sends stored
 * posts, how low storage is mailed, and how dates cross the server's date form. Most tests set up
 * data in AppState or in the YardServer state directly, read results back from the server's
 * snapshot, and wait on background work with waitFor.
 */
package com.welrelin.android_opcenteryard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welrelin.android_opcenteryard_asynctask.Login;
import com.welrelin.android_opcenteryard_asynctask.TransmitQueuedMesg;
import com.welrelin.android_opcenteryard_businessentity.AppCommons;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_businessentity.ApplicationUpdateService;
import com.welrelin.android_opcenteryard_businessentity.ConfigRecord;
import com.welrelin.android_opcenteryard_businessentity.ConfigSettings;
import com.welrelin.android_opcenteryard_businessentity.DotNetDateDeserializer;
import com.welrelin.android_opcenteryard_businessentity.DotNetDateSerializer;
import com.welrelin.android_opcenteryard_models.ConfigurationSettingsOutput;
import com.welrelin.android_opcenteryard_models.MesgStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.util.Date;

import yardserver.YardServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the admin jobs rest on: config file, flags, message queue, low storage. */
public class AdminRulesTest extends YardTestBase {

    /**
     * Same port the tests start YardServer on, so queued posts reach the test server.
     */
    static final String RECEIVE = "http://localhost:8765/api/ReceiveVehicle/";

    @Test
    public void configFileKeepsQuotedFieldsAndValueOptionOrder() {
        // The last row puts a comma and quotes in the name and a comma in the option, so reading
        // them back unchanged proves the file's quoting holds.
        AppState.createFile(new ConfigurationSettingsOutput[] {
                row("Config", "TerminalId", "463", ""),
                row("Config", "EnablePlant", "TRUE", ""),
                row("Config", "EnableFueling", "", ""),
                row("Config", "VehicleHolds", "yes", ""),
                row("RcvdFromLoct", "Rail, \"Dock 2\"", "77", "INSPECTION, then put away")}, app());
        AppState.Read(app());
        // The section is asked for in lower case though it was written as RcvdFromLoct, so the
        // stored section and the lookup must agree regardless of case.
        ConfigRecord[] locts = AppState.getConfigData().Section("rcvdfromloct");
        assertEquals(1, locts.length);
        assertEquals("Rail, \"Dock 2\"", locts[0].getName());
        assertEquals("77", locts[0].getValue());
        assertEquals("INSPECTION, then put away", locts[0].getOption());

        ConfigSettings cfg = AppState.Config();
        cfg.GetSettings();
        cfg.UpdateSettings();
        assertEquals("463", cfg.getTerminalId());
        // TRUE reads as on, while an empty value and yes both read as off.
        assertTrue(cfg.getEnablePlant());
        assertFalse(cfg.getEnableFueling());
        assertFalse(cfg.getVehicleHolds());
        // No TerminalName or user rows were written, so these are the defaults.
        assertEquals("Needs Setup", cfg.getTerminalName());
        assertEquals("Unknown", cfg.getUserName());
    }

    @Test
    public void flagsTurnedOffAtTheServerDisableMenusAndTerminal463ShowsYardFueling() {
        JsonObject phone = server.state().getAsJsonObject("phones").getAsJsonObject("5559876543");
        for (String flag : new String[] {"EnableReceiving", "EnablePutaway", "EnablePlant", "EnableFueling", "EnableSaddleReceive"})
            phone.addProperty(flag, "false");
        // VehicleHolds is the one flag left on, so among the buttons checked its button alone
        // stays enabled.
        phone.addProperty("VehicleHolds", "TRUE");
        setPhone("5559876543");
        LoginActivity login = launch().get();
        // The handlers are called directly with a null view, so they must not need the clicked
        // view.
        login.GotoMainMenu(null);
        MainMenuActivity main = next(login, MainMenuActivity.class);
        assertFalse(main.findViewById(R.id.btnGate).isEnabled());
        assertFalse(main.findViewById(R.id.btnPlant).isEnabled());

        main.GotoYardMenu(null);
        YardMenuActivity yard = next(main, YardMenuActivity.class);
        assertFalse(yard.findViewById(R.id.btnRcvSaddles).isEnabled());
        assertFalse(yard.findViewById(R.id.btnPutAway).isEnabled());
        assertTrue(yard.findViewById(R.id.btnVehicleHolds).isEnabled());
        // Fueling and load validation show on this phone's terminal, unlike the default phone's,
        // where scanner fueling is hidden.
        for (int id : new int[] {R.id.btnScannerFueling, R.id.btnValidateLoad}) {
            assertEquals(View.VISIBLE, yard.findViewById(id).getVisibility());
            assertTrue(yard.findViewById(id).isEnabled());
        }

        main.GotoShopMenu(null);
        assertEquals(View.GONE, next(main, ShopMeuActivity.class).findViewById(R.id.btnFueling).getVisibility());
    }

    @Test
    public void queueKeepsRowsUntilSentAndSurvivesAFailedSendAndAMissingPhone() throws Exception {
        AppState.DoInit(app());
        AppCommons.setDriverCode("D01");
        AppState.AddToMesgStore(new MesgStore(receive("1FUJGLDR5CLBP8834"), "POST", RECEIVE));
        AppState.AddToMesgStore(new MesgStore(receive("1FUJGLDR7CLBP8835"), "POST", RECEIVE));
        assertEquals(2, AppState.getMesgStoreCount());
        // Pop returns the most recently added message.
        MesgStore newest = AppState.getDataSource().Pop();
        assertTrue(newest.getTransXMLData().contains("1FUJGLDR7CLBP8835"));
        assertEquals(2, AppState.getMesgStoreCount());   // Pop does not delete

        // The server goes away between the queue's check and the send.
        server.stop();
        // Setting the running flag first lets the test see whether a failed send clears it.
        AppCommons.setIsTransmitQueueRunnning(true);
        // get() blocks until the task finishes, so the count below is checked after the send has
        // failed.
        new TransmitQueuedMesg(app(), newest).execute().get();
        assertEquals(2, AppState.getMesgStoreCount());
        assertFalse("the running flag is cleared after a failed send", AppCommons.getIsTransmitQueueRunnning());

        // Back up: the queue drains, even when the phone reports no number or an empty one.
        server = YardServer.start(8765, Paths.get("stubs/server/yard-data.json"));
        AppState.setPhoneNumber(null);
        // Each call sends one message: the count goes from 2 to 1 here, and to 0 after the next
        // call.
        AppState.TransmitStoredMesgs(app());
        waitFor(() -> AppState.getMesgStoreCount() == 1 && !AppCommons.getIsTransmitQueueRunnning());
        AppState.setPhoneNumber("");
        AppState.TransmitStoredMesgs(app());
        waitFor(() -> AppState.getMesgStoreCount() == 0 && !AppCommons.getIsTransmitQueueRunnning());
        for (String vin : new String[] {"1FUJGLDR5CLBP8834", "1FUJGLDR7CLBP8835"})
            assertEquals("Received", lastHistory(vin).get("Action").getAsString());
    }

    @Test
    public void lowStorageIsMailedAtStartAndFromTheUpdateService() throws Exception {
        // At the shadow's 4096-byte block size, 131072 available blocks give 536870912 bytes, the
        // 512MB asserted below.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 8388608, 131072, 131072);   // 512 MB free
        assertEquals("512MB", AppState.getAvailableInternalMemorySize());
        launch();
        waitFor(() -> mailsSaying("Less Than 1GB") == 1);
        for (Dialog d : ShadowDialog.getShownDialogs())
            assertFalse("no exception dialog", d.isShowing());

        // The update service checks it too.
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        startUpdateService(nm);
        // The service's own check adds a second low-storage mail.
        assertEquals(2, mailsSaying("Less Than 1GB"));
        // Started on boot, before any start of the app set the phone number: the server refuses
        // the mail, and the refusal must not break the service.
        AppState.setPhoneNumber("0000000000");
        startUpdateService(nm);
        // The refused mail leaves the count at 2, and startUpdateService returning shows the
        // service still reached its notification.
        assertEquals(2, mailsSaying("Less Than 1GB"));
    }

    @Test
    public void datesBeforeAndAfter1970SurviveTheServersDateForm() {
        // -31536000000 ms is exactly 365 days before the epoch, so a negative offset is covered
        // alongside a positive one.
        for (long ms : new long[] {-31536000000L, 1765000000000L}) {
            JsonElement written = new DotNetDateSerializer().serialize(new Date(ms), Date.class, null);
            assertEquals(new Date(ms), new DotNetDateDeserializer().deserialize(written, Date.class, null));
        }
    }

    @Test
    public void loginTaskShowsItsNetworkErrorAndTheInvalidLoginDialog() throws Exception {
        LoginActivity login = launch().get();
        server.stop();
        server = null;
        // Run with the server stopped, a null second argument and an empty JSON body, the task
        // must both toast its error and show the invalid-login dialog.
        new Login(login, null, new ProgressDialog(login)).execute("{}");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && "Invalid LoginID.".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Login Async :"));
    }

    // ---- helpers ----

    private static ConfigurationSettingsOutput row(String section, String name, String value, String option) {
        ConfigurationSettingsOutput r = new ConfigurationSettingsOutput();
        r.setSection(section);
        r.setName(name);
        r.setValue(value);
        r.setOption(option);
        return r;
    }

    /** A receive as ReceiveActivity posts it. */
    private static String receive(String vin) {
        // Only the VIN varies between calls, and the timestamp is written in the /Date(ms)/ form.
        return "{\"UserId\":\"D01\",\"DeviceId\":\"5551234567\",\"TimeStamp\":\"/Date(1765000000000)/\",\"IsOnline\":true,"
                + "\"FromLocation\":\"RAIL\",\"Terminal\":\"101\",\"VehicleId\":\"" + vin + "\",\"Latitude\":0.0,\"Longitude\":0.0}";
    }

    /** Runs one update check; the version check's notification comes after the storage mail. */
    private void startUpdateService(NotificationManager nm) throws Exception {
        nm.cancelAll();
        Robolectric.buildService(ApplicationUpdateService.class, new Intent(app(), ApplicationUpdateService.class)).create().startCommand(0, 1);
        waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
    }

    private int mailsSaying(String text) {
        int n = 0;
        // Counts every mail in the server's snapshot whose text contains the phrase, across the
        // whole test.
        for (JsonElement m : server.snapshot().getAsJsonArray("mails"))
            if (m.getAsJsonObject().get("Text").getAsString().contains(text))
                n++;
        return n;
    }

    private JsonObject lastHistory(String vin) {
        JsonArray h = server.snapshot().getAsJsonObject("vehicles").getAsJsonObject(vin).getAsJsonArray("History");
        // The newest history entry is the last element of the array.
        return h.get(h.size() - 1).getAsJsonObject();
    }
}
