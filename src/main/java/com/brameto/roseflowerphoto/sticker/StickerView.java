/*
 * Keeps an ordered stack of stickers, the last drawn on top, and one selected sticker that touch
 * gestures move, scale or turn. A touch-down picks either a corner icon of the selection or the
 * topmost sticker under the finger. It records that sticker's matrix and the finger's distance and
 * angle from its centre, and each later move rebuilds the matrix from that record. Icons act
 * through their listeners, which call back into zoomCurrentSticker, rotateCurrentSticker or
 * removeCurrentSticker. The listener hears additions, deletions, clicks, double taps and the ends
 * of drags.
 */
package com.brameto.roseflowerphoto.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A FrameLayout that draws stickers over its children (the photo and the frame). The selected
 * sticker gets a border and its icons. A touch that lands on a sticker or an icon is handled
 * here; any other touch goes on to the children.
 */
public class StickerView extends FrameLayout {
    /**
     * Gesture modes: NONE when no gesture is running, DRAG when the finger moves the selected
     * sticker, ICON when a corner icon handles the touch.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ICON = 2;

    /**
     * Index 0 is at the bottom; findSticker searches from the end so that the sticker on top wins.
     */
    private final List<Sticker> stickers = new ArrayList<>();
    private final List<StickerIcon> icons = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * downMatrix holds the selected sticker's matrix at touch-down; moveMatrix is scratch space
     * rebuilt from it on every move, so error from many small moves does not build up.
     */
    private final Matrix downMatrix = new Matrix();
    private final Matrix moveMatrix = new Matrix();
    private final int touchSlop;
    /**
     * The selected sticker, or null; it can be null while stickers exist.
     */
    private Sticker handlingSticker;
    private StickerIcon currentIcon;
    private StickerOperationListener listener;
    private boolean locked;
    private boolean constrained;
    private boolean bordersHidden;
    private int mode = NONE;
    private float downX;
    private float downY;
    /**
     * Finger distance and angle in degrees from midPoint at touch-down, the baselines for zoom and
     * rotate.
     */
    private float oldDistance;
    private float oldRotation;
    private PointF midPoint = new PointF();
    /**
     * Time of the previous touch-up of any gesture, used for double-tap detection.
     */
    private long lastClickTime;

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2f);
        borderPaint.setAlpha(160);
        // Scaled to the screen density; onTouchUp uses it to tell a click from a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Stickers are drawn after (over) the children. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker s : stickers) {
            s.draw(canvas);
        }
        // Border and icons show only for a selected sticker still in the list, while the view is
        // unlocked and borders are not hidden.
        if (handlingSticker != null && !locked && !bordersHidden
                && stickers.contains(handlingSticker)) {
            // Corners come as x,y pairs in the order left-top, right-top, left-bottom,
            // right-bottom, so the four lines join 0-1, 0-2, 1-3 and 2-3 to trace the outline
            // rather than the diagonals.
            float[] c = handlingSticker.getMappedCorners();
            canvas.drawLine(c[0], c[1], c[2], c[3], borderPaint);
            canvas.drawLine(c[0], c[1], c[4], c[5], borderPaint);
            canvas.drawLine(c[2], c[3], c[6], c[7], borderPaint);
            canvas.drawLine(c[4], c[5], c[6], c[7], borderPaint);
            // Icons are placed again on every draw because the sticker's matrix may have changed
            // since the last one.
            placeIcons();
            for (StickerIcon icon : icons) {
                icon.draw(canvas);
            }
        }
    }

    private void placeIcons() {
        if (handlingSticker == null) {
            return;
        }
        float[] c = handlingSticker.getMappedCorners();
        for (StickerIcon icon : icons) {
            // Positions outside 0..3 are clamped, e.g. 5 becomes right-bottom and -1 left-top; p*2
            // and p*2+1 then index that corner's x and y.
            int p = Math.max(0, Math.min(3, icon.getPosition()));
            icon.setCenter(c[p * 2], c[p * 2 + 1]);
        }
    }

    private StickerIcon findIcon(float x, float y) {
        // Icons belong only to a selected sticker still in the list, and only while unlocked.
        if (handlingSticker == null || locked || !stickers.contains(handlingSticker)) {
            return null;
        }
        // Centres are refreshed first so a hit test never uses positions left over from an earlier
        // draw.
        placeIcons();
        // Icons are tested in list order; where circles overlap, the earlier icon wins.
        for (StickerIcon icon : icons) {
            if (icon.contains(x, y)) {
                return icon;
            }
        }
        return null;
    }

    private Sticker findSticker(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    /** Takes the gesture when its first touch lands on an icon or a sticker. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Only the first event of a gesture is judged; once this view takes the gesture, the rest
        // of it comes to onTouchEvent.
        if (locked || event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        boolean hit = findIcon(event.getX(), event.getY()) != null
                || findSticker(event.getX(), event.getY()) != null;
        // A touch-down away from every sticker and icon clears the selection and then goes on to
        // the children.
        if (!hit && handlingSticker != null) {
            handlingSticker = null;
            invalidate();
        }
        return hit;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While locked, stickers ignore touches and the FrameLayout's default handling applies.
        if (locked) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false on down tells the framework this view does not want the rest of
                // the gesture.
                if (!onTouchDown(event)) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                handleMove(event);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel ends the gesture with no listener call; the sticker keeps the matrix the
                // last move gave it.
                mode = NONE;
                currentIcon = null;
                break;
        }
        return true;
    }

    private boolean onTouchDown(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        mode = DRAG;
        // Icons are checked before stickers, so a corner icon lying over another sticker takes the
        // touch.
        currentIcon = findIcon(downX, downY);
        if (currentIcon != null) {
            mode = ICON;
            // An icon acts on the current selection, which stays as it is.
            prepareGesture();
            currentIcon.onActionDown(this, event);
        } else {
            handlingSticker = findSticker(downX, downY);
            if (handlingSticker == null) {
                mode = NONE;
                invalidate();
                return false;
            }
            // Moving the touched sticker to the end of the list brings it to the top for drawing
            // and for later hit tests.
            stickers.remove(handlingSticker);
            stickers.add(handlingSticker);
            prepareGesture();
            bordersHidden = false;
            if (listener != null) {
                listener.onStickerTouchedDown(handlingSticker);
            }
        }
        invalidate();
        return true;
    }

    /**
     * Needs a selected sticker; both callers ensure one, since findIcon returns null without a
     * selection and the other branch checks for null first.
     */
    private void prepareGesture() {
        downMatrix.set(handlingSticker.getMatrix());
        midPoint = handlingSticker.getMappedCenter();
        // E.g. with the centre at (100, 100) and the touch at (130, 140), oldDistance is 50 and
        // oldRotation about 53.1 degrees.
        oldDistance = distance(midPoint.x, midPoint.y, downX, downY);
        oldRotation = angle(midPoint.x, midPoint.y, downX, downY);
    }

    private void onTouchUp(MotionEvent event) {
        long now = SystemClock.uptimeMillis();
        // An icon gesture gets its up event whatever the finger did; only a sticker drag is split
        // into click or drag.
        if (mode == ICON && currentIcon != null) {
            currentIcon.onActionUp(this, event);
        } else if (mode == DRAG && handlingSticker != null && listener != null) {
            // Both axes must stay within the slop, e.g. with a slop of 16 a move of 10 across and
            // 20 down counts as a drag.
            if (Math.abs(event.getX() - downX) < touchSlop
                    && Math.abs(event.getY() - downY) < touchSlop) {
                listener.onStickerClicked(handlingSticker);
                // The gap is measured from the previous touch-up, whichever gesture it ended;
                // onStickerClicked always comes before onStickerDoubleTapped.
                if (now - lastClickTime < ViewConfiguration.getDoubleTapTimeout()) {
                    listener.onStickerDoubleTapped(handlingSticker);
                }
            } else {
                listener.onStickerDragFinished(handlingSticker);
            }
        }
        mode = NONE;
        currentIcon = null;
        // Recorded on every up, including drags and icon releases.
        lastClickTime = now;
        invalidate();
    }

    private void handleMove(MotionEvent event) {
        if (mode == DRAG && handlingSticker != null) {
            // Each move starts again from the touch-down matrix and adds the total offset since
            // then, e.g. a finger now 30 right and 10 up translates by (30, -10).
            moveMatrix.set(downMatrix);
            moveMatrix.postTranslate(event.getX() - downX, event.getY() - downY);
            handlingSticker.setMatrix(moveMatrix);
            // The constraint changes the sticker's own matrix after setMatrix, so the next move
            // starts again from downMatrix and is constrained again.
            if (constrained) {
                constrainSticker(handlingSticker);
            }
        } else if (mode == ICON && currentIcon != null && handlingSticker != null) {
            currentIcon.onActionMove(this, event);
        }
    }

    /**
     * Scales the selected sticker about its centre by how far the finger is from it, compared with
     * the touch-down.
     */
    public void zoomCurrentSticker(MotionEvent event) {
        if (handlingSticker == null) {
            return;
        }
        // The scale is the current finger distance from the centre over the touch-down distance:
        // with oldDistance 50 and the finger now 75 away, the scale is 1.5. A touch-down distance
        // under 1 px counts as 1, so the ratio never divides by a number near zero.
        float scale = distance(midPoint.x, midPoint.y, event.getX(), event.getY())
                / Math.max(1f, oldDistance);
        moveMatrix.set(downMatrix);
        moveMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
        handlingSticker.setMatrix(moveMatrix);
        invalidate();
    }

    /**
     * Turns the selected sticker about its centre by the angle the finger has turned since the
     * touch-down.
     */
    public void rotateCurrentSticker(MotionEvent event) {
        if (handlingSticker == null) {
            return;
        }
        moveMatrix.set(downMatrix);
        // atan2 gives angles in -180..180, so the difference can jump by 360 when the finger
        // passes left of the centre; postRotate gives the same result for 190 and -170 degrees.
        float degrees = angle(midPoint.x, midPoint.y, event.getX(), event.getY()) - oldRotation;
        moveMatrix.postRotate(degrees, midPoint.x, midPoint.y);
        handlingSticker.setMatrix(moveMatrix);
        invalidate();
    }

    /** Keeps the sticker's centre inside the view. */
    private void constrainSticker(Sticker sticker) {
        // Only the centre is held inside the view; the sticker's edges may still reach outside it.
        PointF c = sticker.getMappedCenter();
        float dx = 0;
        float dy = 0;
        if (c.x < 0) {
            dx = -c.x;
        }
        // Each axis is corrected on its own, e.g. in a 500-wide view a centre at x 520 gets dx of
        // -20.
        if (c.x > getWidth()) {
            dx = getWidth() - c.x;
        }
        if (c.y < 0) {
            dy = -c.y;
        }
        if (c.y > getHeight()) {
            dy = getHeight() - c.y;
        }
        // Applied straight to the sticker's matrix, which setMatrix filled by copying, so
        // moveMatrix stays as it was.
        sticker.getMatrix().postTranslate(dx, dy);
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    private static float angle(float x1, float y1, float x2, float y2) {
        // Because view y grows downwards, positive angles turn clockwise on screen.
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }

    /** Adds the sticker at the centre of the view and selects it. */
    public void addSticker(Sticker sticker) {
        // Any earlier placement is dropped; the sticker starts unscaled and unrotated, its
        // top-left set so that its centre meets the view's centre, e.g. a 200x100 sticker in a
        // 1000x800 view goes to (400, 350).
        sticker.getMatrix().reset();
        sticker.getMatrix().postTranslate((getWidth() - sticker.getWidth()) / 2f,
                (getHeight() - sticker.getHeight()) / 2f);
        // Appended, so it is drawn on top of the others.
        stickers.add(sticker);
        handlingSticker = sticker;
        bordersHidden = false;
        if (listener != null) {
            listener.onStickerAdded(sticker);
        }
        invalidate();
    }

    /** Removes the selected sticker. */
    public void removeCurrentSticker() {
        Sticker sticker = handlingSticker;
        // Does nothing when nothing is selected or the selection is no longer in the list, so the
        // listener hears only real removals.
        if (sticker == null || !stickers.remove(sticker)) {
            return;
        }
        handlingSticker = null;
        if (listener != null) {
            listener.onStickerDeleted(sticker);
        }
        invalidate();
    }

    public Sticker getCurrentSticker() {
        return handlingSticker;
    }

    /**
     * The sticker stays in the list; only its border and icons go until another sticker is
     * selected.
     */
    public void deselectSticker() {
        handlingSticker = null;
        invalidate();
    }

    /** Hides the border and icons until a sticker is touched or added again. */
    public void hideBorders() {
        // Cleared again by a touch-down on a sticker and by addSticker.
        bordersHidden = true;
        invalidate();
    }

    public void setIcons(List<StickerIcon> newIcons) {
        // Copied into the view's own list, so later changes to newIcons do not reach the view.
        icons.clear();
        icons.addAll(newIcons);
        invalidate();
    }

    public void clearIcons() {
        icons.clear();
        invalidate();
    }

    /**
     * While locked, no border or icons are drawn and touches are not intercepted.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    public void setConstrained(boolean constrained) {
        // Checked only on drag moves, so a sticker already outside stays there until it is
        // dragged.
        this.constrained = constrained;
    }

    public StickerOperationListener getOnStickerOperationListener() {
        return listener;
    }

    public void setOnStickerOperationListener(StickerOperationListener listener) {
        this.listener = listener;
    }

    /**
     * onStickerClicked, onStickerDoubleTapped and onStickerDragFinished come from onTouchUp;
     * onStickerZoomFinished is sent by StickerResizeListener, not by this view.
     */
    public interface StickerOperationListener {
        void onStickerAdded(Sticker sticker);

        void onStickerZoomFinished(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDragFinished(Sticker sticker);

        void onStickerTouchedDown(Sticker sticker);

        void onStickerDoubleTapped(Sticker sticker);
    }
}
