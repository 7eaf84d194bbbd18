/*
 * Turns touch gestures on an XYPlot into horizontal panning and pinch zooming of the domain, and
 * refits the visible Y range to the data after each change. onTouch tracks the gesture mode and
 * finger positions, then hands pixel deltas or finger-distance ratios to scroll or zoom. Those
 * shift the viewport held in minXY/maxXY and clamp it against boundaries read from the plot at
 * construction. onTouch then pushes that viewport to the plot as fixed boundaries and redraws. A
 * touch that never moves the view is passed on as a click.
 */
package com.pelterel.androidplot;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.XYPlot;

public class AndroidPlotScrollPinchListener implements View.OnTouchListener {

    /**
     * The plot being driven; its bounds are read at construction and its boundaries are rewritten
     * on every gesture step.
     */
    private XYPlot mySimpleXYPlot;

    private static final int NONE = 0;
    private static final int ONE_FINGER_DRAG = 1;
    private static final int TWO_FINGERS_DRAG = 2;
    /**
     * Current gesture: NONE until a first finger lands, ONE_FINGER_DRAG pans and TWO_FINGERS_DRAG
     * zooms.
     */
    private int mode = NONE;
    /**
     * Last screen position of the first finger, replaced on every move so each pan step uses only
     * the delta since the previous event.
     */
    private PointF firstFinger;
    private float distBetweenFingers;
    /**
     * Stays true until a pan or zoom changes the view, so ACTION_UP can tell a tap from a gesture.
     */
    private boolean isClickOnly = true;

    /**
     * Current viewport: x holds the shown domain and y the shown range; it stays 0..1 on an axis
     * only if the plot had no usable bounds there.
     */
    private PointF minXY = new PointF(0f, 0f);
    private PointF maxXY = new PointF(1f, 1f);

    /**
     * Limits the domain clamp works from, taken from the plot's bounds at construction or else
     * 0..100.
     */
    private float rightBoundary = 100f;
    private float leftBoundary = 0f;
    private float topBoundary = 100f;
    private float lowerBoundary = 0f;

    private boolean startXFromInteger = false;

    public AndroidPlotScrollPinchListener(XYPlot mySimpleXYPlot) {
        this.mySimpleXYPlot = mySimpleXYPlot;
        // Bounds are only adopted when max exceeds min, so an empty or degenerate axis keeps the
        // defaults.
        if (mySimpleXYPlot.getBounds().getMaxX().floatValue() > mySimpleXYPlot.getBounds().getMinX().floatValue()) {
            minXY.x = mySimpleXYPlot.getBounds().getMinX().floatValue();
            maxXY.x = mySimpleXYPlot.getBounds().getMaxX().floatValue();

            leftBoundary = minXY.x;
            rightBoundary = maxXY.x;
        }

        if (mySimpleXYPlot.getBounds().getMaxY().floatValue() > mySimpleXYPlot.getBounds().getMinY().floatValue()) {
            minXY.y = mySimpleXYPlot.getBounds().getMinY().floatValue();
            maxXY.y = mySimpleXYPlot.getBounds().getMaxY().floatValue();

            lowerBoundary = minXY.y;
            topBoundary = maxXY.y;
        }
    }

