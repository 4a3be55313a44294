/*
 * Callback sets for the main search screen (View) and for paging one group (Callback). The start
 * methods are called with null, and onHotSearchLoaded also gets null when the hot words fail.
 */
package unnamed;

import com.calletix.kendal.commonframe.base.BaseModel;

/**
 * The search screen (View) and the see-all screen (Callback) and their presenters.
 */
public interface SearchContract {

    interface View {
        void onHotSearchLoaded(BaseModel data);

        void onSearchStart(BaseModel data);

        void onSearchSuccess(BaseModel data);

        void onSearchError(BaseModel data);
    }

    interface Callback {
        void onRequestStart(BaseModel model);

        void onRequestCancel(BaseModel model);

        void onSearchSuccess(BaseModel model);

        void onSearchFailed(BaseModel model);
    }
}
