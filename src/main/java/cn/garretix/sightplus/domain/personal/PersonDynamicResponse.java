package cn.garretix.sightplus.domain.personal;

import com.calletix.kendal.commonframe.base.BaseModel;

import java.util.List;

/**
 * A page of a user's dynamics (published photos and clips): {"errorCode", "result": {"items": [...]}}.
 */
public class PersonDynamicResponse extends BaseModel {
    public String errorCode;
    public ResultBean result;

    public static class ResultBean {
        public List<ItemsBean> items;

        public static class ItemsBean {
            public String id;
            public String video;
            public String photo;
        }
    }
}
