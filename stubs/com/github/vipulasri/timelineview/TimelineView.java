// Replacement for the timelineview library, which is not served: a View that draws the
// timeline's vertical line with a round marker in its middle.
package com.github.vipulasri.timelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class TimelineView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The colour is fixed here, whereas the library styles its marker and line from XML
        // attributes.
        paint.setColor(Color.parseColor("#D81B60"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = getWidth() / 2f;
        float y = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 4f;
        paint.setStrokeWidth(radius / 3);
        canvas.drawLine(x, 0, x, getHeight(), paint);
        canvas.drawCircle(x, y, radius, paint);
    }
}
