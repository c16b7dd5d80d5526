package com.rentatec.navigator_select.hmi.mmr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The transit line beside a drill-down row: a vertical line in the leg's colour with a stop
 * marker. The first stop's line runs down from the marker, the last stop's line runs into it.
 */
public class TransitStopIconView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean firstStop;
    private boolean lastStop;

    public TransitStopIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
    }

    public void setFirstStop() {
        firstStop = true;
        lastStop = false;
        invalidate();
    }

    public void setLastStop() {
        lastStop = true;
        firstStop = false;
        invalidate();
    }

    public void setLineColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 4f;
        paint.setStrokeWidth(radius / 1.5f);
        canvas.drawLine(centerX, firstStop ? centerY : 0, centerX, lastStop ? centerY : getHeight(), paint);
        canvas.drawCircle(centerX, centerY, radius, paint);
    }
}
