/*
 * Opens the theme screens against the themes data that ScreenTestBase serves. The listing test
 * requests every campaign, then walks AllOffersFragment and LoyaltiesFragment row by row. For each
 * row it opens the preview, checks the theme fragment and its header, and returns with the pin
 * button; the theme ids seen in both lists must add up to all seventeen. The other two tests move
 * the simulated device onto a single geofence to bring up one content screen directly. They check
 * the video's fullscreen orientation and the coupon screen's buttons.
 */
package com.dornemex.beatapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bleesk.likit.R;
import com.dornemex.beatapp.fragments.AllOffersFragment;
import com.dornemex.beatapp.fragments.LoyaltiesFragment;
import com.dornemex.beatapp.fragments.themes.ThemeFragment_3_2;
import com.dornemex.beatapp.fragments.themes.ThemeFragment_6_1;
import com.dornemex.beatapp.logic.APILogic;
import com.dornemex.beatapp.logic.FlowLogic;
import com.dornemex.beatapp.models.ContentModel;
import com.dornemex.beatapp.models.ContentsListItemModel;

import java.util.Set;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The 17 theme screens of job 6. The backend stand-in serves stubs/backend/data/themes.json: one
 * content per theme id (contents 1001-1017 "Theme <id>", each on its own geofence 31-47 at
 * latitude 10-26 and campaign 401-417; themes 4_1, 5_1 and 6_1 with a points, stamps and coupon
 * loyalty).
 */
public class ThemesTest extends ScreenTestBase {

    /**
     * One campaign per theme. The calls below expect fourteen rows in all offers and three in the
     * loyalties list.
     */
    private static final int THEMES = 17;

    @BeforeClass
    public static void themesData() throws Exception {
        // Switches the served data before any test here starts the app.
        serveThemesData();
    }

    private static ListView list() {
        return (ListView) screen().findViewById(R.id.listView);
    }

    /** The screen shows the theme fragment of the content, its layout with the content's header. */
    private static void assertThemeScreen(ContentModel content) {
        // The fragment class name must end with the content's themeID; themeID 6_1 expects
        // ThemeFragment_6_1.
        assertEquals("ThemeFragment_" + content.themeID, shown().getClass().getSimpleName());
        View view = screen();
        assertEquals("Theme " + content.themeID, ((TextView) view.findViewById(R.id.headerTitle)).getText().toString());
        // The expected colour is themeColor with full alpha ORed in, which the header's opaque
        // background must match.
        assertEquals(0xFF000000 | content.themeColor, ((ColorDrawable) view.findViewById(R.id.header).getBackground()).getColor());
        assertTrue(view.findViewById(R.id.sidebarBtn).hasOnClickListeners());
    }

    /** Previews every row of the shown list and goes back; returns the themes seen. */
    private static Set<String> previewEachRow(Class<?> listScreen, int rows) {
        Set<String> themes = new TreeSet<>();
        for (int position = 0; position < rows; position++) {
            // The loop variable is copied to an effectively final local so the lambdas below can
            // capture it.
            int row = position;
            // setSelection scrolls the row into view. The wait then confirms the adapter holds all
            // rows and that the row lies between the first and last visible positions.
            list().setSelection(row);
            waitFor("row " + row + " shown", () -> list().getCount() == rows
                    && list().getFirstVisiblePosition() <= row && row <= list().getLastVisiblePosition());
            ContentModel content = ((ContentsListItemModel) list().getItemAtPosition(row)).content;
            // getChildAt counts only visible children, so the position is offset by the first
            // visible one: with row 8 at the top, row 12 is child 4.
            list().performItemClick(list().getChildAt(row - list().getFirstVisiblePosition()), row, row);
            idle();
            waitFor("theme " + content.themeID, () -> FlowLogic.shared().current_screen == FlowLogic.CURRENT_SCREEN_PREVIEW
                    && shown().getClass().getSimpleName().equals("ThemeFragment_" + content.themeID) && screen() != null);
            // The header image arrives after the screen appears, so the assertions wait for its
            // drawable.
            waitFor("the header image", () -> ((ImageView) screen().findViewById(R.id.headerIV)).getDrawable() != null);
            assertThemeScreen(content);
            themes.add(content.themeID);

            // The pin button leads back here, and the list screen must be shown again before the
            // next row is selected.
            press(screen().findViewById(R.id.pinBtn));
            assertTrue(listScreen.isInstance(shown()));
        }
        return themes;
    }

    @Test
    public void everyThemeScreenOpensForContentOfItsThemeID() {
        start();
        waitFor("registration", () -> Main.shared().deviceID != null);
        // Requests campaigns 401 through 417, one per theme. The responses arrive asynchronously.
        for (long campaign = 401; campaign < 401 + THEMES; campaign++) {
            APILogic.shared().getCampaign(campaign);
        }
        // The lists are complete only once all seventeen contents are listed and the three
        // loyalties' point items have arrived, so the loyalties screen has its rows.
        waitFor("all campaigns listed with the loyalties' points", () -> Main.shared().contentsList.size() == THEMES
                && Main.getLoyaltyPointsItemWithID(501) != null && Main.getLoyaltyPointsItemWithID(502) != null
                && Main.getLoyaltyPointsItemWithID(503) != null);

        menuItem(R.id.allOffersBtn);
        // Both results go into one TreeSet, which drops duplicates, so seventeen entries mean each
        // theme id was seen.
        Set<String> themes = previewEachRow(AllOffersFragment.class, THEMES - 3);
        menuItem(R.id.loyaltiesBtn);
        themes.addAll(previewEachRow(LoyaltiesFragment.class, 3));

        assertEquals(THEMES, themes.size());
    }

    @Test
    public void aVideoLeftFullScreenWithThePlayersOwnControlTurnsBackToPortrait() {
        // Starting away from the geofences makes entering one a move that happens after they are
        // synced.
        deviceAt(0.0, 0.0);
        start();
        waitFor("geofences synced", () -> Main.shared().dbGeofences != null);

        // geofence 42, the video of theme 3_2
        deviceAt(21.0, 10.0);
        waitFor("the video's theme screen", () -> shown() instanceof ThemeFragment_3_2
                && FlowLogic.shared().current_screen == FlowLogic.CURRENT_SCREEN_CONTENT && FlowLogic.shared().youTubePlayer != null);
        // Fullscreen requests landscape. Leaving it with the player's own control must restore
        // portrait and clear ctaBackPressedListener.
        FlowLogic.shared().youTubePlayer.setFullscreen(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        FlowLogic.shared().youTubePlayer.setFullscreen(false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertNull(((ThemeFragment_3_2) shown()).ctaBackPressedListener);
    }

    @Test
    public void aLoyaltyOfferOnTheContentScreenHasNoPinButton() {
        deviceAt(0.0, 0.0);
        start();
        waitFor("geofences synced", () -> Main.shared().dbGeofences != null);

        // geofence 47, the coupon of theme 6_1
        deviceAt(26.0, 10.0);
        waitFor("the coupon's theme screen", () -> shown() instanceof ThemeFragment_6_1
                && FlowLogic.shared().current_screen == FlowLogic.CURRENT_SCREEN_CONTENT && screen() != null);
        // The pin button is INVISIBLE, which keeps its space in the layout, while share stays
        // visible.
        assertEquals(View.INVISIBLE, screen().findViewById(R.id.pinBtn).getVisibility());
        assertEquals(View.VISIBLE, screen().findViewById(R.id.shareBtn).getVisibility());
    }
}
