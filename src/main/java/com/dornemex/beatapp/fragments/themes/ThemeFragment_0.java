/*
 * Fills the theme "0" layout with the current content's image. When no image file can be shown, it
 * falls back to a bundled drawable and makes a notice visible. The content area is made at least
 * as tall as the screen above the navigation bar. Setup runs only when a current process with
 * content exists.
 */
package com.dornemex.beatapp.fragments.themes;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornemex.beatapp.Base;
import com.dornemex.beatapp.Main;
import com.dornemex.beatapp.fragments.ThemeFragmentBase;
import com.bleesk.likit.R;

import java.io.File;

public class ThemeFragment_0 extends ThemeFragmentBase {

    private View _container;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public String layoutThemeID() {
        return "0";
    }

    @Override
    public void setupThemeUI(View v) {

        if (Main.shared().currentProcess != null && Main.shared().currentProcess.content != null) {
            _container = v;

            File imgFile = Main.getCurrentContentImgFile();

            // Stays true when there is no file or when loading it reports failure, so both cases
            // get the fallback.
            boolean fileFailed = true;
            if (imgFile != null) {
                fileFailed = !Base.setImageFileForID(v, R.id.contentIV, imgFile);
            }

            if (fileFailed) {
                Base.setImageDrawableForID(v, R.id.contentIV, R.drawable.theme_0_no_img);
                ((TextView)v.findViewById(R.id.noImgInfo)).setVisibility(View.VISIBLE);
            }

            LinearLayout contentContainer = (LinearLayout) v.findViewById(R.id.content_container);
            // For example, a 1920 px tall display with a 126 px navigation bar gives a minimum
            // height of 1794 px.
            int imageHeight = Base.displayMetrics(getActivity()).heightPixels - Base.navigationBarHeight(getActivity());
            contentContainer.setMinimumHeight(imageHeight);
        }
    }

    @Override
    public void refreshContent() {
    }
}
