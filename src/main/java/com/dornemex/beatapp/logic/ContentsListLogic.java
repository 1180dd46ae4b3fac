package com.dornemex.beatapp.logic;

import com.dornemex.beatapp.Base;
import com.dornemex.beatapp.Main;
import com.dornemex.beatapp.models.ContentModel;
import com.dornemex.beatapp.models.ContentsListItemModel;
import com.dornemex.beatapp.models.CurrentProcessModel;
import com.dornemex.beatapp.models.LoyaltySpotModel;
import com.dornemex.beatapp.models.SpotModel;

import java.util.ArrayList;
import java.util.Date;

/**
 * Static helpers over Main.shared().contentsList, which is kept newest first. A null list is
 * replaced by an empty one and treated as no match.
 */
public class ContentsListLogic {
    private static final String TAG = "ContentsListLogic";
    private static ContentsListLogic instance = null;

    private ContentsListLogic() {
    }

    // adds content to contents list or updates existing item
    public static void addItemWithContent(ContentModel content, Boolean clearNotifDate){
        // content already there, needs to be updated
        ContentsListItemModel contentsListItem = updateItemWithContent(content);
        if (contentsListItem == null){
            contentsListItem = new ContentsListItemModel();
            contentsListItem.content = content;
            // if no local copy of contentsList, init empty one
            if (Main.shared().contentsList == null){
                Main.shared().contentsList = new ArrayList<>();
            }
            if (contentsListItem.content == null) return;
            Main.shared().contentsList.add(0, contentsListItem);
        }

        // save
        Main.saveOfflineContentsList();

        // load content assets for list
        contentsListItem.content.loadAssets(null);
        // send notification - only if it has text
        sendNotification(contentsListItem, clearNotifDate);
    }


    /**
     * IDs of 0 or less never match. Returns the first item with that content ID.
     */
    public static ContentsListItemModel findItemWithContentID(long contentID){
        ContentsListItemModel contentsListItem = null;
        if (contentID <= 0) return null;
        if (Main.shared().contentsList == null) {
            Main.shared().contentsList = new ArrayList<>();
            return null;
        }
        for ( int i = 0; i < Main.shared().contentsList.size(); i++){
            contentsListItem = Main.shared().contentsList.get(i);
            if ( contentsListItem.content != null && contentsListItem.content.ID == contentID){
                return contentsListItem;
            }
        }
        return null;
    }

    // forces user content preview, ignoring content protection block
    public static void previewContentsListItem(long contentID){
        ContentsListItemModel currentItem = ContentsListLogic.findItemWithContentID(contentID);
        CurrentProcessModel updateProcess = new CurrentProcessModel();

        // content exists
        if (currentItem != null && currentItem.content != null){
            // save current screen
            FlowLogic.shared().setCurrentScreen(FlowLogic.CURRENT_SCREEN_PREVIEW);

            // set loyalty if needed
            if (currentItem.content.isLoyalty){
                updateProcess.loyalty = Main.getLoyaltyPointsItemWithID(currentItem.content.loyaltyID);
                updateProcess.spot = new SpotModel(currentItem.content.parentSpotID, currentItem.content.parentSpotType);
                updateProcess.spot.loyaltySpot = new LoyaltySpotModel();
                updateProcess.spot.loyaltySpot.loyalty = updateProcess.loyalty;
                if (updateProcess.loyalty != null) updateProcess.spot.loyaltySpot.addPoints = updateProcess.loyalty.spotAddPoints;
            }
            // set content
            updateProcess.content = currentItem.content;
            ContentLogic.shared().showUserContent(updateProcess, true);
        }
    }

    // fnc removes contents list item with contentID
    public static void removeItemWithContentID(long contentID){
        if (contentID <= 0) return;
        if (Main.shared().contentsList == null) {
            Main.shared().contentsList = new ArrayList<>();
            return;
        }
        ContentsListItemModel contentsListItem = null;
        int i;
        for ( i = 0; i < Main.shared().contentsList.size(); i++){
            contentsListItem = Main.shared().contentsList.get(i);
            if ( contentsListItem.content != null && contentsListItem.content.ID == contentID){
                break;
            }
            contentsListItem = null;
        }

        if (contentsListItem != null){
            Main.shared().contentsList.remove(contentsListItem);
            // save for offline
            Main.saveOfflineContentsList();
        }
    }

    // sends notification in background, at most once per NOTIFICATION_BLOCK_TIME
    public static void sendNotification(ContentsListItemModel contentsListItem, Boolean clearNotifDate) {
        // if empty string is set, we do not send any notification
        // text is referenced from current language set
        if (contentsListItem.content.contentLang().pushText != null && contentsListItem.content.contentLang().pushText.isEmpty()) return;

        Date notifDate = contentsListItem.notifDate;
        if (clearNotifDate){
            notifDate = null;
        }

        Date currentDate = new Date();
        // has not been sent notification in last period
        if (notifDate == null || (currentDate.getTime() - notifDate.getTime()) > (Main.shared().NOTIFICATION_BLOCK_TIME * 1000)) {
            if (Main.isBackgroundModeAll()) {
                // send beat notification or loyalty notification with data
                Base.postNotification(contentsListItem.content.contentLang().pushText, contentsListItem.content.isLoyalty, contentsListItem.content.ID, contentsListItem.content.isBeaconTriggered, contentsListItem.content.isGeofenceTriggered);
            }
            // set notifDate to contentsListItem
            ContentsListLogic.setItemNotifDate(currentDate, contentsListItem.content.ID);
        }
    }

