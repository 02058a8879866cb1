/*
 * Drives the app under Robolectric from the Login button into the Plant, Shop and Yard menus,
 * against the YardServer stub held in the inherited server field. Each test checks what the
 * screens show and what the stub records. The click helper idles the main looper after each press
 * so that posted work, started screens and dialogs have run before the next assertion, while
 * waitFor polls for work that finishes on other threads. Fuelings are read back by position from
 * the stub's snapshot. A fueling screen posts fuel and then DEF, so a test's first two posts land
 * at positions 2 and 3, after the two entries the stub already holds.
 */
package com.welrelin.android_opcenteryard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welrelin.android_opcenteryard.Inspection.InspectionActivity;
import com.welrelin.android_opcenteryard.scannerActivites.CaptureActivityAnyOrientation;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_models.ReleasedTruckInfoCollection;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import yardserver.YardServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 14-16 (released trucks, shop and yard fueling) and the HCD truck list, from the Login button. */
public class PlantFuelJobsTest extends YardTestBase {

    /**
     * With this phone number set, posts carry terminal 463, where the default phone's posts carry
     * 101.
     */
    static final String PHONE_463 = "5559876543";

    @Before
    public void freshInstall() {
        // The app's statics as a fresh install has them (they survive between tests in one sandbox).
        AppState.setReleasedTruckInfoCollection(new ReleasedTruckInfoCollection());
        // Null here lets the inspection test wait for the app's own HCD fetch to fill the
        // collection.
        AppState.setHCDTruckInfoCollection(null);
    }

    @Test
    public void releasedTrucksAreFetchedListedAndLookedUpByVinTail() throws Exception {
        PlantMenuActivity plant = menu(R.id.btnPlant, PlantMenuActivity.class);
        Thread.sleep(1100); // the list's time must be the fetch's, not the menu's (shown to the second)
        // Cut to whole seconds because the header shows no milliseconds; a fetch made after this
        // moment then never shows an earlier time.
        Date asked = new Date(System.currentTimeMillis() / 1000 * 1000);

        fetch(plant, R.id.btnGetList);
        assertEquals("Successfully got the list of 2 trucks", dialog());

        fetch(plant, R.id.btnViewList);
        String list = text(next(plant, TruckListActivity.class), R.id.txtReleasedTrucks);
        // The header is everything before the first CRLF of the list text.
        String header = list.substring(0, list.indexOf("\r\n"));
        // Parsing starts just after the label, and the index check below requires the date to use
        // up the rest of the header exactly.
        ParsePosition pos = new ParsePosition("Retreived at :".length());
        // This pattern is the one Date.toString prints, with US day and month names.
        Date shown = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(header, pos);
        assertTrue(header, header.startsWith("Retreived at :") && pos.getIndex() == header.length() && !shown.before(asked));
        assertTrue(list, list.contains("VIN 3AKJHHDR1NSMA1001\r\nColor: Black Model: Road Tractor 126\r\nLocation B12\r\n"));
        assertTrue(list, list.contains("VIN 3AKJHHDR3NSMA1002\r\n"));

        // Routed through fetch so the test waits out any progress dialog before picking up the
        // started screen.
        fetch(plant, R.id.btnScanTruck);
        ScanReleasedTruckActivity srt = next(plant, ScanReleasedTruckActivity.class);
        // The tail reaches the screen through the scanner's result, not by typing.
        scan(srt, "NSMA1002");
        click(srt, R.id.btnOk);
        assertTrue(text(srt, R.id.txtFoundVehicle).startsWith("VIN 3AKJHHDR3NSMA1002\r\n"));
        assertEquals(Color.GREEN, background(srt, R.id.txtFoundVehicle));
        // After a match, the VIN field is emptied for the next lookup.
        assertEquals("", text(srt, R.id.txtVin));

        type(srt, R.id.txtVin, "CLBP8834"); // a truck that is not released
        click(srt, R.id.btnOk);
        assertEquals("This vehicle is not in the list", text(srt, R.id.txtFoundVehicle));
        assertEquals(Color.RED, background(srt, R.id.txtFoundVehicle));
    }

