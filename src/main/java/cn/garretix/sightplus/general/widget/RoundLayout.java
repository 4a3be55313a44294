/*
 * Clips the drawing of its children to a rounded rectangle of 6 dp radius that covers the whole
 * view.
 */
package cn.garretix.sightplus.general.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A container whose children are clipped to rounded corners (a related-show thumbnail).
 */
public class RoundLayout extends RelativeLayout {
    private final Path clip = new Path();

    public RoundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The path is rebuilt on every draw, so size changes need no extra handling.
        float radius = 6 * getResources().getDisplayMetrics().density;
        clip.reset();
        clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        // save and restore keep the clip confined to the children's drawing pass.
        canvas.save();
        canvas.clipPath(clip);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
