package com.brameto.roseflowerphoto.filter;

/** The pixel operations of libNativeImageProcessor, on ARGB pixels in place; alpha is kept. */
public class NativeImageProcessor {
    /** Adds value to each colour channel. */
    public static native void brightness(int[] pixels, int value);

    /** Moves each channel away from (factor > 1) or towards (factor < 1) the middle, 128. */
    public static native void contrast(int[] pixels, float factor);

    /** Mixes each channel with the pixel's luma: 0 gives grey, 1 leaves it, above 1 strengthens. */
    public static native void saturation(int[] pixels, float level);

    /** Multiplies each channel by the colour's channel / 255. */
    public static native void tint(int[] pixels, int red, int green, int blue);
}
