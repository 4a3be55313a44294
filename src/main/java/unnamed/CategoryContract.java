/*
 * Callbacks by which show-category loading reports a fresh result or a fall back to the cached
 * copy.
 */
package unnamed;

import cn.garretix.sightplus.domain.found.ArTypeResponse;

/**
 * The show categories (tabs of the show screen) and their presenter.
 */
public interface CategoryContract {
    interface CategoryView {
        void onCategoriesLoaded(ArTypeResponse typeResponse);

        void loadCategoriesFromCache();
    }
}