    // fnc sets notifDate to current date in item with contentID
    public static void setItemNotifDate(Date date, long contentID){
        if (contentID <= 0) return;
        if (Main.shared().contentsList == null) {
            Main.shared().contentsList = new ArrayList<>();
            return;
        }
        ContentsListItemModel contentsListItem = null;
        // index is the item's position in the whole list
        int i = 0;
        for (ContentsListItemModel item : Main.shared().contentsList){
            if (item.content == null) { i++; continue; }
            if (item.content.ID == contentID){
                contentsListItem = item;
                break;
            }
            i++;
        }

        if (contentsListItem != null){
            contentsListItem.notifDate = new Date();
            Main.shared().contentsList.set(i, contentsListItem);

            // save for offline
            Main.saveOfflineContentsList();
        }
    }


    // fnc sets isPinned accordingly to boolean and contentID in item
    public static void setItemPinned(Boolean isPinned, long contentID){
        if (contentID <= 0) return;
        if (Main.shared().contentsList == null) {
            Main.shared().contentsList = new ArrayList<>();
            return;
        }
        ContentsListItemModel contentsListItem = null;
        // index is the item's position in the whole list
        int i = 0;
        for (ContentsListItemModel item : Main.shared().contentsList){
            if (item.content == null) { i++; continue; }
            if (item.content.ID == contentID){
                contentsListItem = item;
                break;
            }
            i++;
        }

        if (contentsListItem != null){
            contentsListItem.isPinned = isPinned;
            Main.shared().contentsList.set(i, contentsListItem);

            // save for offline
            Main.saveOfflineContentsList();
        }
    }

    // fnc sets isViewed accordingly to boolean and contentID in item
    public static void setItemViewed(Boolean isViewed, long contentID){
        if (contentID <= 0) return;
        if (Main.shared().contentsList == null) {
            Main.shared().contentsList = new ArrayList<>();
            return;
        }
        ContentsListItemModel contentsListItem = null;
        // index is the item's position in the whole list
        int i = 0;
        for (ContentsListItemModel item : Main.shared().contentsList){
            if (item.content == null) { i++; continue; }
            if (item.content.ID == contentID){
                contentsListItem = item;
                break;
            }
            i++;
        }

        if (contentsListItem != null){
            contentsListItem.isViewed = isViewed;
            Main.shared().contentsList.set(i, contentsListItem);

            // save for offline
            Main.saveOfflineContentsList();
        }
    }


    public static synchronized ContentsListLogic shared() {
        if (instance == null) {
            instance = new ContentsListLogic();
        }
        return instance;
    }

    /**
     * Returns the new pinned state, or false when no item matches. The state is mirrored into the
     * my-contents list.
     */
    public static Boolean toggleItemPinned(long contentID){
        if (contentID <= 0) return false;
        if (Main.shared().contentsList == null) {
            Main.shared().contentsList = new ArrayList<>();
            return false;
        }
        ContentsListItemModel contentsListItem = null;
        // index is the item's position in the whole list
        int i = 0;
        for (ContentsListItemModel item : Main.shared().contentsList){
            if (item.content == null) { i++; continue; }
            if (item.content.ID == contentID){
                contentsListItem = item;
                break;
            }
            i++;
        }

        if (contentsListItem != null){
            contentsListItem.isPinned = !contentsListItem.isPinned;
            Main.shared().contentsList.set(i, contentsListItem);

            // save for offline
            Main.saveOfflineContentsList();

            // add to my contents if pinned
            if (contentsListItem.isPinned){
                Main.addMyContentsItem(contentsListItem);
            }else{
                Main.removeMyContentsItem(contentsListItem);
            }
            return contentsListItem.isPinned;
        }
        return false;
    }


    // fnc updates content of item with the same content ID
    public static ContentsListItemModel updateItemWithContent(ContentModel content){
        if (content.ID <= 0) return null;
        if (Main.shared().contentsList == null) {
            Main.shared().contentsList = new ArrayList<>();
            return null;
        }
        ContentsListItemModel contentsListItem = null;
        // index is the item's position in the whole list
        int i = 0;
        for (ContentsListItemModel item : Main.shared().contentsList){
            if (item.content == null) { i++; continue; }
            if (item.content.ID == content.ID){
                contentsListItem = item;
                break;
            }
            i++;
        }

        if (contentsListItem != null){
            // update content - loyalty status
            contentsListItem.content = content;

            // set values to content list
            Main.shared().contentsList.set(i, contentsListItem);
        }
        return contentsListItem;
    }
}
