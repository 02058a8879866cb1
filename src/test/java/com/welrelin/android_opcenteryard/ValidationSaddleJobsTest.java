/*
 * Drives the yard screens under Robolectric against the server that YardTestBase starts, and
 * checks both the widgets and server.snapshot(). Each test logs in and walks through the main and
 * yard menus with yardScreen, then works load validation, saddle receiving or decking inventory.
 * The helpers stand in for the user: answerScan returns a scanner result to the screen that asked
 * for it, enterVin fills the VIN dialog, scanSaddle follows the screen when it restarts itself,
 * and row lays the list out so that its rows exist. Server calls finish off the main thread, so
 * every step that depends on them goes through waitFor.
 */
package com.welrelin.android_opcenteryard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.welrelin.android_opcenteryard.scannerActivites.CaptureActivityAnyOrientation;
import com.welrelin.android_opcenteryard_businessentity.AppCommons;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_businessentity.LoadItem;
import com.welrelin.android_opcenteryard_businessentity.TransactionDataSource;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 22-24: validate a load (with a yellow tag from inside it), receive saddles, count decking inventory. */
public class ValidationSaddleJobsTest extends YardTestBase {

    /**
     * Line number given to setPhone before login whenever a validation screen is opened; receiving
     * and inventory log in with KNOWN_PHONE instead.
     */
    private static final String SOUTH_PLANT_PHONE = "5559876543";
    /**
     * VINs for rows 0 to 2 of load 100235. The VIN dialog shows only the last six characters, so
     * scanning V2 makes it read 600102.
     */
    private static final String V1 = "4V4NC9EH2PN600101", V2 = "4V4NC9EH4PN600102", V3 = "4V4NC9EH6PN600103";
    /**
     * A VIN that the tests expect to be reported as "Vin is not on the load".
     */
    private static final String NOT_ON_LOAD = "1FUJGLDR5CLBP8834";
    @Before
    public void clearScreensState() {
        // Both loads and the saddle list are static and outlive a test. Without this reset,
        // getLoad's wait for getLoadToValidateInfo could pass at once on a load left over from the
        // previous test.
        AppCommons.setCurrentLoadInfo(null);
        AppCommons.setLoadToValidateInfo(null);
        AppState.getSaddleList().clear();
    }

    /**
     * Covers one whole validation. The load number is scanned, and VINs are entered by typing and
     * by scanning inside the VIN dialog. Three saddles are taken, the wrong one is deleted, and
     * Finish is pressed. The load must end Validated, with a History time no earlier than the
     * press.
     */
    @Test
    public void validateLoadFinishes() throws Exception {
        LoadValidationActivity lva = yardScreen(SOUTH_PLANT_PHONE, R.id.btnValidateLoad, LoadValidationActivity.class);
        lva.findViewById(R.id.btn_ScanLoad).performClick();
        answerScan(lva, "100235");
        // Null because the scan has already filled in the load number, so getLoad only presses Get
        // Load.
        lva = getLoad(lva, null);
        // Before a VIN is entered, row 2's button shows its placeholder text Vin3.
        assertEquals("Vin3", text(row(lva, 2), R.id.btnEditVin));
        enterVins(lva, V1);
        row(lva, 1).findViewById(R.id.btnEditVin).performClick();
        AlertDialog vinDialog = ShadowAlertDialog.getLatestAlertDialog();
        // The scan button inside the VIN dialog starts the scanner from the activity, so
        // answerScan answers on lva while the dialog stays open.
        vinDialog.findViewById(R.id.BtnToClick_ScanVin).performClick();
        answerScan(lva, V2);
        assertEquals("600102", text(vinDialog.findViewById(android.R.id.content), R.id.txtVin));
        vinDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Row 2 goes the typed way through the dialog, unlike row 1.
        enterVin(lva, 2, V3);
        // Nested calls: S100 and S102 go on row 0, then S101 goes on row 1. Each scan may restart
        // the screen, so each call works on the instance the previous one returned.
        lva = scanSaddle(scanSaddle(scanSaddle(lva, 0, "S100"), 0, "S102"), 1, "S101");
        // One saddle too many turns the button to Update, as finishButtonOffersFinishUpdateOrEmail
        // also shows when a third saddle is added.
        assertEquals("Update", button(lva).getText().toString());
        // The saddle row's delete takes the wrong saddle off again.
        View wrong = ((RecyclerView) row(lva, 0).findViewById(R.id.saddleRecyclerView)).getChildAt(1);
        // Saddle rows read tracking number/type, and the second child of row 0 is S102.
        assertEquals("S102/Bolt-on", text(wrong, R.id.saddle));
        wrong.findViewById(R.id.delete).performClick();
        // Confirms the delete prompt.
        yes();
        // The delete restarts the screen, so the test continues on the new instance.
        lva = next(lva, LoadValidationActivity.class);
        assertEquals("Load matches the Opcenter load!", text(lva.getWindow().getDecorView(), R.id.txtValidationMessage));
        // The pause puts pressed at least 5 ms after anything stamped earlier, so the >= check
        // cannot pass on an old History time.
        Thread.sleep(5);
        long pressed = System.currentTimeMillis();
        button(lva).performClick();
        // The update runs on a worker thread, and the screen finishes only once it has been
        // answered.
        waitFor(lva::isFinishing);
        assertEquals("Load has been updated.", ShadowToast.getTextOfLatestToast());
        assertEquals("Validated", load(server.snapshot(), "100235").get("loadStatus").getAsString());
        assertTrue("stamped when Finish was pressed", lastTime(load(server.snapshot(), "100235")) >= pressed);
        // After finishing, a fresh validation screen opens with its button back at Get Load.
        assertEquals("Get Load", button(next(lva, LoadValidationActivity.class)).getText().toString());
    }

