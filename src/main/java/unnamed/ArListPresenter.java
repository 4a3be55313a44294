package unnamed;

import cn.garretix.sightplus.domain.found.GetAr;

/**
 * The AR list of one category, as its presenter sees it.
 */
public interface ArListPresenter {
    interface ArListView {
        void onLoadSuccess(GetAr getAr);

        void loadFromCache();
    }
}
