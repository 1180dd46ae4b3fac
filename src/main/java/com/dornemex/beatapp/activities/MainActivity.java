package com.dornemex.beatapp.activities;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dornemex.beatapp.Main;
import com.dornemex.beatapp.fragments.AllOffersFragment;
import com.dornemex.beatapp.fragments.LoyaltiesFragment;
import com.dornemex.beatapp.fragments.MyOffersFragment;
import com.dornemex.beatapp.fragments.NoContentFragment;
import com.dornemex.beatapp.fragments.SettingsFragment;
import com.dornemex.beatapp.fragments.SidebarFragment;
import com.dornemex.beatapp.fragments.ThemeFragmentBase;
import com.dornemex.beatapp.fragments.UrlDisplayFragment;
import com.dornemex.beatapp.fragments.WelcomeFragment;
import com.dornemex.beatapp.interfaces.ContentDelegate;
import com.dornemex.beatapp.interfaces.MainActivityDelegate;
import com.dornemex.beatapp.logic.FlowLogic;
import com.bleesk.likit.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.mustafaferhan.debuglog.DebugLog;

/**
 * The app's main screen: one fragment container (activity_main) under a sliding sidebar
 * (sidebar_frame with the SidebarFragment). Every screen but the registration is a fragment shown
 * here, on FlowLogic's and the fragments' requests through MainActivityDelegate.
 */
public class MainActivity extends BaseActivity implements MainActivityDelegate {
    protected static final String TAG = "MainActivity";

    private SlidingMenu _slidingMenu;

    //----------------------------------------------------------------------------------------------
    //                                      SCREENS
    //----------------------------------------------------------------------------------------------

