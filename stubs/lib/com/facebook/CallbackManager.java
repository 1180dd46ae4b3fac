// Stand-in for the Facebook Android SDK's CallbackManager: it holds the login callback that
// LoginManager.registerCallback gives it, and onActivityResult reports the result of the login
// activity (request code LoginManager.REQUEST_CODE) to it. What the result carries is described in
// FacebookActivity.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.json.JSONException;
import org.json.JSONObject;

public class CallbackManager {
    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private FacebookCallback<LoginResult> loginCallback;

    private CallbackManager() {
    }

    /** Called by LoginManager.registerCallback. */
    public void setLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    /** Returns whether the result was the login activity's and was reported. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.REQUEST_CODE || loginCallback == null) return false;

        if (resultCode == Activity.RESULT_CANCELED) {
            loginCallback.onCancel();
            return true;
        }

        String profile = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_PROFILE);
        if (resultCode != Activity.RESULT_OK || profile == null) {
            loginCallback.onError(new FacebookException("login result without a profile"));
            return true;
        }

        try {
            loginCallback.onSuccess(new LoginResult(new AccessToken(new JSONObject(profile))));
        } catch (JSONException ex) {
            loginCallback.onError(new FacebookException("profile is not JSON: " + ex.getMessage()));
        }
        return true;
    }
}
