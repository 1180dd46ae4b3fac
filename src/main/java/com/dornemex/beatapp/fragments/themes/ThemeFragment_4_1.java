/*
 * Shows the user's loyalty points for the current process, and a redeem button when points are
 * added manually. setupThemeUI reads content, loyalty and spot from Main's shared current process.
 * It shows a placeholder image when the content image is missing or fails to load, and picks one
 * of three points states. It wires the button to APILogic.addLoyaltyPoints. The view it was given
 * is remembered, so refreshContent can post a runnable to the main looper that reruns setupThemeUI
 * on that same view. This is how the screen shows new loyalty data.
 */
package com.dornemex.beatapp.fragments.themes;

import android.graphics.Color;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornemex.beatapp.App;
import com.dornemex.beatapp.Base;
import com.dornemex.beatapp.Main;
import com.dornemex.beatapp.Styling;
import com.dornemex.beatapp.fragments.ThemeFragmentBase;
import com.dornemex.beatapp.logic.APILogic;
import com.dornemex.beatapp.models.ContentLangModel;
import com.dornemex.beatapp.models.ContentModel;
import com.dornemex.beatapp.models.LoyaltyModel;
import com.dornemex.beatapp.models.SpotModel;
import com.bleesk.likit.R;

import java.io.File;

public class ThemeFragment_4_1 extends ThemeFragmentBase {

    @Override
    public String layoutThemeID() {
        return "4_1";
    }

