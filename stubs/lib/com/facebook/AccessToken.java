// Stand-in for the Facebook Android SDK's AccessToken (what LoginResult.getAccessToken returns):
// it carries the profile fields handed back by the login activity, which the "me" request of
// GraphRequest answers with.
package com.facebook;

import org.json.JSONObject;

public class AccessToken {
    final JSONObject profile;

    AccessToken(JSONObject profile) {
        this.profile = profile;
    }
}
