/*
 * Holds a deal with a points value, plus its content, extra contents and loyalty spot, read from
 * JSON by Gson.
 */
package com.dornemex.beatapp.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LoyaltyDealModel {

    public int points;
    public ContentModel content;

    public List<ContentExtModel> ext_contents;

    @SerializedName("loyalty_spot")
    public LoyaltySpotModel loyaltySpot;

    public LoyaltyDealModel() {

    }

}
