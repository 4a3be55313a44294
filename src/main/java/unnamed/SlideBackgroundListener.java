/*
 * When the record-progress background animation ends, puts the background image back at its
 * starting x, hides the slide container, clears the sliding flag and counts one more record step.
 * Then, if the fragment still reports a recording, capture is stopped through UnityReceiver.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import cn.garretix.sightplus.ShowFragment;
import cn.garretix.sightplus.unity.UnityReceiver;

/**
 * End of the record-progress slide (3 s + 9 s): the slide is put back and hidden, and a recording
 * still running is stopped at its longest length.
 */
public class SlideBackgroundListener extends AnimatorListenerAdapter {
    private final ShowFragment fragment;
    private final float x;

    public SlideBackgroundListener(ShowFragment fragment, float x, float width) {
        this.fragment = fragment;
        this.x = x;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        ShowFragment.getBackgroundImage(fragment).setTranslationX(0.0f);
        ShowFragment.getBackgroundImage(fragment).setX(x);
        ShowFragment.getSlideContainer(fragment).setVisibility(View.GONE);
        ShowFragment.setSliding(fragment, false);
        ShowFragment.incrementRecordCounter(fragment);
        // Only a capture still running is stopped; a recording that already ended is left alone.
        if (ShowFragment.isRecording(fragment)) {
            UnityReceiver.stopCapture();
        }
    }
}
