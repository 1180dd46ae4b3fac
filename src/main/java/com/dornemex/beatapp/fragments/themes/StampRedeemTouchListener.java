/*
 * Handles touches on the stamp redeem button of ThemeFragment_5_1. When a finger goes down, it
 * dims the button, asks APILogic to add the loyalty's own spotAddPoints for the stored loyalty and
 * spot, and replaces the button with the redeem progress bar. Any other action restores full
 * opacity. Unlike the coupon listener, it sets no flag on the fragment.
 */
package com.dornemex.beatapp.fragments.themes;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.dornemex.beatapp.logic.APILogic;
import com.dornemex.beatapp.models.LoyaltyModel;
import com.dornemex.beatapp.models.SpotModel;

class StampRedeemTouchListener implements View.OnTouchListener {

    final ThemeFragment_5_1 fragment;
    final LoyaltyModel currentLoyalty;
    final SpotModel currentSpot;
    final Button redeemBtn;
    final ProgressBar redeemProgress;

    StampRedeemTouchListener(final ThemeFragment_5_1 fragment, final LoyaltyModel currentLoyalty, final SpotModel currentSpot, final Button redeemBtn, final ProgressBar redeemProgress) {
        this.fragment = fragment;
        this.currentLoyalty = currentLoyalty;
        this.currentSpot = currentSpot;
        this.redeemBtn = redeemBtn;
        this.redeemProgress = redeemProgress;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN: {
                v.setAlpha(0.5f);

                // The amount comes from the loyalty model, so one press can add several stamps.
                APILogic.shared().addLoyaltyPoints(currentLoyalty, currentSpot, currentLoyalty.spotAddPoints, true);

                redeemBtn.setVisibility(View.GONE);
                redeemProgress.setVisibility(View.VISIBLE);
                break;
            }
            default: {
                v.setAlpha(1.0f);
                break;
            }
        }

        // Returning false leaves the event to the view's own handling too.
        return false;
    }
}
