/*
 * A custom view that draws a rounded, shadowed button with a circular ripple and either an icon or
 * a centered text label. Colors, sizes and padding come first from app resources. When an
 * AttributeSet is given, XML attributes then replace the text, colors, icon and corner radius.
 * Touch events drive a three-state machine (IDLE, TOUCH, RELEASE) and record a press time and
 * touch point. onDraw reads these to work out the ripple radius and alpha, and keeps calling
 * postInvalidate until the animation ends. Clicks are raised from dispatchTouchEvent and
 * dispatchKeyEvent through a listener held in this class.
 */
package com.fenretix.potential.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.fenretix.potential.R;
import com.fenretix.potential.Styleables;

public class MaterialButton extends View {

    private static final String TAG = MaterialButton.class.getSimpleName();
    /**
     * Ripple states: TOUCH grows the circle from the touch point, RELEASE fades it out, and onDraw
     * moves RELEASE back to IDLE once the fade ends.
     */
    private static final int IDLE = 1;
    private static final int TOUCH = 2;
    private static final int RELEASE = 3;
    private Bitmap icon;
    private int normalColor;
    private int rippleColor;
    private int shadowColor;
    private Paint buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int state = IDLE;
    /**
     * Center of the ripple, overwritten on every touch event including moves.
     */
    private Point touchPoint;
    private OnClickListener clickListener;
    /**
     * Wall-clock time of the last down or up/cancel; onDraw measures animation progress from it.
     */
    private long pressTime;
    /**
     * Radius reached while pressed; the release animation keeps growing from this value.
     */
    private int rippleRadius;
    /**
     * The padded button rectangle and its matching clip path are both built lazily in onDraw and
     * cleared on every size change.
     */
    private RectF bounds;
    private Path clipPath;
    private int cornerRadius;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    private String text;
    private TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private int textSize;
    private int textColor;

    public MaterialButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MaterialButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public MaterialButton(Context context) {
        this(context, null);
    }

