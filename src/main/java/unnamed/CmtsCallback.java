/*
 * Single callback asking the comment dialog's host to reload comments.
 */
package unnamed;

/**
 * Host of the old show comment dialog (Dialog/CmtsShowFragment): told to reload the comments once
 * a comment or reply was sent.
 */
public interface CmtsCallback {
    void resetComments();
}
