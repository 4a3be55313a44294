/*
 * Draws an arc stroke 6 dp wide, from the top and clockwise by 360 times percent. setPercent and
 * setRingColor each change the state and redraw.
 */
package cn.garretix.sightplus.general.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A ring filled clockwise from the top by a fraction (0..1), in a colour that can change. */
public class RingProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float percent;

    public RingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
        paint.setColor(0xffff9900);
    }

    public void setPercent(float percent) {
        this.percent = percent;
        invalidate();
    }

    public void setRingColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insets the arc by half the stroke so the stroke stays inside the view; e.g. 6 dp at
        // density 2 is 12 px, an inset of 6 px on each side.
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // useCenter false draws only the arc, not a wedge.
        canvas.drawArc(bounds, -90, 360 * percent, false, paint);
    }
}