    /**
     * The route is: scan-saddle button, then the capture screen's Assign Yellow Tag option, then
     * AssignYellowTagActivity. That screen checks S101, scans tag Y12345678 and returns. Result
     * code 200 then passes back through capture to validation, and the tag must land on S101 in
     * the server and the saddle on row 1.
     */
    @Test
    public void yellowTagAssignedFromValidationGoesOnTheSlot() throws Exception {
        LoadValidationActivity lva = validation("100235");
        row(lva, 1).findViewById(R.id.btn_scan_saddle).performClick();
        // The scanner intent is kept so its result can be handed back to lva later.
        Intent scan = shadowOf(lva).getNextStartedActivity();
        // Robolectric does not follow started intents, so each screen in the chain is built by
        // hand from the intent that started it.
        CaptureActivityAnyOrientation capture = Robolectric.buildActivity(CaptureActivityAnyOrientation.class, scan).setup().get();
        byText(capture.getWindow().getDecorView(), "Assign Yellow Tag").performClick();
        Intent assignIntent = shadowOf(capture).getNextStartedActivity();
        AssignYellowTagActivity assign = Robolectric.buildActivity(AssignYellowTagActivity.class, assignIntent).setup().get();
        ((EditText) assign.findViewById(R.id.txtSdlTrackingNum)).setText("S101");
        assign.findViewById(R.id.btnValidateSaddle).performClick();
        // The saddle check is answered off the main thread, so the scan button is awaited rather
        // than assumed enabled.
        waitFor(() -> assign.findViewById(R.id.BtnToClick_Scan).isEnabled());
        assign.findViewById(R.id.BtnToClick_Scan).performClick();
        answerScan(assign, "Y12345678");
        assign.findViewById(R.id.btnOk).performClick();
        waitFor(assign::isFinishing);
        // Results are not delivered automatically either: assign's code and data are handed to
        // capture by hand.
        shadowOf(capture).receiveResult(assignIntent, shadowOf(assign).getResultCode(), shadowOf(assign).getResultIntent());
        assertTrue(capture.isFinishing());
        assertEquals(200, shadowOf(capture).getResultCode());
        // Capture passes on 200 with no data, which is what lva is then given.
        assertNull(shadowOf(capture).getResultIntent());
        shadowOf(lva).receiveResult(scan, 200, null);
        // Taking the saddle on restarts the validation screen.
        lva = next(lva, LoadValidationActivity.class);
        View saddle = ((RecyclerView) row(lva, 1).findViewById(R.id.saddleRecyclerView)).getChildAt(0);
        assertEquals("S101/Fifth Wheel", text(saddle, R.id.saddle));
        assertEquals("Y12345678", server.snapshot().getAsJsonObject("saddles").getAsJsonObject("S101").get("Barcode").getAsString());
    }