    @Override
    public void setupThemeUI(View selfView) {

        // current process
        if (Main.shared().currentProcess == null || Main.shared().currentProcess.content == null) {
            return;
        }

        // localized
        ContentLangModel contentLang = Main.shared().currentProcess.content.contentLang();
        if (contentLang == null) {
            return;
        }

        // Set only after the guards pass, so a refresh before the first successful setup finds
        // null and does nothing.
        __selfView = selfView;

        // image
        boolean noImg = false;
        File imgFile = Main.getCurrentContentImgFile();
        if (imgFile != null) {
            // A false return from setImageFileForID is treated the same as having no file.
            if (!Base.setImageFileForID(selfView, R.id.contentIV, imgFile)) {
                noImg = true;
            }
        } else {
            noImg = true;
        }
        // The placeholder drawable and the noImgInfo label are shown together.
        if (noImg) {
            // no image
            Base.setImageDrawableForID(selfView, R.id.contentIV, R.drawable.theme_0_no_img);
            TextView tvNoImg = (TextView)selfView.findViewById(R.id.noImgInfo);
            tvNoImg.setVisibility(View.VISIBLE);
        }

        // set minimum height
        LinearLayout container = (LinearLayout)selfView.findViewById(R.id.content_container);
        // The minimum height is the screen height minus the navigation bar, e.g. 1920 - 126 = 1794
        // pixels.
        int minHeight = Base.displayMetrics(getActivity()).heightPixels;
        minHeight -= Base.navigationBarHeight(getActivity());
        container.setMinimumHeight(minHeight);

        // title label
        TextView tv = (TextView)selfView.findViewById(R.id.titleTV);
        // An empty title falls back to the fixed text; the subtitle below does the same with
        // "points".
        tv.setText(contentLang.title.isEmpty() ? "You have collected" : contentLang.title);

        // subtitle label
        tv = (TextView)selfView.findViewById(R.id.subtitleTV);
        tv.setText(contentLang.subtitle.isEmpty() ? "points" : contentLang.subtitle);

        final ProgressBar indeterminateProgress = (ProgressBar)selfView.findViewById(R.id.progressBar);

        TextView pointsTV = (TextView)selfView.findViewById(R.id.pointsTV);
        pointsTV.setTextColor(Styling.getThemeColor(Main.shared().currentProcess.content.themeColor));

        RelativeLayout textsContainer = (RelativeLayout)selfView.findViewById(R.id.textsContainer);
        LinearLayout redeemBtnView = (LinearLayout)selfView.findViewById(R.id.redeemBtnView);
        final Button redeemBtn = (Button)selfView.findViewById(R.id.redeemBtn);

        // There are three states. With no loyalty model, the label shows "?". Negative points mean
        // the spinner is shown while the points are not yet known. Otherwise the label shows
        // points over maximum, e.g. 3 and 10 give "3/10".
        if (Main.shared().currentProcess.loyalty == null || Main.shared().currentProcess.loyalty.points < 0) {
            if (Main.shared().currentProcess.loyalty == null) {
                // no LoyaltyModel
                pointsTV.setText("?");
                pointsTV.setVisibility(View.VISIBLE);
                indeterminateProgress.setVisibility(View.GONE);
            } else {
                // in progress
                indeterminateProgress.setVisibility(View.VISIBLE);
            }
        } else {
            pointsTV.setText(Main.shared().currentProcess.loyalty.points + "/" + Main.shared().currentProcess.loyalty.maxPoints);
            pointsTV.setVisibility(View.VISIBLE);
            indeterminateProgress.setVisibility(View.GONE);

            final LoyaltyModel loyalty = Main.shared().currentProcess.loyalty;
            final ContentModel content = Main.shared().currentProcess.content;
            final SpotModel spot = Main.shared().currentProcess.spot;

            // The shared spot object is overwritten with the content's parent spot ID, type and
            // the content itself before it is passed to addLoyaltyPoints.
            if (spot != null) {
                spot.ID = content.parentSpotID;
                spot.type = content.parentSpotType;
                spot.content = content;
            }

            // The button appears only when points are not added automatically and adding is
            // allowed, and the texts are dimmed to 0.4 behind it.
            if (!Main.shared().currentProcess.loyalty.auto_points && Main.shared().currentProcess.loyalty.can_add_points) {
                // manual points: show redeem button
                textsContainer.setAlpha(0.4f);
                redeemBtnView.setVisibility(View.VISIBLE);
                redeemBtn.setVisibility(View.VISIBLE);

                final ProgressBar progressBar = (ProgressBar)selfView.findViewById(R.id.redeemProgress);
                progressBar.setVisibility(View.GONE);

                // The request fires on ACTION_DOWN, not on release. The button is then hidden, so
                // it cannot be pressed again until setupThemeUI runs. Every other action restores
                // full opacity, and returning false leaves the button's own touch handling in
                // place.
                redeemBtn.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                v.setAlpha(0.5f);

                                // add points
                                APILogic.shared().addLoyaltyPoints(loyalty, spot, loyalty.spotAddPoints, true);

                                // mask button and show progress
                                redeemBtn.setVisibility(View.GONE);
                                progressBar.setVisibility(View.VISIBLE);
                                break;
                            }
                            default: {
                                v.setAlpha(1.0f);
                            }
                        }
                        return false;
                    }
                });

            } else {
                // Without manual redeeming, the texts are fully opaque and the whole button row is
                // hidden.
                textsContainer.setAlpha(1.0f);
                redeemBtnView.setVisibility(View.GONE);
            }
        }

        // ver code label
        tv = (TextView)selfView.findViewById(R.id.verCodeTV);
        // Joins the localized prefix and the device ID with one space.
        tv.setText(Base.localizedString("theme_4_1_verCode") + " " + Main.shared().deviceID);

        // styling
        // title
        tv = (TextView)selfView.findViewById(R.id.titleTV);
        tv.setTypeface(Main.font_Light);
        tv.setTextSize(23.0f);

        // subtitle
        tv = (TextView)selfView.findViewById(R.id.subtitleTV);
        tv.setTypeface(Main.font_Light);
        tv.setTextSize(16.0f);

        // ver code
        tv = (TextView)selfView.findViewById(R.id.verCodeTV);
        tv.setTypeface(Main.font_Light);
        tv.setTextSize(14.0f);

        // points labels
        pointsTV.setTypeface(Main.font_Light);
        pointsTV.setTextSize(60.0f);

        // redeem button
        redeemBtn.setTextColor(Color.WHITE);
        redeemBtn.setTypeface(Main.font_Regular);

    }

    @Override
    public void refreshContent() {
        // Posting to the main-looper handler lets refreshContent be called from any thread while
        // the views are only changed on the main thread.
        __refreshHandler.post(__refreshRunnable);
    }

    // used to setup theme again when content is refreshed
    View __selfView;

    // handler and runnable
    private final Handler __refreshHandler = new Handler(App.getContext().getMainLooper());
    private final Runnable __refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Reruns the full setup, including the points state and the button, on the view from
            // the last successful setupThemeUI.
            if (__selfView != null) {
                setupThemeUI(__selfView);
            }
        }
    };
}
