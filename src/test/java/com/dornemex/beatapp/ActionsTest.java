package com.dornemex.beatapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.bleesk.likit.R;
import com.dornemex.beatapp.activities.MainActivity;
import com.dornemex.beatapp.fragments.ThemeFragmentBase;
import com.dornemex.beatapp.fragments.UrlDisplayFragment;
import com.dornemex.beatapp.fragments.themes.ThemeFragment_1_2;
import com.dornemex.beatapp.fragments.themes.ThemeFragment_5_1;
import com.dornemex.beatapp.logic.FlowLogic;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Job 7: the call-to-action triggers and actions of a theme screen. The offer with the calls to
 * action (content 106, theme 1_2) is geofence 21's extended content for women of 20 to 55: the
 * device stands inside the geofence and the app brings the offer on its own.
 */
public class ActionsTest extends AppTestBase {

    private ActivityController<MainActivity> main;

    /** Saved profile of an earlier run, the device's position and a media decoder; then the app. */
    private ThemeFragmentBase openReadingNightOffer() {
        saveProfile(FEMALE, 35);

        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));

        deviceAt(46.0569, 14.5058);

        main = startMain();
        // The offer's assets may end loading twice (list and screen), so the screen is taken once
        // its protection period is over and nothing replaces it any more.
        waitFor("the reading night offer", () -> main.get().getCurrentContentFragment() instanceof ThemeFragment_1_2
                && !Main.shared().isContentProtected);
        return main.get().getCurrentContentFragment();
    }

    private static Button button(ThemeFragmentBase screen, String text) {
        ViewGroup container = (ViewGroup) screen.getView().findViewById(R.id.content_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof Button && text.contentEquals(((Button) child).getText())) return (Button) child;
        }
        throw new AssertionError("no button " + text);
    }

    private Intent tap(ThemeFragmentBase screen, String buttonText) {
        button(screen, buttonText).performClick();
        idle();
        return shadowOf(main.get()).getNextStartedActivity();
    }

    @Test
    public void offerScreenPlaysItsCallsToAction() throws Exception {
        ThemeFragmentBase screen = openReadingNightOffer();

        // on open: the downloaded sound plays
        File sound = Main.shared().currentProcess.content.contentLang().CTAs.get(0).action.assetFile;
        assertArrayEquals(Files.readAllBytes(new File("stubs/backend/data/files/sound.wav").toPath()),
                Files.readAllBytes(sound.toPath()));
        MediaPlayer player = FlowLogic.shared().mediaPlayer;
        assertEquals(DataSource.toDataSource(sound.getAbsolutePath()), shadowOf(player).getDataSource());
        assertTrue(shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED
                || shadowOf(player).getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED);

        // a button, styled from its CTA: maps for the place
        Button directions = button(screen, "Directions");
        assertEquals(Color.WHITE, directions.getCurrentTextColor());
        assertEquals(Color.parseColor("#8E44AD"), ((ColorDrawable) directions.getBackground()).getColor());
        Intent maps = tap(screen, "Directions");
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertEquals(Uri.parse("geo:0,0?q=" + Uri.encode("46.0569,14.5058")), maps.getData());

        // a full-screen tap: a finger on the offer's title opens the page inside the app
        View title = screen.getView().findViewById(R.id.titleTV);
        int[] at = new int[2];
        title.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        main.get().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10, 0));
        main.get().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + 10, at[1] + 10, 0));
        waitFor("the page", () -> FlowLogic.shared().currentFragment instanceof UrlDisplayFragment
                && FlowLogic.shared().currentFragment.isResumed());
        WebView web = (WebView) FlowLogic.shared().currentFragment.getView().findViewById(R.id.webView);
        assertEquals("https://www.example.com/reading-night", shadowOf(web).getLastLoadedUrl());
        assertEquals(FlowLogic.CURRENT_SCREEN_PREVIEW, FlowLogic.shared().current_screen);
    }

    @Test
    public void buttonsStartTheirIntents() {
        ThemeFragmentBase screen = openReadingNightOffer();

        Intent call = tap(screen, "Call");
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals(Uri.parse("tel:+10000000000"), call.getData());

        Intent email = tap(screen, "E-mail");
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals(Uri.parse("mailto:books@example.com"), email.getData());
        assertEquals("Reading night", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertFalse(email.hasExtra(Intent.EXTRA_TEXT));

        // without the Play Store the store page opens on the web
        Intent store = tap(screen, "Reader app");
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.example.reader"), store.getData());

        // nothing handles the app's URL: its store page, here in the Play Store
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        shadowOf(main.get().getPackageManager()).installPackage(playStore);
        Intent fallback = tap(screen, "Open in reader");
        assertEquals(Uri.parse("market://details?id=com.example.reader"), fallback.getData());

        // the reader app is installed: it opens the URL
        Intent readerIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("examplereader://night"));
        ResolveInfo reader = new ResolveInfo();
        reader.activityInfo = new ActivityInfo();
        reader.activityInfo.packageName = "com.example.reader";
        reader.activityInfo.name = "com.example.reader.NightActivity";
        shadowOf(main.get().getPackageManager()).addResolveInfoForIntent(readerIntent, reader);
        Intent app = tap(screen, "Open in reader");
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertEquals(Uri.parse("examplereader://night"), app.getData());
    }

    @Test
    public void switchButtonBringsTheCampaignContent() {
        ThemeFragmentBase screen = openReadingNightOffer();

        button(screen, "Stamp card").performClick();
        waitFor("the stamp card", () -> main.get().getCurrentContentFragment() instanceof ThemeFragment_5_1
                && main.get().getCurrentContentFragment().isResumed());
        assertEquals(102, Main.shared().currentProcess.content.ID);
        assertEquals(102, Main.shared().contentsList.get(0).content.ID);
        assertEquals(FlowLogic.CURRENT_SCREEN_CONTENT, FlowLogic.shared().current_screen);
    }

    @Test
    public void trailerPlaysFullScreenAfterTheTurn() {
        ThemeFragmentBase screen = openReadingNightOffer();

        button(screen, "Trailer").performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.get().getRequestedOrientation());

        // Android recreates the activity for the new orientation
        main.recreate();
        waitFor("the player", () -> FlowLogic.shared().youTubePlayer != null);
        assertEquals("M7lc1UVf-VE", FlowLogic.shared().youTubePlayer.getVideoId());
        assertTrue(FlowLogic.shared().youTubePlayer.isFullscreen());
        ThemeFragmentBase offer = main.get().getCurrentContentFragment();
        assertTrue(offer instanceof ThemeFragment_1_2);

        // back leaves the video, on the offer, in portrait
        main.get().onBackPressed();
        idle();
        assertFalse(FlowLogic.shared().youTubePlayer.isFullscreen());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.get().getRequestedOrientation());
        assertTrue(main.get().getCurrentContentFragment() == offer);
        assertNotNull(offer.getView());
    }
}
