/*
 * A two-way outcome signal for one comment page load, carrying no data.
 */
package unnamed;

/**
 * Told when a page of the AR item's comments has arrived or could not be fetched.
 */
public interface CommentAdapterListener {
    void onCommentsLoaded();

    void onCommentsLoadFailed();
}
