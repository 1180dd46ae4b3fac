/*
 * Holds a Wi-Fi network as the API sends it: name, SSID and BSSID, stats and notification ranges,
 * owner ID, action type, and its content, extra contents and loyalty spot. SpotModel(WifiModel)
 * copies ID, owner and the last three.
 */
package com.dornemex.beatapp.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WifiModel {

    @SerializedName("id")
    public long ID;

    public String name;
    public String ssid;
    public String bssid;
    public int stats_range;
    public int notif_range;

    @SerializedName("user_id")
    public long userID;

    public int action_type;

    public ContentModel content;
    public List<ContentExtModel> ext_contents;

    @SerializedName("loyalty_spot")
    public LoyaltySpotModel loyaltySpot;

    public WifiModel() {

    }

}