    /**
     * If enabled, the lower domain boundary is truncated to an integer
     * whenever the plot is scrolled or zoomed.
     * @param startXFromInteger whether the lower domain boundary starts from an integer.
     */
    public void setStartXFromIneger(boolean startXFromInteger) {
        this.startXFromInteger = startXFromInteger;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // handle touch events here

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                firstFinger = new PointF(event.getX(), event.getY());
                mode = ONE_FINGER_DRAG;
                break;
            case MotionEvent.ACTION_UP:
                if (isClickOnly) {
                    view.performClick();
                    // A tap reapplies the stored Y range and redraws without moving the view.
                    mySimpleXYPlot.setRangeBoundaries(minXY.y, maxXY.y, BoundaryMode.FIXED);
                    mySimpleXYPlot.redraw();
                }
                // Reset for the next gesture whether or not a click fired.
                isClickOnly = true;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting either finger of a pinch stops all dragging; the remaining finger only
                // pans again after a fresh ACTION_DOWN.
                mode = NONE;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The spacing is stored even when too small to start a pinch; mode then stays
                // ONE_FINGER_DRAG and movement is treated as a pan.
                distBetweenFingers = spacing(event);
                // If two finger down, distance must be greater than 5
                if (distBetweenFingers > 5f) {
                    mode = TWO_FINGERS_DRAG;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == ONE_FINGER_DRAG) {
                    PointF oldFirstFinger = firstFinger;
                    firstFinger = new PointF(event.getX(), event.getY());
                    // Old minus new: dragging right gives a negative value, which moves the view
                    // toward smaller x, so the content follows the finger.
                    float scrollX = oldFirstFinger.x - firstFinger.x;
                    // Jitter under 0.01 px is ignored and does not cancel the click.
                    if (Math.abs(scrollX) > 0.01) {
                        scroll(scrollX);
                        // Only the value given to the plot is truncated; minXY.x keeps its
                        // fraction, so later scroll and zoom steps are not skewed.
                        if (!startXFromInteger) {
                            mySimpleXYPlot.setDomainBoundaries(minXY.x, maxXY.x, BoundaryMode.FIXED);
                        } else {
                            mySimpleXYPlot.setDomainBoundaries((int)minXY.x, maxXY.x, BoundaryMode.FIXED);
                        }
                        mySimpleXYPlot.setRangeBoundaries(minXY.y, maxXY.y, BoundaryMode.FIXED);
                        mySimpleXYPlot.redraw();
                        isClickOnly = false;
                    }
                } else if (mode == TWO_FINGERS_DRAG) {
                    float oldDist = distBetweenFingers;
                    distBetweenFingers = spacing(event);
                    // Ratio of old to new spacing: fingers moving from 100 px to 200 px apart give
                    // 0.5, halving the visible span, while pinching together gives more than 1 and
                    // zooms out.
                    float scale = oldDist / distBetweenFingers;
                    zoom(scale);
                    if (!startXFromInteger) {
                        mySimpleXYPlot.setDomainBoundaries(minXY.x, maxXY.x, BoundaryMode.FIXED);
                    } else {
                        mySimpleXYPlot.setDomainBoundaries((int)minXY.x, maxXY.x, BoundaryMode.FIXED);
                    }
                    mySimpleXYPlot.setRangeBoundaries(minXY.y, maxXY.y, BoundaryMode.FIXED);
                    mySimpleXYPlot.redraw();
                    isClickOnly = false;
                }
                break;
        }
        return true;
    }

    private void zoom(float scale) {
        // Keeps the centre fixed and rescales the half-width: for 0..10 with scale 0.5, midpoint 5
        // and offset 2.5 give 2.5..7.5 before clamping.
        float domainSpan = maxXY.x - minXY.x;
        float domainMidPoint = maxXY.x - domainSpan / 2.0f;
        float offset = domainSpan * scale / 2.0f;
        minXY.x = domainMidPoint - offset;
        maxXY.x = domainMidPoint + offset;
        clampToDomainBounds();
        clampToRangeBounds();
    }

    private void scroll(float pan) {
        // Converts pixels to domain units: a span of 10 over a 500 px wide plot gives 0.02 per px,
        // so a 50 px pan shifts both ends by 1.
        float step =  (maxXY.x - minXY.x) / mySimpleXYPlot.getWidth();
        float offset = pan * step;
        minXY.x = minXY.x + offset;
        maxXY.x = maxXY.x + offset;
        clampToDomainBounds();
        clampToRangeBounds();
    }

    /**
     * Lets the view overshoot the boundaries by 20% of their span, yet keeps at least 2% of the
     * bounded domain on screen. With boundaries 0..100, minXY.x ends within -20..98 and maxXY.x
     * within 2..120; the span itself is not limited.
     */
    private void clampToDomainBounds() {
        float domainSpan = rightBoundary - leftBoundary;
        float domainLeftMin = leftBoundary - Math.abs(domainSpan) * 0.2f;
        float domainRightMax = rightBoundary + Math.abs(domainSpan) * 0.2f;
        if (minXY.x < domainLeftMin) {
            minXY.x = domainLeftMin;
        }
        if (maxXY.x > domainRightMax) {
            maxXY.x = domainRightMax;
        }

        float domainLeftMin2 = leftBoundary +  Math.abs(domainSpan) * 0.02f;
        float domainRightMax2 = rightBoundary - Math.abs(domainSpan) * 0.02f;
        if (maxXY.x < domainLeftMin2) {
            maxXY.x = domainLeftMin2;
        }
        if (minXY.x > domainRightMax2) {
            minXY.x = domainRightMax2;
        }
    }

    /**
     * Clearing the plot's range boundaries and recalculating lets getBounds report the data's own
     * Y extent, which is padded by 20% of the constructor-time height. With height 100 and data
     * from 10 to 50 the view becomes -10..70. When the computed minimum equals the negated
     * maximum, for example both zero, the stored boundaries padded the same way are used instead.
     */
    private void clampToRangeBounds() {
        mySimpleXYPlot.setRangeBoundaries(null, null, BoundaryMode.FIXED);
        mySimpleXYPlot.calculateMinMaxVals();

        float height = topBoundary - lowerBoundary;
        if (mySimpleXYPlot.getBounds().getMinY().floatValue() != -mySimpleXYPlot.getBounds().getMaxY().floatValue()) {
            minXY.y =  mySimpleXYPlot.getBounds().getMinY().floatValue() - Math.abs(height) * 0.2f;
            maxXY.y = mySimpleXYPlot.getBounds().getMaxY().floatValue() + Math.abs(height) * 0.2f;
        } else {
            minXY.y = lowerBoundary  - Math.abs(height) * 0.2f;
            maxXY.y = topBoundary + Math.abs(height) * 0.2f;
        }
    }

    // Determine the space between the first two fingers
    private float spacing(MotionEvent event) {
        // Euclidean distance between pointer indices 0 and 1, which onTouch only requests while
        // two pointers are down.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
}
