/*
 * ImageButton that shows one of two image resources depending on its selected state; toggle flips
 * that state and so swaps the image.
 */
package com.dornemex.beatapp.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class ToggleImageButton extends ImageButton {
    /**
     * Callers assign these two ids. setSelected passes whichever one matches the new state
     * straight to setImageResource.
     */
    public int selectedImageResID = 0;
    public int imageResID = 0;

    public ToggleImageButton(Context context) {
        super(context);
    }

    public ToggleImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToggleImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Every selection change swaps the image, whether it comes from toggle or from a direct call.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            setImageResource(selectedImageResID);
        } else {
            setImageResource(imageResID);
        }
    }

    public void toggle() {
        setSelected(!isSelected());
    }
}