    /**
     * Three camera reads are fed straight to the screen's private callback: S102, then "S103 "
     * with a trailing space, then S102 again. They must count as 2 saddles, which shows that
     * duplicates are dropped and the space is trimmed, as the toasts without a space confirm. A
     * missing data source must keep both scans. With the store back, each saddle is queued once,
     * sent, and recorded as Received.
     */
    @Test
    public void receivedSaddlesAreQueuedOnceAndDelivered() throws Exception {
        NewReceiveSaddleActivity rs = yardScreen(KNOWN_PHONE, R.id.btnRcvSaddles, NewReceiveSaddleActivity.class);
        // There is no camera here, so the listener is reached through reflection.
        Field f = NewReceiveSaddleActivity.class.getDeclaredField("callback");
        f.setAccessible(true);
        BarcodeCallback camera = (BarcodeCallback) f.get(rs);
        for (String code : new String[] {"S102", "S103 ", "S102"})
            camera.barcodeResult(new BarcodeResult(new Result(code, null, new ResultPoint[0], BarcodeFormat.CODE_128), null));
        assertEquals("2", text(rs.getWindow().getDecorView(), R.id.TotalSaddleCount));
        // Reading barcodes raises no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A store that cannot queue keeps the scans instead of reporting success.
        TransactionDataSource store = AppState.getDataSource();
        // A null data source makes queuing impossible for the first Receive press.
        AppState.setDataSource(null);
        Button receive = rs.findViewById(R.id.btnOk);
        receive.performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AppState.setDataSource(store);
        // The failed press leaves the button at Receive and both saddles in the list, ready for
        // the second press.
        assertEquals("Receive", receive.getText().toString());
        assertEquals(2, AppState.getSaddleList().size());
        receive.performClick();
        waitFor(() -> receive.getText().toString().equals("Done"));
        assertTrue(ShadowToast.showedToast("Saddle Queued : S102"));
        assertTrue(ShadowToast.showedToast("Saddle Queued : S103"));
        assertEquals(2, AppState.getMesgStoreCount());
        // Sending is asynchronous and may need several rounds, so transmission is retried until
        // the message store is empty.
        waitFor(() -> {
            AppState.TransmitStoredMesgs(rs);
            return AppState.getMesgStoreCount() == 0;
        });
        JsonObject state = server.snapshot();
        assertEquals(2, state.getAsJsonArray("receipts").size());
        JsonObject s103 = state.getAsJsonObject("saddles").getAsJsonObject("S103");
        assertEquals("Received", s103.get("CurrentStatus").getAsString());
        assertEquals(101, s103.get("CurrentTerminalNumber").getAsInt());
    }

    /**
     * The new and the older receive screen are each asked for GPS twice. That must give one
     * listener per screen, not one per call, and after both are destroyed no handler may still
     * hold a runnable and no GPS listener may remain.
     */
    @Test
    public void saddleScreensLetGoOfTheirPollingAndGpsWhenClosed() throws Exception {
        NewReceiveSaddleActivity rs = yardScreen(KNOWN_PHONE, R.id.btnRcvSaddles, NewReceiveSaddleActivity.class);
        ActivityController<ReceiveSaddleActivity> older = Robolectric.buildActivity(ReceiveSaddleActivity.class).setup();
        for (int i = 0; i < 2; i++) { // what each Receive press does before it queues
            rs.GetGPSLocation();
            older.get().GetGPSLocation();
        }
        assertEquals(2, gpsListeners());
        // rs was opened through next, so close can find its controller. older was built here, so
        // its lifecycle is driven on its own controller.
        close(rs);
        older.pause().stop().destroy();
        assertFalse(polling(rs));
        assertFalse(polling(older.get()));
        assertEquals(0, gpsListeners());
    }

