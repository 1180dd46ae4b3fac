/*
 * Holds a loyalty programme read by Gson. type holds one of the four LOYALTY_TYPE codes, alongside
 * point counters, flags, a maximum, a block time string and a list of deals.
 */
package com.dornemex.beatapp.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LoyaltyModel {

    /**
     * Static but not final, so these codes can be reassigned at run time.
     */
    public static int LOYALTY_TYPE_POINTS = 1;
    public static int LOYALTY_TYPE_STAMPS = 2;
    public static int LOYALTY_TYPE_COUPON = 3;
    public static int LOYALTY_TYPE_BARCODE = 4;

    @SerializedName("id")
    public long ID;

    public int type;
    public int spotAddPoints;

    /**
     * Gson builds through the no-argument constructor, so when the points key is absent, -1 and
     * the false flags stay.
     */
    public int points = -1;
    public Boolean points_added = false;
    public Boolean can_add_points = false;
    public Boolean auto_points = false;

    @SerializedName("max_points")
    public int maxPoints;
    @SerializedName("block_tm")
    public String blockTm;

    @SerializedName("deals")
    public List<LoyaltyDealModel> deals;

    public LoyaltyModel() {

    }

}
