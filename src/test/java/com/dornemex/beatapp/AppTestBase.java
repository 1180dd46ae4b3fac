/*
 * Shared base of the Robolectric tests: a backend server loaded from a sample data file runs once
 * per test class at the address the app's settings name, and helpers save a profile, place the
 * device, start MainActivity, run the main looper and poll conditions. After each test every
 * tracked activity is torn down, monitoring is stopped, each listed singleton's instance Timers
 * are cancelled and its instance field is nulled, and BaseActivity's static fields starting with
 * two underscores are reset, so the next test's App starts from a clean state.
 */
package com.dornemex.beatapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.dornemex.beatapp.activities.MainActivity;
import com.dornemex.beatapp.backend.BackendServer;
import com.dornemex.beatapp.models.ProfileModel;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Timer;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Shared set-up of the tests: the backend stand-in with its sample data runs for each test class,
 * Robolectric creates App for each test, and the app's singletons are cleared after each test so
 * that the next App starts from a clean state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Shared by all tests of a class: started in startBackend, stopped in stopBackend.
     */
    protected static BackendServer backend;
    /**
     * Collected so resetApp can destroy each activity a test started or tracked.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    /**
     * Names relative to com.dornemex.beatapp; each class must declare a static field named
     * instance, or resetApp fails at getDeclaredField.
     */
    private static final String[] SINGLETONS = {
            "Main", "Base", "Monitoring", "API.APIClient", "logic.FlowLogic", "logic.APILogic",
            "logic.ContentLogic", "logic.ContentsListLogic", "logic.BeaconsLogic", "logic.WifiLogic",
            "logic.GeofencesLogic", "logic.StatsLogic", "logic.ActionsLogic"};

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.start(backendUrl(), new File("stubs/backend/data/sample.json"));
    }

    /** The backend address that the app's API_BASE_URL setting names. */
    static String backendUrl() throws Exception {
        String settings = new String(Files.readAllBytes(Paths.get("src/main/res/values/settings.xml")));
        // Takes the text of the first element whose name attribute is API_BASE_URL, up to the next
        // '<'; the assert fails the class set-up if the settings file has no such element.
        Matcher m = Pattern.compile("name=\"API_BASE_URL\"[^>]*>([^<]+)<").matcher(settings);
        assertTrue(m.find());
        return m.group(1);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    protected static final int MALE = 1;
    protected static final int FEMALE = 2;

    /** The profile an earlier registration saved: registered, of the given gender and age. */
    protected static void saveProfile(int gender, int age) {
        ProfileModel profile = new ProfileModel();
        profile.name = "Ana";
        profile.surname = "Novak";
        profile.email = "ana@example.com";
        profile.gender = gender;
        // Month index 0 is January, so age 35 gives 1 January of the current year minus 35.
        profile.birthDate = new GregorianCalendar(Calendar.getInstance().get(Calendar.YEAR) - age, 0, 1).getTime();
        Main.shared().currentProfile = profile;
        // Saved as well as set, because tests that restart the app read the profile back from
        // storage.
        Main.saveLocalProfile();
    }

    /** The device's position, as its location providers report it. */
    protected static void deviceAt(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        // The shadow hands the fix to the location listeners; the idle then runs what they posted
        // on the main looper.
        shadowOf((LocationManager) App.getContext().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    /** Starts MainActivity as Android does, and stops it after the test. */
    protected ActivityController<MainActivity> startMain() {
        // setup() takes the activity through create, start and resume, so it is showing when the
        // test continues.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controllers.add(controller);
        idle();
        return controller;
    }

    /**
     * For activities a test builds itself, so resetApp destroys them too.
     */
    protected <T extends android.app.Activity> ActivityController<T> track(ActivityController<T> controller) {
        controllers.add(controller);
        return controller;
    }

    /** Runs what is queued on the main looper. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper while background threads (HTTP calls, timers) work, until done. */
    protected static void waitFor(String what, BooleanSupplier done) {
        // Fails after 15 seconds; each round sleeps 20 ms of real time for background threads,
        // then advances the main looper by 20 ms so delayed posts on it also run.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @After
    public void resetApp() throws Exception {
        for (ActivityController<?> controller : controllers) {
            try {
                // A RuntimeException here means the app already finished the activity, and
                // teardown goes on with the next one.
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished by the app
            }
        }
        Monitoring.shared().stopMonitoring();
        for (String name : SINGLETONS) {
            Class<?> cls = Class.forName("com.dornemex.beatapp." + name);
            Field instance = cls.getDeclaredField("instance");
            instance.setAccessible(true);
            Object singleton = instance.get(null);
            if (singleton != null) {
                for (Field f : cls.getDeclaredFields()) {
                    // Only non-static Timer fields of an existing instance are cancelled, so their
                    // tasks stop running into the next test.
                    if (f.getType() == Timer.class && !Modifier.isStatic(f.getModifiers())) {
                        f.setAccessible(true);
                        Timer timer = (Timer) f.get(singleton);
                        if (timer != null) timer.cancel();
                    }
                }
            }
            instance.set(null, null);
        }
        Class<?> base = Class.forName("com.dornemex.beatapp.activities.BaseActivity");
        for (Field f : base.getDeclaredFields()) {
            // Int fields become 0 and every other matching field gets Boolean.FALSE, so each such
            // field must be int or boolean.
            if (Modifier.isStatic(f.getModifiers()) && f.getName().startsWith("__")) {
                f.setAccessible(true);
                f.set(null, f.getType() == int.class ? (Object) 0 : (Object) Boolean.FALSE);
            }
        }
    }
}
