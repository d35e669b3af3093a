/*
 * Builds the fixed list of effects offered to the user, each a PhotoItem whose chained calls queue
 * pixel operations that run in the order written.
 */
package com.brameto.roseflowerphoto.filter;

import android.content.Context;

import com.brameto.roseflowerphoto.filter.core.PhotoItem;

import java.util.Arrays;
import java.util.List;

public class PhotoLoader {
    /** The effects in list order; the first is the photo as it is. */
    public static List<PhotoItem> getItems(Context context) {
        // Arrays.asList gives a fixed-size list: set works but add and remove throw. Chain order
        // matters, e.g. saturation(0f).tint(255, 220, 170) greys first and then warms the grey.
        return Arrays.asList(
                new PhotoItem(),
                new PhotoItem().brightness(40),
                new PhotoItem().contrast(1.4f),
                new PhotoItem().saturation(1.6f).contrast(1.1f),
                new PhotoItem().saturation(0f),
                new PhotoItem().saturation(0f).tint(255, 220, 170),
                new PhotoItem().tint(255, 200, 215).brightness(15),
                new PhotoItem().saturation(0.7f).tint(200, 225, 255),
                new PhotoItem().brightness(-25).contrast(1.3f));
    }
}
