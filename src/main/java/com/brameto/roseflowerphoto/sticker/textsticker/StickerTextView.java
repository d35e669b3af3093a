/*
 * A draggable, resizable, rotatable text sticker that sits in a parent FrameLayout and places
 * itself only through its own FrameLayout margins, width and height. Touches on the text move it,
 * touches on the zoom handle resize it symmetrically about its centre, and touches on the rotate
 * handle spin it. All three handlers share the touchOffsetX/Y fields and reset them on
 * ACTION_DOWN, so each gesture must begin with a down on the same handle. Style setters go through
 * applyStyle, and the TextStickerListener is told about selection, edit and delete so an owner can
 * track the active sticker.
 */
package com.brameto.roseflowerphoto.sticker.textsticker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brameto.roseflowerphoto.R;

public class StickerTextView extends FrameLayout {

    public LayoutInflater inflater;
    public AutoResizeTextView textView;
    public Button closeButton;
    private Button rotateButton;
    private Button zoomButton;
    private Button outlineButton;
    private Button editButton;
    /**
     * Scratch values set on each ACTION_DOWN, with a meaning that depends on the handler: finger
     * minus margins when dragging, the raw start point when zooming, and the start vector from the
     * centre when rotating.
     */
    private int touchOffsetX;
    private int touchOffsetY;
    /**
     * Sticker centre in parent coordinates, captured when a rotate gesture starts.
     */
    private int centerX;
    private int centerY;
    private Context context;

    private FrameLayout parentLayout;
    private FrameLayout rootLayout;
    /**
     * While true, drag, zoom and rotate consume touches without acting, and the close button does
     * nothing.
     */
    private boolean locked = false;
    /**
     * Rotation at the start of a rotate gesture; the angle the finger sweeps is added to it.
     */
    private float startRotation;
    /**
     * Margins captured when a zoom starts; together with baseWidth and baseHeight they let each
     * move be computed from the gesture start instead of piling up.
     */
    private float startLeftMargin, startTopMargin;
    private int baseWidth, baseHeight;
    private StickerCloseListener closeListener;

    private float scale = 1f;
    private int textColor = 0xFF000000, shadowColor = 0, strokeColor = 0, shadowDx = 5, shadowDy = 5, shadowR = 0, shadowG = 0, shadowB = 0;

    @SuppressLint("ClickableViewAccessibility")
    public StickerTextView(Context context, final TextStickerListener listener) {
        super(context);
        this.context = context;
        rootLayout = this;

        touchOffsetX = 0;
        touchOffsetY = 0;
        centerX = 0;
        centerY = 0;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.text_art, this, true);

        // Starting box of 490 by 300 pixels; the zoom handle later changes these layout params
        // directly.
        this.rootLayout.setLayoutParams(new FrameLayout.LayoutParams(490, 300));
        this.textView = (AutoResizeTextView) findViewById(R.id.textviewart);
        this.textView.setText("Double Tap To Enter Text");
        this.textView.setTextColor(this.textColor);
        this.textView.setGravity(Gravity.CENTER);
        this.textView.setEnableSizeCache(true);
        this.textView.setTextSize(1200);
        this.closeButton = (Button) findViewById(R.id.close);
        this.rotateButton = (Button) findViewById(R.id.rotate);
        this.zoomButton = (Button) findViewById(R.id.zoom);
        this.outlineButton = (Button) findViewById(R.id.outring);
        this.editButton = (Button) findViewById(R.id.btnEdit);

