package com.dornemex.beatapp.interfaces;

/**
 * Interface for detecting back action in a view element.
 */
public interface CTABackPressedListener {

    /**
     * Method is triggered when back button is pressed.
     * @return True if the listener has consumed the event, false otherwise.
     */
    Boolean onBackPressed();
}
