/*
 * One entry of a contents list: the content, when it was notified, and viewed and pinned flags
 * that start false.
 */
package com.dornemex.beatapp.models;

import java.util.Date;

public class ContentsListItemModel {

    public Boolean isViewed = false;
    public Date notifDate;
    public Boolean isPinned = false;
    public ContentModel content;

    public ContentsListItemModel() { }

}
