/*
 * Tests the sidebar's three offer lists by bringing offers in the way the app does and then
 * checking the rows, titles, icons and what tapping, pinning and removing change. Offers come from
 * two places: a campaign fetched through APILogic, or a synced spot turned into a process whose
 * content is added to the contents list. Every test calls startSynced first, because the spot
 * helpers index the synced beacon and Wi-Fi arrays. The row helpers then read the ListView of
 * whatever screen is shown. Before reading rows, call waitForRows, because the list's children
 * only exist once it has been laid out.
 */
package com.dornemex.beatapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bleesk.likit.R;
import com.dornemex.beatapp.fragments.AllOffersFragment;
import com.dornemex.beatapp.fragments.LoyaltiesFragment;
import com.dornemex.beatapp.fragments.MyOffersFragment;
import com.dornemex.beatapp.fragments.themes.ThemeFragment_0_2;
import com.dornemex.beatapp.fragments.themes.ThemeFragment_1_1;
import com.dornemex.beatapp.fragments.themes.ThemeFragment_5_1;
import com.dornemex.beatapp.fragments.themes.ThemeFragment_6_1;
import com.dornemex.beatapp.logic.APILogic;
import com.dornemex.beatapp.logic.ContentLogic;
import com.dornemex.beatapp.logic.ContentsListLogic;
import com.dornemex.beatapp.logic.FlowLogic;
import com.dornemex.beatapp.models.ContentsListItemModel;
import com.dornemex.beatapp.models.CurrentProcessModel;
import com.dornemex.beatapp.models.SpotModel;

import org.junit.Test;

/**
 * Jobs 10 (all offers), 11 (my offers) and 12 (loyalties), opened from the sidebar of
 * MainActivity. Offers come in as the app brings them: the sample's campaign 301 (geofence 21,
 * content 104) through APILogic.getCampaign, and the synced Wi-Fi 11 (coupon 103) and iBeacon 1
 * (points card 101, whose five automatic points reach the deal 105) through the spot join the
 * ranging logics use.
 */
public class ListsTest extends ScreenTestBase {

    /**
     * Each test indexes dbWifis[0] and dbBeacons[0] or [1], and the backend counts points per
     * deviceID. Without this wait, those arrays or the ID could still be null.
     */
    private void startSynced() {
        start();
        waitFor("sync and registration", () -> Main.shared().dbBeacons != null && Main.shared().dbWifis != null
                && Main.shared().deviceID != null);
    }

    /** What WifiLogic/BeaconsLogic do with a spot in range: its process, its content listed. */
    private static void spotInRange(SpotModel spot) {
        // The listed content is the one ContentLogic puts into the process for the spot's
        // campaign, not a content read off the spot itself.
        CurrentProcessModel process = ContentLogic.shared().getProcessForCampaignWithSpot(spot, false);
        ContentsListLogic.addItemWithContent(process.content, false);
    }

    /**
     * getCampaign's result lands later. Waiting for the content ID to appear in the contents list
     * stops the list assertions from running before the offer exists.
     */
    private static void campaignPushed(long campaignID, long contentID) {
        APILogic.shared().getCampaign(campaignID);
        waitFor("campaign " + campaignID + " listed", () -> ContentsListLogic.findItemWithContentID(contentID) != null);
    }

    /**
     * The ListView is looked up on the current screen at each call, so the helpers follow a change
     * from one list screen to another.
     */
    private static ListView list() {
        return (ListView) screen().findViewById(R.id.listView);
    }

    /**
     * && binds tighter than ||, so this reads as (list visible and exactly count children) or
     * (count is 0 and the no-items view visible). For example, waitForRows(0) after the last unpin
     * passes through the second branch, because the list is then gone and has no visible view to
     * count.
     */
    private static void waitForRows(int count) {
        waitFor(count + " rows", () -> list().getVisibility() == View.VISIBLE && list().getChildCount() == count
                || count == 0 && screen().findViewById(R.id.noitemsView).getVisibility() == View.VISIBLE);
    }

    /**
     * getChildAt returns laid-out children, so a position here is a position on screen. This
     * matches the adapter position only while the list is short enough not to scroll.
     */
    private static View row(int position) {
        return list().getChildAt(position);
    }

    private static String title(int position) {
        return ((TextView) row(position).findViewById(R.id.titleTV)).getText().toString();
    }

