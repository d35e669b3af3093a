/*
 * Icon behaviour that deletes the selected sticker when the finger lifts; down and move do
 * nothing.
 */
package com.brameto.roseflowerphoto.sticker;

import android.view.MotionEvent;

/** Removes the selected sticker when its icon is released. */
public class DeleteIconListener implements StickerIconTouchListener {
    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        // Acting on up means a touch that starts on the icon and wanders still deletes when
        // released.
        stickerView.removeCurrentSticker();
    }
}