    /**
     * With the 3/8 chain field focused, keys 1 and 2 make 12. Next moves focus on, and 3 lands in
     * the 1/2 chain field. Save and confirming post one inventory record with chain38 = 12 and
     * chain12 = 3, and the fields are emptied afterwards.
     */
    @Test
    public void deckingInventoryCountsArePosted() throws Exception {
        DeckingInventoryActivity inv = yardScreen(KNOWN_PHONE, R.id.btnDeckingInventory, DeckingInventoryActivity.class);
        inv.findViewById(R.id.editText_38Chain).requestFocus();
        press(inv, R.id.buttonOne, R.id.buttonTwo, R.id.buttonNext, R.id.buttonThree, R.id.buttonSave);
        confirmSubmit();
        waitFor(() -> server.snapshot().getAsJsonArray("inventory").size() == 1);
        JsonObject counted = server.snapshot().getAsJsonArray("inventory").get(0).getAsJsonObject();
        // Keyed digits append within a field: 1 then 2 make 12.
        assertEquals(12, counted.get("chain38").getAsInt());
        assertEquals(3, counted.get("chain12").getAsInt());
        assertEquals(5001, counted.get("LocationBEID").getAsInt());
        assertEquals("101", counted.get("TerminalId").getAsString());
        // Clearing happens once the post is answered, so it is awaited.
        waitFor(() -> text(inv.getWindow().getDecorView(), R.id.editText_12Chain).isEmpty());
    }

    /**
     * With three VINs and no saddles the button is disabled. Two saddles give Finish with a match,
     * and a third gives Update, which the server stores as Updated. A second pass with a VIN not
     * on the load gives an enabled Finish with a mismatch, which sends a LoadValidation email
     * instead.
     */
    @Test
    public void finishButtonOffersFinishUpdateOrEmail() throws Exception {
        LoadValidationActivity lva = validation("100235");
        enterVins(lva, V1, V2, V3);
        assertFalse("too few saddles", button(lva).isEnabled());
        lva = scanSaddle(scanSaddle(lva, 0, "S100"), 1, "S101");
        assertEquals("Finish", button(lva).getText().toString());
        assertEquals("Load matches the Opcenter load!", text(lva.getWindow().getDecorView(), R.id.txtValidationMessage));
        lva = scanSaddle(lva, 1, "S102");
        assertEquals("Update", button(lva).getText().toString());
        Thread.sleep(5);
        long pressed = System.currentTimeMillis();
        button(lva).performClick();
        waitFor(lva::isFinishing);
        JsonObject load = load(server.snapshot(), "100235");
        assertEquals("Updated", load.get("loadStatus").getAsString());
        assertTrue("stamped when Update was pressed", lastTime(load) >= pressed);
        // Item 1 must now carry exactly the two saddles scanned onto row 1, in scan order.
        assertEquals("[\"S101\",\"S102\"]", load.getAsJsonArray("Items").get(1).getAsJsonObject().get("Saddles").toString());
        // This time the load number is typed, because the fresh screen has no scanned number.
        lva = getLoad(next(lva, LoadValidationActivity.class), "100235");
        enterVins(lva, V1, V2, NOT_ON_LOAD);
        lva = scanSaddle(scanSaddle(lva, 0, "S100"), 1, "S101");
        assertTrue(button(lva).isEnabled());
        assertEquals("Finish", button(lva).getText().toString());
        assertEquals("Load does not match the Opcenter load.", text(lva.getWindow().getDecorView(), R.id.txtValidationMessage));
        Thread.sleep(5);
        pressed = System.currentTimeMillis();
        button(lva).performClick();
        waitFor(lva::isFinishing);
        assertEquals("OpCenter Has not Been Updated.Email has been sent.", ShadowToast.getTextOfLatestToast());
        assertTrue("stamped when the email was sent", lastTime(load(server.snapshot(), "100235")) >= pressed);
        JsonArray mails = server.snapshot().getAsJsonArray("mails");
        // Only the newest mail is checked, since earlier tests or steps may have sent others.
        assertEquals("LoadValidation", mails.get(mails.size() - 1).getAsJsonObject().get("Kind").getAsString());
    }

    @Test
    public void validationScreenKeepsOneGpsListenerAndReleasesIt() throws Exception {
        LoadValidationActivity lva = validation("100235");
        // An unknown saddle does not restart the screen, so scanSaddle returns the same instance;
        // the screen has kept a single GPS listener.
        assertEquals(lva, scanSaddle(lva, 0, "S999"));
        assertEquals(1, gpsListeners());
        close(lva);
        assertEquals(0, gpsListeners());
    }

