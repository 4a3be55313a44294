package unnamed;

/**
 * What the AR show list's host hears from its adapter.
 */
public interface ArShowListener {
    /** The list is empty after a load. */
    void onEmpty();

    /** A load ended; mode is the one loadPage was given (1 refresh, 2 more). */
    void onLoaded(int mode);
}
