/*
 * Holds a beacon as the API describes it, filled from JSON by Gson. It carries an iBeacon-style
 * uuid/major/minor and an Eddystone-style namespace/instance pair, two ranges, an owner ID, and
 * the content, extra contents and loyalty spot that SpotModel(BeaconModel) copies.
 */
package com.dornemex.beatapp.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.UUID;

public class BeaconModel {

    /**
     * The two protocol codes, 1 and 2, kept as compile-time constants beside the protocol field.
     */
    public final static int BEACON_PROTOCOL_IBEACON = 1;
    public final static int BEACON_PROTOCOL_EDDYSTONE = 2;

    @SerializedName("id")
    public long ID;

    @SerializedName(value = "namespaceID")
    public String namespaceID;

    @SerializedName(value = "instanceID")
    public String instanceID;

    public String name;
    public UUID uuid;
    public long major;
    public long minor;

    public int stats_range;
    public int notif_range;
    public int protocol;

    @SerializedName("user_id")
    public long userID;

    public int action_type;

    /**
     * Main content, extra contents and loyalty spot are held by reference and shared with any
     * SpotModel built from this beacon.
     */
    public ContentModel content;
    public List<ContentExtModel> ext_contents;

    @SerializedName("loyalty_spot")
    public LoyaltySpotModel loyaltySpot;

}
