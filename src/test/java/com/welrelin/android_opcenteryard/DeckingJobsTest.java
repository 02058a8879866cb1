/*
 * Drives the decking screens under Robolectric against a test server whose JSON state is read back
 * after each step. The path runs from login through the main menu and shop menu to deck start, the
 * load scan screen, deck complete and review. Several steps rebuild the scan screen, so the
 * helpers return the newest NewLoadScanActivity through next() and tests must keep using the
 * returned instance. The current load in AppCommons and the fuel list in AppState are static and
 * shared across screens, so each test begins by clearing them. The last two tests check LoadInfo
 * on its own, with no screens.
 */
package com.welrelin.android_opcenteryard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.integration.android.IntentIntegrator;
import com.welrelin.android_opcenteryard.Decking.DeckCompleteActivity;
import com.welrelin.android_opcenteryard.Decking.DeckStartActivity;
import com.welrelin.android_opcenteryard.Decking.DeckingReviewActivity;
import com.welrelin.android_opcenteryard.Decking.NewLoadScanActivity;
import com.welrelin.android_opcenteryard_businessentity.AppCommons;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_businessentity.LoadInfo;
import com.welrelin.android_opcenteryard_businessentity.LoadItem;
import com.welrelin.android_opcenteryard_businessentity.SaddleItem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeckingJobsTest extends YardTestBase {

    /**
     * Deck orders 1, 2 and 3 of load 100234, in that order. The scan screen shows the last eight
     * characters of each VIN (CLBP8835), and the VIN dialog shows the last six (BP8835).
     */
    private static final String[] VINS = {"1FUJGLDR7CLBP8835", "1FUJGLDR9CLBP8836", "1FUJGLDR0CLBP8837"};

    /**
     * Set by openDeckStart so a test can return to the main menu and reopen the shop menu to check
     * its buttons.
     */
    private MainMenuActivity menu;

    @Before
    public void noLoadYet() {
        // The current load and the deck fuel list are statics that outlive a test.
        AppCommons.setCurrentLoadInfo(null);
        AppState.LoadFuelInfoList().clear();
    }

    @Test
    public void deckStartLooksTheLoadUpAndStartsIt() throws Exception {
        DeckStartActivity start = openDeckStart();
        Button ok = (Button) start.findViewById(R.id.btnOk);

        // Lets the queue counter's delayed update run. It stays hidden here and again on the scan
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, start.findViewById(R.id.tvQueueCount).getVisibility());
        ok.performClick();
        assertEquals("Invalid LoadNumber", lastDialogMessage());

        type(start, R.id.txtLoadNum, "999999");
        ok.performClick();
        // The message pads the number to seven digits, so "999999" appears as "0999999".
        waitFor(() -> "Load 0999999 not found".equals(lastDialogMessage()));
        // A failed lookup leaves the label at "OK", so the next press looks up again instead of
        // starting.
        assertEquals("OK", ok.getText().toString());

        // The scan handler starts the capture screen for a result. The faked result's SCAN_RESULT
        // extra is what fills txtLoadNum.
        start.myClickHandler_Scan(null);
        shadowOf(start).receiveResult(shadowOf(start).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "100234"));
        assertEquals("100234", text(start, R.id.txtLoadNum));
        ok.performClick();
        // The label turns to "Start" only after a successful lookup, and by then the current load
        // is set.
        waitFor(() -> ok.getText().toString().equals("Start"));
        assertEquals("100234", AppCommons.getCurrentLoadInfo().loadNo);
        GridView grid = (GridView) start.findViewById(R.id.gridViewLoadItems);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(3, grid.getAdapter().getCount());
        // Until the grid is measured it has no child views, so getChildAt would return null.
        layout(grid);
        assertEquals(VINS[1], ((TextView) grid.getChildAt(1).findViewById(R.id.VIN)).getText().toString());
        // A cell the grid hands back for another position shows that position's vehicle.
        View reused = grid.getAdapter().getView(2, grid.getChildAt(0), grid);
        assertEquals(VINS[2], ((TextView) reused.findViewById(R.id.VIN)).getText().toString());

        // With a bay entered, the press labelled "Start" posts the start, finishes this screen and
        // opens the scan screen for the same load.
        type(start, R.id.txtBayNum, "B7");
        ok.performClick();
        waitFor(start::isFinishing);
        NewLoadScanActivity scan = next(start, NewLoadScanActivity.class);
        assertEquals("100234", text(scan, R.id.txtLoadNumber));
        JsonObject load = load();
        // The server records the new status and the bay typed on the start screen.
        assertEquals("Decking", load.get("loadStatus").getAsString());
        assertEquals("B7", load.get("deckingBay").getAsString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, scan.findViewById(R.id.tvQueueCount).getVisibility());
    }

    @Test
    public void scanTheLoadValidatesVinsAddsAndRemovesSaddlesAndReorders() throws Exception {
        NewLoadScanActivity scan = startLoad();

        // The VIN of deck order 2 is refused on row 1; VINs are entered blind, in deck order.
        editVin(scan, 0, VINS[1]);
        // The refused VIN leaves row 1 still waiting for its entry, so its Vin text stays hidden.
        assertEquals("That VIN exists on load but deckorder is 2", lastDialogMessage());
        assertEquals(View.GONE, row(scan, 0).findViewById(R.id.Vin).getVisibility());
        scan = validateAll(scan);
        assertEquals("CLBP8835", ((TextView) row(scan, 0).findViewById(R.id.Vin)).getText().toString());
        Button done = (Button) scan.findViewById(R.id.btnOK);
        // With no saddles yet, OK is disabled.
        assertFalse(done.isEnabled());

        scan = addSaddle(scan, 0, "S102");
        scan = addSaddle(scan, 0, "S103");
        RecyclerView saddles = (RecyclerView) row(scan, 0).findViewById(R.id.saddleRecyclerView);
        assertEquals(2, saddles.getAdapter().getItemCount());
        // Two saddles on the first row alone still leave OK disabled.
        assertFalse(((Button) scan.findViewById(R.id.btnOK)).isEnabled());

        // Remove S103 through its delete icon, then put it under the second VIN.
        layout(saddles);
        // Each saddle is shown as number and type joined by "/".
        assertEquals("S102/Bolt-on", ((TextView) saddles.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.saddle)).getText().toString());
        saddles.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.delete).performClick();
        // Deletion waits for the confirm dialog's positive button. The screen is then rebuilt, so
        // the old scan reference is stale.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        scan = next(scan, NewLoadScanActivity.class);
        assertEquals(1, AppCommons.getCurrentLoadInfo().LoadItem(0).SaddleItems.size());
        scan = addSaddle(scan, 1, "S103");
        assertEquals("S103", AppCommons.getCurrentLoadInfo().LoadItem(1).SaddleItems.get(0).getSaddleNumber());
        // One saddle on each of the first two rows is enough to enable OK.
        assertTrue(((Button) scan.findViewById(R.id.btnOK)).isEnabled());
        menu.findViewById(R.id.btnShop).performClick();
        // The shop menu reflects the same completeness through its Deck Complete button.
        assertTrue(next(menu, ShopMeuActivity.class).findViewById(R.id.btnDeckComplete).isEnabled());

        // Drag the first row down one place: the first two VINs swap deck orders.
        RecyclerView rv = (RecyclerView) scan.findViewById(R.id.VinListView);
        // The drag callback is a private field. Reflection reaches it so onMove can be called
        // without synthesizing touch events.
        Field f = NewLoadScanActivity.class.getDeclaredField("simpleItemTouchCallback");
        f.setAccessible(true);
        ItemTouchHelper.SimpleCallback drag = (ItemTouchHelper.SimpleCallback) f.get(scan);
        RecyclerView.ViewHolder first = rv.findViewHolderForAdapterPosition(0);
        assertEquals(ItemTouchHelper.UP | ItemTouchHelper.DOWN, drag.getDragDirs(rv, first));
        // Moving position 0 onto position 1 rewrites the deck orders and rebuilds the screen.
        drag.onMove(rv, first, rv.findViewHolderForAdapterPosition(1));
        scan = next(scan, NewLoadScanActivity.class);
        assertEquals("CLBP8836", ((TextView) row(scan, 0).findViewById(R.id.Vin)).getText().toString());
        // Deck orders are stored as strings, so the comparison is against "2".
        assertEquals("2", AppCommons.getCurrentLoadInfo().LoadItem(0).DeckOrder);
        assertTrue(((Button) scan.findViewById(R.id.btnOK)).isEnabled());
    }

    @Test
    public void aRowReusedForAVinNotYetEnteredHidesItAndOffersEntry() throws Exception {
        NewLoadScanActivity scan = startLoad();
        editVin(scan, 0, VINS[0]);
        scan = addSaddle(next(scan, NewLoadScanActivity.class), 0, "S102");
        RecyclerView rv = (RecyclerView) scan.findViewById(R.id.VinListView);
        View first = row(scan, 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.saddleRecyclerView).getVisibility());
        // Scrolling binds the first row's holder to the second VIN, which is still to be entered.
        ((RecyclerView.Adapter) rv.getAdapter()).bindViewHolder(rv.findViewHolderForAdapterPosition(0), 1);
        assertEquals(View.VISIBLE, first.findViewById(R.id.btnEditVin).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.Vin).getVisibility());
        // INVISIBLE rather than GONE, so the scan button still keeps its place in the row.
        assertEquals(View.INVISIBLE, first.findViewById(R.id.btn_scan_saddle).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.saddleRecyclerView).getVisibility());
    }

    @Test
    public void completeRecordsDimensionsAndFuelAndPostsTheLoad() throws Exception {
        // Adds a fuel type whose second element is the id "3". Choosing spinner position 1 later
        // makes the third fueling carry FuelTypeID 3.
        server.state().getAsJsonObject("lists").getAsJsonArray("FuelType").add(JsonParser.parseString("[\"Gasoline\", \"3\"]"));
        // Gives the first two rows one saddle each, the minimum that enables OK.
        NewLoadScanActivity scan = addSaddle(addSaddle(validateAll(startLoad()), 0, "S102"), 1, "S103");
        scan.findViewById(R.id.btnOK).performClick();
        DeckCompleteActivity complete = next(scan, DeckCompleteActivity.class);
        assertEquals(VINS[0], text(complete, R.id.txtVin));
        // Totals come from the server, so the test waits for the fuel total before reading the DEF
        // total.
        waitFor(() -> text(complete, R.id.txtTotalFuel).equals("40"));
        assertEquals("5", text(complete, R.id.txtTotalDEF));

        type(complete, R.id.txtLength, "53");
        type(complete, R.id.txtLengthInches, "6");
        type(complete, R.id.txtHeight, "13");
        type(complete, R.id.txtHeightInches, "4");
        type(complete, R.id.txtDEFQty, "10");
        // "5O" ends in the letter O, not zero, so input validation fails. It shows the exception
        // dialog and keeps the screen open.
        type(complete, R.id.txtFuelQty, "5O");
        complete.btnOk_Click(null);
        assertEquals("Exception ValidateUserInput!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(complete.isFinishing());

        type(complete, R.id.txtFuelQty, "50");
        // The spinner is a static field of DeckCompleteActivity. Idling delivers the selection
        // before OK reads it.
        DeckCompleteActivity.mySpinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        complete.btnOk_Click(null);
        DeckingReviewActivity review = next(complete, DeckingReviewActivity.class);
        // Feet and inches are joined as "53Ft 6In".
        assertEquals("53Ft 6In", text(review, R.id.txtLength));
        // Each fuel entry is written as "name: qty" followed by a tab, including the last one.
        assertEquals("Gasoline: 50\tDEF: 10\t", text(review, R.id.txtFuelEntered));
        ExpandableListView list = (ExpandableListView) review.findViewById(R.id.LoadListView);
        View group = list.getExpandableListAdapter().getGroupView(0, false, null, list);
        // The group label is the deck order, two spaces, then the full VIN.
        assertEquals("1  " + VINS[0], ((TextView) group.findViewById(android.R.id.text1)).getText().toString());
        // Group 1, the second VIN, has S103 as its first child.
        assertEquals("S103/Bolt-on", list.getExpandableListAdapter().getChild(1, 0));

        AppCommons.getCurrentLoadInfo().loadStatus = null; // as a server that sends no status leaves it
        // After this 5 ms gap, any time taken before this point is below pressed. The check at the
        // end can then only pass for a stamp taken at OK.
        Thread.sleep(5);
        long pressed = System.currentTimeMillis();
        review.btnOk_Click(null);
        // Completion is seen once the current load is cleared and four fuelings have reached the
        // server.
        waitFor(() -> AppCommons.getCurrentLoadInfo() == null && server.state().getAsJsonArray("fuelings").size() == 4);
        JsonObject load = load();
        JsonArray history = load.getAsJsonArray("History");
        assertTrue("stamped when OK was pressed", history.get(history.size() - 1).getAsJsonObject().get("Time").getAsLong() >= pressed);
        // The server receives "Decked" even though the local status was null.
        assertEquals("Decked", load.get("loadStatus").getAsString());
        // Saddles are posted per item, so item 0 carries only S102.
        assertEquals("[\"S102\"]", load.getAsJsonArray("Items").get(0).getAsJsonObject().get("Saddles").toString());
        assertEquals("53/6/13/4", load.get("LengthFeet").getAsString() + "/" + load.get("LengthInch").getAsString()
                + "/" + load.get("HeightFeet").getAsString() + "/" + load.get("HeightInch").getAsString());
        JsonObject diesel = server.state().getAsJsonArray("fuelings").get(2).getAsJsonObject();
        assertEquals(VINS[0] + " 3 50.0", diesel.get("VehicleId").getAsString() + " " + diesel.get("FuelTypeID").getAsInt() + " " + diesel.get("FuelQty").getAsDouble());
        assertTrue(review.isFinishing());

        menu.findViewById(R.id.btnShop).performClick();
        ShopMeuActivity shop = next(menu, ShopMeuActivity.class);
        // With no current load, the shop shows "No Load" and Deck Start is enabled again.
        assertEquals("No Load", text(shop, R.id.txtLoadNumber));
        assertTrue(shop.findViewById(R.id.btnDeckStart).isEnabled());
    }

    @Test
    public void closedDeckingScreensStopPollingAndLetGoOfGps() throws Exception {
        DeckStartActivity start = openDeckStart();
        NewLoadScanActivity scan = startLoad(start);
        // One listener is counted once the scan screen is open. Closing the start screen drops the
        // count to zero.
        assertEquals(1, gpsListeners());
        close(start);
        assertFalse(polling(start));
        assertEquals(0, gpsListeners());

        // An unknown saddle leaves the scan screen as it is; each lookup asks for a GPS fix.
        for (int k = 0; k < 2; k++) {
            scan.myClickHandler_Scan(VINS[0]);
            shadowOf(scan).receiveResult(shadowOf(scan).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().putExtra("SCAN_RESULT", "S999"));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Two lookups leave one listener, not two.
        assertEquals(1, gpsListeners());
        close(scan);
        assertFalse(polling(scan));
        assertEquals(0, gpsListeners());

        // A load the server refuses keeps the review screen open for another OK.
        LoadInfo refused = new LoadInfo();
        refused.loadNo = "100999";
        AppCommons.setCurrentLoadInfo(refused);
        // Builds the review screen directly with a load the server does not know, bypassing the
        // menus.
        ActivityController<DeckingReviewActivity> review = Robolectric.buildActivity(DeckingReviewActivity.class).setup();
        for (int k = 0; k < 2; k++) {
            // Clearing the shadow dialogs makes answered wait for the dialog of this press, not
            // the one from the previous pass.
            ShadowAlertDialog.reset();
            review.get().btnOk_Click(null);
            waitFor(this::answered);
        }
        assertEquals("Load 100999 not found", lastDialogMessage());
        // Two refused posts still hold only one listener.
        assertEquals(1, gpsListeners());
        review.pause().stop().destroy();
        assertFalse(polling(review.get()));
        assertEquals(0, gpsListeners());
    }

    @Test
    public void deckOrdersSortAsNumbersAndAValidatedVinMarksItsOwnItem() throws Exception {
        // Runs the app launch. The returned controller is not needed here.
        launch();
        // Twelve vehicles, listed in reverse deck order.
        LoadInfo load = new LoadInfo();
        load.loadNo = "100999";
        for (int n = 12; n >= 1; n--) {
            LoadItem it = new LoadItem();
            // %03d pads n, so n = 2 gives "1FUJGLDR0CLBP9002" and n = 12 gives "...9012".
            it.VIN = String.format("1FUJGLDR0CLBP9%03d", n);
            it.DeckOrder = Integer.toString(n);
            load.AddLoadItem(it);
        }
        AppCommons.setCurrentLoadInfo(load);
        NewLoadScanActivity scan = Robolectric.buildActivity(NewLoadScanActivity.class).setup().get();
        RecyclerView rv = (RecyclerView) scan.findViewById(R.id.VinListView);
        layout(rv);
        assertEquals("2", ((TextView) rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.txtDeckOrder)).getText().toString());

        // Items were added from 12 down to 1, so deck order 2 sits at index 10 and index 1 holds
        // deck order 11. Only index 10 becomes valid.
        editVin(scan, 1, "1FUJGLDR0CLBP9002");
        assertTrue(load.LoadItem(10).isValid());
        assertFalse(load.LoadItem(1).isValid());

        DeckingReviewActivity review = Robolectric.buildActivity(DeckingReviewActivity.class).setup().get();
        ExpandableListView list = (ExpandableListView) review.findViewById(R.id.LoadListView);
        for (int g = 0; g < 12; g++)
            assertEquals(Integer.toString(g + 1), ((LoadItem) list.getExpandableListAdapter().getGroup(g)).getDeckOrder());
    }

    @Test
    public void loadInfoCsvQuotesEveryFieldAndLeavesEmptyOnesBare() {
        LoadInfo load = new LoadInfo();
        for (int n = 1; n <= 2; n++) {
            LoadItem it = new LoadItem();
            it.VIN = VINS[n - 1];
            it.DeckOrder = Integer.toString(n);
            it.ReDeckingFlag = n == 2;
            load.AddLoadItem(it);
        }
        SaddleItem s1 = new SaddleItem();
        s1.SaddleNumber = "S102";
        SaddleItem s2 = new SaddleItem();
        s2.SaddleNumber = "S1\"03";
        // Both saddles go on the second item, so the first item's saddle count is "0".
        load.LoadItem(1).AddSaddleItem(s1);
        load.LoadItem(1).AddSaddleItem(s2);
        load.LengthFeet = "40";
        load.HeightFeet = "13";
        load.HeightInch = "6";

        assertEquals("\"2\",\"" + VINS[0] + "\",\"1\",\"false\",\"0\",\"" + VINS[1] + "\",\"2\",\"true\",\"2\",\"S102\",\"S1\"\"03\",\"40\",,\"13\",\"6\"",
                load.ToString());
    }

    @Test
    public void loadIsCompleteWhenAllButOneVehicleHaveSaddles() {
        LoadInfo load = new LoadInfo();
        for (String vin : VINS) {
            LoadItem it = new LoadItem();
            it.VIN = vin;
            load.AddLoadItem(it);
        }
        assertFalse(load.IsLoadCompete());
        load.LoadItem(0).AddSaddleItem(new SaddleItem());
        assertFalse(load.IsLoadCompete());
        load.LoadItem(0).AddSaddleItem(new SaddleItem());
        assertTrue(load.IsLoadCompete());
        // Index 2 is removed before index 1, so LoadItem(1) still names the original second item
        // when it is looked up.
        load.RemoveLoadItem(load.LoadItem(2));
        load.RemoveLoadItem(load.LoadItem(1));
        load.LoadItem(0).SaddleItems.clear();
        assertTrue(load.IsLoadCompete());
    }

    // ---- helpers ----

    private DeckStartActivity openDeckStart() {
        LoginActivity login = launch().get();
        login.findViewById(R.id.btnLogin).performClick();
        menu = next(login, MainMenuActivity.class);
        menu.findViewById(R.id.btnShop).performClick();
        ShopMeuActivity shop = next(menu, ShopMeuActivity.class);
        shop.findViewById(R.id.btnDeckStart).performClick();
        return next(shop, DeckStartActivity.class);
    }

    /** Deck start for load 100234 at bay 3; returns the scan screen. */
    private NewLoadScanActivity startLoad() throws Exception {
        return startLoad(openDeckStart());
    }

    private NewLoadScanActivity startLoad(DeckStartActivity start) throws Exception {
        // OK is pressed twice: the first press looks the load up, and the second, after the bay is
        // typed, starts it.
        Button ok = (Button) start.findViewById(R.id.btnOk);
        type(start, R.id.txtLoadNum, "100234");
        ok.performClick();
        waitFor(() -> ok.getText().toString().equals("Start"));
        type(start, R.id.txtBayNum, "3");
        ok.performClick();
        waitFor(start::isFinishing);
        return next(start, NewLoadScanActivity.class);
    }

    /** Validates the three VINs in deck order, the first one scanned in the VIN dialog. */
    private NewLoadScanActivity validateAll(NewLoadScanActivity scan) {
        row(scan, 0).findViewById(R.id.btnEditVin).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's own scan button starts capture. The full scanned VIN is then shown in the
        // dialog as its last six characters, "BP8835".
        dialog.findViewById(R.id.BtnToClick_ScanVin).performClick();
        shadowOf(scan).receiveResult(shadowOf(scan).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", VINS[0]));
        assertEquals("BP8835", ((EditText) dialog.findViewById(R.id.txtVin)).getText().toString());
        // The positive button validates and rebuilds the screen, so later rows are reached through
        // the new instance.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        scan = next(scan, NewLoadScanActivity.class);
        // Rows 1 and 2 are typed, not scanned, in deck order so that none is refused.
        for (int r = 1; r < VINS.length; r++) {
            editVin(scan, r, VINS[r]);
            scan = next(scan, NewLoadScanActivity.class);
        }
        return scan;
    }

    private void editVin(NewLoadScanActivity scan, int row, String vin) {
        // Opens the VIN dialog for the given row. The whole VIN is typed into it, and idling lets
        // validation finish.
        scan.btnEditVin_Click(row);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.txtVin)).setText(vin);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scans a saddle onto a row through its scan button; returns the rebuilt screen. */
    private NewLoadScanActivity addSaddle(NewLoadScanActivity scan, int row, String saddle) {
        row(scan, row).findViewById(R.id.btn_scan_saddle).performClick();
        ShadowActivity.IntentForResult req = shadowOf(scan).getNextStartedActivityForResult();
        // The request code is the one IntentIntegrator defines, which is what routes the result to
        // the saddle handling.
        assertEquals(IntentIntegrator.REQUEST_CODE, req.requestCode);
        shadowOf(scan).receiveResult(req.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", saddle));
        shadowOf(Looper.getMainLooper()).idle();
        return next(scan, NewLoadScanActivity.class);
    }

    /**
     * Lays the list out first, because findViewHolderForAdapterPosition returns null for rows that
     * have not been laid out.
     */
    private View row(NewLoadScanActivity scan, int position) {
        RecyclerView rv = (RecyclerView) scan.findViewById(R.id.VinListView);
        layout(rv);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private void layout(View v) {
        // Idling first applies pending adapter changes. A view that already has a width keeps its
        // layout, and 480 by 1600 px gives a new one room for every row these tests read.
        shadowOf(Looper.getMainLooper()).idle();
        if (v.getWidth() == 0) {
            v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, 480, 1600);
        }
    }

    private void type(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    private String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** True once a dialog other than a task's progress dialog is up. */
    private boolean answered() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && !(d instanceof ProgressDialog);
    }

    private String lastDialogMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no dialog has been shown since the shadows were last reset.
        return d == null ? null : shadowOf(d).getMessage().toString();
    }

    private JsonObject load() {
        // The server's record for load 100234, the load every decking test starts.
        return server.state().getAsJsonObject("loads").getAsJsonObject("100234");
    }
}
