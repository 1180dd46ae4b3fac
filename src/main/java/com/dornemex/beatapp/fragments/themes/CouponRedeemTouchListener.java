/*
 * Handles touches on the coupon redeem button of ThemeFragment_6_1. When a finger goes down, it
 * dims the button, asks APILogic to add one loyalty point for the stored loyalty and spot, swaps
 * the button for the progress bar, and marks the fragment as redeeming. Every other touch action
 * restores full opacity.
 */
package com.dornemex.beatapp.fragments.themes;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.dornemex.beatapp.logic.APILogic;
import com.dornemex.beatapp.models.LoyaltyModel;
import com.dornemex.beatapp.models.SpotModel;

class CouponRedeemTouchListener implements View.OnTouchListener {

    final ThemeFragment_6_1 fragment;
    final LoyaltyModel currentLoyalty;
    final SpotModel currentSpot;
    final Button redeemBtn;
    final ProgressBar progress;

    CouponRedeemTouchListener(final ThemeFragment_6_1 fragment, final LoyaltyModel currentLoyalty, final SpotModel currentSpot, final Button redeemBtn, final ProgressBar progress) {
        this.fragment = fragment;
        this.currentLoyalty = currentLoyalty;
        this.currentSpot = currentSpot;
        this.redeemBtn = redeemBtn;
        this.progress = progress;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {

                v.setAlpha(0.5f);

                // A fixed amount of 1 is sent, matching a coupon that counts as redeemed once its
                // points reach 1 or more.
                APILogic.shared().addLoyaltyPoints(currentLoyalty, currentSpot, 1, true);

                redeemBtn.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);

                // While this flag is true, a refresh at 0 points will not re-show the button or
                // hide the progress bar, so the spinner stays until the points arrive.
                fragment._isRedeeming = true;

                break;
            }
            default: {
                v.setAlpha(1.0f);
                break;
            }
        }

        // Returning false lets the view's own touch handling run as well.
        return false;
    }
}
