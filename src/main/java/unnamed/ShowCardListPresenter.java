/*
 * Posts a request for one page to the AR show-list address with ieId, page and list type, and
 * turns the reply into one of two callbacks. A reply without a result or items counts as a
 * failure, so onShowListLoaded only ever receives a usable list.
 */
package unnamed;

import java.util.HashMap;

import cn.garretix.sightplus.domain.found.ShowCardList;

/** Loads one page of the shows made with an AR (ieId) from the list the type names. */
public class ShowCardListPresenter {

    private final ShowCardListContract.Callback callback;

    public ShowCardListPresenter(ShowCardListContract.Callback callback) {
        this.callback = callback;
    }

    /**
     * The page is sent as given, as text; counting pages is left to the caller.
     */
    public void loadShowList(String page, String ieId, String listType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("ieId", ieId);
        params.put("page", page);
        params.put("type", listType);
        // This uses the same address as ShowListAdapter but adds a type field, which the adapter's
        // own requests leave out.
        NetRequestHelper.post(ShowListAdapter.AR_SHOW_LIST, params, ShowCardList.class,
                new NetRequestHelper.Callback<ShowCardList>() {
                    @Override
                    public void onSuccess(ShowCardList model) {
                        if (model.getResult() == null || model.getResult().getItems() == null) {
                            onFailure();
                            return;
                        }
                        callback.onShowListLoaded(model);
                    }

                    @Override
                    public void onFailure() {
                        callback.onShowListFailed();
                    }
                });
    }
}
