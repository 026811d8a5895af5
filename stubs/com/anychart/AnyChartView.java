// Stand-in for AnyChart's chart view (com.anychart:AnyChart-Android is not served here): a plain
// view that draws a column chart's points as bars, with their labels, the y axis's top and bottom
// values and, for the column last tapped, its tooltip.
package com.anychart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.anychart.chart.common.dataentry.DataEntry;
import com.anychart.charts.Cartesian;
import com.anychart.core.Chart;
import com.anychart.core.cartesian.series.Column;
import com.anychart.core.ui.Tooltip;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This stub draws the chart itself on a Canvas and shows only Cartesian column series, unlike
 * AnyChart's AnyChartView, which renders charts in a WebView with the library's JavaScript.
 */
public class AnyChartView extends View {

    /** Colour of a series that sets none. */
    public static final int DEFAULT_COLOR = 0xFF64B5F6;

    public Chart chart;
    /** Index of the point whose tooltip is shown, or -1 for none. */
    public int selectedIndex = -1;
    /** Left and right ends of the plotted area at the last drawing, for finding a tapped column. */
    public float plotLeft, plotRight;

    public Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AnyChartView(Context context) {
        this(context, null);
    }

    public AnyChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
        axisPaint.setColor(Color.GRAY);
        axisPaint.setStrokeWidth(dp(1));
    }

    /** Shows chart, replacing the one shown before. */
    public void setChart(Chart chart) {
        this.chart = chart;
        selectedIndex = -1;
        invalidate();
    }

    public float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) dp(220);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    /** Number of points of the longest series, 0 when there is no cartesian chart. */
    public int pointCount() {
        int count = 0;
        if (chart instanceof Cartesian) {
            for (Column column : ((Cartesian) chart).series) {
                count = Math.max(count, column.data.size());
            }
        }
        return count;
    }

    public static double valueOf(DataEntry entry) {
        Object value = entry.getValue("value");
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    public static String xOf(DataEntry entry) {
        Object x = entry.getValue("x");
        return x == null ? "" : x.toString();
    }

    /**
     * Fills a label format: "{%X}" becomes x, "{%Value}" the value without trailing zeros, and
     * "{%Value}{groupsSeparator:s}" the value with its thousands separated by s.
     */
    public static String formatText(String format, String x, double value) {
        if (format == null) format = "{%Value}";
        String plain = BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
        Matcher matcher = Pattern.compile("\\{%Value\\}\\{groupsSeparator:([^}]*)\\}").matcher(format);
        StringBuffer out = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(out, Matcher.quoteReplacement(group(plain, matcher.group(1))));
        }
        matcher.appendTail(out);
        // Only {%X}, {%Value} and the groupsSeparator form are filled here; any other AnyChart
        // format token stays as literal text, where AnyChart would fill it.
        return out.toString().replace("{%Value}", plain).replace("{%X}", x);
    }

    /** Puts separator between each group of three digits of the whole part of number. */
    public static String group(String number, String separator) {
        int start = number.startsWith("-") ? 1 : 0;
        int point = number.indexOf('.');
        int end = point < 0 ? number.length() : point;
        StringBuilder whole = new StringBuilder();
        for (int i = start; i < end; i++) {
            if (i > start && (end - i) % 3 == 0) whole.append(separator);
            whole.append(number.charAt(i));
        }
        return number.substring(0, start) + whole + number.substring(end);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = pointCount();
        if (count == 0) return;
        Cartesian cartesian = (Cartesian) chart;

        // The value range: from the scale's minimum (or the lowest point, at most 0) to the
        // highest point.
        double min = 0, max = 0;
        for (Column column : cartesian.series) {
            for (DataEntry entry : column.data) {
                min = Math.min(min, valueOf(entry));
                max = Math.max(max, valueOf(entry));
            }
        }
        if (cartesian.yScale.minimum != null) min = cartesian.yScale.minimum.doubleValue();
        if (max <= min) max = min + 1;

        String labelFormat = cartesian.yAxes.isEmpty() ? "{%Value}" : cartesian.yAxis(0).labels.format;
        String topLabel = formatText(labelFormat, "", max);
        String bottomLabel = formatText(labelFormat, "", min);
        float textHeight = textPaint.getTextSize();
        float left = Math.max(textPaint.measureText(topLabel), textPaint.measureText(bottomLabel)) + dp(6);
        float top = textHeight * 2.5f;
        float bottom = getHeight() - textHeight * 1.8f;
        float right = getWidth() - dp(4);
        if (right <= left || bottom <= top) return;
        plotLeft = left;
        plotRight = right;

        canvas.drawLine(left, top, left, bottom, axisPaint);
        canvas.drawLine(left, bottom, right, bottom, axisPaint);
        canvas.drawText(topLabel, 0, top + textHeight / 2, textPaint);
        canvas.drawText(bottomLabel, 0, bottom, textPaint);

        float slot = (right - left) / count;
        float barWidth = slot * 0.7f / cartesian.series.size();
        for (int s = 0; s < cartesian.series.size(); s++) {
            Column column = cartesian.series.get(s);
            int color = DEFAULT_COLOR;
            try {
                if (column.color != null) color = Color.parseColor(column.color.trim());
            } catch (IllegalArgumentException ignored) {
            }
            barPaint.setColor(color);
            for (int i = 0; i < column.data.size(); i++) {
                double value = Math.max(min, Math.min(max, valueOf(column.data.get(i))));
                float barLeft = left + slot * i + slot * 0.15f + barWidth * s;
                float barTop = bottom - (float) ((value - min) / (max - min)) * (bottom - top);
                canvas.drawRect(barLeft, barTop, barLeft + barWidth, bottom, barPaint);
            }
        }

        // Category labels under the columns, skipping some when they would overlap.
        Column first = cartesian.series.get(0);
        float widest = 0;
        for (DataEntry entry : first.data) widest = Math.max(widest, textPaint.measureText(xOf(entry)));
        int step = Math.max(1, (int) Math.ceil((widest + dp(4)) / slot));
        for (int i = 0; i < first.data.size(); i += step) {
            String label = xOf(first.data.get(i));
            float x = left + slot * i + slot / 2 - textPaint.measureText(label) / 2;
            canvas.drawText(label, x, bottom + textHeight * 1.3f, textPaint);
        }

        // The tapped column's tooltip, centred above it.
        if (selectedIndex >= 0 && selectedIndex < first.data.size()) {
            DataEntry entry = first.data.get(selectedIndex);
            // The tooltip text comes from the first series alone, and its position, anchor,
            // offsets and position mode are ignored here, unlike AnyChart, which places the
            // tooltip by them.
            Tooltip tooltip = first.tooltip;
            String text = formatText(tooltip.titleFormat, xOf(entry), valueOf(entry)) + "  "
                    + formatText(tooltip.format, xOf(entry), valueOf(entry));
            float x = left + slot * selectedIndex + slot / 2 - textPaint.measureText(text) / 2;
            x = Math.max(0, Math.min(x, getWidth() - textPaint.measureText(text)));
            canvas.drawText(text, x, textHeight * 1.5f, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = pointCount();
        if (count == 0) return super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float left = plotRight > plotLeft ? plotLeft : 0;
            float right = plotRight > plotLeft ? plotRight : getWidth();
            int index = (int) Math.floor((event.getX() - left) / Math.max(1, right - left) * count);
            selectedIndex = Math.max(0, Math.min(count - 1, index));
            invalidate();
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
