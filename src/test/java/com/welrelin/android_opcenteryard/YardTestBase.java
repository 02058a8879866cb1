/*
 * Runs every subclass test under Robolectric with a fresh YardServer, which is started before each
 * test and stopped after it, together with any login sender. Setup resets the app's statics,
 * grants PERMISSIONS, fakes disk space and media, and sets the line number the phone reports.
 * Screens opened through launch and next are kept with their controllers by identity, so close can
 * pause, stop and destroy them. polling and gpsListeners show what a screen has left running, and
 * waitFor pumps the main looper while worker threads answer.
 */
package com.welrelin.android_opcenteryard;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.welrelin.android_opcenteryard_businessentity.AppCommons;
import com.welrelin.android_opcenteryard_businessentity.AppState;
import com.welrelin.android_opcenteryard_businessentity.ConfigSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import yardserver.YardServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sets the phone up as a user's would be (permissions granted, a line number) and runs the
 * replacement yard server from stubs/server on the port that app_url names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class YardTestBase {

    /**
     * The line number set in every setup; a subclass switches it with setPhone before launching.
     */
    public static final String KNOWN_PHONE = "5551234567";

    /**
     * All are granted in setup, so permission checks succeed as on a phone where the user has
     * allowed everything.
     */
    public static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
            Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};

    protected YardServer server;

    /**
     * Every login screen launched, kept so that stopServer can stop its sender task.
     */
    private final List<LoginActivity> started = new ArrayList<>();

    /**
     * Keyed by identity, so each screen instance finds its own controller. close on a screen that
     * is not registered gets null and fails.
     */
    private final Map<Activity, ActivityController<?>> controllers = new IdentityHashMap<>();

    @Before
    public void startServerAndPhone() {
        // A new server for each test, started from the JSON data file and stopped in stopServer.
        server = YardServer.start(8765, Paths.get("stubs/server/yard-data.json"));
        // Statics survive between tests in one sandbox: each test starts as a fresh install.
        AppState.mConfig = new ConfigSettings();
        // Resets the number held in AppState, which is separate from the TelephonyManager line
        // that setPhone sets.
        AppState.setPhoneNumber("0000000000");
        // Clears a running flag that an earlier test's transmission may have left set.
        AppCommons.setIsTransmitQueueRunnning(false);
        // 8 GB free of 32 GB, as a working phone has.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 8388608, 2097152, 2097152);
        // Robolectric's player plays only sounds it is told of: the scan beep lasts a fifth of a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        shadowOf(app()).grantPermissions(PERMISSIONS);
        setPhone(KNOWN_PHONE);
    }

    @After
    public void stopServer() {
        // Login's sender sleeps a minute between rounds; no later test should meet it.
        for (LoginActivity login : started)
            login.task.stop();
        // Null when start threw, so that failure is not hidden by another one.
        if (server != null)
            server.stop();
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected void setPhone(String number) {
        TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        // Sets the number on the shadow TelephonyManager; screens that read it afterwards see the
        // new value.
        shadowOf(tm).setLine1Number(number);
    }

    /** Starts the app as the launcher does. */
    protected ActivityController<LoginActivity> launch() {
        // setup takes the activity through create, start and resume.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        started.add(controller.get());
        controllers.put(controller.get(), controller);
        return controller;
    }

    /** Opens the screen that 'from' started last, as the system would. */
    protected <T extends Activity> T next(Activity from, Class<T> screen) {
        // getNextStartedActivity consumes the intent, so a started screen can be opened only once.
        // The assertion fails when the last start was for a different class.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** Leaves a screen that launch or next opened as the system does: pause, stop, destroy. */
    protected void close(Activity screen) {
        controllers.get(screen).pause().stop().destroy();
    }

    /** True while one of the screen's handlers still holds one of its runnables. */
    protected static boolean polling(Activity screen) throws Exception {
        List<Handler> handlers = new ArrayList<>();
        List<Runnable> runnables = new ArrayList<>();
        // Walks declared fields from the screen's class up to, but not including, Activity. Static
        // fields are read with a null target.
        for (Class<?> c = screen.getClass(); c != Activity.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                f.setAccessible(true);
                Object value = f.get(Modifier.isStatic(f.getModifiers()) ? null : screen);
                if (value instanceof Handler)
                    handlers.add((Handler) value);
                if (value instanceof Runnable)
                    runnables.add((Runnable) value);
            }
        }
        // Every handler is checked against every runnable. A runnable that is posted but not held
        // in a field goes unseen.
        for (Handler h : handlers)
            for (Runnable r : runnables)
                if (h.hasCallbacks(r))
                    return true;
        return false;
    }

    /** How many listeners the phone's GPS provider is feeding. */
    protected int gpsListeners() {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        return shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size();
    }

    /** Runs the main looper until the condition holds: server calls run on worker threads. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // Checks every 20 ms for at most 15 seconds; each round first runs what worker threads
        // have posted to the main looper.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
        }
        fail("timed out waiting");
    }
}
