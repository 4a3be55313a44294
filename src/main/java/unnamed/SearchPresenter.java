/*
 * Fetches hot words and search results from the search service through ModelRequest, and shares
 * its parameter builder with SearchMorePresenter.
 */
package unnamed;

import cn.garretix.sightplus.domain.search.HotSearchBean;
import cn.garretix.sightplus.domain.search.SearchResultBean;

import java.util.Map;

/**
 * Hot words and keyword search. A size of 0 asks for the server's page size; type is the group
 * the caller wants paged (1 AR items, 2 shows, 0 both).
 */
public class SearchPresenter {
    static final String SEARCH = "http://user.service.example/search/";
    private final SearchContract.View view;

    public SearchPresenter(SearchContract.View view) {
        this.view = view;
    }

    public void init() {
        // A failed hot-words request calls onHotSearchLoaded with null, so the view has a single
        // entry point and must handle null.
        ModelRequest.send(SEARCH + "hot-words", null, HotSearchBean.class, view::onHotSearchLoaded,
                model -> view.onHotSearchLoaded(null));
    }

    static Map<String, String> params(String keyword, String lang, int page, int size, int type) {
        Map<String, String> params = ModelRequest.params("keyword", keyword, "lang", lang,
                "page", String.valueOf(page), "type", String.valueOf(type));
        // A size of zero or less leaves the parameter out; page and type are always sent as
        // decimal strings, so page 2 becomes "2".
        if (size > 0) {
            params.put("size", String.valueOf(size));
        }
        return params;
    }

    public void search(String keyword, String lang, int page, int size, int type) {
        // onSearchStart fires before the request is sent.
        view.onSearchStart(null);
        ModelRequest.send(SEARCH + "search", params(keyword, lang, page, size, type), SearchResultBean.class,
                view::onSearchSuccess, view::onSearchError);
    }
}
