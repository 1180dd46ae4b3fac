/*
 * Shows a stamp-card loyalty screen: the content image, a title, a grid of stamps filled up to the
 * collected points, an optional redeem button, and a verification code built from the device ID.
 * Everything is read from Main.shared().currentProcess. refreshContent posts a
 * StampsRefreshRunnable to the main looper, which calls setupThemeUI again on the stored view, so
 * the whole UI is rebuilt on the UI thread. When points have to be added by hand, setupThemeUI
 * attaches a StampRedeemTouchListener to the redeem button.
 */
package com.dornemex.beatapp.fragments.themes;

import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornemex.beatapp.App;
import com.dornemex.beatapp.Base;
import com.dornemex.beatapp.Main;
import com.dornemex.beatapp.fragments.ThemeFragmentBase;
import com.dornemex.beatapp.models.ContentLangModel;
import com.dornemex.beatapp.models.ContentModel;
import com.dornemex.beatapp.models.LoyaltyModel;
import com.dornemex.beatapp.models.SpotModel;
import com.bleesk.likit.R;
import com.mustafaferhan.debuglog.DebugLog;

import java.io.File;

public class ThemeFragment_5_1 extends ThemeFragmentBase {

    @Override
    public String layoutThemeID() {
        return "5_1";
    }

    /**
     * Bound to the main looper, so posted refreshes always run on the UI thread whatever thread
     * calls refreshContent.
     */
    private final Handler __refreshHandler = new Handler(App.getContext().getMainLooper());
    private final Runnable __refreshRunnable = new StampsRefreshRunnable(this);
    /**
     * Set only after setupThemeUI passes its content checks; the refresh runnable does nothing
     * while it is null.
     */
    View __selfView;

    @Override
    public void refreshContent() {
        __refreshHandler.post(__refreshRunnable);
    }

    private GridLayout _stampsGrid;

    /**
     * Rebuilds the grid from scratch with one image per possible point up to maxPoints, showing
     * stamp_on for indexes below the current points and stamp_off for the rest.
     */
    private void refreshStamps() {

        if (_stampsGrid != null) {
            _stampsGrid.removeAllViews();

            for (int i = 0; i < Main.shared().currentProcess.loyalty.maxPoints; i++) {

                ImageView imgStamp = new ImageView(App.getContext());

                Integer col = i;
                Integer row = 0;
                Integer maxCols = 5;

                if (i < Main.shared().currentProcess.loyalty.points) {
                    imgStamp.setImageResource(R.drawable.stamp_on);
                }
                else {
                    imgStamp.setImageResource(R.drawable.stamp_off);
                }

                GridLayout.LayoutParams cgl = new GridLayout.LayoutParams();
                // The index is split into rows of 5: for i = 7, row = 7 / 5 = 1 and col = 7 - 5 =
                // 2, which places the stamp in the second row, third column.
                row = i / maxCols;
                col = i - (row * maxCols);
                cgl.columnSpec = GridLayout.spec(col);
                cgl.rowSpec = GridLayout.spec(row);

                DebugLog.i("grid col: " + col + " , row: " + row);

                _stampsGrid.addView(imgStamp, cgl);

            }

        }

    }

