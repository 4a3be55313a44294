/*
 * Two calls that a comment dialog's host answers: reload its comment list, and show a given share
 * count.
 */
package unnamed;

/**
 * The host of the AR item's comment dialog (Dialog/CmtsFragment): it reloads its comments once
 * one is posted, and shows a new share count.
 */
public interface CommentsHost {
    void reloadComments();

    void updateShareCount(int count);
}