    /**
     * Four VIN/saddle pairs are entered on LoadValidation_old, and the second V1, which has an
     * empty saddle, is refused. Two Update presses are each rejected with a tow-only message, yet
     * they stamp History. After TowOnly is removed from the server's load, Update is accepted.
     */
    @Test
    public void oldValidationScreenRefusesARepeatedFullVinAndStampsUpdatesWhenSent() throws Exception {
        setPhone(SOUTH_PLANT_PHONE);
        // The login screen is launched and registered for stopping in stopServer before the old
        // screen is built directly.
        launch();
        ActivityController<LoadValidation_old> controller = Robolectric.buildActivity(LoadValidation_old.class).setup();
        LoadValidation_old old = controller.get();
        ((EditText) old.findViewById(R.id.txtLoadNum)).setText("100235");
        old.findViewById(R.id.btnGetLoad).performClick();
        // txtVin is enabled only after the load has arrived from the server.
        waitFor(() -> old.findViewById(R.id.txtVin).isEnabled());
        EditText vin = old.findViewById(R.id.txtVin), saddle = old.findViewById(R.id.txtSaddle);
        String[][] entries = {{V1, "S100"}, {V1, ""}, {V2, "S101"}, {V3, "S102"}};
        for (String[] e : entries) {
            vin.setText(e[0]);
            saddle.setText(e[1]);
            old.findViewById(R.id.btnNext).performClick();
        }
        // Four entries make three rows because the repeated V1 added none.
        assertEquals(3, ((RecyclerView) old.findViewById(R.id.loadListView)).getAdapter().getItemCount());
        // The tow-only vehicle carries a saddle, so the server refuses each update and the screen stays;
        // once the rule is lifted the update is accepted and the screen starts afresh.
        Button update = old.findViewById(R.id.btnValidate);
        assertEquals("Update", update.getText().toString());
        Thread.sleep(5);
        long pressed = System.currentTimeMillis();
        for (int k = 0; k < 2; k++) {
            // Resetting clears the progress dialog left from the last press, so answered waits for
            // this press's reply.
            ShadowAlertDialog.reset();
            update.performClick();
            waitFor(this::answered);
        }
        assertTrue(dialogMessage().contains("is tow only"));
        assertTrue("stamped when Update was pressed", lastTime(load(server.snapshot(), "100235")) >= pressed);
        // TowOnly is dropped from every item of the load held in server.state(), and the next
        // Update is expected to pass.
        for (JsonElement item : load(server.state(), "100235").getAsJsonArray("Items"))
            item.getAsJsonObject().remove("TowOnly");
        update.performClick();
        waitFor(old::isFinishing); // accepted: the screen starts afresh
        // The restarted screen still holds exactly one GPS listener until it is destroyed.
        assertEquals(1, gpsListeners());
        controller.pause().stop().destroy();
        assertEquals(0, gpsListeners());
    }

