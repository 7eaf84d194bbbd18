/*
 * Draws only every interval-th line label, restarting the count at each origin label; between
 * origins the count carries over from call to call.
 */
package com.pelterel.androidplot;

import android.graphics.Canvas;

import com.androidplot.xy.XYGraphWidget;

public class MyAndroidPlotLabelRenderer extends XYGraphWidget.LineLabelRenderer {
    private int interval;
    private int count;

    public MyAndroidPlotLabelRenderer(int interval) {
        this.interval = interval;
        count = 0;
    }

    @Override
    public void drawLabel(Canvas canvas, XYGraphWidget.LineLabelStyle style, Number val, float x, float y, boolean isOrigin) {
        if(isOrigin){
            count = 0;
        }
        // With interval 3, the labels at counts 0, 3 and 6 after the origin are drawn.
        if (count % interval == 0) {
            super.drawLabel(canvas, style, val, x, y, isOrigin);
        }
        count++;
    }
}
