/*
 * Shows theme "2": the content image, the title in two text views with the same font and size, and
 * a two-column list built from the body text. Each body line is split at ";" into a name and a
 * price. Names and prices go into separate text views joined by newlines, so row n of one column
 * lines up with row n of the other. An empty or missing body hides both columns.
 */
package com.dornemex.beatapp.fragments.themes;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dornemex.beatapp.Base;
import com.dornemex.beatapp.Main;
import com.dornemex.beatapp.Styling;
import com.dornemex.beatapp.fragments.ThemeFragmentBase;
import com.dornemex.beatapp.models.ContentLangModel;
import com.bleesk.likit.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ThemeFragment_2 extends ThemeFragmentBase {
    @Override
    public String layoutThemeID() {
        return "2";
    }

    @Override
    public void setupThemeUI(View v) {
        if (Main.shared().currentProcess != null && Main.shared().currentProcess.content != null) {
            ContentLangModel langModel = Main.shared().currentProcess.content.contentLang();

            if (langModel != null) {
                File imgFile = Main.getCurrentContentImgFile();
                if (imgFile != null) {
                    Base.setImageFileForID(v, R.id.contentIV, imgFile);
                }

                TextView titleTV = (TextView)v.findViewById(R.id.titleTV);
                titleTV.setText(langModel.title);
                titleTV.setTypeface(Main.font_Regular);
                titleTV.setTextSize(36);

                // Gets exactly the same text, font and size as the title view above.
                TextView titleShadowTV = (TextView)v.findViewById(R.id.titleShadowTV);
                titleShadowTV.setText(langModel.title);
                titleShadowTV.setTypeface(Main.font_Regular);
                titleShadowTV.setTextSize(36);

                TextView textNames = (TextView)v.findViewById(R.id.textNames);
                TextView textPrices = (TextView)v.findViewById(R.id.textPrices);

                // Null or empty text hides both columns with INVISIBLE, which keeps their space in
                // the layout.
                if (langModel.text != null && !langModel.text.isEmpty()) {
                    // split drops trailing empty lines; a text of only "\n" gives zero lines,
                    // leaving both columns empty but visible.
                    String[] lines = langModel.text.split("\n");
                    List<String> stringsNames = new ArrayList<>();
                    List<String> stringsPrices = new ArrayList<>();

                    if (lines.length > 0) {
                        for (String line : lines) {
                            // For example, lines "Coffee;2.50", "Tea" and ";1" give names
                            // "Coffee", "Tea" and "", and prices "2.50", "" and "1". Only the
                            // price is trimmed, and any field after a second ";" is ignored.
                            String[] namePriceSplit = line.split(";");

                            if (namePriceSplit.length > 0) {
                                stringsNames.add(namePriceSplit[0]);

                                if (namePriceSplit.length > 1) {
                                    stringsPrices.add(namePriceSplit[1].trim());
                                } else {
                                    stringsPrices.add("");
                                }

                            } else {
                                // A line made only of semicolons splits into zero parts; it still
                                // adds an empty row to both lists to keep the columns aligned.
                                stringsNames.add("");
                                stringsPrices.add("");
                            }
                        }
                    }

                    textNames.setText(TextUtils.join("\n", stringsNames));

                    textPrices.setText(TextUtils.join("\n", stringsPrices));
                    // Prices take the content's theme colour; names keep the colour set by the
                    // layout.
                    textPrices.setTextColor(Styling.getThemeColor(Main.shared().currentProcess.content.themeColor));


                    textNames.setTypeface(Main.font_Light);
                    textNames.setTextSize(22);
                    textPrices.setTypeface(Main.font_Semibold);
                    textPrices.setTextSize(22);
                } else {
                    textNames.setVisibility(View.INVISIBLE);
                    textPrices.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public void refreshContent() {
    }
}
