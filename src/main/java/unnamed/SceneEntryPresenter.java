/*
 * Issues two independent POSTs through NetRequestHelper, one for the scene catalogue keyed by
 * language and one for favorites keyed by user id. Each outcome goes to its own pair of callback
 * methods. The two requests share no state, so they can be in flight together and finish in either
 * order.
 */
package unnamed;

import java.util.HashMap;

import cn.garretix.sightplus.domain.ar.ZTCFavResponse;
import cn.garretix.sightplus.model.ARResult;

/**
 * Loads the AR scene picker's catalogue (in the user's language) and the user's favorite scenes,
 * from the host of the AR lists.
 */
public class SceneEntryPresenter {
    public static final String SCENE_LIST = "http://mobile-api.example/ar/get-scene-list";
    public static final String FAVORITE_LIST = "http://mobile-api.example/ar/get-favorite-list";

    private final SceneContract.Callback callback;

    public SceneEntryPresenter(SceneContract.Callback callback) {
        this.callback = callback;
    }

    public void loadArList(String lang) {
        HashMap<String, String> params = new HashMap<>();
        params.put("lang", lang);
        NetRequestHelper.post(SCENE_LIST, params, ARResult.class, new NetRequestHelper.Callback<ARResult>() {
            @Override
            public void onSuccess(ARResult result) {
                // Passed on without checking its contents, so onArResult must cope with whatever
                // the server sent.
                callback.onArResult(result);
            }

            @Override
            public void onFailure() {
                callback.onArError();
            }
        });
    }

    public void loadFavorites(String uid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        NetRequestHelper.post(FAVORITE_LIST, params, ZTCFavResponse.class, new NetRequestHelper.Callback<ZTCFavResponse>() {
            @Override
            public void onSuccess(ZTCFavResponse result) {
                // A parsed reply without a result counts as an error, so onFavResult only ever
                // receives a non-null result.
                if (result.getResult() == null) {
                    callback.onFavError();
                } else {
                    callback.onFavResult(result);
                }
            }

            @Override
            public void onFailure() {
                callback.onFavError();
            }
        });
    }
}
