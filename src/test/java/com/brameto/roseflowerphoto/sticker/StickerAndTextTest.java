/*
 * Drives the sticker and text tools of a freshly built editor with synthetic clicks and touch
 * events, then checks positions, sizes, colours and fonts. Stickers are moved through a single
 * down-move-up gesture on StickerView, and their geometry is read back with getMappedCenter and
 * getMappedCorners. Text stickers are added as children of flEditor, and their AutoResizeTextView
 * is checked for font, colour, zoom-handle resizing and shrink-to-fit. List items are clicked only
 * after a wait for their view holder, because RecyclerView binds rows after layout.
 */
package com.brameto.roseflowerphoto.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.brameto.roseflowerphoto.EditorActivity;
import com.brameto.roseflowerphoto.R;
import com.brameto.roseflowerphoto.TestData;
import com.brameto.roseflowerphoto.sticker.textsticker.AutoResizeTextView;
import com.brameto.roseflowerphoto.sticker.textsticker.StickerTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StickerAndTextTest {
    private EditorActivity editor;
    private StickerView stickerView;

    /**
     * Each test gets a new editor from TestData, so sticker state from one test never reaches
     * another.
     */
    @Before
    public void setUp() {
        editor = TestData.editor();
        stickerView = editor.stickerView;
    }

    /**
     * Down time and event time are both the current uptime, and meta state is 0; the event goes
     * through dispatchTouchEvent so StickerView's own touch handling runs.
     */
    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        stickerView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Rows exist only once the list has laid them out, so the click waits until the view holder at
     * that position is non-null.
     */
    private void clickItem(int listId, int position) {
        RecyclerView list = editor.findViewById(listId);
        TestData.await(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * One move carries the whole distance, so a handle sees a single jump from the start point to
     * the end point.
     */
    private void drag(float fromX, float fromY, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    @Test
    public void stickerIsAddedDraggedResizedRotatedAndDeleted() {
        editor.findViewById(R.id.imgSticker).performClick();
        clickItem(R.id.rvSticker, 0);
        Sticker sticker = stickerView.getCurrentSticker();
        PointF start = sticker.getMappedCenter();
        // A new sticker is placed with its centre at half the view width, give or take 1 px.
        assertEquals(stickerView.getWidth() / 2f, start.x, 1);

        drag(start.x, start.y, start.x + 40, start.y + 30);
        PointF centre = sticker.getMappedCenter();
        assertEquals(start.x + 40, centre.x, 0.5f);
        assertEquals(start.y + 30, centre.y, 0.5f);

        // The resize icon (right-bottom) dragged to twice its distance from the centre doubles the size.
        float[] corners = sticker.getMappedCorners();
        // The target is centre + 2*(corner - centre) = 2*corner - centre; for a centre at x 100
        // and a corner at x 150 it is 200, so the distance grows from 50 to 100.
        drag(corners[6], corners[7], 2 * corners[6] - centre.x, 2 * corners[7] - centre.y);
        float[] resized = sticker.getMappedCorners();
        // Corners come as x,y pairs: 0,1 left-top, 2,3 right-top and 6,7 right-bottom, so x6 - x0
        // is the width of the unrotated sticker.
        assertEquals(2 * (corners[6] - corners[0]), resized[6] - resized[0], 1);

        // The rotate icon (right-top) carried a quarter turn round the centre turns the sticker with it.
        float dx = resized[2] - centre.x, dy = resized[3] - centre.y;
        // Turning the offset (dx, dy) a quarter gives (-dy, dx); for an offset of 50,-50 the
        // target is 50,50 from the centre.
        drag(resized[2], resized[3], centre.x - dy, centre.y + dx);
        assertEquals(centre.x - dy, sticker.getMappedCorners()[2], 1);
        assertEquals(centre.y + dx, sticker.getMappedCorners()[3], 1);

        // Constrained: a drag far past the edge leaves the centre on the edge.
        drag(centre.x, centre.y, centre.x - 5000, centre.y);
        // The view's left edge is x 0, so the clamped centre lands there within half a pixel.
        assertEquals(0, sticker.getMappedCenter().x, 0.5f);

        // The close icon sits on the left-top corner; afterwards nothing is left under the finger.
        corners = sticker.getMappedCorners();
        // A tap with no movement on the left-top corner hits the close icon and removes the
        // sticker.
        drag(corners[0], corners[1], corners[0], corners[1]);
        centre = sticker.getMappedCenter();
        // A second tap where the centre was finds no sticker, so no sticker is current afterwards.
        drag(centre.x, centre.y, centre.x, centre.y);
        assertNull(stickerView.getCurrentSticker());
    }

    @Test
    public void addTextNeedsTextThenFollowsFontAndColour() {
        editor.findViewById(R.id.imgAddText).performClick();
        EditText field = editor.findViewById(R.id.edtData);
        // With an empty field, Add sets this error on the field instead of adding a sticker.
        editor.findViewById(R.id.imgAdd).performClick();
        assertEquals("Please enter text", field.getError().toString());

        field.setText("Hello");
        editor.findViewById(R.id.imgAdd).performClick();
        ViewGroup container = editor.findViewById(R.id.flEditor);
        // The newest text sticker is the last child of flEditor.
        StickerTextView sticker = (StickerTextView) container.getChildAt(container.getChildCount() - 1);
        assertEquals("Hello", sticker.textView.getText().toString());
        // New text starts white, 0xFFFFFFFF.
        assertEquals(0xFFFFFFFF, sticker.textView.getCurrentTextColor());

        Object font = sticker.textView.getTypeface();
        // Font row 1 must give a different Typeface object from the default font.
        clickItem(R.id.rvTextFont, 1);
        assertNotSame(font, sticker.textView.getTypeface());
        clickItem(R.id.rvTextColor, 1);
        // Colour row 1 is the black colour resource.
        assertEquals(editor.getResources().getColor(R.color.black), sticker.textView.getCurrentTextColor());

        // Turned a quarter, the text box grows in height when its zoom handle is dragged sideways.
        int height = sticker.getHeight();
        sticker.setRotation(90);
        View zoom = sticker.findViewById(R.id.zoom);
        long now = SystemClock.uptimeMillis();
        zoom.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 300, 0));
        zoom.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 200, 300, 0));
        // A 100 px move from x 300 to x 200 on a quarter-turned box is expected to add 200 to the
        // layout height.
        assertEquals(height + 200, sticker.getLayoutParams().height);
    }

    @Test
    public void textShrinksToFitASmallerBox() {
        StickerTextView sticker = new StickerTextView(editor, null);
        sticker.setText("Make your photo fabulous");
        AutoResizeTextView text = sticker.textView;
        layOut(text, 1000, 1000);
        float large = text.getTextSize();
        // Narrower than the word "fabulous": no size fits, so the text takes the smallest one.
        layOut(text, 6, 80);
        float small = text.getTextSize();
        assertTrue(large + " -> " + small, small < large);
    }

    /**
     * Measures and lays out the view twice with the same exact specs, so the text size read
     * afterwards comes from the second pass.
     */
    private static void layOut(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }
}
