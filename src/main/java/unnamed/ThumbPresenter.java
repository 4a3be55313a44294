/*
 * Requests one page of like messages for a token and reports the MessageThumbBean result or the
 * failure to the view.
 */
package unnamed;

import cn.garretix.sightplus.domain.message.MessageThumbBean;

/**
 * Pages of like messages.
 */
public class ThumbPresenter {
    private final ThumbContract.ViewCallback view;

    public ThumbPresenter(ThumbContract.ViewCallback view) {
        this.view = view;
    }

    public void loadThumbs(String token, int page, int size) {
        // The path builds on CommentPresenter.USER; page and size are sent as decimal strings,
        // e.g. page 2 and size 20 become "2" and "20".
        ModelRequest.send(CommentPresenter.USER + "message/get-thumb-list", ModelRequest.params("token", token,
                "page", String.valueOf(page), "size", String.valueOf(size)), MessageThumbBean.class,
                view::onLoadSuccess, view::onLoadFailure);
    }
}
