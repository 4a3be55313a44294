/*
 * Process-wide holder of the share in progress, filled before a share starts and read back when
 * the share result arrives; reset clears every field, and platform 0 means none.
 */
package unnamed;

import cn.garretix.sightplus.domain.found.ShowListModel;
import cn.garretix.sightplus.domain.play.GetArInfoResponse;
import cn.garretix.sightplus.model.ActInfo;

/**
 * The share in progress: the platform code (1 WeChat, 2 Moments, 3 Weibo, 4 QZone, 5 QQ) and the
 * item shared, kept for the share-result callback.
 */
public class ShareState {
    private static final ShareState instance = new ShareState();
    /**
     * This is 0 before any share and after reset; other values follow the codes listed above.
     */
    private int platform;
    private ActInfo actInfo;
    private GetArInfoResponse.ArInfo arInfo;
    private ShowListModel.ResultEntity.ItemsEntity showItem;

    public static ShareState getInstance() {
        return instance;
    }

    /**
     * Call this between shares so a stale item is not reported with the next platform.
     */
    public void reset() {
        platform = 0;
        actInfo = null;
        arInfo = null;
        showItem = null;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setActInfo(ActInfo actInfo) {
        this.actInfo = actInfo;
    }

    public void setArInfo(GetArInfoResponse.ArInfo arInfo) {
        this.arInfo = arInfo;
    }

    public void setShowItem(ShowListModel.ResultEntity.ItemsEntity showItem) {
        this.showItem = showItem;
    }
}
