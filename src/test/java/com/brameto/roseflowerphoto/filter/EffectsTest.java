/*
 * Checks the photo filters at two levels: the native per-pixel operations and PhotoItem.process on
 * arrays and small bitmaps with known values, then the editor's effect list end to end under
 * Robolectric. The list test reads the editor's photo through private fields, drains the main
 * looper so the RecyclerView binds its rows, and taps rows through the tap helper. It then checks
 * that each non-first thumbnail differs from the photo and that a tapped effect reaches the photo.
 * It also checks that the effect survives a frame change and that row 0 restores the original.
 */
package com.brameto.roseflowerphoto.filter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.brameto.roseflowerphoto.CropImageActivity;
import com.brameto.roseflowerphoto.EditorActivity;
import com.brameto.roseflowerphoto.R;
import com.brameto.roseflowerphoto.TestData;
import com.brameto.roseflowerphoto.filter.core.PhotoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EffectsTest {

    /**
     * Builds a fresh three-pixel array on every call, so each operation starts from the same
     * input; the operation changes the array in place and that same array is returned for
     * comparison.
     */
    private static int[] run(java.util.function.Consumer<int[]> op) {
        int[] p = {0xFF6496C8, 0x80000000, 0x00FFFFFF}; // (100,150,200) opaque, black half alpha, white clear
        op.accept(p);
        return p;
    }

    @Test
    public void eachPixelOperationGivesTheExpectedValues() {
        System.loadLibrary("NativeImageProcessor");
        // Brightness +40 adds 40 to each colour channel and leaves alpha: 100,150,200 becomes
        // 140,190,240 (0x8C,0xBE,0xF0), black becomes 0x28, and white stays clamped at 255.
        assertArrayEquals(new int[]{0xFF8CBEF0, 0x80282828, 0x00FFFFFF}, run(p -> NativeImageProcessor.brightness(p, 40)));
        // Brightness -40 gives 60,110,160 (0x3C,0x6E,0xA0), black stays clamped at 0, and clear
        // white drops to 215 (0xD7).
        assertArrayEquals(new int[]{0xFF3C6EA0, 0x80000000, 0x00D7D7D7}, run(p -> NativeImageProcessor.brightness(p, -40)));
        // Contrast 2 spreads values around 128: (100-128)*2+128 = 72 (0x48), 150 gives 172 (0xAC),
        // and 200 gives 272, clamped to 255.
        assertArrayEquals(new int[]{0xFF48ACFF, 0x80000000, 0x00FFFFFF}, run(p -> NativeImageProcessor.contrast(p, 2f)));
        // Contrast 0.1 pulls values toward 128: 100 gives 125.2, expected as 125 (0x7D), and white
        // gives 140.7, expected as 141 (0x8D), so results are rounded.
        assertArrayEquals(new int[]{0xFF7D8287, 0x80737373, 0x008D8D8D}, run(p -> NativeImageProcessor.contrast(p, 0.1f)));
        // Saturation 0 expects gray 141 (0x8D) for 100,150,200, which matches
        // 0.299*100+0.587*150+0.114*200 = 140.75 rounded.
        assertArrayEquals(new int[]{0xFF8D8D8D, 0x80000000, 0x00FFFFFF}, run(p -> NativeImageProcessor.saturation(p, 0f)));
        // Saturation 2 moves each channel twice as far from that gray: 141+2*(100-141) = 59
        // (0x3B), 159 (0x9F), and 259 clamped to 255.
        assertArrayEquals(new int[]{0xFF3B9FFF, 0x80000000, 0x00FFFFFF}, run(p -> NativeImageProcessor.saturation(p, 2f)));
        // Tint scales each channel by tint/255: 100*255/255 = 100, 150*128/255 = 75 (0x4B), and
        // 200*0 = 0; white becomes exactly the tint colour.
        assertArrayEquals(new int[]{0xFF644B00, 0x80000000, 0x00FF8000}, run(p -> NativeImageProcessor.tint(p, 255, 128, 0)));

        // process: on a small bitmap, through getPixels / setPixels of a copy
        Bitmap b = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        b.setPixels(new int[]{0xFF6496C8, 0xFF102030}, 0, 2, 0, 0, 2, 1);
        // Operations run in the order they were chained: brightness first turns 0x102030 into
        // 56,72,88, and then tint with green 0 gives 0x380058.
        Bitmap out = new PhotoItem().brightness(40).tint(255, 0, 255).process(b);
        int[] px = new int[2];
        out.getPixels(px, 0, 2, 0, 0, 2, 1);
        assertArrayEquals(new int[]{0xFF8C00F0, 0xFF380058}, px);
        // The source bitmap must keep its pixels, because process writes into a copy.
        b.getPixels(px, 0, 2, 0, 0, 2, 1);
        assertArrayEquals(new int[]{0xFF6496C8, 0xFF102030}, px);
        // With no operation chained, process returns the very bitmap it was given.
        assertSame(b, new PhotoItem().process(b));
    }

    /**
     * Reads the private backgroundImage field of the editor, then its bitmap field, by reflection.
     */
    private static Bitmap photo(EditorActivity editor) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(editor, "backgroundImage"), "bitmap");
    }

    private static int pixel(EditorActivity editor) {
        return photo(editor).getPixel(10, 10);
    }

    @Test
    public void effectListShowsEachEffectAndATapAppliesIt() {
        EditorActivity editor = TestData.editor();
        // The static cropped bitmap is the editor's input, so before any effect the photo pixel
        // must equal it.
        int original = CropImageActivity.croppedBitmap.getPixel(10, 10);
        assertEquals(original, pixel(editor));
        RecyclerView list = editor.findViewById(R.id.rvEffect);
        int count = PhotoLoader.getItems(editor).size();
        assertTrue(count >= 5);
        assertEquals(count, list.getAdapter().getItemCount());

        // Opening the effect panel posts work to the main looper; idle runs it so the rows are
        // bound before they are read.
        editor.findViewById(R.id.imgEffect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Thumbnails are 80 dp wide in pixels; at density 1 that is 80 px, and at 2.0 it is 160
        // px.
        int size = Math.round(80 * editor.getResources().getDisplayMetrics().density);
        int[] seen = new int[count];
        for (int i = 0; i < count; i++) {
            // Scrolling first makes the row at position i exist as a view holder; off-screen rows
            // would return null.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            ImageView thumb = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.imgFrame);
            Bitmap t = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
            assertEquals(size, t.getWidth());
            seen[i] = t.getPixel(5, 5);
        }
        // Row 0 is the effect that leaves pixels unchanged, so its thumbnail pixel equals the
        // photo.
        assertEquals(original, seen[0]);
        for (int i = 1; i < count; i++) {
            assertNotEquals("effect " + i, original, seen[i]);
        }

        list.scrollToPosition(0);
        tap(list, 2);
        // Applying an effect completes later, so the test waits until the pixel changes before
        // comparing it with the thumbnail.
        TestData.await(() -> pixel(editor) != original);
        assertEquals(seen[2], pixel(editor));
        // Another frame keeps the effect on the photo.
        editor.findViewById(R.id.imgSelectFrame).performClick();
        // Keeps the current mask so the wait below can tell when the frame tapped in rvFrame has
        // been applied.
        Object mask = ReflectionHelpers.getField(ReflectionHelpers.getField(editor, "backgroundImage"), "maskBitmap");
        tap(editor.findViewById(R.id.rvFrame), 1);
        TestData.await(() -> ReflectionHelpers.getField(ReflectionHelpers.getField(editor, "backgroundImage"), "maskBitmap") != mask);
        assertEquals(seen[2], pixel(editor));
        editor.findViewById(R.id.imgEffect).performClick();
        tap(list, 0);
        // Tapping row 0 must bring the photo back to the untouched cropped pixel.
        TestData.await(() -> pixel(editor) == original);
    }

    /**
     * Scrolls to the row and drains the looper so its view holder is bound, then clicks its llMain
     * view, which carries the row's click handler.
     */
    private static void tap(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.llMain).performClick();
    }
}
