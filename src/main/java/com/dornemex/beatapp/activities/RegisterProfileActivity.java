/*
 * Collects a user's name, surname and email for registration, typed in or prefilled from a
 * Facebook Graph request after a Facebook login, and stores them on the shared profile. onCreate
 * registers a Facebook login callback with a CallbackManager, inflates the layout and wires the
 * touch listeners. onActivityResult forwards login results to that manager so the callback can
 * reach getFacebookData, which fills the text fields. The next button or the email field's done
 * action runs goNext, which either flags the first bad field or saves the profile, asks APILogic
 * to register the device and closes the activity.
 */
package com.dornemex.beatapp.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dornemex.beatapp.Main;
import com.dornemex.beatapp.WLSConfig;
import com.dornemex.beatapp.logic.APILogic;
import com.dornemex.beatapp.logic.FlowLogic;
import com.dornemex.beatapp.models.ProfileModel;
import com.bleesk.likit.R;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.mustafaferhan.debuglog.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

public class RegisterProfileActivity extends BaseActivity {
    /**
     * Created in onCreate before any login can start; onActivityResult relies on it being non-null
     * to deliver Facebook login results to the registered callback.
     */
    private CallbackManager _callbackManager;

    //----------------------------------------------------------------------------------------------
    //                                          LOGIC
    //----------------------------------------------------------------------------------------------
    final void goNext()
    {
        EditText nameTF = (EditText)findViewById(R.id.nameTF);
        EditText surnameTF = (EditText)findViewById(R.id.surnameTF);
        EditText emailTF = (EditText)findViewById(R.id.emailTF);

        // The checks run only when WLSConfig.REGISTER_MANDATORY is set; otherwise every field may
        // be empty and goes straight to the save branch. Because the checks are chained with
        // else-if, only the first failing field, in name, surname, email order, is shaken and
        // focused per press.
        if (WLSConfig.REGISTER_MANDATORY && nameTF.getText().toString().isEmpty())
        {
            YoYo.with(Techniques.Shake).duration(400).playOn(nameTF);
            nameTF.requestFocus();
            // Selecting the existing text lets the user overwrite the field immediately.
            nameTF.selectAll();
        }
        else
        if (WLSConfig.REGISTER_MANDATORY && surnameTF.getText().toString().isEmpty())
        {
            YoYo.with(Techniques.Shake).duration(400).playOn(surnameTF);
            surnameTF.requestFocus();
            surnameTF.selectAll();
        }
        else
        if ( WLSConfig.REGISTER_MANDATORY &&
            (TextUtils.isEmpty(emailTF.getText().toString()) ||
            android.util.Patterns.EMAIL_ADDRESS.matcher(emailTF.getText().toString()).matches() == false) )
        {
            YoYo.with(Techniques.Shake).duration(500).playOn(emailTF);
            emailTF.requestFocus();
            emailTF.selectAll();
        }
        else
        {
            // The shared profile may not exist yet, for example on first launch, so it is created
            // here before the fields are written; any other profile data such as gender from
            // Facebook is kept.
            if (Main.shared().currentProfile == null)
                Main.shared().currentProfile = new ProfileModel();

            Main.shared().currentProfile.name = nameTF.getText().toString();
            Main.shared().currentProfile.surname = surnameTF.getText().toString();
            Main.shared().currentProfile.email = emailTF.getText().toString();
            // The profile is saved locally before the device registration call so that call can
            // use the new values, and the activity is closed only after both.
            Main.saveLocalProfile();

            APILogic.shared().registerDevice();

            finish();
        }
    }

    //----------------------------------------------------------------------------------------------
    //                                      UI SETUP
    //----------------------------------------------------------------------------------------------
    private void setupUI()
    {
        // Applies the shared regular font to every label, button and text field; it must run after
        // setContentView because it looks the views up by id.
        TextView headerTitle = (TextView)findViewById(R.id.headerTitle);
        headerTitle.setTypeface(Main.font_Regular);

        TextView nameTitle = (TextView)findViewById(R.id.nameTitle);
        nameTitle.setTypeface(Main.font_Regular);
        TextView surnameTitle = (TextView)findViewById(R.id.surnameTitle);
        surnameTitle.setTypeface(Main.font_Regular);
        TextView emailTitle = (TextView)findViewById(R.id.emailTitle);
        emailTitle.setTypeface(Main.font_Regular);

        Button facebookBtn = (Button)findViewById(R.id.facebookBtn);
        facebookBtn.setTypeface(Main.font_Regular);
        Button privacyBtn = (Button)findViewById(R.id.privacyBtn);
        privacyBtn.setTypeface(Main.font_Regular);

        EditText nameTF = (EditText)findViewById(R.id.nameTF);
        nameTF.setTypeface(Main.font_Regular);
        EditText surnameTF = (EditText)findViewById(R.id.surnameTF);
        surnameTF.setTypeface(Main.font_Regular);
        EditText emailTF = (EditText)findViewById(R.id.emailTF);
        emailTF.setTypeface(Main.font_Regular);
    }

