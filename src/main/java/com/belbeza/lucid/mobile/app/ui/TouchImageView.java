/*
 * Keeps the whole transform in one Matrix. setZoom rebuilds it from scratch as fit-centre followed
 * by the zoom about the view's centre, while pinches and drags post changes onto the current
 * matrix. Every change ends in applyMatrix, which pulls the mapped image rectangle back over the
 * view before setting the image matrix. mZoom tracks the scale relative to the fitted image and
 * stays within 1 to MAX_ZOOM. canScrollHorizontally reads the same mapped rectangle, so paging in
 * a parent follows the pan.
 */
package com.belbeza.lucid.mobile.app.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its image in the view and zooms it between 1x and MAX_ZOOM: pinch to zoom,
 * drag to pan a zoomed image, double tap to zoom in or back to fit. A single tap is passed on as a
 * click, and a ViewPager parent may page only once the image is panned to its edge.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;

    /**
     * The zoom a double tap gives when the image is at fit.
     */
    private static final float DOUBLE_TAP_ZOOM = 2.5f;

    private final Matrix mMatrix = new Matrix();

    /**
     * Scale relative to the fitted image, not to the drawable's pixels: 1 means fitted.
     */
    private float mZoom = 1f;

    private ScaleGestureDetector mScaleDetector;

    private GestureDetector mGestureDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With the MATRIX scale type, ImageView draws through the matrix given to setImageMatrix
        // instead of its own fitting.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The product is clamped, and then only the ratio of new to old zoom is posted, so
                // the matrix scale follows mZoom. For example, mZoom 3.5 and a factor of 1.5 clamp
                // to 4, and the matrix is scaled by 4/3.5, about 1.14, around the fingers' focus.
                float zoom = Math.max(1f, Math.min(MAX_ZOOM, mZoom * detector.getScaleFactor()));
                mMatrix.postScale(zoom / mZoom, zoom / mZoom, detector.getFocusX(), detector.getFocusY());
                mZoom = zoom;
                applyMatrix();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // The detector gives the distance from the last to the current position, so
                // negating it moves the image with the finger; applyMatrix then stops it at the
                // edges.
                mMatrix.postTranslate(-dx, -dy);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above fit goes back to fit; at fit it zooms to DOUBLE_TAP_ZOOM about
                // the view's centre, not about the tapped point.
                setZoom(mZoom > 1f ? 1f : DOUBLE_TAP_ZOOM);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Confirmed only when no second tap follows, so a double tap does not also click.
                return performClick();
            }
        });
    }

    /**
     * Zooms about the centre of the view, from the image fitted in the view (1) up to MAX_ZOOM.
     */
    public void setZoom(float zoom) {
        mZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom));
        Drawable d = getDrawable();
        int w = getWidth();
        int h = getHeight();
        mMatrix.reset();
        // With no drawable, a view not yet measured, or a drawable without an intrinsic size, the
        // matrix stays identity. onSizeChanged calls this again once the size is known.
        if (d != null && w > 0 && h > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            mMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
            // Scaling about the view's centre keeps a fitted image centred as it zooms.
            mMatrix.postScale(mZoom, mZoom, w / 2f, h / 2f);
        }
        applyMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Every new image starts fitted at zoom 1.
        setZoom(1f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the zoom factor but refits the image to the new size, so any pan is dropped.
        setZoom(mZoom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event. Returning true keeps the rest of the gesture coming to
        // this view.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        RectF r = getImageRect();
        // One pixel of slack absorbs rounding. For direction > 0 the result is true only while the
        // image's right edge lies past the view's right side, so a parent may page once the image
        // is panned to that edge.
        return direction > 0 ? r.right > getWidth() + 1f : r.left < -1f;
    }

    /**
     * Keeps the image over the view: centred along an axis where it is smaller than the view,
     * and with no gap at its edges where it is larger.
     */
    private void applyMatrix() {
        RectF r = getImageRect();
        // For example, in a view 1000 wide, an image 600 wide at left 100 gets dx = 200 - 100 =
        // 100 and is centred. An image 1500 wide at left 50 gets min(0, -50) + max(0, 1000 - 1550)
        // = -50, which closes the left gap. At left -800 and right 700 it gets 0 + 300, which
        // closes the right gap.
        float dx = r.width() <= getWidth() ? (getWidth() - r.width()) / 2f - r.left
                : Math.min(0, -r.left) + Math.max(0, getWidth() - r.right);
        float dy = r.height() <= getHeight() ? (getHeight() - r.height()) / 2f - r.top
                : Math.min(0, -r.top) + Math.max(0, getHeight() - r.bottom);
        mMatrix.postTranslate(dx, dy);
        setImageMatrix(mMatrix);
    }

    private RectF getImageRect() {
        Drawable d = getDrawable();
        // The drawable's intrinsic bounds mapped through the current matrix give where the image
        // lies in view coordinates. With no drawable the rectangle is empty.
        RectF r = d != null ? new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()) : new RectF();
        mMatrix.mapRect(r);
        return r;
    }
}
