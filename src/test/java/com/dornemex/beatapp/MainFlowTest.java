/*
 * Robolectric tests drive MainActivity through the main screen, the offer's pin and share buttons,
 * the sidebar and the web page screen. Each test calls start() to save a profile and open the
 * activity, then moves the device with deviceAt. Because timers and geofence steps run
 * asynchronously, the tests poll with waitFor. The shown screen is read through FlowLogic's
 * current fragment and its view, and the flow state through the Main and FlowLogic singletons.
 */
package com.dornemex.beatapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bleesk.likit.R;
import com.dornemex.beatapp.fragments.AllOffersFragment;
import com.dornemex.beatapp.fragments.LoyaltiesFragment;
import com.dornemex.beatapp.fragments.MyOffersFragment;
import com.dornemex.beatapp.fragments.NoContentFragment;
import com.dornemex.beatapp.fragments.SettingsFragment;
import com.dornemex.beatapp.fragments.UrlDisplayFragment;
import com.dornemex.beatapp.fragments.WelcomeFragment;
import com.dornemex.beatapp.fragments.themes.ThemeFragment_0_2;
import com.dornemex.beatapp.logic.ContentsListLogic;
import com.dornemex.beatapp.logic.FlowLogic;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Test;

/**
 * Jobs 6 (main screen flow), 8 (pin and share), 9 (sidebar menu) and 20 (web page screen), on
 * MainActivity with the sample data. The offer comes from the sample's geofence 21 (content 104,
 * theme 0_2, for the saved male profile) when the device's position enters it.
 */
public class MainFlowTest extends ScreenTestBase {

    /** The device moves into the sample geofence 21 (Book Shop street). */
    private static void deviceAtBookShop() {
        // The move is made only once Main holds the synced geofence list, so the new position has
        // a geofence to fall into.
        waitFor("geofences synced", () -> Main.shared().dbGeofences != null);
        deviceAt(46.0569, 14.5058);
    }

    private static void waitForOfferScreen() {
        // All three must hold together: the theme fragment is current, the flow is in its content
        // state, and the fragment's view exists, so that screen() can be used afterwards.
        waitFor("the offer's theme screen", () -> shown() instanceof ThemeFragment_0_2
                && FlowLogic.shared().current_screen == FlowLogic.CURRENT_SCREEN_CONTENT && screen() != null);
    }

    /** waitFor with a 30 s limit: the welcome screen's five radar turns take 15 s of real time. */
    private static void waitLonger(String what, BooleanSupplier done) {
        // Two waits are chained. The first returns at the latest 14 s from now, even when done is
        // still false. The second then starts with a fresh waitFor limit, so the total allowed is
        // 14 s plus one limit.
        long firstHalf = System.currentTimeMillis() + 14000;
        waitFor(what, () -> done.getAsBoolean() || System.currentTimeMillis() > firstHalf);
        waitFor(what, done);
    }

    private static int imageRes(View view) {
        // The Robolectric shadow gives the resource id the drawable was created from. This only
        // works when the view is an ImageView whose drawable was set from a resource.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void welcomeRadarTurnsToNoOffersTryAgainReturnsAndAnOfferOpensInItsTheme() {
        // This position lies outside geofence 21, so no offer ends the radar early.
        deviceAt(46.0, 14.4);
        // The time is taken before start() so that the 15 s check covers the whole welcome phase.
        long started = System.currentTimeMillis();
        start();

        assertTrue(shown() instanceof WelcomeFragment);
        assertEquals(FlowLogic.CURRENT_SCREEN_BASE, FlowLogic.shared().current_screen);
        assertNotNull(screen().findViewById(R.id.header));
        View radar = screen().findViewById(R.id.radar);
        // A rotation above 0 proves that the radar animation has begun.
        waitFor("the radar turning", () -> radar.getRotation() > 0);

        // five turns of 60 steps of 50 ms
        waitLonger("the no-offers screen after five radar turns", () -> shown() instanceof NoContentFragment
                && FlowLogic.shared().current_screen == FlowLogic.CURRENT_SCREEN_NO_CONTENT);
        // Five turns of 60 steps of 50 ms are 5 × 60 × 50 = 15000 ms, so the no-offers screen must
        // not come sooner.
        assertTrue(System.currentTimeMillis() - started >= 15000);
        assertNotNull(screen().findViewById(R.id.header));

        screen().findViewById(R.id.tryAgainBtn).performClick();
        idle();
        assertTrue(shown() instanceof WelcomeFragment);
        assertEquals(FlowLogic.CURRENT_SCREEN_BASE, FlowLogic.shared().current_screen);

        // From the welcome screen again, entering the geofence now yields the offer.
        deviceAtBookShop();
        waitForOfferScreen();
        assertEquals(104, Main.shared().currentProcess.content.ID);
        assertEquals("Book Shop", ((TextView) screen().findViewById(R.id.headerTitle)).getText().toString());
    }

