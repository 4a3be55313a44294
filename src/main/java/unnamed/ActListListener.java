/*
 * Nothing here holds state or enforces an order; the list side calls these methods and the screen
 * implements them.
 */
package unnamed;

import cn.garretix.sightplus.model.ActInfo;

/**
 * What the album list tells its screen: no items, items loaded, a rebuild needed, and taps on an
 * item or on its share button.
 */
public interface ActListListener {
    void onEmpty();

    void onDataLoaded();

    void onRefresh();

    void onItemClick(ActInfo info);

    void onItemShare(ActInfo info);
}
