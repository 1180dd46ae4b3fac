/*
 * Fills a theme layout from the current process held by Main's shared instance. setupThemeUI
 * returns early when the process, its content or the localized model is missing. Otherwise it sets
 * the content image if a file exists, writes the localized title, subtitle and text, and applies
 * the Black font at 21 to the headings and the Light font at 16 to the text. onResume and
 * refreshContent add no behavior, so the views are set only by setupThemeUI.
 */
package com.dornemex.beatapp.fragments.themes;

import android.view.View;
import android.widget.TextView;

import com.dornemex.beatapp.Base;
import com.dornemex.beatapp.Main;
import com.dornemex.beatapp.fragments.ThemeFragmentBase;
import com.dornemex.beatapp.models.ContentLangModel;
import com.bleesk.likit.R;

import java.io.File;

public class ThemeFragment_3_3 extends ThemeFragmentBase {

    private View _container;

    @Override
    public String layoutThemeID() {
        return "3_3";
    }

    @Override
    public void setupThemeUI(final View selfView) {

        // current process
        if (Main.shared().currentProcess == null || Main.shared().currentProcess.content == null) {
            return;
        }

        // localized
        ContentLangModel contentLang = Main.shared().currentProcess.content.contentLang();
        // Stopping here leaves the image and labels exactly as the layout inflated them.
        if (contentLang == null) {
            return;
        }

        // image
        File imgFile = Main.getCurrentContentImgFile();
        // The boolean result of setImageFileForID is ignored here, so an image that fails to load
        // shows no placeholder.
        if (imgFile != null) {
            Base.setImageFileForID(selfView, R.id.contentIV, imgFile);
        }

        // title label
        TextView tv = (TextView)selfView.findViewById(R.id.titleTV);
        tv.setText(contentLang.title);

        // subtitle label
        tv = (TextView)selfView.findViewById(R.id.subtitleTV);
        tv.setText(contentLang.subtitle);

        // text label
        tv = (TextView)selfView.findViewById(R.id.textTV);
        tv.setText(contentLang.text);

        // styling
        // title
        tv = (TextView)selfView.findViewById(R.id.titleTV);
        tv.setTypeface(Main.font_Black);
        tv.setTextSize(21.0f);

        // subtitle
        tv = (TextView)selfView.findViewById(R.id.subtitleTV);
        tv.setTypeface(Main.font_Black);
        tv.setTextSize(21.0f);

        // text
        tv = (TextView)selfView.findViewById(R.id.textTV);
        tv.setTypeface(Main.font_Light);
        tv.setTextSize(16.0f);

    }

    /**
     * Only defers to the superclass.
     */
    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void refreshContent() {

    }
}
