/*
 * Fills the theme "1_3" layout with the current content's image, title, subtitle and body text,
 * colouring the subtitle with the content's theme colour. Title and subtitle use the black font at
 * 21 and the body uses the light font at 16, all in scaled pixels. Nothing is set when there is no
 * current process, content or language model.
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

public class ThemeFragment_1_3 extends ThemeFragmentBase {
    @Override
    public String layoutThemeID() {
        return "1_3";
    }

    @Override
    public void setupThemeUI(View v) {
        if (Main.shared().currentProcess != null && Main.shared().currentProcess.content != null) {
            ContentLangModel langModel = Main.shared().currentProcess.content.contentLang();

            if (langModel != null) {
                File imgFile = Main.getCurrentContentImgFile();
                // A missing image file leaves the image view as the layout defines it; the boolean
                // result of the load is not used.
                if (imgFile != null) {
                    Base.setImageFileForID(v, R.id.contentIV, imgFile);
                }

                TextView titleTV = (TextView)v.findViewById(R.id.titleTV);
                titleTV.setText(langModel.title);
                TextView subtitleTV = (TextView)v.findViewById(R.id.subtitleTV);
                subtitleTV.setText(langModel.subtitle);
                subtitleTV.setTextColor(Styling.getThemeColor(Main.shared().currentProcess.content.themeColor));
                TextView textTV = (TextView)v.findViewById(R.id.textTV);
                // The body is set unchanged, so newline characters in it appear as separate lines.
                textTV.setText(langModel.text);

                titleTV.setTypeface(Main.font_Black);
                titleTV.setTextSize(21);
                subtitleTV.setTypeface(Main.font_Black);
                subtitleTV.setTextSize(21);
                textTV.setTypeface(Main.font_Light);
                textTV.setTextSize(16);
            }
        }
    }

    @Override
    public void refreshContent() {
    }
}
