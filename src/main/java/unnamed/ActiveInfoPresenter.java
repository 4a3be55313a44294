/*
 * Posts an activity id and a language to the activity-info endpoint through NetRequestHelper, then
 * routes the parsed ActiveInfoResponse to the page's callback.
 */
package unnamed;

import java.util.HashMap;

import cn.garretix.sightplus.domain.showactive.ActiveInfoResponse;

/**
 * Loads the details of an activity.
 */
public class ActiveInfoPresenter {

    public static final String ACTIVITY_INFO = "http://mobile-appv3.app-host.example/activity/get-activity-info";

    private final ActiveInfoContract.Callback callback;

    public ActiveInfoPresenter(ActiveInfoContract.Callback callback) {
        this.callback = callback;
    }

    public void loadActiveInfo(String id, String lang) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("lang", lang);
        NetRequestHelper.post(ACTIVITY_INFO, params, ActiveInfoResponse.class, new NetRequestHelper.Callback<ActiveInfoResponse>() {
            @Override
            public void onSuccess(ActiveInfoResponse model) {
                // A reply that parses but carries no result counts as a failure, just like a
                // network error, so onActiveInfoLoaded always receives a non-null result.
                if (model.getResult() == null) {
                    callback.onLoadFailed();
                } else {
                    callback.onActiveInfoLoaded(model);
                }
            }

            @Override
            public void onFailure() {
                callback.onLoadFailed();
            }
        });
    }
}
