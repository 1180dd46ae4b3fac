// Stand-in for the Facebook Android SDK's GraphResponse: passed to
// GraphRequest.GraphJSONObjectCallback.onCompleted; the app reads nothing from it.
package com.facebook;

public class GraphResponse {
}
