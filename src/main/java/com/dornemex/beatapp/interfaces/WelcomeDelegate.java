/*
 * Welcome-flow callbacks: navigation, no-content step control, info label text and the host
 * Activity.
 */
package com.dornemex.beatapp.interfaces;

import android.app.Activity;

public interface WelcomeDelegate {
    void segueToContent();
    void segueToNoContent();
    Activity getActivity();
    void noContentResetStep();
    void noContentHoldStepping();
    void updateInfoLabel(String infoLabelStr);
}
