/*
 * Shows a coupon loyalty screen: the content image, a redeem button titled from the content, a
 * progress bar, and a verification code built from the device ID. refreshContent posts a
 * CouponRefreshRunnable to the main looper, which reruns setupThemeUI on the stored view. A coupon
 * with 0 points gets an active button wired to CouponRedeemTouchListener, and one with 1 or more
 * points is shown as redeemed. The _isRedeeming flag, set by the listener, keeps the progress bar
 * up across refreshes until the points arrive.
 */
package com.dornemex.beatapp.fragments.themes;

import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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

import java.io.File;

public class ThemeFragment_6_1 extends ThemeFragmentBase {

    @Override
    public String layoutThemeID() {
        return "6_1";
    }

    /**
     * Posts to the main looper so the UI is rebuilt on the UI thread.
     */
    private final Handler __refreshHandler = new Handler(App.getContext().getMainLooper());

    private final Runnable __refreshRunnable = new CouponRefreshRunnable(this);
    View __selfView;
    /**
     * Set true by the touch listener and cleared once the coupon shows as redeemed.
     */
    Boolean _isRedeeming = false;

    @Override
    public void refreshContent() {
        __refreshHandler.post(__refreshRunnable);
    }

    @Override
    public void setupThemeUI(View rootView) {

        if (Main.shared().currentProcess == null || Main.shared().currentProcess.content == null) {
            return;
        }

        final ContentLangModel cml = Main.shared().currentProcess.content.contentLang();

        if (cml == null) {
            return;
        }

        // Stored only after the content checks pass; until then the refresh runnable does nothing.
        __selfView = rootView;

        File imgFile = Main.getCurrentContentImgFile();
        if (imgFile == null || !Base.setImageFileForID(rootView, R.id.contentIV, imgFile)) {
            Base.setImageDrawableForID(rootView, R.id.contentIV, R.drawable.theme_0_no_img);
            ((TextView) rootView.findViewById(R.id.noImgInfo)).setVisibility(View.VISIBLE);
        }

        LinearLayout llContentContainer = (LinearLayout) rootView.findViewById(R.id.content_container);
        // Makes the content at least the display height minus the navigation bar.
        llContentContainer.setMinimumHeight(Base.displayMetrics(getActivity()).heightPixels - Base.navigationBarHeight(getActivity()));

        Button redeemBtn = ((Button) rootView.findViewById(R.id.redeem_btn));
        // An empty content title falls back to "Redeem"; with 1 or more points the text is
        // replaced by the redeemed label.
        redeemBtn.setText(cml.title.isEmpty() ? "Redeem" : cml.title);

        ProgressBar progressBar = ((ProgressBar) rootView.findViewById(R.id.progressBar));

        if (Main.shared().currentProcess.loyalty != null) {

            final LoyaltyModel currentLoyalty = Main.shared().currentProcess.loyalty;
            final ContentModel currentContent = Main.shared().currentProcess.content;

            SpotModel s = Main.shared().currentProcess.spot;

            // Points the shared spot at the content's parent spot so the redeem request targets
            // it; a null spot is passed on as null.
            if (s != null) {
                s.ID = currentContent.parentSpotID;
                s.type = currentContent.parentSpotType;
                Main.shared().currentProcess.spot.content = currentContent;
            }

            final SpotModel currentSpot = s;


                redeemBtn.setTextColor(Color.WHITE);
                redeemBtn.setTypeface(Main.font_Regular);


            // Only coupon-type loyalties change the button; for other types, the button and
            // progress bar keep their current visibility.
            if (Main.shared().currentProcess.loyalty.type == LoyaltyModel.LOYALTY_TYPE_COUPON && Main.shared().currentProcess.loyalty.points == 0) {

                // During a pending redeem, the button stays hidden and the spinner stays visible.
                if (!_isRedeeming) {
                    redeemBtn.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }

                redeemBtn.setOnTouchListener(new CouponRedeemTouchListener(this, currentLoyalty, currentSpot, redeemBtn, progressBar));
            }
            else if (Main.shared().currentProcess.loyalty.type == LoyaltyModel.LOYALTY_TYPE_COUPON && Main.shared().currentProcess.loyalty.points >= 1) {

                // Points have arrived, so the pending redeem is over.
                _isRedeeming = false;

                LinearLayout buttonView = (LinearLayout) rootView.findViewById(R.id.redeem_btn_view);
                // Makes the button container fully transparent.
                buttonView.setBackgroundColor(Color.parseColor("#00ffffff"));

                redeemBtn.setVisibility(View.VISIBLE);
                // The button stays visible but faded, showing the redeemed label.
                redeemBtn.setAlpha(0.25f);
                redeemBtn.setText(R.string.loyalties_redeemed_label);

                progressBar.setVisibility(View.GONE);
            }

        }
        else {
            // With no loyalty data yet, the spinner shows in place of the button.
            redeemBtn.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }


        TextView verCodeTV = ((TextView) rootView.findViewById(R.id.verCodeTV));
        // Uses the localized label key of theme 4_1 followed by the device ID.
        verCodeTV.setText(Base.localizedString("theme_4_1_verCode") + " " + Main.shared().deviceID);

        verCodeTV.setTypeface(Main.font_Light);
        verCodeTV.setTextSize(14.0f);

    }


}
