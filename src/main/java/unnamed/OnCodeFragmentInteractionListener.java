/*
 * Lets the hosting activity receive a Uri from the fragment.
 */
package unnamed;

import android.net.Uri;

/**
 * Host callback of a root AR fragment.
 */
public interface OnCodeFragmentInteractionListener {
    void onFragmentInteraction(Uri uri);
}
