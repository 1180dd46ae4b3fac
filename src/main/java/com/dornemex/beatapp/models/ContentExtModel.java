/*
 * Pairs a ContentModel with a from/to time, a list of days, and profile age and gender lists,
 * which Gson reads from the singular keys profile_age and profile_gender.
 */
package com.dornemex.beatapp.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ContentExtModel {

    public Date fromTm;
    public Date toTm;
    public String[] days;

    @SerializedName("profile_age")
    public String[] profile_ages;

    @SerializedName("profile_gender")
    public String[] profile_genders;

    public ContentModel content;

    public ContentExtModel() {
        
    }

}
