/*
 * Tells the view a request is starting, then sends the same parameters as the main search through
 * SearchPresenter.params and routes the parsed page to onSearchSuccess or onSearchFailed.
 */
package unnamed;

import cn.garretix.sightplus.domain.search.SearchResultBean;

/**
 * Further pages of one group of search results.
 */
public class SearchMorePresenter {
    private final SearchContract.Callback view;

    public SearchMorePresenter(SearchContract.Callback view) {
        this.view = view;
    }

    public void search(String keyword, String lang, int page, int size, int type) {
        view.onRequestStart(null);
        ModelRequest.send(SearchPresenter.SEARCH + "search", SearchPresenter.params(keyword, lang, page, size, type),
                SearchResultBean.class, view::onSearchSuccess, view::onSearchFailed);
    }
}
