/*
 * Static helper that builds a new rotate animation on each call and starts it on the given view.
 */
package unnamed;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/** Spins a view around its centre, one turn a second, until its animation is cleared. */
public class RotationHelper {
    public static void rotate(ImageView view) {
        // RELATIVE_TO_SELF with 0.5f puts the pivot at the view's own centre, for example (50, 50)
        // on a 100 by 100 view.
        RotateAnimation spin = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        spin.setDuration(1000);
        spin.setRepeatCount(Animation.INFINITE);
        // A linear interpolator keeps the speed constant, so the repeats join without easing.
        spin.setInterpolator(new LinearInterpolator());
        view.startAnimation(spin);
    }
}
