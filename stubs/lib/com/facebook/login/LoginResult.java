// Stand-in for the Facebook Android SDK's LoginResult: what a successful login reports; it holds
// the access token carrying the profile fields (see com.facebook.FacebookActivity).
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
