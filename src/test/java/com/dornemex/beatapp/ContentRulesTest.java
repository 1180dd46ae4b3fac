package com.dornemex.beatapp;

import static com.dornemex.beatapp.Offers.listed;
import static com.dornemex.beatapp.WifiOffersTest.network;
import static com.dornemex.beatapp.WifiOffersTest.scan;
import static com.dornemex.beatapp.WifiOffersTest.waitForWifiRanging;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.dornemex.beatapp.backend.BackendServer;
import com.dornemex.beatapp.logic.FlowLogic;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules a spot's content is picked by (jobs 3 to 5 share them): extended contents by weekday,
 * time of day, age group and gender, then the category filter. The backend serves
 * stubs/backend/data/rules.json, whose Wi-Fi networks each carry one rule; the app runs in the
 * background on a device where it is midday, and each scan shows one network.
 */
public class ContentRulesTest extends AppTestBase {

    /** Replaces AppTestBase's backend start: the same stand-in with the rules data. */
    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.start(backendUrl(), new File("stubs/backend/data/rules.json"));
    }

    private static void rangeWifis() {
        FlowLogic.shared().syncData();
        waitForWifiRanging();
    }

    @Test
    public void extendedContentIsPickedByWeekdayAndTimeOfDay() {
        rangeWifis();

        scan(network("Weekday", "02:00:00:00:00:31", -50));
        // one extended content per day, Monday (1) to Sunday (7)
        int today = LocalDate.now().getDayOfWeek().getValue();
        for (int day = 1; day <= 7; day++) {
            if (day == today) assertNotNull(listed(500 + day));
            else assertNull(listed(500 + day));
        }
        assertNull(listed(500));

        scan(network("Time", "02:00:00:00:00:32", -50));
        assertNull(listed(511)); // 12:00AM to 11:59AM
        assertNotNull(listed(512)); // 12:00PM to 11:59PM
        assertNull(listed(510));

        // a window from the evening over midnight, the device's clock at midday
        scan(network("Overnight", "02:00:00:00:00:35", -50));
        assertNotNull(listed(511)); // 06:00PM to 01:00PM
    }

    @Test
    public void extendedContentIsPickedByAgeGroupAndGender() {
        rangeWifis();
        // each network offers "women 20 to 55" (age groups 3 and 4, gender 2) or else everyone's

        saveProfile(FEMALE, 25);
        scan(network("Audience-1", "02:00:00:00:00:33", -50));
        assertNotNull(listed(521));
        assertNull(listed(520));

        saveProfile(MALE, 25);
        scan(network("Audience-2", "02:00:00:00:00:34", -50));
        assertNotNull(listed(530));
        assertNull(listed(531));

        saveProfile(FEMALE, 15);
        scan(network("Audience-3", "02:00:00:00:00:35", -50));
        assertNotNull(listed(540));
        assertNull(listed(541));

        // an unknown gender (0) and age group (over 65 gives 0) exclude nobody
        saveProfile(0, 70);
        scan(network("Audience-4", "02:00:00:00:00:36", -50));
        assertNotNull(listed(551));
        assertNull(listed(550));
    }

    @Test
    public void offersOfUnselectedCategoriesAreDropped() {
        rangeWifis();
        // the categories chosen in the profile settings
        Main.shared().selectedCategories = new ArrayList<>(Arrays.asList(1, 2, 3));
        Main.saveOfflineSelectedCategories();

        scan(network("Category-4", "02:00:00:00:00:37", -50));
        assertNull(listed(560));

        // the extended content picked decides, not the spot's own content (category 1)
        scan(network("Category-ext", "02:00:00:00:00:38", -50));
        assertNull(listed(571));
        assertNull(listed(570));

        // no category (0) passes while any category is selected
        scan(network("Category-0", "02:00:00:00:00:39", -50));
        assertNotNull(listed(580));
    }
}
