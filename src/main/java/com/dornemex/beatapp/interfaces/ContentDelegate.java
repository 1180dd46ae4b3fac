/*
 * Callbacks a content view uses to return, switch or reload content.
 */
package com.dornemex.beatapp.interfaces;

public interface ContentDelegate {
    void backToBase();
    void switchContent();
    void refreshContent();
}
