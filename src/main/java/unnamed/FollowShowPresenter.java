/*
 * Posts the token, page and show ids through NetRequestHelper and reports the parsed
 * ShowListModel, or a failure, to the callback.
 */
package unnamed;

import java.util.HashMap;

import cn.garretix.sightplus.domain.found.ShowListModel;

/**
 * Loads one page of the shows of the users that the signed-in user follows.
 */
public class FollowShowPresenter {

    public static final String FOLLOW_SHOW_LIST = "http://mobile-appv3.app-host.example/show/get-follow-show-list";

    private final FollowShowContract.Callback callback;

    public FollowShowPresenter(FollowShowContract.Callback callback) {
        this.callback = callback;
    }

    /**
     * All three values are passed through as strings. The page is not converted or checked here.
     */
    public void loadShows(String token, String page, String showIds) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("page", page);
        params.put("showIds", showIds);
        NetRequestHelper.post(FOLLOW_SHOW_LIST, params, ShowListModel.class, new NetRequestHelper.Callback<ShowListModel>() {
            @Override
            public void onSuccess(ShowListModel model) {
                // A reply that lacks a result or an item list counts as a failure, so
                // onShowsLoaded always gets a page with a non-null item list.
                if (model.getResult() == null || model.getResult().getItems() == null) {
                    callback.onShowsLoadFailed();
                } else {
                    callback.onShowsLoaded(model);
                }
            }

            @Override
            public void onFailure() {
                // The failure path carries no details to the callback.
                callback.onShowsLoadFailed();
            }
        });
    }
}