    @Test
    public void releasedTruckFetchLeavesTheScreenFreeWhileTheServerAnswers() throws Exception {
        PlantMenuActivity plant = menu(R.id.btnPlant, PlantMenuActivity.class);
        // Each AsyncTask now runs on its own thread after a 500 ms delay, so the click returns
        // while the request is still pending.
        ShadowPausedAsyncTask.overrideExecutor(task -> new Thread(() -> { // the reply takes half a second
            try { Thread.sleep(500); } catch (InterruptedException e) { }
            task.run();
        }).start());
        click(plant, R.id.btnGetList);
        // Restores the default executor so that later tasks run as usual.
        ShadowPausedAsyncTask.overrideExecutor(null);
        assertTrue(plant.progressDialog.isShowing()); // the button returned before the reply came
        waitFor(() -> !plant.progressDialog.isShowing());
        assertEquals("Successfully got the list of 2 trucks", dialog());
    }

    @Test
    public void listScreensShowNoTrucksBeforeAGoodFetchAndAfterAFailedOne() throws Exception {
        PlantMenuActivity plant = menu(R.id.btnPlant, PlantMenuActivity.class);
        // Stopping the server before any fetch shows the offline path and the empty list together.
        server.stop();
        fetch(plant, R.id.btnViewList);
        assertEquals("Offline!", dialog());
        assertEquals("There are no Trucks available at this time.", text(next(plant, TruckListActivity.class), R.id.txtReleasedTrucks));
        restartServer();

        fetch(plant, R.id.btnGetList);
        assertEquals("Successfully got the list of 2 trucks", dialog());
        // Removing the phone's terminal from the stub's state makes the next fetch come back
        // empty. The lookups and list below then show that the two trucks from the earlier fetch
        // are gone as well.
        server.state().getAsJsonObject("phones").getAsJsonObject(KNOWN_PHONE).remove("TerminalId");
        fetch(plant, R.id.btnGetList);
        assertEquals("No Trucks to Display at this time", dialog());

        fetch(plant, R.id.btnScanTruck);
        ScanReleasedTruckActivity srt = next(plant, ScanReleasedTruckActivity.class);
        type(srt, R.id.txtVin, "NSMA1001");
        click(srt, R.id.btnOk);
        assertEquals("This vehicle is not in the list", text(srt, R.id.txtFoundVehicle));
        fetch(plant, R.id.btnViewList);
        assertEquals("There are no Trucks available at this time.", text(next(plant, TruckListActivity.class), R.id.txtReleasedTrucks));
    }

    @Test
    public void vinTailLookupTrimsIgnoresCaseAndShortInputAndTakesNoLongerInput() throws Exception {
        PlantMenuActivity plant = menu(R.id.btnPlant, PlantMenuActivity.class);
        fetch(plant, R.id.btnScanTruck);
        ScanReleasedTruckActivity srt = next(plant, ScanReleasedTruckActivity.class);

        // Lower case and trailing spaces still match NSMA1001.
        type(srt, R.id.txtVin, "nsma1001  ");
        click(srt, R.id.btnOk);
        assertTrue(text(srt, R.id.txtFoundVehicle).startsWith("VIN 3AKJHHDR1NSMA1001\r\n"));

        type(srt, R.id.txtVin, "A1002"); // under 6 characters: ignored, the last answer stays
        click(srt, R.id.btnOk);
        assertTrue(text(srt, R.id.txtFoundVehicle).startsWith("VIN 3AKJHHDR1NSMA1001\r\n"));
        assertEquals("A1002", text(srt, R.id.txtVin));

        // A full VIN matches as well as its tail.
        type(srt, R.id.txtVin, "3AKJHHDR3NSMA1002");
        click(srt, R.id.btnOk);
        assertTrue(text(srt, R.id.txtFoundVehicle).startsWith("VIN 3AKJHHDR3NSMA1002\r\n"));

        // One leading character too many and the lookup fails, so input longer than a VIN does not
        // match.
        type(srt, R.id.txtVin, "X3AKJHHDR3NSMA1002");
        click(srt, R.id.btnOk);
        assertEquals("This vehicle is not in the list", text(srt, R.id.txtFoundVehicle));
    }

