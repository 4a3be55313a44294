/*
 * Callbacks for the AR category view: a play model result, or a read of the cached categories.
 */
package unnamed;

import cn.garretix.sightplus.domain.found.PlayModel;

/**
 * The AR library (category tabs) as its presenter sees it: the loaded categories are kept and the
 * view reads them back.
 */
public interface ArTypeModule {
    interface ArTypeView {
        void onPlayModel(PlayModel model);

        void loadFromCache();
    }
}
