/*
 * Links a spot to its loyalty programme, with addPoints read from the add_points key.
 */
package com.dornemex.beatapp.models;

import com.google.gson.annotations.SerializedName;

public class LoyaltySpotModel {

    public LoyaltyModel loyalty;

    @SerializedName("add_points")
    public int addPoints;

    public LoyaltySpotModel() {

    }

}
