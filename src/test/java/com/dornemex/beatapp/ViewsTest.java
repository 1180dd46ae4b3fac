package com.dornemex.beatapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.bleesk.likit.R;
import com.dornemex.beatapp.components.HighlightButton;
import com.dornemex.beatapp.components.ImageViewBottomCrop;
import com.dornemex.beatapp.components.ImageViewTopCrop;
import com.dornemex.beatapp.components.ToggleHighlightImageButton;
import com.dornemex.beatapp.fragments.AllOffersFragment;
import com.dornemex.beatapp.logic.APILogic;
import com.dornemex.beatapp.logic.ContentsListLogic;
import com.dornemex.beatapp.logic.FlowLogic;
import com.dornemex.beatapp.models.ContentsListItemModel;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 21, the project's views in the screens: the sidebar's HighlightButtons, the offers rows'
 * ToggleHighlightImageButton pin, and the content images of theme 1_2 (ImageViewTopCrop) and
 * theme 2 (ImageViewBottomCrop). The backend serves stubs/backend/data/themes.json (campaign 404:
 * content 1004, theme 1_2; campaign 408: content 1008, theme 2; both with a 16x16 image).
 */
public class ViewsTest extends ScreenTestBase {

    @BeforeClass
    public static void themesData() throws Exception {
        serveThemesData();
    }

    private static ListView list() {
        return (ListView) screen().findViewById(R.id.listView);
    }

    /** Previews the row of the content from the shown list; returns the theme screen's content image. */
    private static ImageView previewContentImage(long contentID) {
        int position = 0;
        while (((ContentsListItemModel) list().getItemAtPosition(position)).content.ID != contentID) position++;
        list().performItemClick(list().getChildAt(position), position, position);
        idle();
        waitFor("the preview of " + contentID, () -> FlowLogic.shared().current_screen == FlowLogic.CURRENT_SCREEN_PREVIEW
                && shown().getView() != null && Main.shared().currentProcess.content.ID == contentID);
        ImageView image = (ImageView) screen().findViewById(R.id.contentIV);
        waitFor("the content image laid out", () -> image.getDrawable() != null && image.getWidth() > 0);
        return image;
    }

    /** The matrix scales the image to cover the view, by the larger of the two ratios. */
    private static float[] coverMatrix(ImageView image) {
        Drawable drawable = image.getDrawable();
        float scale = Math.max((float) image.getWidth() / drawable.getIntrinsicWidth(),
                (float) image.getHeight() / drawable.getIntrinsicHeight());
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        assertEquals(ImageView.ScaleType.MATRIX, image.getScaleType());
        assertEquals(scale, values[Matrix.MSCALE_X], 0.001f);
        assertEquals(scale, values[Matrix.MSCALE_Y], 0.001f);
        return new float[] {values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y],
                image.getWidth() - scale * drawable.getIntrinsicWidth(), image.getHeight() - scale * drawable.getIntrinsicHeight()};
    }

    @Test
    public void highlightTogglePinAndCroppedContentImagesDoTheirJobInTheScreens() {
        start();
        APILogic.shared().getCampaign(404);
        APILogic.shared().getCampaign(408);
        waitFor("both offers listed", () -> ContentsListLogic.findItemWithContentID(1004) != null
                && ContentsListLogic.findItemWithContentID(1008) != null);

        // sidebar item: dims while pressed, and the tap still opens its screen
        press(screen().findViewById(R.id.sidebarBtn));
        View allOffersBtn = activity.findViewById(R.id.allOffersBtn);
        assertTrue(allOffersBtn instanceof HighlightButton);
        touch(allOffersBtn, MotionEvent.ACTION_DOWN);
        assertEquals(0.5f, allOffersBtn.getAlpha(), 0.001f);
        touch(allOffersBtn, MotionEvent.ACTION_UP);
        assertEquals(1.0f, allOffersBtn.getAlpha(), 0.001f);
        assertTrue(shown() instanceof AllOffersFragment);

        // a row's pin: dims while pressed and shows the pinned image
        waitFor("2 rows", () -> list().getChildCount() == 2);
        View pinBtn = list().getChildAt(0).findViewById(R.id.pinBtn);
        assertTrue(pinBtn instanceof ToggleHighlightImageButton);
        touch(pinBtn, MotionEvent.ACTION_DOWN);
        assertEquals(0.5f, pinBtn.getAlpha(), 0.001f);
        assertEquals(R.drawable.icon_pinned, shadowOf(((ImageView) pinBtn).getDrawable()).getCreatedFromResId());
        touch(pinBtn, MotionEvent.ACTION_UP);
        assertEquals(1.0f, pinBtn.getAlpha(), 0.001f);

        // theme 2's content image keeps its bottom edge, centred
        ImageView bottomCrop = previewContentImage(1008);
        assertTrue(bottomCrop instanceof ImageViewBottomCrop);
        float[] bottom = coverMatrix(bottomCrop);
        assertTrue("the image overflows the view's height", bottom[3] < 0);
        assertEquals(bottom[2] / 2, bottom[0], 0.001f);
        assertEquals(bottom[3], bottom[1], 0.001f);
        touch(screen().findViewById(R.id.pinBtn), MotionEvent.ACTION_DOWN);

        // theme 1_2's content image keeps its top-left corner
        waitFor("2 rows", () -> shown() instanceof AllOffersFragment && list().getChildCount() == 2);
        ImageView topCrop = previewContentImage(1004);
        assertTrue(topCrop instanceof ImageViewTopCrop);
        float[] top = coverMatrix(topCrop);
        assertTrue("the image overflows the view's height", top[3] < 0);
        assertEquals(0f, top[0], 0.001f);
        assertEquals(0f, top[1], 0.001f);
    }
}
