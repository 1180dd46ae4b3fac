package com.dornemex.beatapp;

import android.view.View;
import android.widget.TextView;

import com.bleesk.likit.R;
import com.dornemex.beatapp.activities.MainActivity;
import com.dornemex.beatapp.logic.FlowLogic;
import com.dornemex.beatapp.models.ContentModel;

/**
 * Theme helpers for the content screens.
 */
public class Styling {

    /**
     * The backend sends theme_color as an RGB value (0xRRGGBB); the screens draw it opaque.
     */
    public static int getThemeColor(int themeColor) {
        return 0xFF000000 | themeColor;
    }

    /**
     * Fills a theme layout's header from the current content and hooks its sidebar button.
     */
    public static void setupHeader(View view) {
        ContentModel content = Main.shared().currentProcess.content;

        View header = view.findViewById(R.id.header);
        if (header != null) {
            header.setBackgroundColor(getThemeColor(content.themeColor));
        }

        TextView headerTitle = (TextView) view.findViewById(R.id.headerTitle);
        if (headerTitle != null) {
            headerTitle.setTypeface(Main.font_Semibold);
            headerTitle.setText(content.headerTitle);
        }

        if (content.headerImg != null && view.findViewById(R.id.headerIV) != null) {
            Base.setImageFileForID(view, R.id.headerIV, content.headerImg);
        }

        ((MainActivity) FlowLogic.shared().mainActivityDelegate).registerSidebarBtn(view);
    }
}
