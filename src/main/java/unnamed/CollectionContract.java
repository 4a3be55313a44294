/*
 * The callbacks that CollectionPresenter drives: one call per loaded page, one for the id list,
 * and a single failure call shared by both requests.
 */
package unnamed;

import cn.garretix.sightplus.domain.specialtab.CollectionIdModel;
import cn.garretix.sightplus.domain.specialtab.SpecialListModel;

/** The collection tab: it hears of each loaded page, of the collected ids and of a failure. */
public interface CollectionContract {

    interface ItemActionListener {
        void onSpecialListLoaded(SpecialListModel list);

        void onRequestFailed();

        void onCollectionIdsLoaded(CollectionIdModel list);
    }
}
