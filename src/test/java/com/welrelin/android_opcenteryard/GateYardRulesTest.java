/*
 * Drives the gate Receive screen, the yard Vehicle Holds screen and the Assign Yellow Tag screen
 * through the login and menu screens, and checks the validation rules those jobs rely on: VIN
 * length, yellow-tag barcode form, saddle usability and the workflow option tied to a
 * from-location. Each screen is reached by clicking real menu buttons via open(), so every test
 * starts from a fresh login. Results are read from the latest alert dialog, the latest toast, the
 * next started intent and the stub server's state snapshot, which shows whether anything was
 * posted.
 */
package com.welrelin.android_opcenteryard;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.welrelin.android_opcenteryard.Inspection.InspectionActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.welrelin.android_opcenteryard.GateYardJobsTest.click;
import static com.welrelin.android_opcenteryard.GateYardJobsTest.scan;
import static com.welrelin.android_opcenteryard.GateYardJobsTest.select;
import static com.welrelin.android_opcenteryard.GateYardJobsTest.text;
import static com.welrelin.android_opcenteryard.GateYardJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the gate and yard jobs rest on: VIN length, yellow-tag pattern, the workflow option. */
public class GateYardRulesTest extends YardTestBase {

    @Test
    public void vinsOutside6To17CharactersGetTheirDialogAndNothingIsPosted() throws Exception {
        MainMenuActivity main = mainMenu();
        ReceiveActivity rcv = open(main, R.id.btnGate, GateMenuActivity.class, R.id.btnReceiveVehicle, ReceiveActivity.class);
        // The first VIN has 5 characters and the second has 18, so both fall just outside the
        // accepted range of 6 to 17.
        for (String vin : new String[] {"BP883", "1FUJGLDR5CLBP88345"}) {
            type(rcv, R.id.txtVin, vin);
            click(rcv, R.id.btnValidateVin);
            assertEquals("Enter a Valid Vin.", dialogMessage());
            // Ok stays disabled after a failed check, so a bad VIN can never be submitted from
            // this screen.
            assertFalse(rcv.findViewById(R.id.btnOk).isEnabled());
        }
        VehicleHoldsActivity vha = open(main, R.id.btnYard, YardMenuActivity.class, R.id.btnVehicleHolds, VehicleHoldsActivity.class);
        type(vha, R.id.txtVin, "BP883");
        click(vha, R.id.btnGetHoldInfo);
        assertEquals("Invalid Vin", dialogMessage());
        // holds staying null shows that the lookup request was never made for the short VIN.
        assertNull(vha.holds);
        // Every vehicle on the server is checked, not just one, because no screen may have posted
        // history for any VIN.
        for (Map.Entry<String, com.google.gson.JsonElement> v : server.snapshot().getAsJsonObject("vehicles").entrySet())
            assertFalse(v.getKey(), v.getValue().getAsJsonObject().has("History"));
    }

    @Test
    public void onlyYPlus8DigitsIsAssignedAndOnlyToAUsableSaddle() throws Exception {
        MainMenuActivity main = mainMenu();
        AssignYellowTagActivity ayt = open(main, R.id.btnYard, YardMenuActivity.class, R.id.btnAssignYellowTag, AssignYellowTagActivity.class);
        type(ayt, R.id.txtSdlTrackingNum, "S103");
        click(ayt, R.id.btnValidateSaddle);
        waitFor(() -> ayt.findViewById(R.id.BtnToClick_Scan).isEnabled());
        // Each case breaks one part of the form "Y plus 8 digits": lowercase y, 7 digits, 9
        // digits, a letter in the digits, and a wrong first letter.
        for (String tag : new String[] {"y12345678", "Y1234567", "Y123456789", "YA2345678", "X12345678"}) {
            scan(ayt, tag);
            // A scan always enables Ok; the pattern is only checked when Ok is pressed.
            assertTrue(ayt.findViewById(R.id.btnOk).isEnabled());
            click(ayt, R.id.btnOk);
            assertEquals(tag, "Invalid Yellow-Tag Barcode", dialogMessage());
            assertFalse(ayt.findViewById(R.id.btnOk).isEnabled());
        }
        // The saddle's Barcode is still empty, so none of the rejected tags reached the server.
        assertEquals("", saddle("S103").get("Barcode").getAsString());

        // Each pair is a saddle number and the message expected for it: a retired saddle and one
        // the server does not have.
        for (String[] bad : new String[][] {{"S104", "Equipment is retired and cannot be used"}, {"S999", "Saddle S999 not found"}}) {
            AssignYellowTagActivity again = open(main, R.id.btnYard, YardMenuActivity.class, R.id.btnAssignYellowTag, AssignYellowTagActivity.class);
            type(again, R.id.txtSdlTrackingNum, bad[0]);
            click(again, R.id.btnValidateSaddle);
            // Saddle validation finishes asynchronously, so the test waits for the exact dialog
            // text rather than reading it at once.
            waitFor(() -> bad[1].equals(dialogMessage()));
            assertFalse(again.findViewById(R.id.BtnToClick_Scan).isEnabled());
            // Validate stays enabled so another saddle number can be tried.
            assertTrue(again.findViewById(R.id.btnValidateSaddle).isEnabled());
        }
    }

