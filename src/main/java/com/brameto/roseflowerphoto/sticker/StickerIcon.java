/*
 * A corner handle of the selected sticker. StickerView sets its centre from the sticker's mapped
 * corners, draws it there and hit-tests touches against a circle around that centre. Each touch
 * phase is passed on to the listener given by setIconEvent, if there is one.
 */
package com.brameto.roseflowerphoto.sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

/**
 * A drawable at a corner of the selected sticker (0 left-top, 1 right-top, 2 left-bottom, 3
 * right-bottom).
 */
public class StickerIcon implements StickerIconTouchListener {
    private final Drawable drawable;
    private final int position;
    /**
     * Null until setIconEvent is called; until then the icon ignores touches.
     */
    private StickerIconTouchListener iconEvent;
    private float x;
    private float y;

    public StickerIcon(Drawable drawable, int position) {
        this.drawable = drawable;
        this.position = position;
    }

    public void setIconEvent(StickerIconTouchListener iconEvent) {
        this.iconEvent = iconEvent;
    }

    int getPosition() {
        return position;
    }

    /**
     * Must run before contains or draw gives a useful answer; StickerView calls it through
     * placeIcons before each draw and each hit test.
     */
    void setCenter(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /** Half the larger side, at least 15 px so that a tiny icon can still be hit. */
    private float getRadius() {
        return Math.max(15f,
                Math.max(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()) / 2f);
    }

    boolean contains(float px, float py) {
        float dx = px - x;
        float dy = py - y;
        float r = getRadius();
        // Comparing squared distances avoids a square root; e.g. a 40x30 icon has radius 20, so a
        // touch 12 across and 16 down (distance 20) still hits.
        return dx * dx + dy * dy <= r * r;
    }

    void draw(Canvas canvas) {
        // Integer halving makes an odd-sized drawable one pixel smaller, e.g. 41 wide is drawn 40
        // wide.
        int w = drawable.getIntrinsicWidth() / 2;
        int h = drawable.getIntrinsicHeight() / 2;
        drawable.setBounds((int) x - w, (int) y - h, (int) x + w, (int) y + h);
        drawable.draw(canvas);
    }

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
        if (iconEvent != null) {
            iconEvent.onActionDown(stickerView, event);
        }
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        if (iconEvent != null) {
            iconEvent.onActionMove(stickerView, event);
        }
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        if (iconEvent != null) {
            iconEvent.onActionUp(stickerView, event);
        }
    }
}
