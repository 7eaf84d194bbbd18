/*
 * Prepares an XYPlot for display. formatPlot scans every registered series for the X and Y extent
 * and fixes padded axis boundaries. It then installs label formats and grid styling through the
 * private helpers, choosing date or decimal X labels by XTYPE. getLineAndPointFormatter separately
 * builds the line, point and gradient-fill style for a series. X values are read as longs, so for
 * DATE they are treated as epoch milliseconds.
 */
package com.pelterel.androidplot;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.XYGraphWidget;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.pelterel.lib.utils.CommonUtils;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.List;

public class AndroidPlotUtil {
    /**
     * Chooses how X values are padded and labelled: DATE as millisecond timestamps shown as
     * month/day, AGE as plain numbers.
     */
    public enum XTYPE{DATE,AGE}

    /**
     * Fits axes to all series, sets axis label formats and styles the grid; any exception is
     * logged and the plot left as far as it got. A plot with no points is left as it is.
     */
    public static void formatPlot(XYPlot mySimpleXYPlot, XTYPE xtype) {
        // config plot...
        float minY = Integer.MAX_VALUE, maxY = 0;
        // Minima start at the type's maximum so any point lowers them; maxima start at zero, so
        // they never end below zero.
        long minX = Long.MAX_VALUE, maxX = 0;
        try {
            List<XYSeries> seriesList = mySimpleXYPlot.getRegistry().getSeriesList();
            if (seriesList != null && seriesList.size() > 0) {
                for(XYSeries seri: seriesList) { // loop through all the series.
                    int size = seri.size();
                    if (size > 0) {
                        for (int i = 0; i < size; i++) {
                            minY = Math.min(seri.getY(i).floatValue(), minY);
                            maxY = Math.max(seri.getY(i).floatValue(), maxY);
                            minX = Math.min(seri.getX(i).longValue(), minX);
                            maxX = Math.max(seri.getX(i).longValue(), maxX);
                        }
                    }
                }
            }
            // The X extent stays reversed only when no series had a point, and the plot is then
            // left untouched.
            if (minX > maxX) {
                return;
            }
            // Pads the range by scaling: data from 50 to 100 gives boundaries 40..120.
            mySimpleXYPlot.setRangeBoundaries(minY * 0.8f, maxY * 1.2f, BoundaryMode.FIXED);

            switch (xtype){
                case DATE:
                    // Two days of milliseconds on each side keep the first and last points off the
                    // edges.
                    mySimpleXYPlot.setDomainBoundaries(minX - oneDay * 2, maxX + oneDay * 2, BoundaryMode.FIXED);
                    AndroidPlotUtil.formatXAxisWithDateAsDomain(mySimpleXYPlot);
                    break;
                case AGE:
                    mySimpleXYPlot.setDomainBoundaries(minX -1, (maxX +1), BoundaryMode.FIXED);
                    AndroidPlotUtil.formatXAxisWithAgeAsDomain(mySimpleXYPlot);
                    break;
            }
            mySimpleXYPlot.calculateMinMaxVals();
            // Y label precision follows the spread of the data, as chosen by getYPattern.
            AndroidPlotUtil.formatYAxisWithDateAsDomain(mySimpleXYPlot, getYPattern(maxY - minY));
            AndroidPlotUtil.formatGrid(mySimpleXYPlot);
            mySimpleXYPlot.redraw();
        } catch (Exception e){
            Log.e("draw graph", "exception: " + e.getMessage());
        }
    }


    /**
     * formatter for x: display date EX: 03/04
     */
    private static void formatXAxisWithDateAsDomain(XYPlot mySimpleXYPlot) {
        mySimpleXYPlot.getGraph().getLineLabelStyle(XYGraphWidget.Edge.BOTTOM)
                .setFormat(new Format() {
                    // Each installed formatter holds its own SimpleDateFormat, using the default
                    // locale and time zone.
                    private final DateFormat dateFormat = new SimpleDateFormat("MM/dd");

                    @Override
                    public StringBuffer format(Object object, StringBuffer buffer, FieldPosition field) {
                        Number num = (Number) object;
                        // DateFormat accepts a Number as milliseconds since the epoch, so the tick
                        // value is formatted directly as a date.
                        return dateFormat.format(num, buffer, field);
                    }

                    @Override
                    public Object parseObject(String string, ParsePosition position) {
                        // Labels are only formatted, never parsed, so parsing yields null.
                        return null;
                    }
                });
    }