    /**
     * Icons are compared by the resource ID that Robolectric records for the drawable, not by the
     * pixels.
     */
    private static int imageRes(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /**
     * The row's position is passed as both position and id. idle runs the queued work so the
     * preview opens before the caller goes on.
     */
    private static void tapRow(int position) {
        list().performItemClick(row(position), position, position);
        idle();
    }

    /** Waits for the list's preview (screen 6) and goes back with its remove button. */
    private static void previewAndBack(Class<?> theme, Class<?> listScreen) {
        // In the preview the pin button carries the remove icon, and pressing it must return to
        // the list screen the preview came from.
        waitFor("the preview", () -> theme.isInstance(shown())
                && FlowLogic.shared().current_screen == FlowLogic.CURRENT_SCREEN_PREVIEW && screen() != null);
        View removeBtn = screen().findViewById(R.id.pinBtn);
        assertEquals(R.drawable.icon_remove_white, imageRes(removeBtn));
        press(removeBtn);
        assertTrue(listScreen.isInstance(shown()));
    }

    @Test
    public void allOffersListsNonLoyaltyOffersNewestFirstPreviewsAndPins() {
        // With nothing listed yet, the screen shows the no-items view and hides the list.
        startSynced();
        menuItem(R.id.allOffersBtn);
        assertTrue(shown() instanceof AllOffersFragment);
        assertEquals(View.VISIBLE, screen().findViewById(R.id.noitemsView).getVisibility());
        assertEquals(View.GONE, list().getVisibility());

        // offers coming in while the list is shown
        campaignPushed(301, 104);
        // Three contents arrive besides the deal: 104, the Wi-Fi's coupon 103 and the beacon's
        // points card 101.
        spotInRange(new SpotModel(Main.shared().dbWifis[0]));
        spotInRange(new SpotModel(Main.shared().dbBeacons[0]));
        // The deal 105 comes on its own once the points card's automatic points reach its
        // threshold. That leaves two rows: the deal first as the newest, then 104. The loyalty
        // coupon and points card are left out of this list.
        waitFor("the deal listed", () -> ContentsListLogic.findItemWithContentID(105) != null);
        waitForRows(2);
        assertEquals(View.GONE, screen().findViewById(R.id.noitemsView).getVisibility());
        assertEquals("You reached 5 points!", title(0));
        assertEquals("See what is new at the Book Shop", title(1));

        tapRow(0);
        previewAndBack(ThemeFragment_1_1.class, AllOffersFragment.class);
        // Tapping the deal's row makes it the current process's content.
        assertEquals(105, Main.shared().currentProcess.content.ID);

        waitForRows(2);
        // Row 1 is offer 104. Pinning flags it, puts it at the front of myContentsList and swaps
        // the same button's icon in place. A second press undoes all three.
        View pinBtn = row(1).findViewById(R.id.pinBtn);
        assertEquals(R.drawable.icon_pin, imageRes(pinBtn));
        press(pinBtn);
        assertTrue(ContentsListLogic.findItemWithContentID(104).isPinned);
        assertEquals(104, Main.shared().myContentsList.get(0).content.ID);
        assertEquals(R.drawable.icon_pinned, imageRes(pinBtn));
        press(pinBtn);
        assertFalse(ContentsListLogic.findItemWithContentID(104).isPinned);
        assertTrue(Main.shared().myContentsList.isEmpty());
        assertEquals(R.drawable.icon_pin, imageRes(pinBtn));
    }

    @Test
    public void myOffersListsPinnedOffersPreviewsAndUnpins() {
        startSynced();
        campaignPushed(301, 104);
        menuItem(R.id.allOffersBtn);
        waitForRows(1);
        // Offer 104 is pinned from the all-offers list so that the my-offers list has one row to
        // show.
        press(row(0).findViewById(R.id.pinBtn));

        menuItem(R.id.myOffersBtn);
        assertTrue(shown() instanceof MyOffersFragment);
        waitForRows(1);
        assertEquals("See what is new at the Book Shop", title(0));
        assertEquals(R.drawable.icon_pinned, imageRes(row(0).findViewById(R.id.pinBtn)));

        tapRow(0);
        previewAndBack(ThemeFragment_0_2.class, MyOffersFragment.class);

        waitForRows(1);
        press(row(0).findViewById(R.id.pinBtn));
        assertFalse(ContentsListLogic.findItemWithContentID(104).isPinned);
        // Unpinning drops the row. With no rows left, the list is hidden and the no-items view
        // shows.
        waitForRows(0);
        assertEquals(View.GONE, list().getVisibility());
    }

    @Test
    public void pinningPastAnEntryWithoutContentChangesOnlyItsOwnOffer() {
        startSynced();
        campaignPushed(301, 104);
        // An entry with no content sits at the front of contentsList and is not shown, so the one
        // visible row (104) maps to index 1.
        ContentsListItemModel empty = new ContentsListItemModel();
        Main.shared().contentsList.add(0, empty);
        menuItem(R.id.allOffersBtn);
        waitForRows(1);

        // Pressing row 0's pin still pins 104 and leaves the empty entry in place. The item
        // pressed is found by its offer, not by the row's position.
        press(row(0).findViewById(R.id.pinBtn));
        assertSame(empty, Main.shared().contentsList.get(0));
        assertTrue(Main.shared().contentsList.get(1).isPinned);

        Main.shared().myContentsList.add(0, empty);
        // Unpinning removes only 104 from myContentsList. The empty entry placed ahead of it
        // stays, so the size goes from 2 to 1.
        press(row(0).findViewById(R.id.pinBtn));
        assertEquals(1, Main.shared().myContentsList.size());
        assertSame(empty, Main.shared().myContentsList.get(0));
    }

    @Test
    public void loyaltiesListShowsPointsAndRedeemedCouponsLastPreviewsAndRemoves() {
        startSynced();
        campaignPushed(301, 104);
        spotInRange(new SpotModel(Main.shared().dbBeacons[0]));
        spotInRange(new SpotModel(Main.shared().dbWifis[0]));
        waitFor("points of both loyalties", () -> Main.getLoyaltyPointsItemWithID(201) != null
                && Main.getLoyaltyPointsItemWithID(203) != null);

        // Before any redeeming, the coupon comes first with an empty points label, and the points
        // card shows 5 of 10.
        menuItem(R.id.loyaltiesBtn);
        assertTrue(shown() instanceof LoyaltiesFragment);
        waitForRows(2);
        assertEquals("A coupon is waiting for you", title(0));
        assertEquals("", ((TextView) row(0).findViewById(R.id.pointsTV)).getText().toString());
        assertEquals("Ana, collect your points at Coffee Corner!", title(1));
        assertEquals("5 / 10", ((TextView) row(1).findViewById(R.id.pointsTV)).getText().toString());

        // the coupon, previewed and redeemed, goes last
        tapRow(0);
        waitFor("the coupon's preview", () -> shown() instanceof ThemeFragment_6_1);
        // Redeeming is confirmed through the loyalty's points becoming 1, not through the screen.
        press(screen().findViewById(R.id.redeem_btn));
        waitFor("the coupon redeemed", () -> Main.getLoyaltyPointsItemWithID(203).points == 1);
        previewAndBack(ThemeFragment_6_1.class, LoyaltiesFragment.class);

        // The redeemed coupon drops to the last row, labelled Redeemed and faded to a quarter
        // opacity.
        waitForRows(2);
        assertEquals("Ana, collect your points at Coffee Corner!", title(0));
        assertEquals("A coupon is waiting for you", title(1));
        assertEquals("Redeemed", ((TextView) row(1).findViewById(R.id.pointsTV)).getText().toString());
        assertEquals(0.25f, row(1).getAlpha(), 0.001f);
        // the coupon's row, recycled for the points card, shows it unfaded
        View recycled = list().getAdapter().getView(0, row(1), list());
        assertEquals(1f, recycled.getAlpha(), 0.001f);
        assertEquals(((TextView) recycled.findViewById(R.id.titleTV)).getCurrentTextColor(),
                ((TextView) recycled.findViewById(R.id.pointsTV)).getCurrentTextColor());

        // Removing the points card drops content 101 from the list. Removing the coupon after it
        // leaves no rows.
        row(0).findViewById(R.id.removeBtn).performClick();
        idle();
        assertNull(ContentsListLogic.findItemWithContentID(101));
        waitForRows(1);
        assertEquals("A coupon is waiting for you", title(0));
        row(0).findViewById(R.id.removeBtn).performClick();
        idle();
        waitForRows(0);

        // a stamp card opened from the list takes a stamp at each press of its redeem button
        spotInRange(new SpotModel(Main.shared().dbBeacons[1]));
        waitFor("the stamp card's loyalty", () -> Main.getLoyaltyPointsItemWithID(202) != null);
        spotInRange(new SpotModel(Main.shared().dbBeacons[1]));
        waitFor("stamps allowed", () -> Main.getLoyaltyPointsItemWithID(202).can_add_points);
        waitForRows(1);
        tapRow(0);
        for (int stamp = 1; stamp <= 2; stamp++) {
            waitFor("the redeem button", () -> shown() instanceof ThemeFragment_5_1
                    && screen().findViewById(R.id.redeemBtn).getVisibility() == View.VISIBLE);
            press(screen().findViewById(R.id.redeemBtn));
            // A lambda may only capture an effectively final variable, so the loop counter is
            // copied here. Each press must raise the backend's count by exactly one: 1, then 2.
            int stamps = stamp;
            waitFor(stamps + " stamps", () -> backend.points(Main.shared().deviceID, 202) == stamps);
        }
    }
}
