/*
 * Runs the fragment's setupThemeUI again on its stored root view, and is skipped until a setup has
 * stored one.
 */
package com.dornemex.beatapp.fragments.themes;

class StampsRefreshRunnable implements Runnable {

    final ThemeFragment_5_1 fragment;

    StampsRefreshRunnable(final ThemeFragment_5_1 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.__selfView != null) {
            fragment.setupThemeUI(fragment.__selfView);
        }
    }
}
