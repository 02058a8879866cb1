/*
 * Walks the yard inspection job end to end through Robolectric: logging in, opening the inspection
 * screen, validating a VIN, adding damage codes with photos, options, a comment, fuel levels and
 * document photos, then saving with Done. It then follows the saved files in the app's Insp
 * directory through the background upload, which posts each inspection to the stub server and its
 * images under the id the server returns. The remaining tests check the rules underneath: valid
 * codes only, file naming by VIN, cancel removing only one vehicle's files, a retry over mobile
 * data, surviving a rebuilt screen, and stopping polling and GPS on close. Files on disk and the
 * server snapshot serve as the evidence.
 */
package com.welrelin.android_opcenteryard;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.welrelin.android_fileprocessing.FileProcessingService;
import com.welrelin.android_fileprocessing.FileProcessor;
import com.welrelin.android_opcenteryard.Inspection.AddCommentActivity;
import com.welrelin.android_opcenteryard.Inspection.AddDamageActivity;
import com.welrelin.android_opcenteryard.Inspection.AddDamageNewActivity;
import com.welrelin.android_opcenteryard.Inspection.AddOptionsActivity;
import com.welrelin.android_opcenteryard.Inspection.FuelDataActivity;
import com.welrelin.android_opcenteryard.Inspection.InspectionActivity;
import com.welrelin.android_opcenteryard.Inspection.InspectionEditImagesActivity;
import com.welrelin.android_opcenteryard_asynctask.PostInspectionImages;
import com.welrelin.android_opcenteryard_businessentity.AppCommons;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_businessentity.DamageRecord;
import com.welrelin.android_opcenteryard_businessentity.DotNetDateSerializer;
import com.welrelin.android_opcenteryard_businessentity.InspectionImage;
import com.welrelin.android_opcenteryard_businessentity.InspectionRecord;
import com.welrelin.android_opcenteryard_models.Inspection;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import yardserver.YardServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 17-18: inspect a vehicle (Yard -> Inspection) and the background upload; then the rules they rest on. */
public class InspectionJobsTest extends YardTestBase {

    /**
     * The VIN used when the test needs a vehicle with HCD dealer information.
     */
    private static final String HCD_VIN = "3AKJHHDR1NSMA1001";
    private static final String VIN = "1FUJGLDR5CLBP8834";
    private static final String VIN2 = "1FUJGLDR7CLBP8835";

