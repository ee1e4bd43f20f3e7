/* Small working replacement for the AVLoadingIndicatorView library (not served here): three bars
 * in the accent colour that rise and fall while the view is visible. */
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class AVLoadingIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true);
        paint.setColor(value.data);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / 7f;
        double t = SystemClock.uptimeMillis() / 150.0;
        for (int i = 0; i < 3; i++) {
            float h = getHeight() * (0.3f + 0.7f * (float) Math.abs(Math.sin(t + i)));
            float left = w * (1 + 2 * i);
            canvas.drawRect(left, getHeight() - h, left + w, getHeight(), paint);
        }
        if (getVisibility() == VISIBLE) postInvalidateOnAnimation();
    }
}
