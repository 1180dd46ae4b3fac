// Stand-in for the SocialAuth Android library's SocialAuthAdapter: only the type, because the app
// only declares a field of it (ThemeFragmentBase) and calls nothing on it.
package org.brickred.socialauth.android;

public class SocialAuthAdapter {
}