    @Test
    public void anOfferWaitsWhileTheSidebarIsOpen() {
        deviceAt(46.0, 14.4);
        start();
        // The sidebar is opened before the device reaches the geofence.
        press(screen().findViewById(R.id.sidebarBtn));

        deviceAtBookShop();
        // The offer reaches the list even though it is not opened.
        waitFor("the offer listed", () -> ContentsListLogic.findItemWithContentID(104) != null);
        // Waiting 2.5 s gives the geofence logic another chance to open the offer. The asserts
        // then show that it stayed held back.
        long nextGeofenceStep = System.currentTimeMillis() + 2500;
        waitFor("a further geofence step", () -> System.currentTimeMillis() > nextGeofenceStep);
        assertTrue(shown() instanceof WelcomeFragment);
        assertNull(Main.shared().currentProcess);

        // Choosing nearby closes the sidebar and returns to the welcome flow, where the held offer
        // opens.
        activity.findViewById(R.id.nearbyBtn).performClick();
        waitForOfferScreen();
    }

    @Test
    public void pinTogglesTheOfferInMyOffersAndShareSendsAScreenshot() {
        start();
        deviceAtBookShop();
        waitForOfferScreen();
        // Layout must have happened so that the screenshot taken by share has a size, which the
        // file-length check relies on.
        waitFor("the screen laid out", () -> screen().getWidth() > 0);

        View pinBtn = screen().findViewById(R.id.pinBtn);
        assertEquals(View.VISIBLE, pinBtn.getVisibility());
        // The first press pins: the list item is flagged, myContentsList gains exactly this
        // content, and the icon changes.
        press(pinBtn);
        assertTrue(ContentsListLogic.findItemWithContentID(104).isPinned);
        assertEquals(1, Main.shared().myContentsList.size());
        assertEquals(104, Main.shared().myContentsList.get(0).content.ID);
        assertEquals(R.drawable.icon_pinned_white, imageRes(pinBtn));

        // A second press undoes all three, so the button toggles.
        press(pinBtn);
        assertFalse(ContentsListLogic.findItemWithContentID(104).isPinned);
        assertTrue(Main.shared().myContentsList.isEmpty());
        assertEquals(R.drawable.icon_pin_white, imageRes(pinBtn));

        press(screen().findViewById(R.id.shareBtn));
        // Share starts a chooser that wraps an ACTION_SEND intent. The shadow records it instead
        // of showing it.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("See what is new at the Book Shop", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The stream Uri's path is used directly as a file path to check the screenshot on disk.
        File screenshot = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(screenshot.isFile());
        assertTrue(screenshot.length() > 0);
    }

    @Test
    public void sidebarItemsOpenTheirScreens() {
        start();
        // Each row pairs a sidebar item id with the fragment class it must show. Nearby comes last
        // so that the loop ends on the welcome screen checked below.
        Object[][] items = {
                {R.id.allOffersBtn, AllOffersFragment.class},
                {R.id.myOffersBtn, MyOffersFragment.class},
                {R.id.loyaltiesBtn, LoyaltiesFragment.class},
                {R.id.settingsBtn, SettingsFragment.class},
                {R.id.nearbyBtn, WelcomeFragment.class}};
        for (Object[] item : items) {
            View itemBtn = activity.findViewById((Integer) item[0]);
            View sidebarBtn = screen().findViewById(R.id.sidebarBtn);
            // After the first item, the shown screen may carry a back button instead of the menu
            // button; either one opens the sidebar.
            press(sidebarBtn != null ? sidebarBtn : screen().findViewById(R.id.backBtn));
            assertTrue(Main.shared().isSidebarOpen);
            assertTrue(itemBtn.isShown());

            itemBtn.performClick();
            idle();
            // An exact class match, so a subclass would fail.
            assertEquals(item[1], shown().getClass());
            assertFalse(Main.shared().isSidebarOpen);
            assertFalse(itemBtn.isShown());
        }
        assertEquals(FlowLogic.CURRENT_SCREEN_BASE, FlowLogic.shared().current_screen);
    }

    @Test
    public void displayUrlShowsThePageInAWebViewAndBackReturns() {
        start();

        // The URL is opened through FlowLogic directly, not from a screen.
        FlowLogic.shared().displayUrl("https://www.example.com/reading-night");
        idle();
        assertTrue(shown() instanceof UrlDisplayFragment);
        WebView webView = (WebView) screen().findViewById(R.id.webView);
        // The shadow records the last URL loaded, without any network access.
        assertEquals("https://www.example.com/reading-night", shadowOf(webView).getLastLoadedUrl());

        press(screen().findViewById(R.id.backBtn));
        assertTrue(shown() instanceof WelcomeFragment);
        assertEquals(FlowLogic.CURRENT_SCREEN_BASE, FlowLogic.shared().current_screen);
    }
}
