/*
 * Shows the current content's title and subtitle in the theme "1_1" layout. The subtitle takes the
 * content's theme colour, and both use the black font at fixed sizes. Nothing is set when there is
 * no current process, content or language model.
 */
package com.dornemex.beatapp.fragments.themes;

import android.view.View;
import android.widget.TextView;

import com.dornemex.beatapp.Main;
import com.dornemex.beatapp.Styling;
import com.dornemex.beatapp.fragments.ThemeFragmentBase;
import com.dornemex.beatapp.models.ContentLangModel;
import com.bleesk.likit.R;

public class ThemeFragment_1_1 extends ThemeFragmentBase {
    @Override
    public String layoutThemeID() {
        return "1_1";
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

                titleTV.setTypeface(Main.font_Black);
                // setTextSize with a plain float uses scaled pixels, so 26 and 36 follow the
                // user's font size setting.
                titleTV.setTextSize(26);
                subtitleTV.setTypeface(Main.font_Black);
                subtitleTV.setTextSize(36);
            }
        }
    }

    @Override
    public void refreshContent() {
    }
}
