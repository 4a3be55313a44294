/*
 * Posts a page number to the AR list endpoint through NetRequestHelper and passes the outcome to
 * the single callback given at construction. A reply without a result and a network failure both
 * end in onPlayListFailed, so onPlayListLoaded never receives a model whose result is null.
 */
package unnamed;

import java.util.HashMap;

import cn.garretix.sightplus.domain.found.PlayModel;

/**
 * Loads a page of the hot list; the first page is kept for offline use.
 */
public class PlayListPresenter {

    public static final String AR_LIST = "http://mobile-api.example/ar/get-ar-list";

    private final PlayListContract.Callback callback;

    public PlayListPresenter(PlayListContract.Callback callback) {
        this.callback = callback;
    }

    public void loadPlayList(final String page) {
        HashMap<String, String> params = new HashMap<>();
        params.put("page", page);
        NetRequestHelper.post(AR_LIST, params, PlayModel.class, new NetRequestHelper.Callback<PlayModel>() {
            @Override
            public void onSuccess(PlayModel model) {
                // A parsed reply can still lack its result; it is treated as a failure and is not
                // cached.
                if (model.getResult() == null) {
                    callback.onPlayListFailed();
                    return;
                }
                // The page is compared as a string, so only the exact text "1" is cached under the
                // list address; "01" would load but not be stored.
                if ("1".equals(page)) {
                    NetRequestHelper.saveCache(AR_LIST, model);
                }
                callback.onPlayListLoaded(model);
            }

            @Override
            public void onFailure() {
                callback.onPlayListFailed();
            }
        });
    }
}
