/*
 * Records an effect as a list of native pixel operations. Chained builder calls queue the
 * operations, and process replays them on one ARGB array read out of a copy of the bitmap, which
 * is written back once at the end.
 */
package com.brameto.roseflowerphoto.filter.core;

import android.graphics.Bitmap;

import com.brameto.roseflowerphoto.filter.NativeImageProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * One effect: pixel operations run in order by the native library. No operation leaves the photo
 * as it is.
 */
public class PhotoItem {
    /**
     * One queued step; it changes the ARGB array in place and returns nothing.
     */
    interface Operation {
        void apply(int[] pixels);
    }

    /**
     * The order of addition is the order of application; calling the same method twice queues it
     * twice, e.g. brightness(10).brightness(10) adds 20 in two passes.
     */
    private final List<Operation> operations = new ArrayList<>();

    public PhotoItem brightness(final int value) {
        operations.add(new Operation() {
            @Override
            public void apply(int[] pixels) {
                NativeImageProcessor.brightness(pixels, value);
            }
        });
        // Returning this lets calls chain, e.g. new PhotoItem().saturation(0.7f).tint(200, 225,
        // 255).
        return this;
    }

    public PhotoItem contrast(final float factor) {
        operations.add(new Operation() {
            @Override
            public void apply(int[] pixels) {
                NativeImageProcessor.contrast(pixels, factor);
            }
        });
        return this;
    }

    public PhotoItem saturation(final float level) {
        operations.add(new Operation() {
            @Override
            public void apply(int[] pixels) {
                NativeImageProcessor.saturation(pixels, level);
            }
        });
        return this;
    }

    public PhotoItem tint(final int red, final int green, final int blue) {
        operations.add(new Operation() {
            @Override
            public void apply(int[] pixels) {
                NativeImageProcessor.tint(pixels, red, green, blue);
            }
        });
        return this;
    }

    /**
     * Returns bitmap itself when there is nothing to do, else a mutable copy with the effect
     * applied.
     */
    public Bitmap process(Bitmap bitmap) {
        if (operations.isEmpty()) {
            return bitmap;
        }
        // Copying to ARGB_8888 gives the one-int-per-pixel layout the native calls work on, and
        // leaves the caller's bitmap unchanged.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int width = result.getWidth();
        int height = result.getHeight();
        // The stride equals the width, so pixel (x, y) sits at index y * width + x; a 100x50
        // bitmap needs a 5000-int array.
        int[] pixels = new int[width * height];
        result.getPixels(pixels, 0, width, 0, 0, width, height);
        for (Operation operation : operations) {
            operation.apply(pixels);
        }
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
