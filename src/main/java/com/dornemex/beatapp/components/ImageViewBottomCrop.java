/*
 * ImageView that scales its drawable to cover the whole frame, keeps it centered horizontally and
 * anchors it to the bottom edge, cropping whatever overflows. The constructors switch to matrix
 * scaling, and setFrame recomputes the matrix on each layout before the superclass stores the new
 * bounds.
 */
package com.dornemex.beatapp.components;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewBottomCrop extends ImageView {
    public ImageViewBottomCrop(Context context) {
        super(context);
        setup();
    }

    public ImageViewBottomCrop(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public ImageViewBottomCrop(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    private void setup() {
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // The layout editor preview and a view with no drawable yet skip the matrix and keep the
        // plain frame.
        if (!isInEditMode()) {
            if (getDrawable() != null) {
                float frameW = r - l;
                float frameH = b - t;
                float contentW = getDrawable().getIntrinsicWidth();
                float contentH = getDrawable().getIntrinsicHeight();
                // The larger ratio makes the image cover both directions: a 200x100 frame with a
                // 100x100 image gives max(2, 1) = 2, so the image becomes 200x200.
                float scale = Math.max(frameW / contentW, frameH / contentH);
                Matrix matrix = getImageMatrix();
                matrix.setScale(scale, scale, 0f, 0f);
                float adjustedW = frameW - scale * contentW;
                float adjustedH = frameH - scale * contentH;
                // Both offsets are zero or negative. Half the horizontal overflow centers the
                // image, and the full vertical overflow pins its bottom, so the 200x100 example
                // translates by (0, -100) and shows the lower half.
                matrix.postTranslate(adjustedW / 2f, adjustedH);
                setImageMatrix(matrix);
            }
        }
        return super.setFrame(l, t, r, b);
    }
}