    @Test
    public void inspectAVehicle() throws Exception {
        ActivityController<InspectionActivity> ic = openInspection();
        InspectionActivity insp = ic.get();
        // Opening the inspection screen first shows a "Top 10 Damages" dialog, which must be
        // dismissed before the screen itself can be used.
        Dialog top = ShadowDialog.getLatestDialog();
        assertEquals("Top 10 Damages North Yard", text(top.findViewById(R.id.header_text)));
        top.dismiss();
        // Runs main-looper work posted with a delay of up to 300 ms, so the queue count view is
        // updated before it is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, insp.findViewById(R.id.tvQueueCount).getVisibility()); // nothing queued
        // Typing only the last six characters is enough: validation fills in the full VIN that
        // later file names use.
        validate(insp, "MA1001");
        insp.findViewById(R.id.btnHCD).performClick();
        assertEquals("HCD DealerInfo: Lone Star Truck Sales,12 Commerce St,Dallas,TX", message());

        // Damage: a typed code, a scanned one, and a photo of the typed one.
        insp.findViewById(R.id.btnDamage).performClick();
        ActivityController<AddDamageActivity> dc = open(insp, AddDamageActivity.class);
        AddDamageActivity dmg = dc.get();
        type(dmg, R.id.txtCode, "01SC1");
        dmg.findViewById(R.id.radio_Scan).performClick();
        dmg.findViewById(R.id.BtnToClick_Scan).performClick();
        Intent scan = shadowOf(dmg).getNextStartedActivityForResult().intent;
        shadowOf(dmg).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "82DE2"));
        // Two codes give a count of 2, and row 0 holds the scanned code, so the list shows the
        // most recently added damage first.
        assertEquals("2", text(dmg.findViewById(R.id.txtDamageCount)));
        assertEquals("82DE2 Other Dented Moderate", text(row(dmg, 0).findViewById(R.id.txt_damage_label)));
        // Row 1 is the typed code 01SC1, so the photo's file name carries that code.
        row(dmg, 1).findViewById(R.id.btn_takePicture).performClick();
        answerCamera(dmg, 60, 40);
        String photo = "Damage_" + HCD_VIN + "_Plant_01SC1_" + today() + ".out";
        // Taking the photo also saves the inspection record file, named with "_P_" and the VIN,
        // next to the photo.
        assertTrue(Arrays.asList(insp().list()).containsAll(Arrays.asList(photo, "insprecord_P_" + HCD_VIN + ".out")));
        TextView link = row(dmg, 1).findViewById(R.id.txtImgLink);
        assertEquals(photo, link.getTag());

        // The image editor shows the photo (turned to portrait) and deletes it.
        link.performClick();
        // peek leaves the editor's intent queued for next() and keeps a copy to deliver its result
        // back.
        Intent edit = shadowOf(dmg).peekNextStartedActivityForResult().intent;
        InspectionEditImagesActivity editor = next(dmg, InspectionEditImagesActivity.class);
        // The photo was 60 wide by 40 high; a width of 40 shows the editor turned it to portrait.
        assertEquals(40, ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.imgDamage)).getDrawable()).getBitmap().getWidth());
        editor.myClickHandler_DeleteImage(null);
        yes();
        // Pausing before the result and resuming after it follows the real lifecycle, so the rows
        // are rebuilt in onResume without the deleted photo.
        dc.pause();
        shadowOf(dmg).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        dc.resume();
        assertFalse(new File(insp(), photo).exists());
        assertEquals(View.GONE, row(dmg, 1).findViewById(R.id.txtImgLink).getVisibility());
        dmg.Done(null);
        // Done writes the removal into the shared inspection record: damage 1 keeps its code but
        // no longer has a file name.
        assertEquals("", AppCommons.getInspectionRecord().getDamageRecords()[1].getFileName());
        // The inspection screen refreshes its button labels on resume, which is why the damage
        // count is read only after this.
        ic.pause().resume();
        assertEquals("Damage (2)", text(insp.findViewById(R.id.btnDamage)));

        insp.findViewById(R.id.btnOptions).performClick();
        AddOptionsActivity opts = next(insp, AddOptionsActivity.class);
        clickRow(opts, R.id.OptionsListView, 1, R.id.btn_add_option);
        // Adding row 1 moves that option (saved below as APU) out of the available list, leaving
        // three.
        assertEquals(Arrays.asList("1 Sleeper", "3 Chrome Package", "0 Other"), labels(opts, R.id.OptionsListView));
        opts.Exit(null);

        // Comment (the "Other" area asks for one), then fuel levels, one check failing first.
        ic.pause().resume();
        insp.findViewById(R.id.btnComment).performClick();
        AddCommentActivity comment = next(insp, AddCommentActivity.class);
        type(comment, R.id.txtComment, " Mirror & trim ");
        comment.btnOK_Click(null);
        insp.findViewById(R.id.btnFuelLevel).performClick();
        FuelDataActivity fuel = next(insp, FuelDataActivity.class);
        ((Spinner) fuel.findViewById(R.id.DefSpinner)).setSelection(3);
        type(fuel, R.id.txtLeftTankInchs, "12");
        type(fuel, R.id.txtLeftTnkCpcty, "300");
        type(fuel, R.id.txtRightTankInchs, "10");
        type(fuel, R.id.txtRightTankCpcty, "120");
        fuel.btnOK_Click(null);
        // A left tank capacity of 300 is over the 250-gallon limit, so OK is refused and the
        // screen stays open.
        assertEquals("Tank Capacity cannot be greater than 250gallons", message());
        type(fuel, R.id.txtLeftTnkCpcty, "150");
        // With 150, both capacities are within the limit and the screen finishes.
        fuel.btnOK_Click(null);
        assertTrue(fuel.isFinishing());
        ic.pause().resume();
        // The asterisk on the label shows that fuel data has been entered.
        assertEquals("Fuel Level*", text(insp.findViewById(R.id.btnFuelLevel)));

        // A document photo, then Done saves the inspection to be sent.
        insp.findViewById(R.id.btnPics).performClick();
        answerCamera(insp, 30, 50);
        assertEquals("Docmt Pics(1)", text(insp.findViewById(R.id.btnPics)));
        insp.findViewById(R.id.btnDone).performClick();
        // An emptied VIN field shows that Done has finished saving and reset the screen for the
        // next vehicle.
        waitFor(() -> text(insp.findViewById(R.id.txtVin)).isEmpty());
        assertEquals("Inspection saved to be sent later.", ShadowToast.getTextOfLatestToast());
        // A saved inspection file is named inspection_, the VIN, a 14-digit timestamp and .out;
        // exactly one must match.
        String[] saved = insp().list((d, n) -> n.matches("inspection_" + HCD_VIN + "_\\d{14}\\.out"));
        assertEquals(1, saved.length);
        JsonObject ins = JsonParser.parseString(new String(Files.readAllBytes(new File(insp(), saved[0]).toPath()), "UTF-8")).getAsJsonObject();
        // The damage codes are joined with a section sign, in the same newest-first order as the
        // rows.
        assertEquals("82DE2\u00a701SC1", ins.get("DamageCodes").getAsString());
        assertEquals("APU", ins.get("VehicleOptions").getAsString());
        // The typed comment is saved trimmed and with "&" replaced by "+".
        assertEquals("Mirror + trim", ins.get("Comment").getAsString());
        assertEquals(2, ins.get("DefLevel").getAsInt());
        assertEquals(150, ins.get("LeftTankCapacity").getAsInt());
        // The first document photo of the day gets the sequence number 1 at the end of its name.
        assertTrue(new File(insp(), "Document_" + HCD_VIN + "_Plant_" + today() + "_1.out").exists());
    }

    @Test
    public void uploadPostsTheInspectionThenItsImagesUnderTheNewId() throws Exception {
        ActivityController<InspectionActivity> ic = openInspection();
        InspectionActivity insp = ic.get();
        validate(insp, "BP8834");
        insp.findViewById(R.id.btnDamage).performClick();
        AddDamageActivity dmg = open(insp, AddDamageActivity.class).get();
        type(dmg, R.id.txtCode, "30BR3");
        row(dmg, 0).findViewById(R.id.btn_takePicture).performClick();
        answerCamera(dmg, 40, 60);
        dmg.Done(null);
        ic.pause().resume();
        insp.findViewById(R.id.btnPics).performClick();
        answerCamera(insp, 40, 60);
        insp.findViewById(R.id.btnDone).performClick();
        // Without fuel levels, Done asks for confirmation before saving.
        yes(); // no fuel levels entered: go on
        waitFor(() -> insp().list((d, n) -> n.startsWith("inspection_" + VIN + "_")).length == 1);

        // The broadcast only schedules an alarm; firing that alarm is what starts the file
        // processing service.
        app().sendBroadcast(new Intent("StartOpcYardFileProcessingService"));
        idle();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Intent start = shadowOf(app()).getNextStartedService();
        assertEquals(FileProcessingService.class.getName(), start.getComponent().getClassName());
        // Robolectric does not run started services by itself, so the service is built from the
        // started intent and given one start command.
        Robolectric.buildService(FileProcessingService.class, start).create().startCommand(0, 1);
        // The Insp directory is empty once every queued inspection and image has been sent and its
        // file removed.
        waitFor(() -> insp().list().length == 0);

        JsonObject state = server.snapshot();
        // The stub server gives the posted inspection the id 5001, and its images must be stored
        // under that same id.
        JsonObject posted = state.getAsJsonObject("inspections").getAsJsonObject("5001");
        assertEquals(VIN, posted.get("VehicleId").getAsString());
        assertEquals("[\"30BR3\"]", posted.get("Damages").toString());
        // Two images arrive: the damage photo and the document photo, each with a non-empty body.
        assertEquals(2, state.getAsJsonObject("images").getAsJsonArray("5001").size());
        for (JsonElement e : state.getAsJsonObject("images").getAsJsonArray("5001"))
            assertTrue(e.getAsJsonObject().get("Bytes").getAsInt() > 0);
    }

    @Test
    public void imageSendsThatFailOverWifiAreRetriedOnceOverMobileData() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Sets the type name that the connectivity shadow leaves unset, so code reading the
        // network's type name sees "WIFI".
        ReflectionHelpers.setField(wifiNetwork, "mTypeName", "WIFI"); // as the phone names it
        shadowOf(cm).setActiveNetworkInfo(wifiNetwork);
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        // The normal server is stopped so that port 8765 can be used by the failing server, and
        // then left closed, in turn.
        server.stop();
        // The server replies with an error status, then the network fails outright.
        HttpServer failing = HttpServer.create(new InetSocketAddress(8765), 0);
        failing.createContext("/", ex -> { ex.sendResponseHeaders(500, -1); ex.close(); });
        // The first pass answers every request with status 500; the second (null) leaves nothing
        // listening, so the connection itself fails.
        for (HttpServer fault : new HttpServer[] {failing, null}) {
            if (fault != null)
                fault.start();
            wifi.setWifiEnabled(true);
            // One damage image file for the upload to send.
            jpeg(new File(insp(), "Damage_" + VIN + ".jpg").getPath(), 40, 60);
            new PostInspectionImages(app(), "5001").execute();
            // Wi-Fi being switched off shows the failed send has moved to mobile data for its
            // single retry.
            waitFor(() -> !wifi.isWifiEnabled());
            if (fault != null)
                fault.stop(0);
            // The real server is started again on the same port so that the retry can succeed.
            server = YardServer.start(8765, Paths.get("stubs/server/yard-data.json"));
            // The restarted server starts from the stub data, so inspection 5001 is added before
            // the retry posts images under it.
            server.state().getAsJsonObject("inspections").add("5001", new JsonObject());
            // Success is shown by the image file being removed and Wi-Fi being switched back on
            // after the retry.
            waitFor(() -> insp().list().length == 0 && wifi.isWifiEnabled());
            assertEquals("Damage_" + VIN + ".jpg", server.snapshot().getAsJsonObject("images").getAsJsonArray("5001")
                    .get(0).getAsJsonObject().get("FileName").getAsString());
            // Stopped so the next pass can bind the port again.
            server.stop();
        }
    }

    @Test
    public void damageNeedsAValidatedVinAndAWholeKnownCode() throws Exception {
        InspectionActivity insp = openInspection().get();
        type(insp, R.id.txtVin, "BP8834");
        insp.findViewById(R.id.btnDamage).performClick();
        assertEquals("Enter a Valid Vin to continue.", message());
        // The last screen started is still the inspection screen itself, so the damage screen was
        // not opened for an unvalidated VIN.
        assertEquals(InspectionActivity.class.getName(), shadowOf(insp).peekNextStartedActivity().getComponent().getClassName());

        validate(insp, "BP8834");
        insp.findViewById(R.id.btnDamage).performClick();
        AddDamageActivity dmg = open(insp, AddDamageActivity.class).get();
        // The damage screen shows the full VIN resolved from the six characters typed.
        assertEquals(VIN, text(dmg.findViewById(R.id.txtVinNumber)));
        type(dmg, R.id.txtCode, "01XX"); // a rejected code moves no spinner
        assertEquals("", text(dmg.findViewById(R.id.lblDamageText)));
        for (String c : new String[] {"99SC1", "01SC9", "01XX1", "01SC"}) // unknown area, severity, type; short
            type(dmg, R.id.txtCode, c);
        // None of the invalid or short codes was added.
        assertEquals("0", text(dmg.findViewById(R.id.txtDamageCount)));
        // Several rejected codes each show a dialog, so all shown dialogs are searched, not just
        // the latest.
        assertTrue(messages().contains("Invalid Code"));
        type(dmg, R.id.txtCode, "01SC1");
        type(dmg, R.id.txtCode, "01SC1"); // the same code again
        // A repeated code is not added a second time.
        assertEquals("1", text(dmg.findViewById(R.id.txtDamageCount)));
        assertEquals("01SC1 Bumper Scratched Minor", text(row(dmg, 0).findViewById(R.id.txt_damage_label)));
        // Part of a Right code, a code of no area, cleared: the areas shown follow the first section again.
        for (String c : new String[] {"20", "99SC1", "", "30BR3"})
            type(dmg, R.id.txtCode, c);
        assertEquals("30BR3 Frame Broken Severe", text(row(dmg, 0).findViewById(R.id.txt_damage_label)));
    }

    @Test
    public void filesAreNamedAndFoundByVinAndCancelDropsOnlyThatVinsFiles() throws Exception {
        InspectionActivity insp = openInspection().get();
        validate(insp, "BP8834");
        insp.findViewById(R.id.btnPics).performClick();
        answerCamera(insp, 40, 60);
        // Photo names are built from the full VIN and the inspection type.
        assertTrue(new File(insp(), "Document_" + VIN + "_Plant_" + today() + "_1.out").exists());
        // An earlier, still unsent inspection of another vehicle.
        Inspection other = new Inspection();
        other.setVehicleId(VIN2);
        other.setTimeStamp(new GregorianCalendar(2026, 0, 2, 3, 4, 5).getTime());
        // Saves another vehicle's pending inspection with an empty JSON body, so that cancel has
        // other files it must leave alone.
        AppState.saveInspection(app(), "{}", other);
        InspectionRecord rec = new InspectionRecord();
        rec.InspectionType = "Interchange";
        // Saved with false, this record file is named with "_I_", as the list of remaining files
        // below shows.
        AppState.saveInspectionRecord(app(), new Gson().toJson(rec), VIN2, false);
        assertEquals("Interchange", AppState.getInspectionRecord(app(), VIN2).InspectionType);
        // Records are looked up by VIN, and none has been saved for VIN yet.
        assertNull(AppState.getInspectionRecord(app(), VIN));

        insp.findViewById(R.id.btnCancel).performClick();
        yes();
        assertTrue(insp.isFinishing());
        List<String> left = Arrays.asList(insp().list());
        // Arrays.asList supports sort, and null means natural order, which gives a fixed order to
        // compare.
        left.sort(null);
        // Only VIN2's inspection (named with its 14-digit timestamp) and record remain; VIN's
        // document photo was deleted by cancel.
        assertEquals(Arrays.asList("inspection_" + VIN2 + "_20260102030405.out", "insprecord_I_" + VIN2 + ".out"), left);
    }

    @Test
    public void optionsMoveBetweenListsAndTypedOnesAreDroppedOnRemoval() throws Exception {
        InspectionActivity insp = openInspection().get();
        // Options can be opened on a typed VIN without validating it first.
        type(insp, R.id.txtVin, "BP8834");
        insp.findViewById(R.id.btnOptions).performClick();
        AddOptionsActivity opts = next(insp, AddOptionsActivity.class);
        clickRow(opts, R.id.OptionsListView, 3, R.id.btn_add_option); // "0 Other", from the config
        clickRow(opts, R.id.OptionsListView, 0, R.id.btn_add_option); // "1 Sleeper"
        type(opts, R.id.txtOptionText, "Ladder rack");
        opts.btnAdd_Click(null);
        assertEquals(Arrays.asList("0 Other", "1 Sleeper", "0 Ladder rack"), labels(opts, R.id.SelectedListView));
        assertEquals("3", text(opts.findViewById(R.id.txtOptionsCount)));
        // Removing from the last row back to the first keeps the remaining positions valid as rows
        // disappear.
        for (int i = 2; i >= 0; i--)
            clickRow(opts, R.id.SelectedListView, i, R.id.btn_remove_option);
        // Options from the config go back to the end of the available list in the order they were
        // removed; the typed "Ladder rack" is dropped.
        assertEquals(Arrays.asList("2 APU", "3 Chrome Package", "1 Sleeper", "0 Other"), labels(opts, R.id.OptionsListView));
        assertEquals("0", text(opts.findViewById(R.id.txtOptionsCount)));
    }

    @Test
    public void eachInspectionIdGoesToItsOwnVehiclesImagesEvenWithoutAPhoneNumber() throws Exception {
        // A null phone number must not stop the upload.
        AppState.setPhoneNumber(null); // the line number is not always known
        // Dates are written by DotNetDateSerializer, as the upload expects in the saved files.
        Gson dotNet = new GsonBuilder().registerTypeAdapter(Date.class, new DotNetDateSerializer()).create();
        for (String vin : new String[] {VIN, VIN2}) {
            Inspection ins = new Inspection();
            ins.setVehicleId(vin);
            ins.setTimeStamp(new Date());
            ins.setDamageCodes("01SC1");
            AppState.saveInspection(app(), dotNet.toJson(ins), ins);
            InspectionRecord rec = new InspectionRecord();
            DamageRecord dr = new DamageRecord("Bumper", "01", "Scratched", "SC", "Minor", "1");
            dr.setFileName("Damage_" + vin + "_Plant_01SC1_" + today() + ".out");
            rec.AddDamageRecord(dr);
            rec.InspectionType = "Plant";
            // Saved with true, unlike the cancel test, for this record.
            AppState.saveInspectionRecord(app(), new Gson().toJson(rec), vin, true);
            for (String kind : new String[] {"Damage", "Document"}) {
                InspectionImage img = new InspectionImage();
                img.setVin(vin);
                img.setImgType(kind);
                img.setInspType("Plant");
                // A damage image carries the damage code and no document number; a document image
                // carries the reverse.
                img.setDmgCode(kind.equals("Damage") ? "01SC1" : null);
                img.setDocNum(kind.equals("Damage") ? null : "1");
                img.setTimeStamp(today());
                img.setInspectionImgString(Base64.encodeToString(new byte[] {1, 2, 3}, Base64.DEFAULT));
                AppState.saveInspectionImage(app(), dotNet.toJson(img), img);
            }
        }

        // get() blocks until the whole queue has been processed, so the server state can be
        // checked right away.
        new FileProcessor(app()).execute().get();

        JsonObject state = server.snapshot();
        // One inspection per VIN, each under its own server id.
        assertEquals(2, state.getAsJsonObject("inspections").size());
        for (String id : state.getAsJsonObject("inspections").keySet()) {
            String vin = state.getAsJsonObject("inspections").getAsJsonObject(id).get("VehicleId").getAsString();
            // Each inspection id has both of its images, and every image's Vin equals that
            // inspection's vehicle, so images were not mixed between the two.
            assertEquals(2, state.getAsJsonObject("images").getAsJsonArray(id).size());
            for (JsonElement e : state.getAsJsonObject("images").getAsJsonArray(id))
                assertEquals(vin, e.getAsJsonObject().get("Vin").getAsString());
        }
        // Every file was sent and removed.
        assertEquals(0, insp().list().length);
    }

    @Test
    public void photosSurviveABackedOutCameraAndAScreenRebuiltWhileItIsOpen() throws Exception {
        InspectionActivity insp = openInspection().get();
        validate(insp, "BP8834");
        insp.findViewById(R.id.btnDamage).performClick();
        ActivityController<AddDamageActivity> dc = open(insp, AddDamageActivity.class);
        type(dc.get(), R.id.txtCode, "01SC1");
        row(dc.get(), 0).findViewById(R.id.btn_takePicture).performClick();
        Intent cam = shadowOf(dc.get()).getNextStartedActivityForResult().intent;
        // The camera's result must reach the rebuilt activity, which has lost its in-memory state.
        dc.recreate(); // the system rebuilds the screen while the camera is in front
        jpeg(cam.getStringExtra("photoFileName"), 60, 40);
        // Delivers the result straight to the new instance with the same path the camera was
        // given.
        dc.get().onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("photofilename", cam.getStringExtra("photoFileName")));
        String photo = "Damage_" + VIN + "_Plant_01SC1_" + today() + ".out";
        // The photo is still renamed into place under the usual name after the rebuild.
        assertTrue(new File(insp(), photo).exists());

        row(dc.get(), 0).findViewById(R.id.txtImgLink).performClick();
        ActivityController<InspectionEditImagesActivity> ec = open(dc.get(), InspectionEditImagesActivity.class);
        ec.get().myClickHandler_RetakeImage(null);
        yes();
        cam = shadowOf(ec.get()).getNextStartedActivityForResult().intent;
        // Backing out of the camera must keep the photo already saved.
        shadowOf(ec.get()).receiveResult(cam, Activity.RESULT_CANCELED, null); // backed out of the camera
        assertTrue(new File(insp(), photo).exists());
        ec.get().myClickHandler_RetakeImage(null);
        yes();
        cam = shadowOf(ec.get()).getNextStartedActivityForResult().intent;
        // The editor is rebuilt during the retake as well.
        ec.recreate();
        jpeg(cam.getStringExtra("photoFileName"), 30, 50);
        ec.get().onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("photofilename", cam.getStringExtra("photoFileName")));
        // The new 30 by 50 photo is already portrait, so its width stays 30 and shows it replaced
        // the old one.
        assertEquals(30, ((BitmapDrawable) ((ImageView) ec.get().findViewById(R.id.imgDamage)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void removingTheTappedDamageTwiceRemovesItOnce() throws Exception {
        validate(openInspection().get(), "BP8834");
        // This screen is built directly, without an intent, and uses the shared inspection record
        // of the validated VIN.
        AddDamageNewActivity dmg = Robolectric.buildActivity(AddDamageNewActivity.class).setup().get();
        type(dmg, R.id.txtCode, "01SC1");
        type(dmg, R.id.txtCode, "82DE2");
        ListView lv = dmg.findViewById(R.id.damageListView);
        // Row 0 is the newer code, 82DE2, so that is the one selected.
        lv.performItemClick(null, 0, 0);
        dmg.RemoveDamage(null);
        // The second removal finds nothing selected and removes nothing, leaving the count at 1
        // and 01SC1 in the record.
        dmg.RemoveDamage(null);
        assertEquals("1", text(dmg.findViewById(R.id.txtDamageCount)));
        assertEquals("01SC1", AppCommons.getInspectionRecord().getDamageRecords()[0].getFullCode());

        type(dmg, R.id.txtCode, "82DE2");
        lv.performItemClick(null, 0, 0);
        // The row's own remove button removes the damage; RemoveDamage after it must not remove
        // another.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.btn_remove_damage).performClick();
        dmg.RemoveDamage(null);
        // 82DE2 is gone again and 01SC1 is kept.
        assertEquals(1, AppCommons.getInspectionRecord().getDamageCount());
    }

    @Test
    public void withNoHcdTrucksListedCleanMarksAndClosingStopsPollingAndGps() throws Exception {
        // The server reports no HCD trucks at all.
        server.state().add("hcdTrucks", new JsonArray());
        // Starting from null makes the screen load the empty list again rather than reuse an
        // earlier one.
        AppState.setHCDTruckInfoCollection(null); // as on a fresh start
        ActivityController<InspectionActivity> ic = openInspection();
        InspectionActivity insp = ic.get();
        for (String vin : new String[] {"BP8834", "BP8835"}) {
            validate(insp, vin);
            insp.findViewById(R.id.btnClean).performClick();
            // The clean button's label shows the new state.
            assertEquals("Clean: Yes", text(insp.findViewById(R.id.btnClean)));
            insp.findViewById(R.id.btnDone).performClick();
            yes(); // no fuel levels entered: go on
            waitFor(() -> text(insp.findViewById(R.id.txtVin)).isEmpty());
        }
        // Both inspections were saved even with no HCD trucks listed.
        assertEquals(2, insp().list((d, n) -> n.startsWith("inspection_")).length);
        // The open inspection screen holds one GPS listener.
        assertEquals(1, gpsListeners());
        ic.pause().stop().destroy();
        // Destroying the screen stops its polling and removes the GPS listener.
        assertFalse(polling(insp));
        assertEquals(0, gpsListeners());
    }

    // ---- helpers ----

    private ActivityController<InspectionActivity> openInspection() {
        LoginActivity login = launch().get();
        login.GotoMainMenu(null);
        MainMenuActivity menu = next(login, MainMenuActivity.class);
        // Menu handlers are called directly here rather than through button clicks.
        menu.GotoYardMenu(null);
        YardMenuActivity yard = next(menu, YardMenuActivity.class);
        yard.GotoInspection(null);
        return open(yard, InspectionActivity.class);
    }

    /** Like next(), but keeps the controller, to pause and resume the screen around another one. */
    private <T extends Activity> ActivityController<T> open(Activity from, Class<T> screen) {
        // peek leaves the intent in the queue and checks that the expected screen was asked for.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup() runs the usual create, start and resume, and the controller is returned so the
        // test can drive later lifecycle steps.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    private void validate(InspectionActivity insp, String typed) throws Exception {
        // The screen loads the HCD truck collection in the background; waiting for it to be set
        // keeps the VIN check from running ahead of that load.
        waitFor(() -> AppState.getHCDTruckInfoCollection() != null);
        type(insp, R.id.txtVin, typed);
        insp.findViewById(R.id.btnValidateVin).performClick();
        // Done becoming enabled is the sign that validation succeeded.
        waitFor(() -> insp.findViewById(R.id.btnDone).isEnabled());
    }

    /** Answers the camera screen as it does: a JPEG at the "photoFileName" path, then RESULT_OK. */
    private void answerCamera(Activity from, int width, int height) throws Exception {
        Intent cam = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivityNew.class.getName(), cam.getComponent().getClassName());
        String path = cam.getStringExtra("photoFileName");
        jpeg(path, width, height);
        // The result extra key is "photofilename", written differently from the "photoFileName"
        // key of the request, as the screens read it.
        shadowOf(from).receiveResult(cam, Activity.RESULT_OK, new Intent().putExtra("photofilename", path));
    }

    private static void jpeg(String path, int width, int height) throws Exception {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // A blank bitmap of the given size, saved at JPEG quality 90, is enough for the size
            // checks.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Types into a field and lets the screen react (spinner and dialog callbacks are posted). */
    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
        // Running the main looper lets posted text-change work, such as spinner updates and
        // dialogs, take effect before the next step.
        idle();
    }

    private static void yes() {
        // Throws if no alert dialog has been shown.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message() {
        // String.valueOf turns a missing message into "null" instead of throwing.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    private static List<String> messages() {
        List<String> out = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog)
                out.add(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
        return out;
    }

    private static View row(Activity a, int position) {
        ListView lv = a.findViewById(R.id.damageListView);
        // Builds a fresh row view from the adapter rather than the one on screen; clicks on it
        // still run the adapter's handlers for that position.
        return lv.getAdapter().getView(position, null, lv);
    }

    private static void clickRow(Activity a, int list, int position, int button) {
        ListView lv = a.findViewById(list);
        lv.getAdapter().getView(position, null, lv).findViewById(button).performClick();
    }

    private static List<String> labels(Activity a, int list) {
        ListView lv = a.findViewById(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            out.add(text(lv.getAdapter().getView(i, null, lv).findViewById(R.id.txt_options_label)));
        return out;
    }

    private File insp() {
        // Mode 0 is MODE_PRIVATE; every inspection, record and image file the tests check lives
        // here.
        return app().getDir("Insp", 0);
    }

    private static String today() {
        // The local date in the same form that photo and document file names carry.
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }
}
