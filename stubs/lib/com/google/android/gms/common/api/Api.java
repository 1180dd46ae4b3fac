// Stand-in for Google Play services' Api: a token naming an API that is added to a
// GoogleApiClient (LocationServices.API); it carries nothing.
package com.google.android.gms.common.api;

public final class Api {
}
