/*
 * Fills the theme "1_2" layout with the current content's title, its subtitle in the theme colour,
 * and its image, all taken from Main's current process and its language model. Only the fonts are
 * set here; text sizes come from the layout. Setup is skipped when the process, content or
 * language model is missing.
 */
package com.dornemex.beatapp.fragments.themes;

import android.view.View;
import android.widget.TextView;

import com.dornemex.beatapp.Base;
import com.dornemex.beatapp.Main;
import com.dornemex.beatapp.Styling;
import com.dornemex.beatapp.fragments.ThemeFragmentBase;
import com.dornemex.beatapp.models.ContentLangModel;
import com.bleesk.likit.R;

import java.io.File;

public class ThemeFragment_1_2 extends ThemeFragmentBase {
    @Override
    public String layoutThemeID() {
        return "1_2";
    }

    @Override
    public void setupThemeUI(View v) {
        if (Main.shared().currentProcess != null && Main.shared().currentProcess.content != null) {
            ContentLangModel langModel = Main.shared().currentProcess.content.contentLang();

            if (langModel != null) {
                TextView titleTV = (TextView)v.findViewById(R.id.titleTV);
                titleTV.setText(langModel.title);
                TextView subtitleTV = (TextView)v.findViewById(R.id.subtitleTV);
                subtitleTV.setText(langModel.subtitle);
                subtitleTV.setTextColor(Styling.getThemeColor(Main.shared().currentProcess.content.themeColor));

                File imgFile = Main.getCurrentContentImgFile();
                // Without an image file the view keeps whatever the layout shows; no fallback
                // drawable is set, and the result of setImageFileForID is not checked.
                if (imgFile != null) {
                    Base.setImageFileForID(v, R.id.contentIV, imgFile);
                }

                titleTV.setTypeface(Main.font_Black);
                subtitleTV.setTypeface(Main.font_Black);
            }
        }
    }

    @Override
    public void refreshContent() {
    }
}
