/*
 * Holds an ID, a point count and the time of its last update.
 */
package com.dornemex.beatapp.models;

import java.util.Date;

public class LoyaltyPointModel {

    public long ID;
    public Date last_update;
    public int points;

    public LoyaltyPointModel() {

    }

}
