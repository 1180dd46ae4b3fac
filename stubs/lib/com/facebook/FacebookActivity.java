// Stand-in for the Facebook Android SDK's FacebookActivity, the login screen that
// LoginManager.logInWithReadPermissions starts for a result (request code
// LoginManager.REQUEST_CODE). It signs nobody in: when really started it finishes at once with
// RESULT_CANCELED. Needs a manifest entry (com.facebook.FacebookActivity).
//
// The result that CallbackManager.onActivityResult understands (a host or a test answers with it):
// - RESULT_CANCELED                                   -> FacebookCallback.onCancel()
// - RESULT_OK with extra EXTRA_PROFILE ("profile"), a String holding the profile's JSON object,
//   e.g. {"id":"1","first_name":"Ana","last_name":"Ruiz","email":"ana@example.com","gender":"female"}
//                                                     -> onSuccess(LoginResult); its access token's
//                                                        "me" request answers with that JSON object
// - RESULT_OK without a profile, or profile not JSON  -> onError(FacebookException)
// The starting Intent carries the requested permissions under EXTRA_PERMISSIONS ("permissions",
// a String ArrayList).
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class FacebookActivity extends Activity {
    public static final String EXTRA_PROFILE = "profile";
    public static final String EXTRA_PERMISSIONS = "permissions";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
