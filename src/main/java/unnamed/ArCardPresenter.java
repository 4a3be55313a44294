/*
 * Posts a category id and a page number to the AR list endpoint and routes the GetAr result to
 * ArListView, either onLoadSuccess or loadFromCache.
 */
package unnamed;

import java.util.HashMap;

import cn.garretix.sightplus.domain.found.GetAr;

/**
 * Loads a page of the AR items of a category; a good first page is kept for offline use, and a
 * failed load shows that copy.
 */
public class ArCardPresenter {

    public static final String GET_AR = "http://mobile-api.example/mobile/get-ar";

    private final ArListContract.ArListView view;

    public ArCardPresenter(ArListContract.ArListView view) {
        this.view = view;
    }

    public void loadCards(final String categoryId, final String page) {
        HashMap<String, String> params = new HashMap<>();
        // Category "0" is sent as an empty categoryId, while the cache key below keeps the raw
        // "0".
        params.put("categoryId", "0".equals(categoryId) ? "" : categoryId);
        params.put("page", page);
        NetRequestHelper.post(GET_AR, params, GetAr.class, new NetRequestHelper.Callback<GetAr>() {
            @Override
            public void onSuccess(GetAr model) {
                // A parsed reply without items is handled like a network failure, by falling back
                // to the cache.
                if (model.getResult() == null || model.getResult().getItems() == null) {
                    view.loadFromCache();
                    return;
                }
                // Only page "1" is saved, under GET_AR + "/categoryId" + the raw id, for example
                // GET_AR + "/categoryId12" for category 12, so each category keeps its own first
                // page.
                if ("1".equals(page)) {
                    NetRequestHelper.saveCache(GET_AR + "/categoryId" + categoryId, model);
                }
                view.onLoadSuccess(model);
            }

            @Override
            public void onFailure() {
                view.loadFromCache();
            }
        });
    }
}
