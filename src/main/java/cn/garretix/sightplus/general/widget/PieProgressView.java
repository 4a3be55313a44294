/*
 * Draws a filled wedge over the whole view, starting at the top and sweeping clockwise by 360
 * times percent. setPercent stores the value and redraws.
 */
package cn.garretix.sightplus.general.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A download pie: the done fraction (0..1) filled clockwise from the top. */
public class PieProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float percent;

    public PieProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xccffffff);
    }

    public void setPercent(float percent) {
        this.percent = percent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        // -90 degrees is the top, and useCenter true closes the arc into a wedge; e.g. 0.25 fills
        // the top-right quarter. percent is used as given.
        canvas.drawArc(bounds, -90, 360 * percent, true, paint);
    }
}
