// Small replacement for the line chart library (not served here): only what the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Draws one data set as a line through its points, with a value label at each point, the x
 * labels under the points and up to five y labels at whole values on the left axis, all through
 * the given formatters.
 * The y range is the axis minimum and maximum when set, else the data's; an inverted axis puts
 * its minimum at the top. Nothing is drawn while the data is null.
 */
public class LineChart extends View {

    private static final int Y_LABEL_COUNT = 5;

    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint axisPaint = new Paint();
    private LineData data;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(10 * density);
        axisPaint.setColor(Color.GRAY);
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
    }

    public Description getDescription() {
        return description;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSet() == null || data.getDataSet().getEntries().isEmpty()) {
            return;
        }
        LineDataSet dataSet = data.getDataSet();
        List<Entry> entries = dataSet.getEntries();
        float density = getResources().getDisplayMetrics().density;
        float textHeight = textPaint.getTextSize();

        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (Entry e : entries) {
            minX = Math.min(minX, e.getX());
            maxX = Math.max(maxX, e.getX());
            minY = Math.min(minY, e.getY());
            maxY = Math.max(maxY, e.getY());
        }
        if (axisLeft.getAxisMinimum() != null) {
            minY = axisLeft.getAxisMinimum();
        }
        if (axisLeft.getAxisMaximum() != null) {
            maxY = axisLeft.getAxisMaximum();
        }
        if (maxY == minY) {
            maxY += 1;
            minY -= 1;
        }

        // y labels stand at whole values inside the range, a whole step of at least 1 apart
        float step = Math.max(1, (float) Math.ceil((maxY - minY) / (Y_LABEL_COUNT - 1)));
        float firstLabel = (float) Math.ceil(minY);
        float labelWidth = 0;
        for (float value = firstLabel; value <= maxY; value += step) {
            labelWidth = Math.max(labelWidth, textPaint.measureText(axisLeft.label(value)));
        }
        RectF content = viewPortHandler.getContentRect();
        content.set(Math.max(axisLeft.getMinWidth() * density, labelWidth + 4 * density), textHeight * 2,
                getWidth() - 16 * density, getHeight() - textHeight * 2);

        canvas.drawLine(content.left, content.top, content.left, content.bottom, axisPaint);
        canvas.drawLine(content.left, content.bottom, content.right, content.bottom, axisPaint);

        if (axisLeft.isEnabled()) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            for (float value = firstLabel; value <= maxY; value += step) {
                canvas.drawText(axisLeft.label(value), content.left - 2 * density, yPixel(value, minY, maxY, content) + textHeight / 3, textPaint);
            }
        }

        Path path = new Path();
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            // points keep 24dp off both ends, clear of the y labels
            float inset = 24 * density;
            float x = maxX == minX ? content.centerX() : content.left + inset + (e.getX() - minX) / (maxX - minX) * (content.width() - 2 * inset);
            float y = yPixel(e.getY(), minY, maxY, content);
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
            String valueLabel = data.getValueFormatter() != null
                    ? data.getValueFormatter().getFormattedValue(e.getY(), e, 0, viewPortHandler) : String.valueOf(e.getY());
            canvas.drawText(valueLabel, x, y - 4 * density, textPaint);
            if (xAxis.isEnabled()) {
                canvas.drawText(xAxis.label(e.getX()), x, content.bottom + textHeight * 1.5f, textPaint);
            }
        }
        linePaint.setColor(dataSet.getColor());
        canvas.drawPath(path, linePaint);
    }

    private float yPixel(float value, float minY, float maxY, RectF content) {
        float share = (value - minY) / (maxY - minY);
        return axisLeft.isInverted() ? content.top + share * content.height() : content.bottom - share * content.height();
    }
}
