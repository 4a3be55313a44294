/*
 * Sends the user-show, profile and delete requests through ModelRequest and answers through
 * ItemActionCallback. loadPage and loadDynamics issue the same request and differ only in which
 * pair of callbacks gets the reply.
 */
package unnamed;

import cn.garretix.sightplus.domain.login.CommonResponse;
import cn.garretix.sightplus.domain.personal.PersonDynamicResponse;

/**
 * A user's shows page by page (userId "" with a token = the token's user), and deleting one of
 * the own shows. loadPage answers through the own page's callbacks (onLoad...), loadDynamics
 * through the other page's (onDynamics...).
 */
public class PersonMainPresenter {
    static final String USER = "http://user.service.example/mobile/";
    private final ItemActionListener.ItemActionCallback view;

    public PersonMainPresenter(ItemActionListener.ItemActionCallback view) {
        this.view = view;
    }

    private void load(String token, String userId, int size, int page, String type, ModelRequest.Reply ok, ModelRequest.Reply failed) {
        // size and page go as decimal text; a null token, userId or type is sent as "".
        ModelRequest.send(USER + "get-user-show", ModelRequest.params("token", token, "userId", userId,
                "size", String.valueOf(size), "page", String.valueOf(page), "type", type), PersonDynamicResponse.class, ok, failed);
    }

    public void loadPage(String token, String userId, int size, int page, String type) {
        load(token, userId, size, page, type, view::onLoadSuccess, view::onLoadFailed);
    }

    public void loadDynamics(String token, String userId, int size, int page, String type) {
        load(token, userId, size, page, type, view::onDynamicsLoaded, view::onDynamicsFailed);
    }

    /** Another user's profile (header of their page). */
    public void loadProfile(String token, String userId) {
        // Uses the passport service rather than USER, with ProFileResponse as the model.
        ModelRequest.send("https://passport.service.example/mobile/get-profile", ModelRequest.params("token", token,
                "userId", userId), cn.garretix.sightplus.domain.login.ProFileResponse.class, view::onProfileLoaded,
                view::onProfileFailed);
    }

    public void deleteItem(String token, String id) {
        // id names the show to delete; the reply, parsed as CommonResponse, only says whether it
        // worked.
        ModelRequest.send(USER + "delete-activity", ModelRequest.params("token", token, "id", id), CommonResponse.class,
                view::onDeleteSuccess, view::onDeleteFailed);
    }
}