    @Test
    public void vinsAndSaddlesAreMatchedToTheirSlots() throws Exception {
        // A ten-vehicle load: row order then differs from load order ("10" sorts before "2").
        StringBuilder items = new StringBuilder("[");
        // Builds ten items. For n = 2 the VIN is 4V4NC9EH0PN700002 with DeckOrder "2" and saddles
        // S102 and S103; every other item has no saddles.
        for (int n = 1; n <= 10; n++)
            items.append(String.format("%s{VIN:'4V4NC9EH0PN7%05d',DeckOrder:'%d',Saddles:%s}", n > 1 ? "," : "", n, n, n == 2 ? "['S102','S103']" : "[]"));
        // Copied from 100235 so that all other fields carry over; then the copy is renumbered, its
        // Items replaced, and it is registered under loads.
        JsonObject big = load(server.state(), "100235").deepCopy();
        big.addProperty("loadNo", "100300");
        big.add("Items", JsonParser.parseString(items + "]"));
        server.state().getAsJsonObject("loads").add("100300", big);
        LoadValidationActivity lva = validation("100300");
        // Five digits are refused with the minimum-length message.
        enterVin(lva, 0, "70000");
        assertEquals("Invalid Vin.Min Length of Vin is 6 digits.", dialogMessage());
        // 700002 matches vehicle 2 by its last six digits, so row 0 accepts it but reports the
        // original deck order.
        enterVins(lva, "700002");
        assertEquals("Vin is on the load, but original deck order was 2", text(row(lva, 0), R.id.errorMessage));
        enterVin(lva, 1, "700002");
        assertEquals("Vin Already added on Load.", dialogMessage());
        enterVin(lva, 1, NOT_ON_LOAD);
        assertEquals("Vin is not on the load", text(row(lva, 1), R.id.errorMessage));
        // S102 and S103 both belong to vehicle 2, so on row 0 each is flagged with a position
        // error on LoadItem(0).
        lva = scanSaddle(scanSaddle(lva, 0, "S102"), 0, "S103");
        for (int k = 0; k < 2; k++)
            assertEquals("Saddle position does not match", AppCommons.getLoadToValidateInfo().LoadItem(0).getSaddleItems().get(k).getError());
        // A saddle already placed on another row is refused for this load.
        lva = scanSaddle(lva, 2, "S102");
        assertEquals("This saddle is already on this load.", dialogMessage());
        lva = scanSaddle(lva, 2, "S999");
        assertEquals("Saddle S999 not found", dialogMessage());
        // Rows are now in deck-order text order: row 1 is the slot of deck order 10.
        assertEquals("Vin10", text(row(lva, 1), R.id.btnEditVin));
        // Before the restart, rows followed load order, so row 1 was item 1 and received
        // NOT_ON_LOAD. Now row 1 is item 9, whose VIN, 700010, is valid.
        enterVin(lva, 1, "700010");
        assertEquals("700010", text(row(lva, 1), R.id.btnEditVin));
        LoadItem tenth = AppCommons.getLoadToValidateInfo().LoadItem(9);
        assertEquals("700010", tenth.getVIN());
        assertTrue(tenth.isValid());
        assertEquals(NOT_ON_LOAD, AppCommons.getLoadToValidateInfo().LoadItem(1).getVIN());
        // Cancel drops both loads.
        lva.Exit(null);
        yes();
        assertTrue(lva.isFinishing());
        assertNull(AppCommons.getCurrentLoadInfo());
        assertNull(AppCommons.getLoadToValidateInfo());
    }

    /**
     * Save with nothing entered shows a message. Two zeros count as nothing, which gives the
     * Nothing to Finish title. A 5 keyed after them is a real count, and with no phone number the
     * submission must be queued rather than sent.
     */
    @Test
    public void inventoryNeedsSomethingCounted() throws Exception {
        DeckingInventoryActivity inv = yardScreen(KNOWN_PHONE, R.id.btnDeckingInventory, DeckingInventoryActivity.class);
        press(inv, R.id.buttonSave);
        assertEquals("You need to add a value for at least one item in the list", dialogMessage());
        inv.findViewById(R.id.editText_18By4Wire).requestFocus();
        press(inv, R.id.buttonZero, R.id.buttonZero, R.id.buttonSave);
        assertEquals("Nothing to Finish", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        press(inv, R.id.buttonFive, R.id.buttonSave);
        // Counted: it is sent, and a phone without a number queues it rather than crashing.
        AppState.setPhoneNumber("");
        confirmSubmit();
        // One stored message, rather than a server post, shows the submission was queued.
        waitFor(() -> AppState.getMesgStoreCount() == 1);
        waitFor(() -> text(inv.getWindow().getDecorView(), R.id.editText_18By4Wire).isEmpty());
    }

    // ---- helpers ----

    private <T extends Activity> T yardScreen(String phone, int button, Class<T> screen) {
        // Follows the user path: login, then Yard on the main menu, then the given yard-menu
        // button, which must be enabled for this phone. Each hop uses next, so the returned screen
        // is the one the yard menu started.
        setPhone(phone);
        LoginActivity login = launch().get();
        login.findViewById(R.id.btnLogin).performClick();
        MainMenuActivity main = next(login, MainMenuActivity.class);
        main.findViewById(R.id.btnYard).performClick();
        YardMenuActivity yard = next(main, YardMenuActivity.class);
        assertTrue(yard.findViewById(button).isEnabled());
        yard.findViewById(button).performClick();
        return next(yard, screen);
    }

    /**
     * Opens the validation screen with the line number that validation tests use and fetches the
     * given load.
     */
    private LoadValidationActivity validation(String loadNo) throws Exception { return getLoad(yardScreen(SOUTH_PLANT_PHONE, R.id.btnValidateLoad, LoadValidationActivity.class), loadNo); }
    /** Types the load number (unless null) and presses Get Load until the slots are there. */
    private LoadValidationActivity getLoad(LoadValidationActivity lva, String loadNo) throws Exception {
        if (loadNo != null)
            ((EditText) lva.findViewById(R.id.txtLoadNum)).setText(loadNo);
        // btnGetLoad is the same button that later reads Finish or Update.
        button(lva).performClick();
        waitFor(() -> AppCommons.getLoadToValidateInfo() != null);
        // Once a load is in, the Get Load button reads Finish.
        assertEquals("Finish", button(lva).getText().toString());
        return lva;
    }

    private void answerScan(Activity screen, String value) {
        // Takes the scanner intent the screen started last and answers RESULT_OK with the code in
        // the SCAN_RESULT extra. The screen must have started a scan just before.
        Intent scan = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", value));
    }

    private void enterVins(LoadValidationActivity lva, String... vins) {
        // Row k gets vins[k]: V1, V2, V3 fill rows 0 to 2.
        for (int k = 0; k < vins.length; k++)
            enterVin(lva, k, vins[k]);
    }

    private void enterVin(LoadValidationActivity lva, int row, String vin) {
        // The reset makes getLatestAlertDialog return this VIN dialog, and lets a later
        // dialogMessage see only what this entry raised.
        ShadowAlertDialog.reset();
        row(lva, row).findViewById(R.id.btnEditVin).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.txtVin)).setText(vin);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs posted work, such as the row's error text or a restart, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scans a saddle into a row; a saddle taken on restarts the screen, so the current one is returned. */
    private LoadValidationActivity scanSaddle(LoadValidationActivity lva, int row, String code) {
        // The reset lets dialogMessage see only dialogs raised by this scan.
        ShadowAlertDialog.reset();
        row(lva, row).findViewById(R.id.btn_scan_saddle).performClick();
        answerScan(lva, code);
        shadowOf(Looper.getMainLooper()).idle();
        // peek leaves the restart intent in place for next to consume; with no restart the same
        // screen is returned.
        return shadowOf(lva).peekNextStartedActivity() == null ? lva : next(lva, LoadValidationActivity.class);
    }

