/*
 * Turns follows-list and follow actions into ModelRequest calls on the user service and sends each
 * reply to the matching FollowsView method. Page and size are sent as decimal strings.
 */
package unnamed;

import cn.garretix.sightplus.domain.login.CommonResponse;
import cn.garretix.sightplus.domain.personal.follows.FollowsResponse;

/**
 * The users someone follows (target "" = the token's user), page by page, and follow / unfollow.
 */
public class FollowsPresenter {
    private final FollowsContract.FollowsView view;

    public FollowsPresenter(FollowsContract.FollowsView view) {
        this.view = view;
    }

    public void loadFollows(String token, String targetUserId, int page, int size) {
        // This uses the same base address as FansPresenter, with the get-follows path. The list is
        // parsed as FollowsResponse.
        ModelRequest.send(FansPresenter.USER + "get-follows", ModelRequest.params("token", token, "userId", targetUserId,
                "page", String.valueOf(page), "size", String.valueOf(size)), FollowsResponse.class,
                view::onDataLoaded, view::onLoadError);
    }

    public void follow(String token, String userId) {
        // Follow and unfollow both parse a CommonResponse, and differ only in the path and the
        // callbacks they reach.
        ModelRequest.send(FansPresenter.USER + "follow", ModelRequest.params("token", token, "userId", userId),
                CommonResponse.class, view::onFollowSuccess, view::onFollowError);
    }

    public void unfollow(String token, String userId) {
        // Unfollow replies go to the onToggle methods, not to a separate unfollow pair.
        ModelRequest.send(FansPresenter.USER + "unfollow", ModelRequest.params("token", token, "userId", userId),
                CommonResponse.class, view::onToggleSuccess, view::onToggleError);
    }
}
