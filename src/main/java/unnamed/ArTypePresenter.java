/*
 * Posts an empty request for the AR categories. A reply with a result is cached under the request
 * URL, and in every case the view then reads the cache rather than the reply.
 */
package unnamed;

import java.util.HashMap;

import cn.garretix.sightplus.domain.found.ArTypeResponse;

/**
 * Loads the AR categories and keeps them where the library reads them; the library then builds
 * its tabs from that copy (the last good one when offline).
 */
public class ArTypePresenter {

    public static final String AR_CATEGORY = "http://mobile-api.example/mobile/ar-category";

    private final ArTypeModule.ArTypeView view;

    public ArTypePresenter(ArTypeModule.ArTypeView view) {
        this.view = view;
    }

    public void loadArTypes() {
        NetRequestHelper.post(AR_CATEGORY, new HashMap<String, String>(), ArTypeResponse.class,
                new NetRequestHelper.Callback<ArTypeResponse>() {
                    @Override
                    public void onSuccess(ArTypeResponse model) {
                        if (model.getResult() != null) {
                            NetRequestHelper.saveCache(AR_CATEGORY, model);
                        }
                        // A reply without a result also ends here, so the view shows whatever copy
                        // was cached before.
                        view.loadFromCache();
                    }

                    @Override
                    public void onFailure() {
                        view.loadFromCache();
                    }
                });
    }
}
