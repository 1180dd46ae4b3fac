/*
 * Button that dims itself to half opacity while a finger is down on it, using a touch listener
 * that every constructor installs.
 */
package com.dornemex.beatapp.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

public class HighlightButton extends Button {
    public HighlightButton(Context context) {
        super(context);
        highlightHandler();
    }

    public HighlightButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        highlightHandler();
    }

    public HighlightButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        highlightHandler();
    }

    private void highlightHandler() {
        // A view holds a single touch listener, so any later setOnTouchListener call on this
        // button replaces the dimming.
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Moves during the press keep it dimmed; any other action, such as up or cancel,
                // restores full opacity.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(0.5f);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    default:
                        v.setAlpha(1.0f);
                        break;
                }
                // Returning false leaves the event unconsumed, so the button's own pressed state
                // and click handling still run after the alpha change.
                return false;
            }
        });
    }
}
