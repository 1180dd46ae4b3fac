package com.dornemex.beatapp.interfaces;

//methods from MainActivity that can be called by other components
public interface MainActivityDelegate {
    /**
     * Also declares every method of ContentDelegate, ListDelegate and the segue methods of
     * WelcomeDelegate.
     */
    void selectMenuItem(int menuID);
    void segueToContent();
    void segueToNoContent();
    void displayUrl();
    void switchContent();
    void backToBase();
    void refreshContent();
}
