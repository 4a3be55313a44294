/*
 * Holds the favourites reply: result wraps one list named category, whose entries reuse ARResult's
 * item type, so both kinds of list share the same item shape.
 */
package cn.garretix.sightplus.domain.ar;

import java.util.List;

import cn.garretix.sightplus.model.ARResult;

/** The scene picker's favorites: the user's collected scenes as one list. */
public class ZTCFavResponse {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private List<ARResult.ResultBean.ItemsBean> category;

        public List<ARResult.ResultBean.ItemsBean> getCategory() {
            return category;
        }
    }
}
