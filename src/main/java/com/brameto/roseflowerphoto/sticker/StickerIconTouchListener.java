/*
 * The touch phases StickerView forwards to an icon while a gesture that began on it lasts.
 */
package com.brameto.roseflowerphoto.sticker;

import android.view.MotionEvent;

/** What a StickerIcon does when touched. */
public interface StickerIconTouchListener {
    void onActionDown(StickerView stickerView, MotionEvent event);

    void onActionMove(StickerView stickerView, MotionEvent event);

    void onActionUp(StickerView stickerView, MotionEvent event);
}
