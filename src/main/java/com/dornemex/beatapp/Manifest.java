/*
 * Holds the name of the app's cloud-to-device messaging permission.
 */
package com.dornemex.beatapp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.dornemex.beatapp.permission.C2D_MESSAGE";
    }
}
