/*
 * Tests RegisterProfileActivity as reached from MainActivity when no profile is saved.
 * openRegistration starts the main activity and builds the registration activity from the intent
 * it sent. It also waits for the register module before any test interacts. Helpers set the three
 * text fields and send a raw down and up touch. registeredWith polls the test backend's recorded
 * device fields until the expected e-mail arrives. Saved data is checked both in memory and after
 * Main.readLocalProfile reloads it.
 */
package com.dornemex.beatapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.bleesk.likit.R;
import com.dornemex.beatapp.activities.MainActivity;
import com.dornemex.beatapp.activities.RegisterProfileActivity;
import com.facebook.FacebookActivity;
import com.facebook.login.LoginManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * Job 14: registration, asked for by the register module when the profile has no name, surname
 * and e-mail.
 */
public class RegistrationTest extends AppTestBase {

    /** The app without a saved profile: the main screen sends the user to registration. */
    private RegisterProfileActivity openRegistration() {
        // No profile is saved first, so MainActivity sends the user on to registration.
        MainActivity main = startMain().get();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RegisterProfileActivity.class.getName(), intent.getComponent().getClassName());
        // The activity is built from the very intent that main started.
        RegisterProfileActivity register = track(Robolectric.buildActivity(RegisterProfileActivity.class, intent)).setup().get();
        // the backend has answered the app's start registration with the modules
        waitFor("the modules", () -> Main.hasModule(Main.BAP_MODULE_REGISTER));
        return register;
    }

    private static EditText field(Activity activity, int id) {
        return (EditText) activity.findViewById(id);
    }

    private static void fill(Activity activity, String name, String surname, String email) {
        field(activity, R.id.nameTF).setText(name);
        field(activity, R.id.surnameTF).setText(surname);
        field(activity, R.id.emailTF).setText(email);
    }

    /**
     * Unlike ScreenTestBase's press, this sends the down and up events (the up 50 ms later, at
     * point 1,1) with no idle() in between or after.
     */
    private static void press(Activity activity, int id) {
        View button = activity.findViewById(id);
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** The device as the backend last had it registered, once it has the given e-mail. */
    private static Map<String, String> registeredWith(String email) {
        // Only the first recorded device is read. The wait ends when its profile[email] field
        // equals the given address.
        waitFor("the registration with " + email, () -> email.equals(backend.devices().get(0).get("profile[email]")));
        return backend.devices().get(0);
    }

    @Test
    public void profileIsSavedAndTheDeviceRegistered() {
        RegisterProfileActivity register = openRegistration();

        fill(register, "Ana", "Ruiz", "ana@example.com");
        press(register, R.id.nextBtn);

        // Finishing shows that the form was accepted.
        assertTrue(register.isFinishing());
        // Reloading from storage makes the asserts check what was saved, not only what was kept in
        // memory.
        Main.readLocalProfile();
        assertEquals("Ana", Main.shared().currentProfile.name);
        assertEquals("Ruiz", Main.shared().currentProfile.surname);
        assertEquals("ana@example.com", Main.shared().currentProfile.email);
        Map<String, String> device = registeredWith("ana@example.com");
        // The register_data field holds a JSON string, which is parsed to check the name and
        // surname inside it.
        JsonObject registerData = JsonParser.parseString(device.get("profile[register_data]")).getAsJsonObject();
        assertEquals("Ana", registerData.get("name").getAsString());
        assertEquals("Ruiz", registerData.get("surname").getAsString());
    }

    @Test
    public void aWrongFieldIsPointedOutAndNothingIsSaved() {
        RegisterProfileActivity register = openRegistration();

        // Each case leaves exactly one field wrong: an empty name, an empty surname, an empty
        // e-mail, and an e-mail without an @.
        String[][] cases = {
                {"", "Ruiz", "ana@example.com"},
                {"Ana", "", "ana@example.com"},
                {"Ana", "Ruiz", ""},
                {"Ana", "Ruiz", "ana.example.com"}};
        // Parallel to cases: the field expected to be pointed out for each case.
        int[] wrongField = {R.id.nameTF, R.id.surnameTF, R.id.emailTF, R.id.emailTF};
        for (int i = 0; i < cases.length; i++) {
            fill(register, cases[i][0], cases[i][1], cases[i][2]);
            EditText wrong = field(register, wrongField[i]);
            // Focus is first placed on some other field, so the focus assertion proves the press
            // moved it. For the name case that is the surname field.
            field(register, wrongField[i] == R.id.nameTF ? R.id.surnameTF : R.id.nameTF).requestFocus();
            press(register, R.id.nextBtn);
            // the wrong field is the one shaken, focused and selected
            assertTrue("case " + i, wrong.isFocused());
            // The whole text must be selected; for an empty field that is 0 to 0.
            assertEquals(0, wrong.getSelectionStart());
            assertEquals(wrong.length(), wrong.getSelectionEnd());
        }

        // After all four failing presses, the activity stays open and no profile exists, neither
        // in memory nor in storage.
        assertFalse(register.isFinishing());
        assertNull(Main.shared().currentProfile);
        Main.readLocalProfile();
        assertNull(Main.shared().currentProfile);
    }

    @Test
    public void facebookFillsTheForm() {
        RegisterProfileActivity register = openRegistration();

        // The Facebook button starts FacebookActivity for a result with LoginManager's request
        // code.
        press(register, R.id.facebookBtn);
        ShadowActivity.IntentForResult login = shadowOf(register).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(LoginManager.REQUEST_CODE, login.requestCode);

        // the signed-in user's answer from the login screen
        Intent result = new Intent().putExtra(FacebookActivity.EXTRA_PROFILE,
                "{\"id\":\"7\",\"first_name\":\"Marta\",\"last_name\":\"Novak\",\"email\":\"marta@example.com\",\"gender\":\"female\"}");
        // The login screen's answer is delivered back as a RESULT_OK carrying the profile JSON.
        shadowOf(register).receiveResult(login.intent, Activity.RESULT_OK, result);
        idle();
        assertEquals("Marta", field(register, R.id.nameTF).getText().toString());
        assertEquals("Novak", field(register, R.id.surnameTF).getText().toString());
        assertEquals("marta@example.com", field(register, R.id.emailTF).getText().toString());

        press(register, R.id.nextBtn);
        Main.readLocalProfile();
        assertEquals("Marta", Main.shared().currentProfile.name);
        // "female" from the login becomes gender 2, stored in the profile and sent to the backend
        // as the string "2".
        assertEquals(2, Main.shared().currentProfile.gender);
        assertEquals("2", registeredWith("marta@example.com").get("profile[gender]"));
    }

    @Test
    public void privacyLinkOpensThePolicy() {
        RegisterProfileActivity register = openRegistration();

        press(register, R.id.privacyBtn);
        Intent intent = shadowOf(register).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(WLSConfig.PRIVACY_POLICY_LINK), intent.getData());
    }
}