        this.textView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return false;
            }
        });
        this.textView.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    return false;
                }
            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch, so a locked sticker is neither moved nor
                // selected.
                if (locked) {
                    return locked;
                }
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rootLayout.getLayoutParams();
                // While the text has focus the touch is passed on, so the text view handles it
                // instead of a drag starting.
                if (StickerTextView.this.textView.isFocused()) {
                    return false;
                }
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    rootLayout.performClick();
                    listener.onSelected(StickerTextView.this);
                    // Selecting the sticker shows all of its handles.
                    closeButton.setVisibility(View.VISIBLE);
                    rotateButton.setVisibility(View.VISIBLE);
                    zoomButton.setVisibility(View.VISIBLE);
                    outlineButton.setVisibility(View.VISIBLE);
                    editButton.setVisibility(View.VISIBLE);
                    // Stores where inside the sticker the finger landed, so the sticker does not
                    // jump to the finger on the first move.
                    touchOffsetX = (int) (event.getRawX() - layoutParams.leftMargin);
                    touchOffsetY = (int) (event.getRawY() - layoutParams.topMargin);
                } else if (action == MotionEvent.ACTION_MOVE) {
                    int x = (int) event.getRawX();
                    int y = (int) event.getRawY();
                    StickerTextView.this.parentLayout = (FrameLayout) getParent();

                    // A move is applied only if at least a third of the sticker stays inside the
                    // parent. Example: width 490 in a 1080-wide parent allows left margins
                    // strictly between -326 and 917. Each axis is checked on its own, so a blocked
                    // axis keeps its old margin while the other still moves.
                    if (!(x - touchOffsetX <= -(rootLayout.getWidth() * 2 / 3) || x - touchOffsetX >= parentLayout.getWidth() - (rootLayout.getWidth() / 3))) {
                        layoutParams.leftMargin = x - touchOffsetX;
                    }
                    if (!(y - touchOffsetY <= -(rootLayout.getHeight() * 2 / 3) || y - touchOffsetY >= parentLayout.getHeight() - (rootLayout.getHeight() / 3))) {
                        layoutParams.topMargin = y - touchOffsetY;
                    }
                    layoutParams.rightMargin = -1000;
                    layoutParams.bottomMargin = -1000;
                    rootLayout.setLayoutParams(layoutParams);
                }
                rootLayout.invalidate();
                return gestureDetector.onTouchEvent(event);

            }
        });

        this.zoomButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int x;
                int y;

                if (locked) {
                    return locked;
                }
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rootLayout.getLayoutParams();
                StickerTextView.this.parentLayout = (FrameLayout) getParent();
                int[] loc = new int[2];
                parentLayout.getLocationOnScreen(loc);
                x = (int) event.getRawX();
                y = (int) event.getRawY();
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    // Zoom DOWN stores the raw start point, the base size and the margins; the
                    // moves below are measured from these.
                    touchOffsetX = x;
                    touchOffsetY = y;
                    baseWidth = rootLayout.getWidth();
                    baseHeight = rootLayout.getHeight();
                    int[] loc2 = new int[2];
                    rootLayout.getLocationOnScreen(loc2);
                    startLeftMargin = layoutParams.leftMargin;
                    startTopMargin = layoutParams.topMargin;
                } else if (action == MotionEvent.ACTION_MOVE) {
                    x = (int) (event.getRawX());
                    y = (int) (event.getRawY());
                    // The finger's displacement since DOWN becomes a length and an angle. It is
                    // then projected at that angle minus the sticker's rotation, which expresses
                    // it in the sticker's own unrotated axes.
                    double radius = Math.sqrt(
                            (x - touchOffsetX) * (x - touchOffsetX) + (y - touchOffsetY) * (y - touchOffsetY)
                    );
                    float angle = (float) Math.toDegrees(Math.atan2(y - touchOffsetY, x - touchOffsetX));
                    if (angle < 0) angle += 360;

                    int xNew = (int) (radius * Math.cos(Math.toRadians(angle - rootLayout.getRotation())));
                    int yNew = (int) (radius
                            * Math.sin(Math.toRadians(angle - rootLayout.getRotation())));

                    // Each side grows by twice the displacement while the margin moves back by it
                    // once, so the box grows evenly about its centre. Example: at rotation 0, a
                    // finger moved 30 right and 20 down makes the width go from 490 to 550 with
                    // the left margin minus 30, and the height from 300 to 340 with the top margin
                    // minus 20.
                    int newWidth = baseWidth + xNew * 2;
                    int newHeight = baseHeight + yNew * 2;

                    // A dimension changes only while its new value is above 150 pixels; below
                    // that, the axis keeps its last size and margin.
                    if (newWidth > 150) {
                        layoutParams.width = newWidth;
                        layoutParams.leftMargin = (int) (startLeftMargin - xNew);
                    }

                    if (newHeight > 150) {
                        layoutParams.height = newHeight;
                        layoutParams.topMargin = (int) (startTopMargin - yNew);
                    }
                    rootLayout.setLayoutParams(layoutParams);
                    rootLayout.invalidate();
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_POINTER_UP) {
                    // Releasing the handle fires a long click on the sticker.
                    rootLayout.performLongClick();
                }
                rootLayout.invalidate();
                StickerTextView.this.textView.resizeText();
                textView.invalidate();
                invalidate();
                // Always consuming the event keeps the rest of the gesture coming to this handle.
                return true;
            }
        });
        this.rotateButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (locked) {
                    return locked;
                }
                int action = event.getAction();
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rootLayout.getLayoutParams();
                StickerTextView.this.parentLayout = (FrameLayout) getParent();
                int[] loc = new int[2];
                parentLayout.getLocationOnScreen(loc);
                // Finger position relative to the parent, which is the same frame the margins use.
                int x2 = (int) event.getRawX() - loc[0];
                int y2 = (int) event.getRawY() - loc[1];
                if (action == MotionEvent.ACTION_DOWN) {
                    startRotation = rootLayout.getRotation();
                    // getWidth and getHeight here are the sticker's own, so this is its centre in
                    // parent coordinates.
                    centerX = layoutParams.leftMargin + (getWidth() / 2);
                    centerY = layoutParams.topMargin + (getHeight() / 2);
                    touchOffsetX = x2 - centerX;
                    // Y is flipped (centre minus finger) so that atan2 gives angles that are
                    // positive counterclockwise.
                    touchOffsetY = centerY - y2;
                } else if (action == MotionEvent.ACTION_MOVE) {
                    x2 = (int) event.getRawX() - loc[0];
                    y2 = (int) event.getRawY() - loc[1];
                    int y = centerY - y2;
                    int x = x2 - centerX;
                    double startAngle = Math.atan2(touchOffsetY, touchOffsetX);
                    // View rotation is positive clockwise, so the swept angle is start minus
                    // current. Example: starting right of the centre (0 degrees) and moving to
                    // straight below gives atan2 of -90, so the angle is 90 and the sticker turns
                    // 90 degrees clockwise with the finger. The int cast drops fractional degrees.
                    int angle = (int) (Math.toDegrees(startAngle) - Math.toDegrees(Math.atan2(y, x)));
                    rootLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    // The float modulo keeps the sum strictly between -360 and 360.
                    rootLayout.setRotation((startRotation + angle) % 360.0f);
                }
                rootLayout.invalidate();
                StickerTextView.this.textView.invalidate();
                StickerTextView.this.textView.resizeText();
                return true;
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion runs in this order: the listener first, then the close listener if one
                // is set, then a click on the parent, and finally removal of this view from it.
                if (!StickerTextView.this.locked) {
                    listener.onDelete(StickerTextView.this);
                    if (closeListener != null)
                        closeListener.close();

                    StickerTextView.this.parentLayout = (FrameLayout) getParent();
                    StickerTextView.this.parentLayout.performClick();
                    StickerTextView.this.parentLayout.removeView(StickerTextView.this.rootLayout);
                }
            }
        });
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onEdit(StickerTextView.this);
            }
        });
    }

    /**
     * INVISIBLE handles keep their layout space, so nothing shifts. Dropping
     * focusability also stops the focused-text check from blocking drags.
     */
    public void hideControls() {
        this.closeButton.setVisibility(View.INVISIBLE);
        this.rotateButton.setVisibility(View.INVISIBLE);
        this.zoomButton.setVisibility(View.INVISIBLE);
        this.outlineButton.setVisibility(View.INVISIBLE);
        this.editButton.setVisibility(View.INVISIBLE);
        this.textView.setFocusable(false);
        this.textView.setFocusableInTouchMode(false);
        this.textView.setClickable(false);
        this.textView.setSelected(false);
        this.textView.setCursorVisible(false);
    }

    public void applyStyle() {
        this.textView.setShadowRgb(this.shadowR, this.shadowG, this.shadowB);
        if (this.shadowColor != 0) {
            // A shadow is drawn only for a non-zero shadowColor; with its starting value of 0, the
            // shadow is cleared instead.
            this.textView.setTextShadow(10.0f, this.shadowDx, this.shadowDy, this.shadowColor);
        } else {
            this.textView.clearTextShadow();
        }
        // The stroke width comes from scale, which starts at 1.
        this.textView.setStroke(this.scale, this.strokeColor);
        this.rootLayout.invalidate();
        this.textView.invalidate();
        this.textView.resizeText();
        invalidate();
    }

    public float getStrokeWidth() {
        return this.textView.getStrokeWidth();
    }

    public void setColorText(int colorTxt) {
        this.textColor = colorTxt;
        // Choosing a text colour resets the shadow RGB to 0 before the style is reapplied; the
        // colour itself is set afterwards.
        this.shadowG = 0;
        this.shadowB = 0;
        this.shadowR = 0;
        applyStyle();
        this.textView.setTextColor(this.textColor);
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        applyStyle();
    }

    public void setTypeface(Typeface typeface) {
        this.textView.setTypeface(typeface);
        this.rootLayout.invalidate();
        this.textView.invalidate();
        this.textView.resizeText();
    }

    public void setText(String string) {
        this.textView.setText(string);
    }

    /**
     * Callbacks to the owner: onSelected on every touch-down on the text, onDelete when the close
     * button removes the sticker, and onEdit from the edit button.
     */
    public interface TextStickerListener {
        void onEdit(StickerTextView stickerTV);

        void onDelete(StickerTextView stickerTV);

        void onSelected(StickerTextView stickerTV);
    }

    /**
     * Extra hook run on deletion, after onDelete, if one is set.
     */
    public interface StickerCloseListener {
        void close();
    }


}
