/*
 * ImageView that scales its drawable to cover the frame with no translation, so the image stays
 * pinned to the top-left corner and any overflow is cut off on the right or at the bottom.
 */
package com.dornemex.beatapp.components;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewTopCrop extends ImageView {
    public ImageViewTopCrop(Context context) {
        super(context);
        setup();
    }

    public ImageViewTopCrop(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public ImageViewTopCrop(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    private void setup() {
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        if (!isInEditMode()) {
            if (getDrawable() != null) {
                float frameW = r - l;
                float frameH = b - t;
                float contentW = getDrawable().getIntrinsicWidth();
                float contentH = getDrawable().getIntrinsicHeight();
                // A 100x300 frame with a 100x100 image gives max(1, 3) = 3. The image becomes
                // 300x300, and only its leftmost 100 pixels show.
                float scale = Math.max(frameW / contentW, frameH / contentH);
                Matrix matrix = getImageMatrix();
                // Scaling around the origin keeps the image's top-left corner at the view's
                // top-left corner.
                matrix.setScale(scale, scale, 0f, 0f);
                setImageMatrix(matrix);
            }
        }
        return super.setFrame(l, t, r, b);
    }
}
