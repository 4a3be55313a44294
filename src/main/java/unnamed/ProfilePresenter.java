/*
 * Builds form parameters for the passport service's profile endpoints and sends them through
 * ModelRequest, routing each reply to the matching pair of ProfileView methods. Only the update
 * takes every field, and it filters them first so the server sees just the values being changed.
 */
package unnamed;

import cn.garretix.sightplus.SightPlusApplication;
import cn.garretix.sightplus.domain.login.CommonResponse;
import cn.garretix.sightplus.domain.login.ProFileResponse;
import cn.garretix.sightplus.general.utils.ProfileUtil;

import java.util.Map;

/**
 * Profile requests: update (only the non-empty fields are sent), nickname check, reload.
 */
public class ProfilePresenter {
    private final ProfileContract.ProfileView view;

    public ProfilePresenter(ProfileContract.ProfileView view) {
        this.view = view;
    }

    public void updateProfile(String token, String username, String mobile, String signature, String birthDay,
                              String nickName, String gender, String avatar, String areaCode) {
        Map<String, String> params = ModelRequest.params("token", token);
        // Name and value pairs, read two at a time, with the names at even indices.
        String[] fields = {"username", username, "mobile", mobile, "signature", signature, "birthDay", birthDay,
                "nickName", nickName, "gender", gender, "avatar", avatar, "areaCode", areaCode};
        for (int i = 0; i < fields.length; i += 2) {
            // Null and empty values are dropped, so a call that passes only nickName "abc" sends
            // token and nickName=abc.
            if (fields[i + 1] != null && fields[i + 1].length() > 0) {
                params.put(fields[i], fields[i + 1]);
            }
        }
        // Unlike the other two requests, this one passes a second reply class, CommonResponse,
        // after ProFileResponse.
        ModelRequest.send(LoginPresenter.PASSPORT + "update-profile", params, ProFileResponse.class,
                CommonResponse.class, view::onUploadSuccess, view::onUploadFailed);
    }

    public void checkNickName(String nickName) {
        ModelRequest.send(LoginPresenter.PASSPORT + "nickname-exists", ModelRequest.params("nickName", nickName),
                CommonResponse.class, view::onNickNameChecked, view::onNickNameCheckFailed);
    }

    public void loadProfile(SightPlusApplication app) {
        // The token is read from app.user() when this is called, not when the presenter was built.
        ModelRequest.send(ProfileUtil.GET_PROFILE, ModelRequest.params("token", app.user().getToken()),
                ProFileResponse.class, view::onProfileLoaded, view::onProfileLoadFailed);
    }
}
