/*
 * Toggle image button that flips its selected state on each touch down, and with the state the
 * image it shows, through a listener that every constructor installs.
 */
package com.dornemex.beatapp.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ToggleHighlightImageButton extends ToggleImageButton {
    public ToggleHighlightImageButton(Context context) {
        super(context);
        highlightHandler();
    }

    public ToggleHighlightImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        highlightHandler();
    }

    public ToggleHighlightImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        highlightHandler();
    }

    private void highlightHandler() {
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The toggle fires on press, not release, so a press that is dragged off
                        // or cancelled still flips the state.
                        toggle();
                        break;
                    default:
                        break;
                }
                // The event is not consumed, so the button's regular press and click handling
                // still follow.
                return false;
            }
        });
    }
}
