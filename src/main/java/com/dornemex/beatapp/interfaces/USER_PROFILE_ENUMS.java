/*
 * Integer codes for a user profile's gender and age band. Both groups start at 1, so a value has
 * meaning only together with its group.
 */
package com.dornemex.beatapp.interfaces;

public class USER_PROFILE_ENUMS {
    public final static int USER_PROFILE_GENDER_MALE  = 1;
    public final static int USER_PROFILE_GENDER_FEMALE = 2;

    public final static int USER_PROFILE_AGE_CHILDREN  = 1;
    public final static int USER_PROFILE_AGE_TEENAGERS  = 2;
    public final static int USER_PROFILE_AGE_YOUNG  = 3;
    public final static int USER_PROFILE_AGE_ADULTS  = 4;
    public final static int USER_PROFILE_AGE_MATURE  = 5;
    public final static int USER_PROFILE_AGE_PENSIONERS  = 6;

}