    private View row(LoadValidationActivity lva, int i) {
        RecyclerView rv = lva.findViewById(R.id.loadListView);
        shadowOf(Looper.getMainLooper()).idle();
        // A fixed 480 by 6000 layout gives every row of a ten-vehicle load a view holder. A row
        // left unlaid would have none, and itemView would then throw.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 6000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private Button button(LoadValidationActivity lva) { return lva.findViewById(R.id.btnGetLoad); }
    private String text(View root, int id) { return ((TextView) root.findViewById(id)).getText().toString(); }
    private JsonObject load(JsonObject state, String loadNo) { return state.getAsJsonObject("loads").getAsJsonObject(loadNo); }
    /**
     * Returns the Time of the last History entry, in milliseconds, which the tests compare with
     * System.currentTimeMillis.
     */
    private long lastTime(JsonObject load) {
        JsonArray history = load.getAsJsonArray("History");
        return history.get(history.size() - 1).getAsJsonObject().get("Time").getAsLong();
    }
    /** True once a dialog other than a task's progress dialog is up. */
    private boolean answered() { return ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog); }
    /**
     * Reads the newest alert dialog, so the caller must have raised one since the last reset.
     */
    private String dialogMessage() { return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString(); }
    private void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted, such as a restart or a finish, before the
        // caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void press(Activity screen, int... buttons) {
        // Clicks in order, so keypad sequences build numbers digit by digit.
        for (int b : buttons)
            screen.findViewById(b).performClick();
    }

    private void confirmSubmit() {
        // The confirmation is a plain Dialog with its own layout, not an AlertDialog, so it is
        // looked up through ShadowDialog and its title view is read.
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Ready To Submit?", text(d.getWindow().getDecorView(), R.id.txt_title));
        d.findViewById(R.id.btn_okay).performClick();
    }

    /**
     * Searches depth-first in child order and returns the first TextView whose text equals the
     * given text exactly, or null if none does.
     */
    private View byText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
            return v;
        for (int k = 0; v instanceof ViewGroup && k < ((ViewGroup) v).getChildCount(); k++) {
            View found = byText(((ViewGroup) v).getChildAt(k), text);
            if (found != null)
                return found;
        }
        return null;
    }
}