    private void setupUILogic()
    {
        EditText emailTF = (EditText)findViewById(R.id.emailTF);

        // The "optional" hint only makes sense when the fields can be skipped, so it is hidden
        // when registration is mandatory.
        if (WLSConfig.REGISTER_MANDATORY)
        {
            TextView optionalLabel = (TextView)findViewById(R.id.optionalLabel);
            optionalLabel.setVisibility(View.GONE);
        }

        Button facebookBtn = (Button)findViewById(R.id.facebookBtn);
        facebookBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // These buttons act on ACTION_DOWN, not on a click, so the action fires as soon as
                // the finger touches. Every other action, including move, up and cancel, restores
                // full opacity. Returning false lets the button keep its normal touch handling.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(0.5f);
                        // Starts the Facebook login asking for the public profile and email; the
                        // outcome returns through onActivityResult to the callback registered in
                        // onCreate.
                        LoginManager.getInstance()
                                .logInWithReadPermissions(RegisterProfileActivity.this, Arrays.asList("public_profile", "email"));
                        break;

                    default:
                        v.setAlpha(1.0f);
                        break;
                }
                return false;
            }
        });

        Button privacyBtn = (Button)findViewById(R.id.privacyBtn);
        privacyBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(0.5f);

                        // Opens the configured privacy policy address in whatever app handles an
                        // ACTION_VIEW intent for it.
                        Uri webpage = Uri.parse(WLSConfig.PRIVACY_POLICY_LINK);

                        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                        startActivity(intent);

                        break;

                    default:
                        v.setAlpha(1.0f);
                        break;
                }
                return false;
            }
        });

        ImageButton nextBtn = (ImageButton)findViewById(R.id.nextBtn);
        nextBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(0.5f);
                        goNext();
                        break;

                    default:
                        v.setAlpha(1.0f);
                        break;
                }
                return false;
            }
        });

        View mainView = findViewById(R.id.view);
        mainView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the background view hides the soft keyboard and moves focus off the
                // text fields; returning false keeps the touch available to other handlers.
                InputMethodManager inputManager =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                v.requestFocus();
                return false;
            }
        });

        emailTF.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;

                // Only the keyboard's done action on the email field submits the form; other
                // actions return false so the default behaviour still applies.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

                    goNext();

                    handled = true;
                }

                return handled;
            }
        });

    }

    //----------------------------------------------------------------------------------------------
    //                                      FACEBOOK
    //----------------------------------------------------------------------------------------------
    public void getFacebookData(LoginResult loginResult) {
        // Requests the logged-in user's own Graph data with the login's access token; the callback
        // runs when the asynchronous request completes.
        GraphRequest request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        DebugLog.i("facebook login data: " + object);
                        try {

                            EditText nameTF = (EditText)findViewById(R.id.nameTF);
                            // getString throws JSONException when a key is absent, for example
                            // when the user declined the email permission. The fields before the
                            // failing key stay filled, the later ones and the gender are skipped,
                            // and the exception is only logged.
                            nameTF.setText(object.getString("first_name"));

                            EditText surnameTF = (EditText)findViewById(R.id.surnameTF);
                            surnameTF.setText(object.getString("last_name"));

                            EditText emailTF = (EditText)findViewById(R.id.emailTF);
                            emailTF.setText(object.getString("email"));

                            if (Main.shared().currentProfile == null)
                                Main.shared().currentProfile = new ProfileModel();

                            // optString returns an empty string for a missing key, so only "male"
                            // in any case gives 1 and every other value, including a missing
                            // gender, gives 2. The gender is stored on the shared profile
                            // immediately, while the text fields are saved only when goNext
                            // succeeds.
                            Main.shared().currentProfile.gender = object.optString("gender").equalsIgnoreCase("male") ? 1 : 2;
                        }
                        catch (JSONException ex)
                        {
                            DebugLog.i("facebook login data parse exception: " + ex.toString());
                        }
                    }
                });

        Bundle parameters = new Bundle();
        // Lists the Graph fields read by the callback; a field not requested here would be missing
        // from the response object.
        parameters.putString("fields", "id,first_name,last_name,email,gender");

        request.setParameters(parameters);
        request.executeAsync(); // Ejecutamos la petición
    }

    //----------------------------------------------------------------------------------------------
    //                                          ANDROID
    //----------------------------------------------------------------------------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The Facebook login activity returns here, and the CallbackManager turns that result into
        // the onSuccess, onCancel or onError call registered in onCreate.
        _callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("RegisterProfileActivity", "onCreate");

        // The SDK is initialized before the CallbackManager is created and the LoginManager is
        // used.
        FacebookSdk.sdkInitialize(getApplicationContext());

        _callbackManager = CallbackManager.Factory.create();
        // Registered on every creation of this activity. On success the login result goes to
        // getFacebookData to prefill the form; cancel and error are only logged and leave the form
        // unchanged.
        LoginManager.getInstance().registerCallback(_callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult loginResult) { // Cuando inicia sesión correctamente
                        DebugLog.i("Facebook login: success");
                        getFacebookData(loginResult);
                    }

                    @Override
                    public void onCancel() { // Cuando cancela el inicio de sesión
                        DebugLog.i("Facebook login: cancel");
                    }

                    @Override
                    public void onError(FacebookException exception) { // Cuando hay un error
                        DebugLog.i("Facebook login: error - " + exception.toString());
                    }
                });

        // The layout is set before setupUI and setupUILogic because both look up views by id.
        setContentView(R.layout.register);

        this.setupUI();
        this.setupUILogic();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reports this screen to FlowLogic each time the activity comes to the foreground,
        // including returning from the Facebook login or the privacy page.
        FlowLogic.shared().setCurrentScreen(5);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
