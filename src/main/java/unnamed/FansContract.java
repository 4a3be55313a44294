/*
 * Declares the callbacks a fans screen gets for loading, following and unfollowing. Each action
 * has a success and a failure method, both taking the parsed BaseModel.
 */
package unnamed;

import com.calletix.kendal.commonframe.base.BaseModel;

/**
 * Fans list and its presenter; failures get the parsed reply, or null on a network error.
 */
public interface FansContract {

    interface FansView {
        void onFansLoaded(BaseModel entry);

        void onFansLoadFailed(BaseModel entry);

        void onFollowSuccess(BaseModel entry);

        void onFollowFailed(BaseModel entry);

        void onUnfollowSuccess(BaseModel entry);

        void onUnfollowFailed(BaseModel entry);
    }
}
