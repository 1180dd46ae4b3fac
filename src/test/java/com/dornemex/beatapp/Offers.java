package com.dornemex.beatapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.dornemex.beatapp.models.ContentsListItemModel;
import com.dornemex.beatapp.models.StatsSessionModel;
import com.dornemex.beatapp.models.StatsSessionPathPointModel;

import java.util.ArrayList;
import java.util.List;

/**
 * What the offer tests read: the offers list, the posted notifications and the stats path.
 */
final class Offers {
    private Offers() {
    }

    /** The offers list item of a content, or null. */
    static ContentsListItemModel listed(long contentID) {
        if (Main.shared().contentsList == null) return null;
        for (ContentsListItemModel item : new ArrayList<>(Main.shared().contentsList)) {
            if (item.content != null && item.content.ID == contentID) return item;
        }
        return null;
    }

    static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    static boolean notified(String text) {
        for (Notification n : notifications()) {
            if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) return true;
        }
        return false;
    }

    /** The newest path point of the newest stats session of a list, or null. */
    static StatsSessionPathPointModel lastPathPoint(List<StatsSessionModel> sessions) {
        if (sessions == null || sessions.isEmpty()) return null;
        List<StatsSessionPathPointModel> path = sessions.get(sessions.size() - 1).sessionPath;
        return path == null || path.isEmpty() ? null : path.get(path.size() - 1);
    }
}
