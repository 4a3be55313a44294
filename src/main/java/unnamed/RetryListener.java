/*
 * Single-method callback, usable as a lambda, that receives the tapped view.
 */
package unnamed;

import android.view.View;

/**
 * Called when the user taps a network error view to try again.
 */
public interface RetryListener {
    void onRetry(View v);
}
