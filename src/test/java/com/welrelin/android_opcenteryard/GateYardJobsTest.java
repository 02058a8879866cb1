/*
 * Exercises the gate screens (receive, transfer) and the yard screens (put away, vehicle holds,
 * yellow tag) under Robolectric, reading the test server's snapshot after each post. Each screen
 * is reached through a fresh login, the main menu and the gate or yard menu. GPS fixes are fed
 * through the shadow LocationManager, and link failures are made by stopping the server and
 * binding an HttpServer of the test's own to port 8765. The put away test sets a system property
 * and cutOff sets cutting; the @After method clears that property and stops cutting after every
 * test, so the next test does not inherit either.
 */
package com.welrelin.android_opcenteryard;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.integration.android.IntentIntegrator;
import com.sun.net.httpserver.HttpServer;
import com.welrelin.android_opcenteryard.scannerActivites.CaptureActivityAnyOrientation;
import com.welrelin.android_opcenteryard_asynctask.AssignBarcodeToSaddle;
import com.welrelin.android_opcenteryard_asynctask.FuelVehicle;
import com.welrelin.android_opcenteryard_asynctask.ReceiveSaddle;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_gps.GPSCoordinateFinder;

import org.junit.After;
import org.junit.Test;

import java.net.InetSocketAddress;
import java.time.Duration;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8-13: the gate and yard screens from the Login button through the menus to the server. */
public class GateYardJobsTest extends YardTestBase {

    /**
     * The full VIN the server returns when "BP8834" is validated.
     */
    static final String VIN34 = "1FUJGLDR5CLBP8834";

