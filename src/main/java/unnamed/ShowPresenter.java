/*
 * Posts category, page, shown ids and token to the show list and reports the parsed model, or a
 * failure, to one view. Only replies for all shows are written to the cache, one entry per page
 * number.
 */
package unnamed;

import java.util.HashMap;

import cn.garretix.sightplus.domain.found.ShowListModel;

/**
 * Loads one page of a show category (get-show-list). Later pages send the ids already shown, so
 * the server leaves them out of its random order. Page replies are cached under the address the
 * grid reads back offline.
 */
public class ShowPresenter {

    public static final String SHOW_LIST = "http://mobile-appv3.app-host.example/show/get-show-list";
    public static final String CACHE_KEY = "http://mobile-appv3.calletix.com/show/get-show-list/page";

    private final ShowListContract.ShowListView view;

    public ShowPresenter(ShowListContract.ShowListView view) {
        this.view = view;
    }

    public void loadShowList(String categoryId, final String page, String showIds, String token) {
        HashMap<String, String> params = new HashMap<>();
        // A null category is sent as 0, which the code treats the same as all shows.
        params.put("categoryId", categoryId == null ? "0" : categoryId);
        params.put("page", page);
        // showIds and the token are put as given, even when null.
        params.put("showIds", showIds);
        params.put("token", token);
        // This is computed before the request so the callback knows whether to write the cache.
        final boolean allShows = categoryId == null || "0".equals(categoryId);
        NetRequestHelper.post(SHOW_LIST, params, ShowListModel.class, new NetRequestHelper.Callback<ShowListModel>() {
            @Override
            public void onSuccess(ShowListModel model) {
                // Failed or empty replies never overwrite the cache.
                if (model.getResult() == null || model.getResult().getItems() == null) {
                    view.onLoadFailed();
                    return;
                }
                if (allShows) {
                    // Example: page 2 of all shows is stored under CACHE_KEY followed by 2, while
                    // pages of a single category are never cached.
                    NetRequestHelper.saveCache(CACHE_KEY + page, model);
                }
                view.onShowListLoaded(model);
            }

            @Override
            public void onFailure() {
                view.onLoadFailed();
            }
        });
    }
}
