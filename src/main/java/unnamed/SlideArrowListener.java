/*
 * When the first record-progress animation ends, puts the right slide image back at the x given at
 * construction and counts one more record step on the fragment, all through ShowFragment's static
 * accessors.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import cn.garretix.sightplus.ShowFragment;

/**
 * End of the first record-progress slide (3 s): the arrow goes back to where it started and the
 * clip now counts as recorded.
 */
public class SlideArrowListener extends AnimatorListenerAdapter {
    private final ShowFragment fragment;
    private final float x;

    public SlideArrowListener(ShowFragment fragment, float x, float yWidth, float density) {
        this.fragment = fragment;
        this.x = x;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The translation is cleared first, then setX places the view at the stored x.
        ShowFragment.getSlideImageRight(fragment).setTranslationX(0.0f);
        ShowFragment.getSlideImageRight(fragment).setX(x);
        ShowFragment.incrementRecordCounter(fragment);
        // Sliding stays true because the slide is still running; SlideBackgroundListener is what
        // sets it false.
        ShowFragment.setSliding(fragment, true);
    }
}