    @Override
    public void setupThemeUI(View rootView) {

        // Returning before __selfView is stored keeps posted refreshes inert until content exists.
        if (Main.shared().currentProcess==null || Main.shared().currentProcess.content==null) {
            return;
        }

        ContentLangModel cml = Main.shared().currentProcess.content.contentLang();

        if (cml == null) {
            return;
        }

        this.__selfView = rootView;

        File imgFile = Main.getCurrentContentImgFile();
        // If there is no image file or loading it fails, a placeholder drawable and the no-image
        // info text are shown.
        if (imgFile == null || !Base.setImageFileForID(rootView, R.id.contentIV, imgFile)) {
            Base.setImageDrawableForID(rootView, R.id.contentIV, R.drawable.theme_0_no_img);
            ((TextView) rootView.findViewById(R.id.noImgInfo)).setVisibility(View.VISIBLE);
        }

        LinearLayout llContentContainer = (LinearLayout) rootView.findViewById(R.id.content_container);
        // Makes the content at least the display height minus the navigation bar.
        llContentContainer.setMinimumHeight(Base.displayMetrics(getActivity()).heightPixels - Base.navigationBarHeight(getActivity()));

        TextView titleTV = ((TextView) rootView.findViewById(R.id.titleTV));
        titleTV.setText(cml.title.isEmpty() ? "You have collected" : cml.title);

        ProgressBar progressBar = ((ProgressBar) rootView.findViewById(R.id.progressBar));
        RelativeLayout textsContainer = ((RelativeLayout) rootView.findViewById(R.id.textsContainer));
        LinearLayout redeemBtnView = ((LinearLayout) rootView.findViewById(R.id.redeemBtnView));
        Button redeemBtn = ((Button) rootView.findViewById(R.id.redeemBtn));

        // Negative points fall into the last branch and show the progress bar instead of the grid;
        // a null loyalty hides the progress bar.
        if (Main.shared().currentProcess.loyalty != null && Main.shared().currentProcess.loyalty.points >= 0) {

            _stampsGrid = ((GridLayout) rootView.findViewById(R.id.stampsGrid));
            refreshStamps();

            _stampsGrid.setVisibility(View.VISIBLE);

            progressBar.setVisibility(View.GONE);

            final LoyaltyModel currentLoyalty = Main.shared().currentProcess.loyalty;
            final ContentModel currentContent = Main.shared().currentProcess.content;
            SpotModel s = Main.shared().currentProcess.spot;

            // The shared spot gets the content's parent spot ID and type, so the point request
            // targets that spot; if there is no spot, the listener receives null.
            if (s != null) {
                s.ID = currentContent.parentSpotID;
                s.type = currentContent.parentSpotType;
                Main.shared().currentProcess.spot.content = currentContent;
            }

            final SpotModel currentSpot = s;

            DebugLog.i("can add points: " + Main.shared().currentProcess.loyalty.can_add_points);

            // The manual button appears only when points are not added automatically and adding is
            // allowed; the texts are dimmed while it shows.
            if (!Main.shared().currentProcess.loyalty.auto_points && Main.shared().currentProcess.loyalty.can_add_points) {
                textsContainer.setAlpha(0.4f);
                redeemBtnView.setVisibility(View.VISIBLE);
                redeemBtn.setVisibility(View.VISIBLE);

                final ProgressBar redeemProgress = ((ProgressBar) rootView.findViewById(R.id.redeemProgress));
                redeemProgress.setVisibility(View.GONE);

                // A new listener replaces the previous one on each refresh, so it always holds the
                // current loyalty and spot.
                redeemBtn.setOnTouchListener(new StampRedeemTouchListener(this, currentLoyalty, currentSpot, redeemBtn, redeemProgress));
            }
            else {
                textsContainer.setAlpha(1.0f);
                redeemBtnView.setVisibility(View.GONE);
            }
        }
        else if (Main.shared().currentProcess.loyalty == null) {
            progressBar.setVisibility(View.GONE);
        }
        else {
            progressBar.setVisibility(View.VISIBLE);
        }

        TextView verCodeTV = ((TextView) rootView.findViewById(R.id.verCodeTV));
        // Uses the localized label key of theme 4_1 followed by the device ID.
        verCodeTV.setText(Base.localizedString("theme_4_1_verCode") + " " + Main.shared().deviceID);

        // Fonts and sizes are applied again on every setup.
        titleTV.setTypeface(Main.font_Light);
        titleTV.setTextSize(23.0f);

        redeemBtn.setTextColor(Color.WHITE);
        redeemBtn.setTypeface(Main.font_Regular);

        verCodeTV.setTypeface(Main.font_Light);
        verCodeTV.setTextSize(14.0f);

    }
}
