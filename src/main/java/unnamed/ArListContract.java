/*
 * Callbacks through which a category's AR list gets fresh data or falls back to its cache.
 */
package unnamed;

import cn.garretix.sightplus.domain.found.GetAr;

/**
 * The AR list of one category, as its presenter (ArCardPresenter) sees it.
 */
public interface ArListContract {
    interface ArListView {
        void onLoadSuccess(GetAr getAr);

        void loadFromCache();
    }
}
