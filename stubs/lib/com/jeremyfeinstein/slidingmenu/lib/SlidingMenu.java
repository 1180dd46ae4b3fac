// Stand-in for the SlidingMenu library's SlidingMenu (com.jeremyfeinstein.slidingmenu.lib): a small
// working sliding menu view. It holds the content view and the menu view; the menu lies over the
// left part of the content (all but MENU_OFFSET_DP on the right) and is shown (VISIBLE) or hidden
// (GONE) without animation. The open and close listeners are called when the menu opens and
// closes.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnCloseListener {
        void onClose();
    }

    /** Width of the content strip left visible on the right while the menu shows. */
    public static final int MENU_OFFSET_DP = 60;

    private View content = null;
    private View menu = null;
    private boolean menuShowing = false;
    private OnOpenListener openListener = null;
    private OnCloseListener closeListener = null;

    public SlidingMenu(Context context) {
        super(context);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContent(View view) {
        if (content != null) removeView(content);
        content = view;
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View view) {
        if (menu != null) removeView(menu);
        menu = view;
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.rightMargin = Math.round(MENU_OFFSET_DP * getResources().getDisplayMetrics().density);
        // Taps on the menu's empty parts must not reach the content below it.
        view.setClickable(true);
        view.setVisibility(menuShowing ? VISIBLE : GONE);
        addView(view, params);
    }

    public void toggle() {
        if (menuShowing) showContent();
        else showMenu();
    }

    public void showMenu() {
        if (menuShowing) return;
        menuShowing = true;
        if (menu != null) menu.setVisibility(VISIBLE);
        if (openListener != null) openListener.onOpen();
    }

    public void showContent() {
        if (!menuShowing) return;
        menuShowing = false;
        if (menu != null) menu.setVisibility(GONE);
        if (closeListener != null) closeListener.onClose();
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void setOnOpenListener(OnOpenListener listener) {
        openListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }
}
