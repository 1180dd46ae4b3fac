/*
 * Theme fragment hooks: report theme id, build views, refresh content.
 */
package com.dornemex.beatapp.interfaces;

import android.view.View;

public interface ThemeFragmentDelegate {
    String layoutThemeID();
    void setupThemeUI(View fragView);
    void refreshContent();
}