    private static void formatXAxisWithAgeAsDomain(XYPlot mySimpleXYPlot) {
        // Shows at most one decimal place, with no trailing zeros.
        mySimpleXYPlot.getGraph().getLineLabelStyle(XYGraphWidget.Edge.BOTTOM)
                .setFormat(new DecimalFormat("#.#"));
    }
    /**
     * formatter for y: display float EX: 1 / 1.22
     */
    private static void formatYAxisWithDateAsDomain(XYPlot mySimpleXYPlot, String  pattern) {
        mySimpleXYPlot.getGraph().getLineLabelStyle(XYGraphWidget.Edge.LEFT)
                .setFormat(new DecimalFormat(pattern));
    }

    /**
     * Major grid lines take the light_grey_transparent colour at 0.6 dp and sub-grid lines
     * grey_transparent at 0.4 dp, all dashed through formatLinePaint.
     */
    private static void formatGrid(XYPlot mySimpleXYPlot) {
        XYGraphWidget xyGraphWidget = mySimpleXYPlot.getGraph();

        // grid line widths.
        float domainGridLineWidth = CommonUtils.dpToPx(1) * .6f;
        float subGridLineWidth = CommonUtils.dpToPx(1) * .4f;

        int linesColor = ContextCompat.getColor(mySimpleXYPlot.getContext(), com.pelterel.commonlib.R.color.grey_transparent);
        int linesColorLight = ContextCompat.getColor(mySimpleXYPlot.getContext(), com.pelterel.commonlib.R.color.light_grey_transparent);
        formatLinePaint(xyGraphWidget.getDomainGridLinePaint(), linesColorLight, domainGridLineWidth);
        formatLinePaint(xyGraphWidget.getDomainSubGridLinePaint(), linesColor, subGridLineWidth);
        formatLinePaint(xyGraphWidget.getRangeGridLinePaint(), linesColorLight, domainGridLineWidth);
        formatLinePaint(xyGraphWidget.getRangeSubGridLinePaint(), linesColor, subGridLineWidth);

        xyGraphWidget.setLinesPerDomainLabel(5);
        xyGraphWidget.setLinesPerRangeLabel(2);



        // MyAndroidPlotLabelRenderer thins the labels it is asked to draw: every third on the
        // bottom edge and every second on the left, counted from the origin label.
        mySimpleXYPlot.getGraph().setLineLabelRenderer(XYGraphWidget.Edge.BOTTOM, new MyAndroidPlotLabelRenderer(3));
        mySimpleXYPlot.getGraph().setLineLabelRenderer(XYGraphWidget.Edge.LEFT, new MyAndroidPlotLabelRenderer(2));
    }


    private static void formatLinePaint(Paint paint, int lineColor, float lineWidth) {
        final float INTER_VALS = CommonUtils.dpToPx(3);
        final float BLANK = CommonUtils.dpToPx(3);
        // Equal 3 dp dashes and gaps, starting at phase 0.
        DashPathEffect dfe = new DashPathEffect(new float[]{INTER_VALS, BLANK}, 0);

        paint.setColor(lineColor);
        paint.setPathEffect(dfe);
        paint.setStrokeWidth(lineWidth);
    }



    // create series formatter
    public static LineAndPointFormatter getLineAndPointFormatter(){
        // The fill colour given here is superseded by the gradient fill paint set below.
        LineAndPointFormatter series1Format = new LineAndPointFormatter(
                Color.rgb(180, 180, 0),                   // line color
                Color.rgb(255, 0, 0),                   // point color
                Color.argb(100, 150, 150, 0), null);                                              // fill color (optional)


        // gradient fill paint below the line:
        Paint paint = new Paint();
        paint.setAlpha(200);
        // Vertical gradient from y 0 to 250 dp; MIRROR reflects it beyond that height instead of
        // stretching the end colour.
        paint.setShader(new LinearGradient(0, 0, 0, CommonUtils.dpToPx(250),
                Color.argb(230, 255, 255, 255),  // slightly transparent white
                Color.argb(230, 0, 255, 0), // slightly transparent green
                Shader.TileMode.MIRROR));
        series1Format.setFillPaint(paint);

        // change the size of the vertex
        Paint vertexPaint = series1Format.getVertexPaint();
        vertexPaint.setStrokeWidth(CommonUtils.dpToPx(5));
        series1Format.setVertexPaint(vertexPaint);

        // change the width of the line
        Paint linePaint = series1Format.getLinePaint();
        linePaint.setStrokeWidth(CommonUtils.dpToPx(2));
        series1Format.setLinePaint(linePaint);
        return series1Format;
    }


    // one day in milliseconds
    private static final long oneDay = 86400000L;

    /**
     * Picks label precision from the Y spread: under 2 shows two decimals (1.234 as 1.23), under
     * 10 one decimal, otherwise whole numbers.
     */
    private static String getYPattern(float range){
        if(range<2){
            return "#.##";
        }
        if(range<10){
            return "#.#";
        }
        return "#";
    }
}
