/*
 * Lets the hosting activity receive a Uri from the select page.
 */
package unnamed;

import android.net.Uri;

/** Host callback of the select page. */
public interface OnSelectInteractionListener {
    void onFragmentInteraction(Uri uri);
}