    // init drawing tools and attributes
    private void init(Context context, AttributeSet attrs) {
        touchPoint = new Point();
        text = getStringResource(R.string.button_text);
        textColor = getColorResource(R.color.text_color);
        textSize = getDimensionResource(R.dimen.text_size);
        cornerRadius = getDimensionResource(R.dimen.corner_radius);
        normalColor = getColorResource(R.color.color_normal);
        shadowColor = getColorResource(R.color.color_shadow);
        rippleColor = getColorResource(R.color.color_ripple);

        paddingLeft = getDimensionResource(R.dimen.padding_left);
        paddingRight = getDimensionResource(R.dimen.padding_right);
        paddingTop = getDimensionResource(R.dimen.padding_top);
        paddingBottom = getDimensionResource(R.dimen.padding_bottom);

        // Resource values act as defaults and the attributes read here replace some of them, so
        // this must run before the paints are configured below.
        if (attrs != null) {
            readAttributes(context, attrs);
        }

        buttonPaint.setColor(normalColor);
        // Resting shadow offset downward by 80% of the top padding, e.g. paddingTop 10 gives dy 8;
        // onTouchEvent switches between this and a deeper pressed shadow, so both places must stay
        // in step.
        buttonPaint.setShadowLayer(5f, 0, Math.round(paddingTop * 0.8), shadowColor);
        // A software layer lets the shadow layer on buttonPaint be drawn around the rounded
        // rectangle.
        setLayerType(LAYER_TYPE_SOFTWARE, buttonPaint);
        ripplePaint.setColor(rippleColor);

        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    // read XML attributes
    private void readAttributes(Context context, AttributeSet attrs) {

        // Values are read by index into Styleables.MaterialButton: 0 text, 1 text color, 2 text
        // size, 3 icon, 4 corner radius, 5 normal, 6 shadow and 7 ripple color.
        TypedArray a = obtainAttributes(context, attrs, Styleables.MaterialButton);

        if (a != null) {

            try {
                text = a.getString(0);
                // A missing text attribute falls back to the default string instead of staying
                // null, since drawLabel measures the text.
                if (text == null) {
                    text = getStringResource(R.string.button_text);
                }

                textSize = a.getDimensionPixelSize(2, getDimensionResource(R.dimen.text_size));
                textColor = a.getColor(1, getColorResource(R.color.text_color));

                // get drawable and extract bitmap
                Drawable drawable = a.getDrawable(3);
                if (drawable != null) {
                    // The icon attribute must resolve to a BitmapDrawable; any other drawable type
                    // makes this cast throw.
                    icon = ((BitmapDrawable) drawable).getBitmap();
                }

                normalColor = a.getColor(5, getColorResource(R.color.color_normal));
                shadowColor = a.getColor(6, getColorResource(R.color.color_shadow));
                rippleColor = a.getColor(7, getColorResource(R.color.color_ripple));
                cornerRadius = a.getDimensionPixelSize(4, getDimensionResource(R.dimen.corner_radius));

            }
            finally {
                // Runs even when a read throws, so the TypedArray is always returned to the
                // system.
                a.recycle();
            }

        }

    }

    // get String from resource id
    private String getStringResource(int strId) {
        return getResources().getString(strId);
    }

    // get Color from resource id
    private int getColorResource(int colorId) {
        return getResources().getColor(colorId);
    }

    // get Dimension from resource id
    private int getDimensionResource(int dimenId) {
        return getResources().getDimensionPixelSize(dimenId);
    }

    // get TypedArray from AttributeSet
    private TypedArray obtainAttributes(Context context, AttributeSet attrs, int[] attrIds) {
        // No default style attribute or resource is passed, so values come only from the XML
        // attributes and the theme.
        return context.obtainStyledAttributes(attrs, attrIds, 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // remember where the touch happened
        touchPoint.set(Math.round(event.getX()), Math.round(event.getY()));

        // Only down, up and cancel change state; move events are consumed but leave the ripple
        // as it is.
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                state = TOUCH;
                // Restarts the grow animation from radius zero.
                pressTime = System.currentTimeMillis();
                // Pressed shadow: blur 10 and an offset of the top padding plus 4 pixels, deeper
                // than the resting one.
                buttonPaint.setShadowLayer(10f, 0, paddingTop + 4, shadowColor);
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                state = RELEASE;
                // Release restarts the clock so the fade runs its full duration.
                pressTime = System.currentTimeMillis();
                buttonPaint.setShadowLayer(5f, 0, Math.round(paddingTop * 0.8), shadowColor);
                invalidate();
                break;
        }
        // Consumes every event so this view keeps receiving the rest of the gesture, including the
        // up that starts the fade.
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Dropping the cached shapes makes the next onDraw rebuild them for the new size.
        bounds = null;
        clipPath = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Both the grow and the fade phase of the ripple last 200 ms.
        int duration = 200;
        int radius = 0;
        super.onDraw(canvas);

        // Bounds are computed at the first draw after each size change.
        if (bounds == null) {
            bounds = new RectF();
            bounds.left = paddingLeft;
            bounds.top = paddingTop;
            bounds.right = getWidth() - paddingRight;
            bounds.bottom = getHeight() - paddingBottom;
        }

        // The body is drawn before the clip is applied, so its shadow is not cut off.
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, buttonPaint);

        // save canvas state before clipping
        canvas.save();

        // Clipping keeps the ripple inside the rounded body while it animates.
        if (state == TOUCH || state == RELEASE) {
            if (clipPath == null) {
                clipPath = new Path();
                clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
            }

            canvas.clipPath(clipPath);
        }

        long timeSincePress = System.currentTimeMillis() - pressTime;

        switch (state) {
            case TOUCH:
                ripplePaint.setAlpha(255);
                if (timeSincePress < duration) {
                    // The radius grows linearly to half the width: with width 400 and 100 ms
                    // elapsed, 400*100/2/200 gives 100. postInvalidate schedules the next frame.
                    radius = Math.round(getWidth() * timeSincePress / 2 / duration);
                    postInvalidate();
                }
                else {
                    radius = getWidth() / 2;
                }

                rippleRadius = radius;
                break;

            case RELEASE:
                if (timeSincePress < duration) {
                    // Alpha fades from 255 to 0 over the same 200 ms; at 100 ms it is 100*255/200
                    // = 127 by integer division.
                    int alpha = Math.round((duration - timeSincePress) * 255 / duration);
                    ripplePaint.setAlpha(alpha);
                    // The circle keeps expanding from the radius reached while pressed, adding up
                    // to another half width.
                    radius = rippleRadius + Math.round(getWidth() * timeSincePress / 2 / duration);
                    postInvalidate();
                }
                else {
                    // After the fade the circle is invisible and the state returns to IDLE; one
                    // more frame redraws the button without the clip.
                    ripplePaint.setAlpha(0);
                    state = IDLE;
                    postInvalidate();
                }

                break;
        }

        // draw circle
        canvas.drawCircle(touchPoint.x, touchPoint.y, radius, ripplePaint);

        // Removes the clip so the icon or label can draw over the whole view.
        canvas.restore();

        // Draw button content
        if (icon != null) {
            // The icon is centered horizontally and shifted vertically by the padding difference.
            // With height 120, icon 48, top 8 and bottom 16, top is 36 - 16 + 8 = 28.
            float left = (getWidth() - icon.getWidth()) / 2;
            float top = (getHeight() - icon.getHeight()) / 2 - paddingBottom + paddingTop;
            canvas.drawBitmap(icon, left, top, bitmapPaint);
        } else {
            drawLabel(canvas);
        }
    }

    /**
     * Draws the text at half the canvas width with its baseline near the vertical middle.
     * Subtracting the negative ascent moves the baseline down, then the bottom padding moves it
     * back up.
     */
    public void drawLabel(Canvas canvas){
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);

        float left = canvas.getWidth()/2;
        float height = (canvas.getHeight()-textPaint.ascent())/2 - paddingBottom;
        canvas.drawText(text,left,height,textPaint);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Click fires on a touch release inside the view.
        if (event.getAction() == MotionEvent.ACTION_UP && event.getX() >= 0 && event.getY() >= 0
                && event.getX() < getWidth() && event.getY() < getHeight()) {
            if (clickListener != null) {
                // The listener runs before the normal dispatch, so it fires even though
                // onTouchEvent consumes the event.
                clickListener.onClick(this);
            }
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Releasing the D-pad center or the Enter key also counts as a click.
        if (event.getAction() == KeyEvent.ACTION_UP && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            if (clickListener != null) {
                clickListener.onClick(this);
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // The listener is kept here rather than passed to View, so clicks arrive only through the
        // two dispatch overrides.
        this.clickListener = listener;
    }

}