    @Test
    public void receiveValidatesPostsAndOpensPutAwayThatClosesAfterItsPost() throws Exception {
        // An accuracy of 40 m is enough to raise the accuracy warning at put away. Choosing Skip
        // then posts that 40.
        gpsFix(32.9, -97.1, 40f);
        ReceiveActivity rcv = gate(R.id.btnReceiveVehicle, ReceiveActivity.class);

        type(rcv, R.id.txtVin, "BP8834");
        click(rcv, R.id.btnValidateVin);
        waitFor(() -> VIN34.equals(text(rcv, R.id.txtVin)));
        // The message joins the open recall and the hold names, with holds listed after "On
        // hold:".
        assertEquals("Recall 22V-123 open; On hold: Quality Hold, Paint Inspection", text(rcv, R.id.txtValidationMessage));
        assertTrue(rcv.findViewById(R.id.btnOk).isEnabled());
        // After validation the scan button is disabled, so the validated VIN cannot be replaced by
        // a scan.
        assertFalse(rcv.findViewById(R.id.BtnToClick_Scan).isEnabled());

        select(rcv, R.id.miSpinner, 1); // Plant: PUTAWAY
        click(rcv, R.id.btnOk);
        waitFor(() -> "PLANT".equals(vehicle(VIN34).get("Location").getAsString()));
        waitFor(() -> "Vin is received successfully.".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful post the VIN field is cleared and unlocked, scanning is re-enabled
        // and OK waits for the next validation.
        assertEquals("", text(rcv, R.id.txtVin));
        assertTrue(rcv.findViewById(R.id.txtVin).isEnabled());
        assertTrue(rcv.findViewById(R.id.BtnToClick_Scan).isEnabled());
        assertFalse(rcv.findViewById(R.id.btnOk).isEnabled());

        PutAwayActivity pa = next(rcv, PutAwayActivity.class);
        assertEquals(VIN34, text(pa, R.id.txtVin));
        // Location button 0 has value A, and with row 3 the posted location is "A3".
        click(pa, R.id.btnLoct0);
        type(pa, R.id.txtRow, "3");
        click(pa, R.id.btnComplete);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("GPS Accuracy!", shadowOf(warning).getTitle().toString());
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // Skip
        waitFor(pa::isFinishing);
        JsonObject moved = last(vehicle(VIN34));
        assertEquals("A3", moved.get("Location").getAsString());
        assertEquals(40.0, moved.get("Accuracy").getAsDouble(), 0.01);
    }

    @Test
    public void transferMovesTheValidatedVinAndLocksTheScan() throws Exception {
        TransferActivity ta = gate(R.id.btnTransferVehicle, TransferActivity.class);

        type(ta, R.id.txtVin, "CLBP8835");
        click(ta, R.id.btnValidateVin);
        waitFor(() -> "1FUJGLDR7CLBP8835".equals(text(ta, R.id.txtVin)));
        assertFalse(ta.findViewById(R.id.BtnToClick_Scan).isEnabled());
        select(ta, R.id.fromSpinner, 2); // Plant
        select(ta, R.id.toSpinner, 1);   // Body Shop
        click(ta, R.id.btnOk);

        waitFor(() -> "SHOP".equals(vehicle("1FUJGLDR7CLBP8835").get("Location").getAsString()));
        assertEquals("PLANT", last(vehicle("1FUJGLDR7CLBP8835")).get("From").getAsString());
        waitFor(() -> "Vin is transferred successfully.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ta.findViewById(R.id.BtnToClick_Scan).isEnabled());
    }

    @Test
    public void putAwayPostsLocationValueRowAndTheFixAfterRetry() throws Exception {
        gpsFix(32.9, -97.1, 30f);
        System.setProperty("robolectric.useRealSpinnerSelection", "true"); // as a device: reported only when it changes
        PutAwayActivity pa = yard(R.id.btnPutAway, PutAwayActivity.class);

        type(pa, R.id.txtVin, "1FUJGLDR9CLBP8836");
        click(pa, R.id.btnLoct3); // "Fence", value F
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the spinner is redrawn
        click(pa, R.id.btnLoct3); // tapped again: the spinner's selection does not change
        type(pa, R.id.txtRow, "7");
        click(pa, R.id.btnComplete);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("GPS Accuracy!", shadowOf(warning).getTitle().toString());

        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Retry
        gpsFix(32.95, -97.15, 4f); // arrives while Retry waits
        // Five seconds of main-looper time let the Retry wait run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> "Location Updated successfully.".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject moved = last(vehicle("1FUJGLDR9CLBP8836"));
        assertEquals("F7", moved.get("Location").getAsString());
        // The coordinates are those of the fix that arrived during Retry, not the first one.
        assertEquals(32.95, moved.get("Latitude").getAsDouble(), 1e-6);
        assertEquals(-97.15, moved.get("Longitude").getAsDouble(), 1e-6);
        assertEquals(4.0, moved.get("Accuracy").getAsDouble(), 0.01);
        assertFalse(pa.isFinishing());
        assertEquals("", text(pa, R.id.txtVin));

        gpsFix(32.96, -97.16, 3f); // accurate at once: no warning
        type(pa, R.id.txtVin, "1FUJGLDR9CLBP8836");
        type(pa, R.id.txtRow, "8");
        click(pa, R.id.btnComplete);
        // A fix of 3 m raises no dialog, so the second post goes straight through with row 8.
        waitFor(() -> last(vehicle("1FUJGLDR9CLBP8836")).get("Location").getAsString().endsWith("8"));
        assertEquals(3.0, last(vehicle("1FUJGLDR9CLBP8836")).get("Accuracy").getAsDouble(), 0.01);
    }

    @Test
    public void putAwayWhosePostFailsIsQueued() throws Exception {
        PutAwayActivity pa = yard(R.id.btnPutAway, PutAwayActivity.class);
        server.stop(); // in its place a server that answers the connection check but fails the post
        server = null;
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        failing.createContext("/", ex -> {
            byte[] body = "\"success\"".getBytes();
            // GET requests get 200 and everything else gets 500, always with the same body.
            ex.sendResponseHeaders("GET".equals(ex.getRequestMethod()) ? 200 : 500, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        failing.start();
        try {
            type(pa, R.id.txtVin, "1FUJGLDR9CLBP8836");
            click(pa, R.id.btnComplete);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // Skip
            waitFor(() -> AppState.getMesgStoreCount() == 1);
        } finally {
            failing.stop(0);
        }
    }

    @Test
    public void putAwayAndHoldsLeftByBackNoLongerPollOrFeedGps() throws Exception {
        PutAwayActivity pa = yard(R.id.btnPutAway, PutAwayActivity.class);
        type(pa, R.id.txtVin, "1FUJGLDR9CLBP8836");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, gpsListeners());
        close(pa); // Back, not Exit
        assertFalse(polling(pa));
        assertEquals(0, gpsListeners());

        VehicleHoldsActivity vha = yard(R.id.btnVehicleHolds, VehicleHoldsActivity.class);
        close(vha);
        assertFalse(polling(vha));
    }

    @Test
    public void putAwayFinderKeepsOneGpsListenerReleasesItAndStopsAfterAStartWithoutPermission() throws Exception {
        gpsFix(32.9, -97.1, 30f);
        PutAwayActivity pa = yard(R.id.btnPutAway, PutAwayActivity.class);
        // The listeners the screen registers on opening, so the check below counts only what the
        // two calls add.
        int fused = gpsListeners();
        pa.gpsFinder.getLocationNonFusedLocationApi();
        pa.gpsFinder.getLocationNonFusedLocationApi();
        assertEquals(fused + 1, gpsListeners());
        pa.gpsFinder.stopLocationUpdates();
        assertEquals(0, gpsListeners());

        // Built while location is refused; stopped, and started once it is granted.
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GPSCoordinateFinder finder = new GPSCoordinateFinder(pa);
        finder.stopLocationUpdates();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        finder.startLocationUpdatesFastestInverval();
        finder.stopLocationUpdates();
        assertEquals(0, gpsListeners());
    }

    @After
    public void spinnersAsBefore() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
        if (cutting != null)
            cutting.stop(0);
    }

    @Test
    public void vehicleHoldsReleaseOnlyTheHoldLeftTicked() throws Exception {
        VehicleHoldsActivity vha = yard(R.id.btnVehicleHolds, VehicleHoldsActivity.class);

        type(vha, R.id.txtVin, "BP8834");
        click(vha, R.id.btnGetHoldInfo);
        // holds is filled once the hold lookup has answered.
        waitFor(() -> vha.holds != null);
        ListView list = (ListView) vha.findViewById(R.id.listViewHolds);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(VIN34, text(vha, R.id.txtVin));
        assertTrue(vha.findViewById(R.id.btnOk).isEnabled());
        // row() lays the list out, so child 1 is the second hold while the list is unscrolled.
        assertEquals("Paint Inspection", ((TextView) row(list, 1).findViewById(R.id.textHoldName)).getText().toString());

        row(list, 0).findViewById(R.id.chkOffHold).performClick();
        row(list, 1).findViewById(R.id.chkOffHold).performClick();
        row(list, 0).findViewById(R.id.chkOffHold).performClick(); // Quality Hold unticked again
        assertNull(vha.holds.getHoldList().get(0).getOffHoldDateTime());
        assertNotNull(vha.holds.getHoldList().get(1).getOffHoldDateTime());
        assertFalse(((CheckBox) row(list, 0).findViewById(R.id.chkOffHold)).isChecked());
        assertTrue(((CheckBox) row(list, 1).findViewById(R.id.chkOffHold)).isChecked());
        click(vha, R.id.btnOk);

        waitFor(() -> "Holds Updated Successfully!".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject paint = vehicle(VIN34).getAsJsonArray("Holds").get(1).getAsJsonObject();
        assertTrue(paint.has("OffHoldDateTime"));
        assertEquals("Dana Driver", paint.get("ReleasedBy").getAsString());
        assertFalse(vehicle(VIN34).getAsJsonArray("Holds").get(0).getAsJsonObject().has("OffHoldDateTime"));
        // After the update, the list is hidden, OK is disabled and the screen is ready for another
        // VIN.
        assertEquals(View.GONE, list.getVisibility());
        assertFalse(vha.findViewById(R.id.btnOk).isEnabled());
        assertTrue(vha.findViewById(R.id.btnGetHoldInfo).isEnabled());
        assertEquals("", text(vha, R.id.txtVin));
    }

    @Test
    public void yellowTagScannedForAValidSaddleIsStoredOnIt() throws Exception {
        AssignYellowTagActivity ayt = yard(R.id.btnAssignYellowTag, AssignYellowTagActivity.class);
        assertFalse(ayt.findViewById(R.id.BtnToClick_Scan).isEnabled());

        type(ayt, R.id.txtSdlTrackingNum, "S102");
        click(ayt, R.id.btnValidateSaddle);
        waitFor(() -> ayt.findViewById(R.id.BtnToClick_Scan).isEnabled());
        scan(ayt, "Y12345678");
        assertEquals("Y12345678", text(ayt, R.id.txtSdlBarcodeNum));
        click(ayt, R.id.btnOk);

        waitFor(() -> "Y12345678".equals(saddle("S102").get("Barcode").getAsString()));
        assertEquals("D01", saddle("S102").get("TagAssignedBy").getAsString());
        assertEquals("", text(ayt, R.id.txtSdlTrackingNum));

        type(ayt, R.id.txtSdlTrackingNum, "S103");
        click(ayt, R.id.btnValidateSaddle);
        waitFor(() -> ayt.findViewById(R.id.BtnToClick_Scan).isEnabled());
        scan(ayt, "Y12345679");
        click(ayt, R.id.btnOk);
        waitFor(() -> "Y12345679".equals(saddle("S103").get("Barcode").getAsString()));
        // Two posts leave a single GPS listener, which closing the screen releases.
        assertEquals(1, gpsListeners());
        close(ayt);
        assertFalse(polling(ayt));
        assertEquals(0, gpsListeners());
    }

    @Test
    public void scanFillsTheVinAndACancelledScanLeavesTheScreenUsable() throws Exception {
        ReceiveActivity rcv = gate(R.id.btnReceiveVehicle, ReceiveActivity.class);

        ShadowActivity.IntentForResult started = scan(rcv, "3AKJHHDR1NSMA1001");
        assertEquals(IntentIntegrator.REQUEST_CODE, started.requestCode);
        // The capture intent carries the prompt as its PROMPT_MESSAGE extra.
        assertEquals("Scan VIN", started.intent.getStringExtra("PROMPT_MESSAGE"));
        assertEquals("3AKJHHDR1NSMA1001", text(rcv, R.id.txtVin));

        click(rcv, R.id.BtnToClick_Scan);
        ShadowActivity.IntentForResult again = shadowOf(rcv).getNextStartedActivityForResult();
        shadowOf(rcv).receiveResult(again.intent, Activity.RESULT_CANCELED, null);
        type(rcv, R.id.txtVin, "SMA1002");
        click(rcv, R.id.btnValidateVin);
        // "SMA1002" is expanded by the server to the full VIN.
        waitFor(() -> "3AKJHHDR3NSMA1002".equals(text(rcv, R.id.txtVin)));
        assertTrue(rcv.findViewById(R.id.btnOk).isEnabled());
    }

    @Test
    public void validatingLeavesTheScreenFreeWhileTheServerIsSlow() throws Exception {
        ReceiveActivity rcv = gate(R.id.btnReceiveVehicle, ReceiveActivity.class);
        TransferActivity ta = gate(R.id.btnTransferVehicle, TransferActivity.class);
        cutOff(2000);
        for (Activity screen : new Activity[] {rcv, ta}) {
            // Clears dialogs so the wait below sees this screen's dialog and not the previous one.
            ShadowAlertDialog.reset();
            type(screen, R.id.txtVin, "CLBP8835");
            long start = System.currentTimeMillis();
            click(screen, R.id.btnValidateVin);
            assertTrue(System.currentTimeMillis() - start < 1000);
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals("Could Not Validate!Try again!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
    }

    @Test
    public void postsCutOffAfterTheConnectivityCheckAreQueued() throws Exception {
        ReceiveActivity rcv = gate(R.id.btnReceiveVehicle, ReceiveActivity.class);
        TransferActivity ta = gate(R.id.btnTransferVehicle, TransferActivity.class);
        type(rcv, R.id.txtVin, "BP8834");
        click(rcv, R.id.btnValidateVin);
        type(ta, R.id.txtVin, "CLBP8835");
        click(ta, R.id.btnValidateVin);
        waitFor(() -> rcv.findViewById(R.id.btnOk).isEnabled() && ta.findViewById(R.id.btnOk).isEnabled());

        cutOff(0);
        click(rcv, R.id.btnOk);
        waitFor(() -> AppState.getMesgStoreCount() == 1);
        click(ta, R.id.btnOk);
        waitFor(() -> AppState.getMesgStoreCount() == 2);
        // The tasks are built directly with null collaborators, so only their post-and-queue path
        // runs.
        new ReceiveSaddle(ta, new ProgressDialog(ta), null, null, null).execute("{\"SaddleNumber\":\"S102\"}");
        waitFor(() -> AppState.getMesgStoreCount() == 3);
        new AssignBarcodeToSaddle(ta, null, new ProgressDialog(ta), null).execute("{\"SaddleNumber\":\"S102\"}");
        waitFor(() -> AppState.getMesgStoreCount() == 4);
        new FuelVehicle(ta, null, null, "1FUJGLDR7CLBP8835").execute("{\"FuelTypeID\":2}");
        waitFor(() -> AppState.getMesgStoreCount() == 5);
    }

    @Test
    public void receiveAndTransferLetGoOfTheirPollingAndGpsWhenClosed() throws Exception {
        gpsFix(32.9, -97.1, 40f);
        ReceiveActivity rcv = gate(R.id.btnReceiveVehicle, ReceiveActivity.class);
        TransferActivity ta = gate(R.id.btnTransferVehicle, TransferActivity.class);
        for (int i = 0; i < 2; i++) { // what each OK does before it posts
            rcv.GetGPSLocation();
            ta.GetGPSLocation();
        }
        assertEquals(2, gpsListeners());
        close(rcv);
        close(ta);
        assertFalse(polling(rcv));
        assertFalse(polling(ta));
        assertEquals(0, gpsListeners());
    }

    // ---- helpers: the user's taps and the device's answers ----

    private <T extends Activity> T gate(int button, Class<T> screen) {
        return menu(R.id.btnGate, GateMenuActivity.class, button, screen);
    }

    private <T extends Activity> T yard(int button, Class<T> screen) {
        return menu(R.id.btnYard, YardMenuActivity.class, button, screen);
    }

    /**
     * Every call logs in through a new launch, so one test can hold two screens from separate
     * launches.
     */
    private <M extends Activity, T extends Activity> T menu(int mainButton, Class<M> menu, int button, Class<T> screen) {
        LoginActivity login = launch().get();
        click(login, R.id.btnLogin);
        MainMenuActivity main = next(login, MainMenuActivity.class);
        click(main, mainButton);
        M m = next(main, menu);
        click(m, button);
        return next(m, screen);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling runs work the click posted to the main looper before the caller checks the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void select(Activity a, int id, int pos) {
        ((Spinner) a.findViewById(id)).setSelection(pos);
        // Idling delivers the selection event to the screen's listener.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the screen's scan control and answers as the capture screen does. */
    static ShadowActivity.IntentForResult scan(Activity a, String code) {
        click(a, R.id.BtnToClick_Scan);
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        // The scan must open CaptureActivityAnyOrientation, not some other capture screen.
        assertEquals(CaptureActivityAnyOrientation.class.getName(), started.intent.getComponent().getClassName());
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        return started;
    }

    /** The device's GPS gives a fix. */
    void gpsFix(double lat, double lng, float accuracy) {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // The provider must be enabled for a simulated fix to reach the app's listeners.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(accuracy);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each call re-measures the list at 480 by 800 px. getChildAt counts visible children, so pos
     * matches the adapter position only while the list is not scrolled.
     */
    static View row(ListView list, int pos) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(pos);
    }

    /**
     * The replacement server from cutOff. It stays null in tests that never call it.
     */
    private HttpServer cutting;

    /** The link drops: the connectivity check still passes, every other call is cut off after ms. */
    private void cutOff(long ms) throws Exception {
        server.stop();
        cutting = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        cutting.createContext("/", ex -> {
            // The login path answers 200 with a 9-byte body: the seven letters of success plus its
            // two quotes.
            if (ex.getRequestURI().getPath().equals("/api/login")) {
                ex.sendResponseHeaders(200, 9);
                ex.getResponseBody().write("\"success\"".getBytes());
            } else {
                // Other paths send no headers, sleep for ms and then close, so the client sees the
                // connection end without a response.
                try {
                    Thread.sleep(ms);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that catching InterruptedException cleared.
                    Thread.currentThread().interrupt();
                }
            }
            ex.close();
        });
        cutting.start();
    }

    JsonObject vehicle(String vin) {
        return server.snapshot().getAsJsonObject("vehicles").getAsJsonObject(vin);
    }

    JsonObject saddle(String number) {
        return server.snapshot().getAsJsonObject("saddles").getAsJsonObject(number);
    }

    static JsonObject last(JsonObject vehicle) {
        // Needs at least one history entry; otherwise get(-1) throws.
        com.google.gson.JsonArray h = vehicle.getAsJsonArray("History");
        return h.get(h.size() - 1).getAsJsonObject();
    }
}