    @Test
    public void shopFuelingPostsFuelAsType2AndDefAsType1() throws Exception {
        FuelingActivity fa = menuScreen(R.id.btnShop, ShopMeuActivity.class, R.id.btnFueling, FuelingActivity.class);

        type(fa, R.id.txtVin, "CLBP8834");
        click(fa, R.id.btnOk);
        // A VIN with both value fields empty is refused before anything is posted.
        assertEquals("Enter Fuel/DEF Value.", dialog());

        // Passing null keeps the VIN typed above.
        fill(fa, null, "25.5", "3");
        click(fa, R.id.btnOk);
        assertEquals("", text(fa, R.id.txtVin));
        // Two new posts join the stub's two existing fuelings, making four.
        waitFor(() -> fuelings().size() == 4);
        // Fuel goes out as type 2, and the DEF post follows it as type 1.
        assertFueling(2, "1FUJGLDR5CLBP8834", 2, 25.5, "101");
        assertFueling(3, "1FUJGLDR5CLBP8834", 1, 3.0, "101");
        waitFor(() -> "Fuel is posted successfully.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void shopFuelLimitsVinLengthAndUnreadableValues() throws Exception {
        FuelingActivity fa = menuScreen(R.id.btnShop, ShopMeuActivity.class, R.id.btnFueling, FuelingActivity.class);

        // Fuel 3785.5 is refused here while 3785 is accepted below, and DEF 100.5 is refused while
        // 100 is accepted. This puts each limit within half a unit. The five-character VIN fails
        // on length.
        String[][] rejected = {{"CLBP8834", "3785.5", ""}, {"CLBP8834", "", "100.5"}, {"P8834", "10", ""}};
        String[] why = {"Invalid Fuel/DEF Value entered.", "Invalid Fuel/DEF Value entered.", "Invalid Vin"};
        for (int i = 0; i < rejected.length; i++) {
            fill(fa, rejected[i][0], rejected[i][1], rejected[i][2]);
            click(fa, R.id.btnOk);
            assertEquals(why[i], dialog());
        }

        // Kept so the test can show that no new dialog appears.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        fill(fa, "CLBP8834", ".", "");
        click(fa, R.id.btnOk); // an unreadable value counts as 0: nothing posted, the screen stays
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("CLBP8834", text(fa, R.id.txtVin));

        AppState.setPhoneNumber(null); // the line number could not be read: the post still goes out
        fill(fa, null, "3785", "100");
        click(fa, R.id.btnOk);
        waitFor(() -> fuelings().size() == 4);
        assertFueling(2, "1FUJGLDR5CLBP8834", 2, 3785.0, "101");
        assertFueling(3, "1FUJGLDR5CLBP8834", 1, 100.0, "101");
    }

    @Test
    public void offlineShopFuelIsQueuedSentLaterAndTheQueueLabelGoes() throws Exception {
        FuelingActivity fa = menuScreen(R.id.btnShop, ShopMeuActivity.class, R.id.btnFueling, FuelingActivity.class);
        // The queue label counts messages held while offline.
        TextView queue = (TextView) fa.findViewById(R.id.tvQueueCount);
        server.stop();

        fill(fa, "CLBP8834", "20", "");
        click(fa, R.id.btnOk);
        // With the server down, the post is stored instead of sent.
        waitFor(() -> AppState.getMesgStoreCount() == 1);
        fa.UpdateQueueCount(); // what the screen's 100 ms refresh does
        assertEquals("Queue:  1", queue.getText().toString());
        assertEquals(View.VISIBLE, queue.getVisibility());

        restartServer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // LoginActivity's sending thread starts
        // The stored message drains once the server is back, and it arrives as a normal fueling.
        waitFor(() -> AppState.getMesgStoreCount() == 0);
        assertFueling(2, "1FUJGLDR5CLBP8834", 2, 20.0, "101");
        // Another refresh interval passes so the screen can hide the now-empty label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, queue.getVisibility());
    }

    @Test
    public void yardFuelingShowsTheServersFuelRequiredAndPostsIt() throws Exception {
        // Set before launching so the app reads this phone number from the start.
        setPhone(PHONE_463);
        ScannerFuelingActivity sfa = menuScreen(R.id.btnYard, YardMenuActivity.class, R.id.btnScannerFueling, ScannerFuelingActivity.class);
        // OK stays disabled until a fuel-required answer arrives.
        assertFalse(sfa.findViewById(R.id.btnOk).isEnabled());

        type(sfa, R.id.txtVin, "PN600101");
        click(sfa, R.id.btnFuelReqd);
        // The answer arrives on another thread, so the test polls for the text.
        waitFor(() -> text(sfa, R.id.txtFuelReqd).length() > 0);
        assertEquals("Fuel to be pumped: 150.0litres", text(sfa, R.id.txtFuelReqd));
        // After an answer, the request button is disabled and OK is enabled.
        assertFalse(sfa.findViewById(R.id.btnFuelReqd).isEnabled());
        assertTrue(sfa.findViewById(R.id.btnOk).isEnabled());

        fill(sfa, null, "100", "10");
        click(sfa, R.id.btnOk);
        waitFor(() -> fuelings().size() == 4);
        assertFueling(2, "4V4NC9EH2PN600101", 2, 100.0, "463");
        assertFueling(3, "4V4NC9EH2PN600101", 1, 10.0, "463");
        waitFor(() -> "Fuel is posted successfully.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void fuelRequiredIsPlannedFuelLessPostedFuelNotDefAndSaysWhenOffline() throws Exception {
        setPhone(PHONE_463);
        YardMenuActivity yard = menu(R.id.btnYard, YardMenuActivity.class);
        server.stop();
        // Offline, the field stays empty and a dialog explains why.
        assertEquals("", text(askFuelRequired(yard, "CLBP8835"), R.id.txtFuelReqd));
        assertEquals("No Connectivity", dialog());
        restartServer();

        ScannerFuelingActivity sfa = askFuelRequired(yard, "CLBP8835");
        assertEquals("Fuel to be pumped: 80.0litres", text(sfa, R.id.txtFuelReqd)); // 120 planned, 40 fuel and 5 DEF posted
        fill(sfa, null, "30", "5");
        click(sfa, R.id.btnOk);
        waitFor(() -> fuelings().size() == 4);
        // 80 less the 30 litres of fuel just posted gives 50; the 5 of DEF is not subtracted.
        assertEquals("Fuel to be pumped: 50.0litres", text(askFuelRequired(yard, "CLBP8835"), R.id.txtFuelReqd));

        // A VIN with no plan leaves the field empty, and the dialog names the full VIN.
        assertEquals("", text(askFuelRequired(yard, "CLBP8836"), R.id.txtFuelReqd));
        assertEquals("No fuel planned for 1FUJGLDR9CLBP8836", dialog());
    }

    @Test
    public void inspectionFetchesTheHcdListAndShowsAnHcdTrucksDealer() throws Exception {
        InspectionActivity ia = menuScreen(R.id.btnYard, YardMenuActivity.class, R.id.btnInspection, InspectionActivity.class);
        // Opening the inspection screen starts the HCD fetch, which freshInstall left null.
        waitFor(() -> AppState.getHCDTruckInfoCollection() != null);
        assertEquals(1, AppState.getHCDTruckInfoCollection().getCount()); // terminal 101's only
        // The retrieval time is kept as text in dd/dd/dddd hh:mm:ss form.
        assertTrue(AppState.getHCDTruckInfoCollection().getLastGoodRetreival().matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));

        type(ia, R.id.txtVin, "3AKJHHDR1NSMA1001");
        click(ia, R.id.btnValidateVin);
        // The HCD button only becomes enabled after validation finds the truck in the HCD list.
        waitFor(() -> ia.findViewById(R.id.btnHCD).isEnabled());
        click(ia, R.id.btnHCD);
        assertEquals("HCD DealerInfo: Lone Star Truck Sales,12 Commerce St,Dallas,TX", dialog());
    }

    @Test
    public void fuelingPostsThePickedFuelTypeAndClosedPlantFuelAndInventoryScreensLetGo() throws Exception {
        // A third fuel type added to the stub's list; the fueling tests below pick position 1 and
        // expect its id 3 in the post.
        server.state().getAsJsonObject("lists").getAsJsonArray("FuelType").add(JsonParser.parseString("[\"Gasoline\", \"3\"]"));
        setPhone(PHONE_463);
        LoginActivity login = launch().get();
        click(login, R.id.btnLogin);
        MainMenuActivity main = next(login, MainMenuActivity.class);
        click(main, R.id.btnShop);
        ShopMeuActivity shop = next(main, ShopMeuActivity.class);
        click(shop, R.id.btnFueling);
        FuelingActivity fa = next(shop, FuelingActivity.class);
        pickFuelType(fa, 1);
        fill(fa, "PN600101", "10", "1");
        click(fa, R.id.btnOk); // a fuel and a DEF post
        waitFor(() -> fuelings().size() == 4);
        assertFueling(2, "4V4NC9EH2PN600101", 3, 10.0, "463");
        assertFueling(3, "4V4NC9EH2PN600101", 1, 1.0, "463");
        // One GPS listener, for the one open fueling screen.
        assertEquals(1, gpsListeners());

        click(main, R.id.btnYard);
        YardMenuActivity yard = next(main, YardMenuActivity.class);
        ScannerFuelingActivity sfa = askFuelRequired(yard, "PN600101");
        pickFuelType(sfa, 1);
        fill(sfa, null, "20", "2");
        click(sfa, R.id.btnOk);
        waitFor(() -> fuelings().size() == 6);
        assertFueling(4, "4V4NC9EH2PN600101", 3, 20.0, "463");
        assertEquals(2, gpsListeners()); // one for each open fueling screen

        click(yard, R.id.btnDeckingInventory);
        DeckingInventoryActivity inv = next(yard, DeckingInventoryActivity.class);
        click(main, R.id.btnPlant);
        PlantMenuActivity plant = next(main, PlantMenuActivity.class);
        // Every screen that polls is closed in turn; each must stop polling, and the listener
        // count must fall to zero.
        for (Activity screen : new Activity[] {fa, sfa, inv, plant}) {
            close(screen);
            assertFalse(screen.getClass().getSimpleName(), polling(screen));
        }
        assertEquals(0, gpsListeners());
    }

    // ---- helpers ----

    private static void pickFuelType(Activity a, int position) {
        ((Spinner) a.findViewById(R.id.fuelTypeSpinner)).setSelection(position);
        // Idling lets the spinner's selection listener run before the form is filled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a Plant menu button and waits for the released-truck fetch it starts. */
    private void fetch(PlantMenuActivity plant, int button) throws Exception {
        click(plant, button);
        // A null or hidden progress dialog both count as done, which covers buttons that show no
        // dialog at all.
        waitFor(() -> plant.progressDialog == null || !plant.progressDialog.isShowing());
    }

    private ScannerFuelingActivity askFuelRequired(YardMenuActivity yard, String vin) throws Exception {
        click(yard, R.id.btnScannerFueling);
        ScannerFuelingActivity sfa = next(yard, ScannerFuelingActivity.class);
        // Kept so the wait below can tell a new dialog from one already on screen.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        type(sfa, R.id.txtVin, vin);
        click(sfa, R.id.btnFuelReqd);
        // The wait ends on either an answer or a new alert. ProgressDialog is an AlertDialog, so
        // it is excluded; otherwise the request's own progress dialog would end the wait early.
        waitFor(() -> text(sfa, R.id.txtFuelReqd).length() > 0 || ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return sfa;
    }

    private void restartServer() {
        // Replaces the server field, so later state and snapshot calls reach the new instance on
        // the same port.
        server = YardServer.start(8765, Paths.get("stubs/server/yard-data.json"));
    }

    private <T extends Activity> T menu(int mainButton, Class<T> menu) {
        // Each call launches a new LoginActivity and logs in before opening the menu.
        LoginActivity login = launch().get();
        click(login, R.id.btnLogin);
        MainMenuActivity main = next(login, MainMenuActivity.class);
        click(main, mainButton);
        return next(main, menu);
    }

    private <M extends Activity, T extends Activity> T menuScreen(int mainButton, Class<M> menu, int button, Class<T> screen) {
        M m = menu(mainButton, menu);
        // The menu button must be enabled, so the test only opens screens a user could reach.
        assertTrue(m.findViewById(button).isEnabled());
        click(m, button);
        return next(m, screen);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling after every press runs whatever the click posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Types the VIN (null leaves it), fuel and DEF of a fueling screen. */
    private static void fill(Activity a, String vin, String fuel, String def) {
        if (vin != null)
            type(a, R.id.txtVin, vin);
        type(a, R.id.txtFuelQty, fuel);
        type(a, R.id.txtDEFFuelQty, def);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int background(Activity a, int id) {
        // Backgrounds are read as plain colours, so a view without a ColorDrawable background
        // fails the cast.
        return ((ColorDrawable) a.findViewById(id).getBackground()).getColor();
    }

    private static String dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Fails the test when no dialog has been shown at all.
        assertNotNull(d);
        return shadowOf(d).getMessage().toString();
    }

    private static void scan(Activity a, String code) {
        click(a, R.id.btnScan);
        // The scanner screen is only recorded as started; the test checks which screen it is and
        // returns the code as if scanned.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CaptureActivityAnyOrientation.class.getName(), started.intent.getComponent().getClassName());
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
    }

    private JsonArray fuelings() {
        // The snapshot is taken fresh on each call, so waitFor sees posts as they arrive.
        return server.snapshot().getAsJsonArray("fuelings");
    }

    private void assertFueling(int index, String vin, int type, double qty, String terminal) {
        JsonObject f = fuelings().get(index).getAsJsonObject();
        assertEquals(vin, f.get("VehicleId").getAsString());
        assertEquals(type, f.get("FuelTypeID").getAsInt());
        // Quantities come back as doubles, so they are compared within a small tolerance.
        assertEquals(qty, f.get("FuelQty").getAsDouble(), 1e-9);
        assertEquals(terminal, f.get("TerminalNumber").getAsString());
    }
}
