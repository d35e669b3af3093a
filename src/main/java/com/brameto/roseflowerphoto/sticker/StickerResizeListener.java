/*
 * Icon behaviour for resizing: each move hands the event to StickerView.zoomCurrentSticker, and
 * release reports the finished zoom.
 */
package com.brameto.roseflowerphoto.sticker;

import android.view.MotionEvent;

/** Scales the selected sticker about its centre as the icon is dragged. */
public class StickerResizeListener implements StickerIconTouchListener {
    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        // The scale is measured against the touch-down state, so moves do not compound.
        stickerView.zoomCurrentSticker(event);
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        // Nothing is reported when no listener is set or the selection has been cleared.
        if (stickerView.getOnStickerOperationListener() != null
                && stickerView.getCurrentSticker() != null) {
            stickerView.getOnStickerOperationListener()
                    .onStickerZoomFinished(stickerView.getCurrentSticker());
        }
    }
}
