/*
 * Callbacks for a follows screen: loading the list, following, and unfollowing, which is reported
 * as a toggle. Each has success and failure methods taking the parsed BaseModel.
 */
package unnamed;

import com.calletix.kendal.commonframe.base.BaseModel;

/**
 * Follows list and its presenter; onToggle* answer an unfollow.
 */
public interface FollowsContract {

    interface FollowsView {
        void onDataLoaded(BaseModel baseModel);

        void onLoadError(BaseModel baseModel);

        void onToggleSuccess(BaseModel baseModel);

        void onToggleError(BaseModel baseModel);

        void onFollowSuccess(BaseModel baseModel);

        void onFollowError(BaseModel baseModel);
    }
}
