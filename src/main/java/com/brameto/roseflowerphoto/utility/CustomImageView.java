/*
 * Shows a bitmap that the user can pan with one finger and pinch-zoom, optionally cut out by a
 * mask bitmap. On the first draw after a bitmap is set, the image is scaled to cover the view and
 * centred. After that, onDraw renders from the scale and offset fields, which onTouchEvent and
 * ScaleListener update before invalidating. The offset is applied twice when drawing, once as a
 * canvas translation and once as the bitmap's draw position, so an offset is half the shift it
 * causes on the canvas.
 */
package com.brameto.roseflowerphoto.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class CustomImageView extends View {
    //image bitmap
    private Bitmap bitmap;
    //image bitmap layer
    Bitmap maskBitmap = null;
    //view height and width
    private float viewHeight, viewWidth;
    //scale
    private float scale = 1f;
    //initial scale
    private float initialScale;
    //offset
    private float offsetX, offsetY;
    //last position
    private float lastTouchX, lastTouchY;
    //pointer identifier
    private int activePointerId = -1;
    // initial fit pending, dragging enabled, scaling enabled
    private boolean firstDraw = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private ScaleGestureDetector scaleDetector;

    public CustomImageView(Context context) {
        super(context);
        init();
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        this.scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        // A software layer gives the view its own buffer, so the DST_IN mask drawn in onDraw cuts
        // only this view's pixels.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    //reset image offset
    public void resetOffset() {
        offsetX = 0f;
        offsetY = 0f;
    }

    //reset image scale
    public void resetScale() {
        scale = 1f;
    }

    // draw the image with its scale and offset, then apply the mask
    @Override
    public void onDraw(Canvas canvas) {
        if (bitmap == null) {
            super.onDraw(canvas);
            return;
        }
        //initial image size
        if (firstDraw && bitmap.getHeight() > 0 && bitmap.getWidth() > 0) {
            float imageSizePecentWidth = viewWidth / bitmap.getWidth();
            float imageSizePecentHeight = viewHeight / bitmap.getHeight();
            // Taking the larger ratio makes the image cover the whole view and crops the other
            // axis. Example: a 1000x500 view and a 500x500 bitmap give ratios 2 and 1, so the
            // scale is 2.
            initialScale = Math.max(imageSizePecentWidth, imageSizePecentHeight);
            this.scale = initialScale;

            // This is half of the centring gap, because the offset is applied twice below.
            // Example: a canvas 1000 wide and a bitmap 500 wide give a gap of 250 and an offset of
            // 125, so the bitmap starts at 250 and is centred before scaling about the canvas
            // centre.
            offsetX = ((int) ((canvas.getWidth() / 2) - bitmap.getWidth() / 2)) / 2;
            offsetY = ((int) ((canvas.getHeight() / 2) - bitmap.getHeight() / 2)) / 2;
            firstDraw = false;
        }
        int centerX = canvas.getWidth() / 2;
        int centerY = canvas.getHeight() / 2;
        canvas.save();
        // Scaling about the canvas centre keeps a centred image centred while zooming.
        canvas.scale(scale, scale, centerX, centerY);
        canvas.translate(offsetX, offsetY);
        super.onDraw(canvas);
        canvas.drawBitmap(bitmap, offsetX, offsetY, null);
        canvas.restore();

        //draw layer
        if (maskBitmap == null) {
            return;
        }
        Paint paint2 = new Paint();
        paint2.setFilterBitmap(false);
        // DST_IN keeps what was already drawn only where the mask is opaque. The mask is drawn
        // unscaled at the view's origin after restore, so it stays fixed to the view while the
        // image pans and zooms beneath it.
        paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        paint2.setAntiAlias(true);
        canvas.drawBitmap(maskBitmap, 0, 0, paint2);
        paint2.setXfermode(null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewHeight = h;
        this.viewWidth = w;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float cx;
        float cy;

        // The scale detector sees every event, even one that dragging also handles below.
        if (this.scaleEnabled) {
            this.scaleDetector.onTouchEvent(ev);
        }
        if (this.dragEnabled) {
            final int action = ev.getAction();

            int pointerIndex;
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    pointerIndex = 0;
                    cx = ev.getX();
                    cy = ev.getY();

                    lastTouchX = cx;
                    lastTouchY = cy;
                    this.activePointerId = ev.getPointerId(pointerIndex);
                    break;
                case MotionEvent.ACTION_MOVE: {
                    pointerIndex = ev.findPointerIndex(this.activePointerId);
                    final float x = ev.getX(pointerIndex);
                    final float y = ev.getY(pointerIndex);
                    if (!this.scaleDetector.isInProgress()) {
                        // Dividing by twice the scale turns finger pixels into offset units, since
                        // the offset is applied twice and then scaled. Example: a 100-pixel move
                        // at scale 2 adds 25, which is drawn as a 50-unit shift that scaling turns
                        // back into 100 pixels. Drags are skipped during a pinch, but the last
                        // position still updates, so the image does not jump when the pinch ends.
                        final float dx = (x - lastTouchX) / (scale * 2.0f);
                        final float dy = (y - this.lastTouchY) / (this.scale * 2.0f);
                        this.offsetX += dx;
                        this.offsetY += dy;
                        invalidate();
                    }
                    lastTouchX = x;
                    lastTouchY = y;
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    this.activePointerId = -1;
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP:
                    // When the tracked finger lifts, tracking moves to the other of the first two
                    // pointers and its position becomes the new reference, so the image does not
                    // jump.
                    pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int pointerId = ev.getPointerId(pointerIndex);

                    if (pointerIndex == 0) {
                        pointerIndex = 1;
                    } else {
                        pointerIndex = 0;
                    }

                    if (pointerId == this.activePointerId) {
                        cx = ev.getX(pointerIndex);
                        cy = ev.getY(pointerIndex);

                        lastTouchX = cx;
                        lastTouchY = cy;
                        this.activePointerId = ev.getPointerId(pointerIndex);
                    }

                    break;
            }
        }

        // Always consuming touches keeps the whole gesture coming to this view.
        return true;
    }

    public void setBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    public void setImageBitmap(Bitmap bm) {
        this.bitmap = bm;
        resetScale();
        resetOffset();
        // A new bitmap triggers a fresh cover-and-centre fit on the next draw.
        firstDraw = true;
        invalidate();
    }

    public void setMask(Bitmap maskBmp) {
        // Takes effect on the next redraw; this call does not invalidate.
        this.maskBitmap = maskBmp;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            scale = scale * detector.getScaleFactor();
            // Scale is clamped between 0.1 and 5. Example: scale 4 with a factor of 1.5 gives 6,
            // which is stored as 5.
            scale = Math.max(0.1f, Math.min(scale, 5.0f));
            invalidate();
            return true;
        }
    }
}
