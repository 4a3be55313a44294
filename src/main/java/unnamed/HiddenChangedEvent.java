/*
 * Immutable pair of values: the new hidden state, true when hidden, and the fragment that goes
 * with it.
 */
package unnamed;

import android.app.Fragment;

/**
 * The show-detail pager was hidden or shown again, with the page it is showing.
 */
public class HiddenChangedEvent {
    public final boolean hidden;
    public final Fragment fragment;

    public HiddenChangedEvent(boolean hidden, Fragment fragment) {
        this.hidden = hidden;
        this.fragment = fragment;
    }
}
