package com.dornemex.beatapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.dornemex.beatapp.models.ContentsListItemModel;
import com.dornemex.beatapp.models.ProfileModel;
import com.dornemex.beatapp.models.StatsSessionModel;
import com.dornemex.beatapp.models.StatsSessionPathPointModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * What the offer tests set and read: the saved profile an earlier run leaves, the offers list, the
 * posted notifications and the stats path.
 */
final class Offers {
    static final int MALE = 1;
    static final int FEMALE = 2;

    private Offers() {
    }

    /** Saves a complete profile (so registration and settings let the main screens show). */
    static void saveProfile(int gender, int age) {
        ProfileModel profile = new ProfileModel();
        profile.name = "Ana";
        profile.surname = "Novak";
        profile.email = "ana@example.com";
        profile.gender = gender;
        profile.birthDate = new GregorianCalendar(Calendar.getInstance().get(Calendar.YEAR) - age, 0, 1).getTime();
        Main.shared().currentProfile = profile;
        Main.saveLocalProfile();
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