    /**
     * Replaces the shown screen and keeps it in FlowLogic.currentFragment. Run on the UI thread,
     * as the content and no-content segues come from timer and network callbacks too.
     */
    private void showFragment(final Fragment fragment) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FlowLogic.shared().currentFragment = fragment;
                getFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, fragment)
                        .commit();
            }
        });
    }

    /**
     * 0 the welcome screen, 1 all offers, 2 my offers, 3 loyalties, 4 settings. Closes the
     * sidebar.
     */
    @Override
    public void selectMenuItem(int menuID) {
        DebugLog.i("selectMenuItem: " + menuID);

        Fragment fragment;
        switch (menuID) {
            case 1:
                fragment = new AllOffersFragment();
                break;
            case 2:
                fragment = new MyOffersFragment();
                break;
            case 3:
                fragment = new LoyaltiesFragment();
                break;
            case 4:
                fragment = new SettingsFragment();
                break;
            default:
                fragment = WelcomeFragment.newInstance();
                break;
        }

        // Kept for selectSameMenuItem, also when the item is not chosen in the sidebar.
        FlowLogic.shared().sidebarCurrentItem = menuID;
        showFragment(fragment);
        _slidingMenu.showContent();
    }

    public void selectSameMenuItem() {
        selectMenuItem(FlowLogic.shared().sidebarCurrentItem);
    }

    /**
     * The theme screen of the current content. The theme fragment's onResume sets the content
     * screen (3) unless a list's preview (6) is shown.
     */
    @Override
    public void segueToContent() {
        DebugLog.i("segueToContent");

        Fragment contentFragment = Main.getThemeContentFragment();
        if (contentFragment == null) {
            DebugLog.i("no theme fragment for the current content");
            return;
        }

        showFragment(contentFragment);
    }

    /**
     * A new content replaces the one shown.
     */
    @Override
    public void switchContent() {
        segueToContent();
    }

    @Override
    public void segueToNoContent() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Asked for by the welcome screen's radar timer; a screen shown in the meantime
                // (an offer) stays.
                if (FlowLogic.shared().current_screen != FlowLogic.CURRENT_SCREEN_BASE) return;

                DebugLog.i("segueToNoContent");
                showFragment(NoContentFragment.newInstance());
            }
        });
    }

    /**
     * Back to the welcome screen. The shown content or no-content screen first resets its state
     * (its own backToBase).
     */
    @Override
    public void backToBase() {
        DebugLog.i("backToBase");

        Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment instanceof ContentDelegate) {
            ((ContentDelegate) fragment).backToBase();
        }

        selectMenuItem(0);
    }

    @Override
    public void refreshContent() {
        ThemeFragmentBase contentFragment = getCurrentContentFragment();
        if (contentFragment != null) {
            contentFragment.refreshContent();
        }
    }

    /**
     * Shows Main.shared().urlToDisplay (set by FlowLogic.displayUrl).
     */
    @Override
    public void displayUrl() {
        showFragment(UrlDisplayFragment.newInstance());
    }

    /**
     * The shown theme screen, or null when another screen is shown.
     */
    public ThemeFragmentBase getCurrentContentFragment() {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment instanceof ThemeFragmentBase) {
            return (ThemeFragmentBase) fragment;
        }
        return null;
    }

    public void gotoRegisterView() {
        startActivity(new Intent(this, RegisterProfileActivity.class));
    }

    public void gotoProfileSettings() {
        showFragment(new SettingsFragment());
    }

    //----------------------------------------------------------------------------------------------
    //                                      SIDEBAR
    //----------------------------------------------------------------------------------------------

    /**
     * Hooks the sidebar button of a screen's header (R.id.sidebarBtn), if the view has one.
     */
    public void registerSidebarBtn(View view) {
        View sidebarBtn = view.findViewById(R.id.sidebarBtn);
        if (sidebarBtn != null) {
            sidebarBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sidebarToggle();
                }
            });
        }
    }

    public void sidebarToggle() {
        _slidingMenu.toggle();
    }

    //----------------------------------------------------------------------------------------------
    //                                  NOTIFICATIONS, ORIENTATION
    //----------------------------------------------------------------------------------------------

    /**
     * An offer notification's intent (Base.postNotification) opens the list holding the offer,
     * which previews Main.shared().contentFromID when it resumes.
     */
    private void openNotificationContent(Intent intent) {
        long contentID = intent.getLongExtra("contentID", 0);
        if (contentID == 0) return;

        DebugLog.i("notification content: " + contentID);
        Main.shared().contentFromID = contentID;
        selectMenuItem(intent.getBooleanExtra("isLoyalty", false) ? 3 : 1);
    }

    /**
     * After the recreation for an orientation change the screen shown before comes back: the
     * content (STATE_CONTENT, STATE_ACTION), the welcome screen (STATE_BASE) or the list
     * (STATE_LIST).
     */
    private void showScreenAfterOrientationChange(int orientationChangingFlag) {
        DebugLog.i("orientation changed, state: " + orientationChangingFlag);

        if (orientationChangingFlag == FlowLogic.ORIENTATION_CHANGING_STATE_CONTENT
                || orientationChangingFlag == FlowLogic.ORIENTATION_CHANGING_STATE_ACTION) {
            Fragment contentFragment = Main.getThemeContentFragment();
            if (contentFragment != null) {
                showFragment(contentFragment);
                return;
            }
        } else if (orientationChangingFlag == FlowLogic.ORIENTATION_CHANGING_STATE_LIST) {
            selectSameMenuItem();
            return;
        }

        selectMenuItem(0);
    }

    //----------------------------------------------------------------------------------------------
    //                                      ANDROID
    //----------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The screens are built again from FlowLogic's state (orientationChangingFlag), so the
        // fragments of a previous instance are not restored.
        super.onCreate(null);
        DebugLog.i("MainActivity onCreate");

        FlowLogic.shared().mainActivityDelegate = this;

        _slidingMenu = new SlidingMenu(this);
        _slidingMenu.setContent(getLayoutInflater().inflate(R.layout.activity_main, null));
        _slidingMenu.setMenu(getLayoutInflater().inflate(R.layout.sidebar_frame, null));
        setContentView(_slidingMenu);
        // The new menu starts closed.
        Main.shared().isSidebarOpen = false;

        int orientationChangingFlag = FlowLogic.shared().orientationChangingFlag;

        // SidebarFragment.onCreate selects the welcome screen, unless an orientation change is in
        // progress. Executed at once, so the screens shown below come after it.
        SidebarFragment sidebarFragment = new SidebarFragment();
        _slidingMenu.setOnOpenListener(sidebarFragment);
        _slidingMenu.setOnCloseListener(sidebarFragment);
        getFragmentManager().beginTransaction()
                .replace(R.id.sidebar_container, sidebarFragment)
                .commit();
        getFragmentManager().executePendingTransactions();

        if (orientationChangingFlag == FlowLogic.ORIENTATION_CHANGING_STATE_NONE) {
            // Registration, then the profile settings, while the profile lacks them.
            if (FlowLogic.shared().checkRegister()) {
                FlowLogic.shared().checkProfile();
            }
        } else {
            showScreenAfterOrientationChange(orientationChangingFlag);
            FlowLogic.shared().orientationChangingFlag = FlowLogic.ORIENTATION_CHANGING_STATE_NONE;
        }

        // A recreated activity keeps its intent; its notification was handled already.
        if (savedInstanceState == null) {
            openNotificationContent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DebugLog.i("MainActivity onNewIntent");

        setIntent(intent);
        openNotificationContent(intent);
    }

    /**
     * The shown theme screen's ctaBackPressedListener (a full-screen video) has the first say.
     */
    @Override
    public void onBackPressed() {
        ThemeFragmentBase contentFragment = getCurrentContentFragment();
        if (contentFragment != null && contentFragment.ctaBackPressedListener != null
                && contentFragment.ctaBackPressedListener.onBackPressed()) {
            return;
        }

        super.onBackPressed();
    }
}
