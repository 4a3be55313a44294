/*
 * Posts the language to the show-category endpoint. A reply with a result is cached and handed to
 * the view; any other outcome makes the view load the cached copy.
 */
package unnamed;

import java.util.HashMap;

import cn.garretix.sightplus.domain.found.ArTypeResponse;

/**
 * Loads the show categories; offline, the view falls back to the copy kept from the last load.
 */
public class CategoryPresenter {

    public static final String SHOW_CATEGORY = "http://mobile-appv3.app-host.example/mobile/show-category";
    public static final String CACHE_KEY = "http://mobile-appv3.calletix.com/mobile/show-category";

    private final CategoryContract.CategoryView view;

    public CategoryPresenter(CategoryContract.CategoryView view) {
        this.view = view;
    }

    public void loadCategories(String lang) {
        HashMap<String, String> params = new HashMap<>();
        params.put("lang", lang);
        NetRequestHelper.post(SHOW_CATEGORY, params, ArTypeResponse.class, new NetRequestHelper.Callback<ArTypeResponse>() {
            @Override
            public void onSuccess(ArTypeResponse model) {
                // A reply without a result is not cached, so the previous good copy survives.
                if (model.getResult() == null) {
                    view.loadCategoriesFromCache();
                    return;
                }
                // The cache key is a separate constant from the request URL, so readers of this
                // cache must use CACHE_KEY.
                NetRequestHelper.saveCache(CACHE_KEY, model);
                view.onCategoriesLoaded(model);
            }

            @Override
            public void onFailure() {
                view.loadCategoriesFromCache();
            }
        });
    }
}
