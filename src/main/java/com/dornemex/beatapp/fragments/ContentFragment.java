/*
 * Fragment with no layout of its own that registers itself as FlowLogic's content delegate and
 * hands content switches on to the main activity. On resume it marks the content screen as current
 * unless a preview is showing, and it clears the pending and switching flags. switchContent sets
 * the switching flag before handing off, and backToBase clears it and drops the current process.
 */
package com.dornemex.beatapp.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dornemex.beatapp.Main;
import com.dornemex.beatapp.interfaces.ContentDelegate;
import com.dornemex.beatapp.logic.FlowLogic;
import com.mustafaferhan.debuglog.DebugLog;

public class ContentFragment extends Fragment implements ContentDelegate {

    public static ContentFragment newInstance() {
        return new ContentFragment();
    }

    protected static final String TAG = "ContentFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens on create, so FlowLogic reaches this fragment even before its view
        // exists.
        FlowLogic.shared().contentDelegate = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container itself is returned; no layout is inflated.
        return container;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.i("onResume content frame" + ": " + FlowLogic.shared().current_screen);
        // A preview screen that was set before this fragment appeared, as an item click in
        // AllOffersFragment does, is kept rather than overwritten.
        if (FlowLogic.shared().current_screen != FlowLogic.CURRENT_SCREEN_PREVIEW)
            FlowLogic.shared().setCurrentScreen(FlowLogic.CURRENT_SCREEN_CONTENT);
        // Resuming marks the pending content as shown and ends any switch in progress.
        Main.shared().isContentPending = false;
        FlowLogic.shared().isContentSwitching = false;
    }

    @Override
    public void backToBase() {
        FlowLogic.shared().isContentSwitching = false;
        Main.shared().currentProcess = null;
    }

    @Override
    public void switchContent() {
        // In background mode nothing happens: the flag stays unchanged and the activity is not
        // asked to switch.
        if (!Main.shared().isBackgroundMode) {
            FlowLogic.shared().isContentSwitching = true;
            FlowLogic.shared().mainActivityDelegate.switchContent();
        }
    }

    @Override
    public void refreshContent() {
    }
}
