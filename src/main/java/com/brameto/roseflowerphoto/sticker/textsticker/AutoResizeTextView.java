package com.brameto.roseflowerphoto.sticker.textsticker;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.HashMap;

/**
 * A text view that fits its text into its box: the text is drawn at the largest size, no larger
 * than the one set by setTextSize, at which it fits. It can also draw a shadow and an outline.
 */
public class AutoResizeTextView extends AppCompatTextView {
    private float maxTextSize;
    private float minTextSize;
    private boolean sizeCacheEnabled = true;
    private boolean needsResize;
    private boolean suppressInvalidate;
    private final HashMap<String, Float> sizeCache = new HashMap<>();
    private float strokeWidth;
    private int strokeColor;
    private int shadowR;
    private int shadowG;
    private int shadowB;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxTextSize = getTextSize();
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 6,
                getResources().getDisplayMetrics());
    }

    public void setEnableSizeCache(boolean enable) {
        sizeCacheEnabled = enable;
        sizeCache.clear();
    }

    /** Sets the largest size the text may take; the text is then fitted to the box. */
    @Override
    public void setTextSize(int unit, float size) {
        maxTextSize = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
        if (sizeCache != null) {
            sizeCache.clear();
        }
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
        needsResize = true;
        resizeText();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        needsResize = true;
        requestLayout();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            needsResize = true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed || needsResize) {
            resizeText();
        }
    }

    /** Fits the text into the current box by choosing the largest size that fits. */
    public void resizeText() {
        int w = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int h = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        CharSequence text = getText();
        if (w <= 0 || h <= 0 || text == null || text.length() == 0 || maxTextSize <= 0) {
            return;
        }
        needsResize = false;
        String key = w + "x" + h + ":" + getTypeface() + ":" + maxTextSize + ":" + text;
        Float size = sizeCacheEnabled ? sizeCache.get(key) : null;
        if (size == null) {
            float lo = Math.min(minTextSize, maxTextSize);
            float hi = maxTextSize;
            if (fits(text, hi, w, h)) {
                lo = hi;
            } else {
                while (hi - lo > 0.5f) {
                    float mid = (lo + hi) / 2;
                    if (fits(text, mid, w, h)) {
                        lo = mid;
                    } else {
                        hi = mid;
                    }
                }
            }
            size = lo;
            if (sizeCacheEnabled) {
                sizeCache.put(key, size);
            }
        }
        if (Math.abs(getTextSize() - size) > 0.01f) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    private boolean fits(CharSequence text, float size, int w, int h) {
        TextPaint paint = new TextPaint(getPaint());
        paint.setTextSize(size);
        for (String word : text.toString().split("\\s+")) {
            if (paint.measureText(word) > w) {
                return false;
            }
        }
        StaticLayout layout = new StaticLayout(text, paint, w, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), true);
        return layout.getHeight() <= h;
    }

    public void setShadowRgb(int r, int g, int b) {
        shadowR = r;
        shadowG = g;
        shadowB = b;
    }

    /** A shadow of the given colour; a colour of 0 uses the colour set by setShadowRgb. */
    public void setTextShadow(float radius, int dx, int dy, int color) {
        setShadowLayer(radius, dx, dy, color != 0 ? color : Color.rgb(shadowR, shadowG, shadowB));
    }

    public void clearTextShadow() {
        setShadowLayer(0, 0, 0, 0);
    }

    /**
     * An outline of this width and colour around the text (none when the width or colour is 0).
     */
    public void setStroke(float width, int color) {
        strokeWidth = width;
        strokeColor = color;
        invalidate();
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    @Override
    public void invalidate() {
        if (!suppressInvalidate) {
            super.invalidate();
        }
    }

    /**
     * Draws the outline first (the text in stroke style and the stroke colour), then the text over
     * it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (strokeWidth > 0 && strokeColor != 0) {
            ColorStateList colors = getTextColors();
            TextPaint paint = getPaint();
            suppressInvalidate = true;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(strokeWidth);
            setTextColor(strokeColor);
            super.onDraw(canvas);
            paint.setStyle(Paint.Style.FILL);
            setTextColor(colors);
            suppressInvalidate = false;
        }
        super.onDraw(canvas);
    }
}
