package unnamed;

import com.calletix.kendal.commonframe.base.BaseModel;

import cn.garretix.sightplus.domain.login.ProFileResponse;
import cn.garretix.sightplus.domain.personal.PersonDynamicResponse;
import cn.garretix.sightplus.net.RequestWrapper;

/**
 * Server calls of a person page: a page of the user's dynamics, the user's profile, and deleting
 * one's own dynamic. A reply whose errorCode is not "0" counts as a failure.
 */
public class PersonMainPresenter {
    private final ItemActionListener.ItemActionCallback view;

    public PersonMainPresenter(ItemActionListener.ItemActionCallback view) {
        this.view = view;
    }

    private static boolean ok(BaseModel model) {
        String code = model instanceof PersonDynamicResponse ? ((PersonDynamicResponse) model).errorCode
                : model instanceof ProFileResponse ? ((ProFileResponse) model).errorCode
                : ((cn.garretix.sightplus.domain.login.CommonResponse) model).errorCode;
        return "0".equals(code);
    }

    private static DetailRequests.Result checked(final DetailRequests.Result success, final DetailRequests.Result failure) {
        return new DetailRequests.Result() {
            @Override
            public void on(BaseModel model) {
                if (ok(model)) {
                    success.on(model);
                } else {
                    failure.on(model);
                }
            }
        };
    }

    public void loadDynamics(String token, String userId, int size, int page, String extra) {
        DetailRequests.post(RequestWrapper.AR_SHOW, DetailRequests.params("token", token, "userId", userId, "size",
                String.valueOf(size), "page", String.valueOf(page)), PersonDynamicResponse.class,
                checked(view::onDynamicsLoaded, view::onDynamicsFailed), view::onDynamicsFailed);
    }

    public void loadPage(String token, String userId, int size, int page, String extra) {
        loadDynamics(token, userId, size, page, extra);
    }

    public void loadProfile(String token, String userId) {
        DetailRequests.post(RequestWrapper.Get_Profile, DetailRequests.params("token", token, "userId", userId),
                ProFileResponse.class, checked(view::onProfileLoaded, view::onProfileFailed), view::onProfileFailed);
    }

    public void deleteDynamic(String token, String id) {
        DetailRequests.post(RequestWrapper.Delete_Activity, DetailRequests.params("token", token, "id", id),
                cn.garretix.sightplus.domain.login.CommonResponse.class,
                checked(view::onDeleteSuccess, view::onDeleteFailed), view::onDeleteFailed);
    }

    public void deleteItem(String token, String id) {
        deleteDynamic(token, id);
    }
}
