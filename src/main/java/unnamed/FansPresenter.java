/*
 * Turns fan-list and follow actions into ModelRequest calls and sends each reply to the matching
 * FansView method. Every call builds its parameters as string pairs and names the reply class to
 * parse into.
 */
package unnamed;

import cn.garretix.sightplus.domain.login.CommonResponse;
import cn.garretix.sightplus.domain.personal.fans.FansResponse;

/**
 * Fans of a user (target "" = the token's user), page by page, and follow / unfollow.
 */
public class FansPresenter {
    /**
     * Base address of the user service. FollowsPresenter also appends its paths to it.
     */
    static final String USER = "http://user.service.example/user/";
    private final FansContract.FansView view;

    public FansPresenter(FansContract.FansView view) {
        this.view = view;
    }

    public void loadFans(String token, String targetUserId, int page, int size) {
        // Page and size are sent as decimal strings; for example, page 2 and size 20 become "2"
        // and "20".
        ModelRequest.send(USER + "get-fans", ModelRequest.params("token", token, "userId", targetUserId,
                "page", String.valueOf(page), "size", String.valueOf(size)), FansResponse.class,
                view::onFansLoaded, view::onFansLoadFailed);
    }

    public void follow(String token, String userId) {
        // Follow and unfollow share the same parameters and the CommonResponse reply type, and
        // differ only in the path and callbacks.
        ModelRequest.send(USER + "follow", ModelRequest.params("token", token, "userId", userId),
                CommonResponse.class, view::onFollowSuccess, view::onFollowFailed);
    }

    public void unfollow(String token, String userId) {
        ModelRequest.send(USER + "unfollow", ModelRequest.params("token", token, "userId", userId),
                CommonResponse.class, view::onUnfollowSuccess, view::onUnfollowFailed);
    }
}
