/*
 * Builds form parameters, posts them through NetRequestHelper and turns each reply into one of the
 * listener's calls. Both requests share one listener and one failure call, so the listener cannot
 * tell which request failed. A reply that arrives without the expected body is treated exactly
 * like a network failure.
 */
package unnamed;

import java.util.HashMap;

import cn.garretix.sightplus.domain.specialtab.CollectionIdModel;
import cn.garretix.sightplus.domain.specialtab.SpecialListModel;

/** Loads the user's collected items page by page, and the ids of all of them. */
public class CollectionPresenter {

    public static final String COLLECTION_LIST = "http://mobile-appv3.app-host.example/mobile/get-collection-list";
    public static final String COLLECTION_IDS = "http://mobile-appv3.app-host.example/mobile/get-collection-ids";

    private final CollectionContract.ItemActionListener listener;

    public CollectionPresenter(CollectionContract.ItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * All five values go into the form as given, nulls included. Page is a string, so the caller
     * chooses how pages are numbered.
     */
    public void requestCollectionList(String userId, String page, String categoryId, String keyword, String type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("page", page);
        params.put("categoryId", categoryId);
        params.put("keyword", keyword);
        params.put("type", type);
        NetRequestHelper.post(COLLECTION_LIST, params, SpecialListModel.class, new NetRequestHelper.Callback<SpecialListModel>() {
            @Override
            public void onSuccess(SpecialListModel model) {
                // Routed through onFailure so that an empty result reaches the listener as
                // onRequestFailed and never as a loaded list with null items.
                if (model.getResult() == null || model.getResult().getItems() == null) {
                    onFailure();
                    return;
                }
                listener.onSpecialListLoaded(model);
            }

            @Override
            public void onFailure() {
                listener.onRequestFailed();
            }
        });
    }

    public void requestCollectionIds(String userId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        NetRequestHelper.post(COLLECTION_IDS, params, CollectionIdModel.class, new NetRequestHelper.Callback<CollectionIdModel>() {
            @Override
            public void onSuccess(CollectionIdModel model) {
                // Only a null result field counts as a failure here. An empty id list is passed on
                // as loaded.
                if (model.result == null) {
                    onFailure();
                    return;
                }
                listener.onCollectionIdsLoaded(model);
            }

            @Override
            public void onFailure() {
                listener.onRequestFailed();
            }
        });
    }
}
