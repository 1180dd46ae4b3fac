/*
 * Holds a circular area as the API sends it: centre latitude and longitude, a radius, the owner
 * user ID, and the content, extra contents and loyalty spot tied to it. SpotModel(GeofenceModel)
 * copies these.
 */
package com.dornemex.beatapp.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GeofenceModel {

    @SerializedName("id")
    public long ID;

    @SerializedName("user_id")
    public long userID;

    public String name;
    public double latitude;
    public double longitude;
    public float radius;

    public ContentModel content;
    public List<ContentExtModel> ext_contents;

    @SerializedName("loyalty_spot")
    public LoyaltySpotModel loyaltySpot;

    public GeofenceModel() {

    }

}
