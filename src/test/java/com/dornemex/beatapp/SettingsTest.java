/*
 * Drives the profile settings screen end to end through MainActivity. Each test seeds a saved
 * profile, and sometimes saved categories, before starting the activity, then waits for the
 * register module. It then acts on the settings views by id and presses save. Finally it rereads
 * local storage and the device record the backend received. savedProfile has to run before
 * startMain so the app finds the seeded profile when it starts. The helpers settings() and
 * category() look the views up again on every call.
 */
package com.dornemex.beatapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.bleesk.likit.R;
import com.dornemex.beatapp.activities.MainActivity;
import com.dornemex.beatapp.fragments.SettingsFragment;
import com.dornemex.beatapp.fragments.WelcomeFragment;
import com.dornemex.beatapp.logic.FlowLogic;
import com.dornemex.beatapp.models.ProfileModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

import org.junit.Test;

/**
 * Job 15: the profile settings (gender, birth year, offer categories), asked for by
 * FlowLogic.checkProfile and opened from the sidebar.
 */
public class SettingsTest extends AppTestBase {

    /**
     * Checkbox ids in display order. category(i) maps the 1-based category number onto this array,
     * and that number is what the saved list and the backend string hold: unchecking boxes 3 and 5
     * saves [1, 2, 4, 6].
     */
    private static final int[] CATEGORIES = {R.id.category1, R.id.category2, R.id.category3,
            R.id.category4, R.id.category5, R.id.category6};

    /**
     * Set by each test from startMain and kept so the sidebar test can find settingsBtn in the
     * activity's own view tree.
     */
    private MainActivity main;

    /** A profile an earlier run saved: registered, with or without a birth date. */
    private static void savedProfile(Integer birthYear, int gender) {
        ProfileModel profile = new ProfileModel();
        profile.name = "Ana";
        profile.surname = "Ruiz";
        profile.email = "ana@example.com";
        profile.gender = gender;
        // A null year leaves birthDate unset. Otherwise it becomes 1 January of that year.
        if (birthYear != null) {
            Calendar born = Calendar.getInstance();
            // clear() wipes the time fields that getInstance filled from the current moment, so
            // the stored date is midnight and depends only on the year.
            born.clear();
            born.set(birthYear, Calendar.JANUARY, 1);
            profile.birthDate = born.getTime();
        }
        // The profile goes into the shared Main state and is then persisted, so it is on disk
        // before the activity starts and reads it.
        Main.shared().currentProfile = profile;
        Main.saveLocalProfile();
    }

    private View settings() {
        // Checking the fragment type on every lookup turns a wrong screen into an assertion
        // failure here, rather than a cast error or a null view later.
        assertTrue(FlowLogic.shared().currentFragment instanceof SettingsFragment);
        return FlowLogic.shared().currentFragment.getView();
    }

    private CheckBox category(int i) {
        // Category numbers are 1-based, so category(3) reads CATEGORIES[2], the third checkbox.
        return (CheckBox) settings().findViewById(CATEGORIES[i - 1]);
    }

    /** The device as the backend last had it registered, once the condition holds. */
    private static Map<String, String> registered(String what, java.util.function.Predicate<Map<String, String>> done) {
        // Sending is asynchronous, so this polls until the backend holds a device and its first
        // record passes the predicate. Only device 0 is read, so each test expects a single
        // registered device.
        waitFor(what, () -> !backend.devices().isEmpty() && done.test(backend.devices().get(0)));
        return backend.devices().get(0);
    }

    @Test
    public void profileSettingsAreSavedAndSent() {
        savedProfile(null, 0);
        main = startMain().get();
        // Waiting for the register module lets the startup flow settle on its first screen before
        // current_screen is read.
        waitFor("the modules", () -> Main.hasModule(Main.BAP_MODULE_REGISTER));

        // no birth date yet: the settings come first, every category on
        assertEquals(FlowLogic.CURRENT_SCREEN_SETTINGS, FlowLogic.shared().current_screen);
        for (int i = 1; i <= 6; i++) assertTrue(category(i).isChecked());

        ((RadioButton) settings().findViewById(R.id.genderMaleRB)).performClick();
        ((EditText) settings().findViewById(R.id.birthYearTF)).setText("1985");
        // A click toggles the box, so categories 3 and 5 go from on to off, leaving 1, 2, 4 and 6
        // checked.
        category(3).performClick();
        category(5).performClick();
        settings().findViewById(R.id.saveBtn).performClick();
        // idle() runs the queued main-looper work, so the save handler and the switch to
        // WelcomeFragment finish before the assertions.
        idle();

        assertTrue(FlowLogic.shared().currentFragment instanceof WelcomeFragment);
        // Rereading from storage, instead of trusting the in-memory profile, shows the save
        // reached disk. The male button maps to gender 1.
        Main.readLocalProfile();
        assertEquals(1, Main.shared().currentProfile.gender);
        assertEquals(1985, Base.getYear(Main.shared().currentProfile.birthDate));
        Main.readOfflineSelectedCategories();
        assertEquals(Arrays.asList(1, 2, 4, 6), Main.shared().selectedCategories);
        // The wait keys on the birth year, since the backend may still hold an earlier
        // registration without it. Categories then arrive joined with semicolons.
        Map<String, String> device = registered("the settings sent", d -> "1985".equals(d.get("profile[birth_year]")));
        assertEquals("1", device.get("profile[gender]"));
        assertEquals("1;2;4;6", device.get("profile[categories]"));
        assertEquals("ana@example.com", device.get("profile[email]"));
    }

    @Test
    public void sidebarSettingsShowTheProfileAndAnEmptyYearClearsTheBirthDate() {
        // With a birth year saved, start goes straight to WelcomeFragment, and the saved
        // categories 2 and 3 should come back as the only checked boxes.
        savedProfile(1990, 2);
        Main.shared().selectedCategories = new ArrayList<>(Arrays.asList(2, 3));
        Main.saveOfflineSelectedCategories();
        main = startMain().get();
        waitFor("the modules", () -> Main.hasModule(Main.BAP_MODULE_REGISTER));
        assertTrue(FlowLogic.shared().currentFragment instanceof WelcomeFragment);

        // sidebarBtn lives in the fragment's view while settingsBtn lives in the activity's, hence
        // the two different lookups.
        FlowLogic.shared().currentFragment.getView().findViewById(R.id.sidebarBtn).performClick();
        main.findViewById(R.id.settingsBtn).performClick();
        idle();

        assertTrue(((RadioButton) settings().findViewById(R.id.genderFemaleRB)).isChecked());
        assertFalse(((RadioButton) settings().findViewById(R.id.genderMaleRB)).isChecked());
        assertEquals("1990", ((EditText) settings().findViewById(R.id.birthYearTF)).getText().toString());
        // The category number goes into the assertion message, so a mismatch names the box.
        for (int i = 1; i <= 6; i++) assertEquals("category " + i, i == 2 || i == 3, category(i).isChecked());

        ((EditText) settings().findViewById(R.id.birthYearTF)).setText("");
        // Turning category 1 on gives 1;2;3, the string the wait below keys on.
        category(1).performClick();
        settings().findViewById(R.id.saveBtn).performClick();
        idle();

        Main.readLocalProfile();
        assertNull(Main.shared().currentProfile.birthDate);
        assertEquals(2, Main.shared().currentProfile.gender);
        Map<String, String> device = registered("the settings sent", d -> "1;2;3".equals(d.get("profile[categories]")));
        assertEquals("0", device.get("profile[birth_year]"));
        assertEquals("2", device.get("profile[gender]"));
    }
}
