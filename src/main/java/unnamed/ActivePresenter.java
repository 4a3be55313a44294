/*
 * Posts the activity id, the list type and the page number, all as strings, to the show-list
 * endpoint, and forwards usable pages to the tab's callback.
 */
package unnamed;

import java.util.HashMap;

import cn.garretix.sightplus.domain.showactive.ActiveResponse;

/**
 * Loads one page of the shows of an activity (list type "0": hot). A failed load leaves the list
 * as it is.
 */
public class ActivePresenter {

    public static final String ACTIVITY_SHOWS = "http://mobile-appv3.app-host.example/activity/get-activity-show-list";

    private final ActiveContract.Callback callback;

    public ActivePresenter(ActiveContract.Callback callback) {
        this.callback = callback;
    }

    /**
     * page is sent as given, so the caller keeps the page counter; each delivered page is meant to
     * be appended, as ActiveShowAdapter.setData does.
     */
    public void loadActives(String activityId, String type, String page) {
        HashMap<String, String> params = new HashMap<>();
        params.put("activityId", activityId);
        params.put("type", type);
        params.put("page", page);
        NetRequestHelper.post(ACTIVITY_SHOWS, params, ActiveResponse.class, new NetRequestHelper.Callback<ActiveResponse>() {
            @Override
            public void onSuccess(ActiveResponse model) {
                // Both the result and its items must be present; otherwise no callback is called,
                // so the tab never gets a page without items.
                if (model.getResult() != null && model.getResult().getItems() != null) {
                    callback.onActiveLoaded(model);
                }
            }

            @Override
            public void onFailure() {
            }
        });
    }
}
