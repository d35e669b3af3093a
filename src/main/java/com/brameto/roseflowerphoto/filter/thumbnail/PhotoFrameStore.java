package com.brameto.roseflowerphoto.filter.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;

/** Collects the frames to show and makes their thumbnails. */
public class PhotoFrameStore {
    /** Thumbnail side in dp, the size of the effects list's images. */
    private static final int THUMBNAIL_DP = 80;
    private static final ArrayList<PhotoFrame> frames = new ArrayList<>();

    public static void clear() {
        frames.clear();
    }

    public static void add(PhotoFrame frame) {
        frames.add(frame);
    }

    /**
     * New frames, in the order added, each with its image scaled to thumbnail size and its effect
     * applied.
     */
    public static ArrayList<PhotoFrame> processAll(Context context) {
        int size = Math.round(THUMBNAIL_DP * context.getResources().getDisplayMetrics().density);
        ArrayList<PhotoFrame> result = new ArrayList<>();
        for (PhotoFrame frame : frames) {
            Bitmap image = frame.image;
            float scale = (float) size / Math.max(image.getWidth(), image.getHeight());
            PhotoFrame thumbnail = new PhotoFrame();
            thumbnail.item = frame.item;
            thumbnail.image = frame.item.process(Bitmap.createScaledBitmap(image,
                    Math.max(1, Math.round(image.getWidth() * scale)),
                    Math.max(1, Math.round(image.getHeight() * scale)), true));
            result.add(thumbnail);
        }
        return result;
    }
}
