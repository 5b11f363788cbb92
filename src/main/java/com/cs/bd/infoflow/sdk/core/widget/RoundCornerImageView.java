/*
 * An ImageView that clips its drawing to a rounded rectangle the size of the view, with the corner
 * radius set in dp through setRoundness.
 */
package com.cs.bd.infoflow.sdk.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cs.bd.commerce.util.ScreenUtils;

/**
 * An ImageView clipped to rounded corners.
 */
public class RoundCornerImageView extends ImageView {
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private float radius;

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The corner radius in dp.
     */
    public void setRoundness(int dp) {
        // Converted to pixels once; the default 0 leaves onDraw without any clipping.
        radius = ScreenUtils.dip2px(dp);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (radius > 0) {
            // The path is rebuilt on every draw, so size changes need no extra handling.
            path.reset();
            rect.set(0, 0, getWidth(), getHeight());
            path.addRoundRect(rect, radius, radius, Path.Direction.CW);
            // The clip must be set before super draws the image, or the corners would not be cut.
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }
}
