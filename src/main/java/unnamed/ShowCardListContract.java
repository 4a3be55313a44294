/*
 * Callback contract for the related-shows list: one method for each loaded page and one for any
 * failure, which carries no detail.
 */
package unnamed;

import cn.garretix.sightplus.domain.found.ShowCardList;

/** The related-shows list: the screen hears of each loaded page or of a failure. */
public interface ShowCardListContract {

    interface Callback {
        void onShowListLoaded(ShowCardList showCardList);

        void onShowListFailed();
    }
}
