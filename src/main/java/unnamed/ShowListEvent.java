/*
 * Event that carries a list load's items to an open show-detail pager; the constructor stores the
 * caller's list itself, not a copy.
 */
package unnamed;

import java.util.List;

import cn.garretix.sightplus.domain.found.ShowListModel;

/**
 * A list screen's shows after a load; the open show-detail pager adds pages for the new ones.
 */
public class ShowListEvent {
    public final List<ShowListModel.ResultEntity.ItemsEntity> items;

    public ShowListEvent(List<ShowListModel.ResultEntity.ItemsEntity> items) {
        this.items = items;
    }
}
