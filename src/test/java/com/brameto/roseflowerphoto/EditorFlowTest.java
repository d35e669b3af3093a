/*
 * Robolectric tests of EditorActivity as TestData.editor starts it, with frame 1 chosen and a
 * cropped photo in place. The first test checks that the frame overlay is a square as wide as the
 * screen. It also checks that the masked photo view takes its size and margins from the frame's
 * s1.png mask and is transparent exactly where the mask is, then picks another thumbnail and
 * checks that overlay and mask follow. The second test steps back through the frame panel and the
 * exit dialog, then saves with Done and checks the file handed to FinalViewActivity.
 */
package com.brameto.roseflowerphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.brameto.roseflowerphoto.utility.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EditorFlowTest {

    /**
     * The drawn overlay bitmap; compared by identity later to tell that a new one was loaded.
     */
    private static Bitmap overlay(EditorActivity editor) {
        return ((BitmapDrawable) editor.frameImage.getDrawable()).getBitmap();
    }

    /** The photo view takes the mask's size and place, scaled from the 710 x 710 reference. */
    private static void assertMask(EditorActivity editor, int frame, int x, int y) {
        // Everything scales by screen width / 710; e.g. on a 1080-wide screen a 473-pixel mask
        // width becomes 1080 * 473 / 710 = 719, the product taken before the integer division.
        int width = editor.getResources().getDisplayMetrics().widthPixels;
        // A frame's mask is read from basePath/frame/<folder>/s1.png, the tree TestData.unpack
        // fills.
        Bitmap mask = BitmapFactory.decodeFile(AppUtils.basePath + "/frame/" + frame + "/s1.png");
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) editor.backgroundImage.getLayoutParams();
        assertEquals(width * mask.getWidth() / 710, params.width);
        assertEquals(width * mask.getHeight() / 710, params.height);
        // Margins use the same scale, with x and y given by each caller in reference pixels.
        assertEquals(width * x / 710, params.leftMargin);
        assertEquals(width * y / 710, params.topMargin);
    }

    @Test
    public void frameOverlayAndMaskFollowTheTappedThumbnail() {
        EditorActivity editor = TestData.editor();
        int width = editor.getResources().getDisplayMetrics().widthPixels;
        Bitmap first = overlay(editor);
        assertEquals(width, first.getWidth());
        assertEquals(width, first.getHeight());
        // Folder 0 while AppUtils.selectedFrame is 1: the folder index is the selected number less
        // one.
        assertMask(editor, 0, 117, 108);
        // Drawn on its own, the photo shows just where the mask, fixed to the view, lets it.
        Bitmap drawn = AppUtils.getBitmapFromView(editor.backgroundImage);
        // The mask is read from the view's private maskBitmap field by reflection, so renaming
        // that field breaks this test.
        Bitmap mask = ReflectionHelpers.getField(editor.backgroundImage, "maskBitmap");
        // Only every seventh pixel on each axis is checked; the message names the failing x,y.
        for (int y = 0; y < mask.getHeight(); y += 7) {
            for (int x = 0; x < mask.getWidth(); x += 7) {
                assertEquals(x + "," + y, Color.alpha(mask.getPixel(x, y)) > 0, Color.alpha(drawn.getPixel(x, y)) > 0);
            }
        }

        editor.selectFrameButton.performClick();
        // Idling lets the panel's list lay out, so the view holder at position 2 exists.
        shadowOf(Looper.getMainLooper()).idle();
        editor.frameList.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Position 2 stores frame 3, the position plus one, and its thumbnail is frame_02.png.
        assertEquals(3, AppUtils.selectedFrame);
        assertTrue(editor.frameThumbPaths.get(2).endsWith("frame_02.png"));
        // The new overlay loads asynchronously; a change of bitmap identity shows it arrived.
        TestData.await(() -> overlay(editor) != first);
        assertMask(editor, 2, 27, 104);
    }

    @Test
    public void backClosesThePanelThenAsksAndDoneSavesForTheFinalView() {
        EditorActivity editor = TestData.editor();
        editor.selectFrameButton.performClick();
        assertEquals(View.VISIBLE, editor.framePanel.getVisibility());
        // The first back press only hides the open panel; the second asks before leaving.
        editor.onBackPressed();
        assertEquals(View.GONE, editor.framePanel.getVisibility());
        editor.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure to exit without save?", shadowOf(ask).getMessage().toString());
        // The negative button is the one that leaves; idle so its posted handler runs.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());

        // Done still saves from this editor: the capture goes to <external storage>/<app_name>.
        editor.finishButton.performClick();
        // Saving runs in the background, so wait until a start is queued; peek leaves it for
        // getNextStartedActivity below.
        TestData.await(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(FinalViewActivity.class.getName(), next.getComponent().getClassName());
        File saved = new File(next.getStringExtra("imagePath"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), editor.getString(R.string.app_name)), saved.getParentFile());
        // The name is IMG_ROSEFLOWER- followed by digits and .jpg.
        assertTrue(saved.getName().matches("IMG_ROSEFLOWER-\\d+\\.jpg"));
        // The saved image is as wide as the screen, the same width as the overlay.
        assertEquals(editor.getResources().getDisplayMetrics().widthPixels, BitmapFactory.decodeFile(saved.getPath()).getWidth());
    }
}
