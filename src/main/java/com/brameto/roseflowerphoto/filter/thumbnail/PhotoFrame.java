package com.brameto.roseflowerphoto.filter.thumbnail;

import android.graphics.Bitmap;

import com.brameto.roseflowerphoto.filter.core.PhotoItem;

/** An effect with the image it is shown on. */
public class PhotoFrame {
    public Bitmap image;
    public PhotoItem item;
}
