/*
 * Four notices from that comment list: the count, the background, a picked row, and an empty list.
 */
package unnamed;

/**
 * What the old show detail screen's comment list reports to its activity.
 */
public interface CommentListCallback {
    void setCommentCount(int count);

    void setListBackground();

    void onCommentSelected(int position);

    void onCommentsEmpty();
}
