/*
 * Groups the content, loyalty and spot of a process, all null at first, with a deal flag that
 * starts false.
 */
package com.dornemex.beatapp.models;

public class CurrentProcessModel {

    public ContentModel content = null;
    public LoyaltyModel loyalty = null;
    public SpotModel spot = null;
    public Boolean isDealProcess = false;

    public CurrentProcessModel() {}

}
