/*
 * LinearLayout that paints a filled rounded rectangle with 20 px corner radii behind its children.
 * onDraw draws the rectangle, and the children are drawn after it. The constructors pick one of
 * two modes. Without a color, the shape uses a fixed dark color and is resized to the measured
 * size in onMeasure. With a color, width and height, the shape keeps that fixed size whatever the
 * view measures.
 */
package com.galtevel.push.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RoundLayout extends LinearLayout {
    private RectF rect;
    private Paint paint;
    private int rx = 20;
    private int ry = 20;
    private boolean fitsView;
    
    public RoundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundLayout(Context context, int color, int width, int height) {
        super(context);
        init(color, width, height);
    }
    
    public RoundLayout(Context context) {
        super(context);
        init();
    }
    
    private void init() {
        // ViewGroups skip onDraw by default; clearing that flag lets the rounded rectangle be
        // painted.
        setWillNotDraw(false);
        // The view is not measured yet when this runs, so the rectangle takes the view's size once
        // it is measured.
        rect = new RectF(0, 0, getWidth(), getHeight());
        // Tells onMeasure to keep resizing the rectangle to the view.
        fitsView = true;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#3d3936"));
    }

    private void init(int color, int width, int height) {
        setWillNotDraw(false);
        // fitsView stays false here, so onMeasure never resizes this rectangle: width 200 and
        // height 100 draw a 200 x 100 shape even in a larger view.
        rect = new RectF(0, 0, width, height);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRoundRect(rect, rx, ry, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With fitsView set, a view measured at 300 x 120 gets a 300 x 120 rounded shape.
        if (fitsView) rect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }
}