    @Test
    public void theChosenFromLocationsOptionPicksTheNextScreen() throws Exception {
        ReceiveActivity rcv = open(mainMenu(), R.id.btnGate, GateMenuActivity.class, R.id.btnReceiveVehicle, ReceiveActivity.class);

        Intent rail = receive(rcv, "1FUJGLDR5CLBP8834", 0, "RAIL"); // INSPECTION:Interchange
        assertEquals(InspectionActivity.class.getName(), rail.getComponent().getClassName());
        assertEquals("1FUJGLDR5CLBP8834", rail.getStringExtra("Vin"));
        assertEquals("Interchange", rail.getStringExtra("InspectionType"));
        assertTrue(rail.getBooleanExtra("Workflow", false));

        // From-location index 2 has no workflow option, so no screen is started and receive()
        // returns null.
        assertNull(receive(rcv, "3AKJHHDR1NSMA1001", 2, "TRUCK")); // no option

        Intent south = receive(rcv, "3AKJHHDR3NSMA1002", 3, "5463"); // INSPECTION
        assertEquals(InspectionActivity.class.getName(), south.getComponent().getClassName());
        // A plain INSPECTION option opens the inspection with an empty inspection type, unlike the
        // Interchange case above.
        assertEquals("", south.getStringExtra("InspectionType"));
        // After a successful receive the VIN field is cleared, ready for the next vehicle.
        assertEquals("", text(rcv, R.id.txtVin));
    }

    /** Validates the VIN, picks the from-location and posts; returns the screen the workflow opened. */
    private Intent receive(ReceiveActivity rcv, String vin, int from, String value) throws Exception {
        // Clearing earlier toasts keeps a success toast from a previous receive from satisfying
        // the wait below.
        ShadowToast.reset();
        type(rcv, R.id.txtVin, vin);
        click(rcv, R.id.btnValidateVin);
        waitFor(() -> rcv.findViewById(R.id.btnOk).isEnabled());
        select(rcv, R.id.miSpinner, from);
        click(rcv, R.id.btnOk);
        waitFor(() -> "Vin is received successfully.".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject v = server.snapshot().getAsJsonObject("vehicles").getAsJsonObject(vin);
        assertEquals(value, v.get("Location").getAsString());
        // Returns null when the post started no screen.
        return shadowOf(rcv).getNextStartedActivity();
    }

    private MainMenuActivity mainMenu() {
        LoginActivity login = launch().get();
        click(login, R.id.btnLogin);
        return next(login, MainMenuActivity.class);
    }

    /**
     * Goes main menu, then sub-menu, then screen, each by clicking a button and taking the started
     * activity with next().
     */
    private <M extends Activity, T extends Activity> T open(MainMenuActivity main, int mainButton, Class<M> menu, int button, Class<T> screen) {
        click(main, mainButton);
        M m = next(main, menu);
        click(m, button);
        return next(m, screen);
    }

    private static String dialogMessage() {
        android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no alert dialog has been shown yet, so a test can tell "no dialog"
        // from a wrong message.
        return d == null ? null : shadowOf(d).getMessage().toString();
    }

    private JsonObject saddle(String number) {
        return server.snapshot().getAsJsonObject("saddles").getAsJsonObject(number);
    }
}
