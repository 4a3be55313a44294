/*
 * Maps a page of one user's shows as public fields. Each item has an id, title, photo and video
 * link, and the page carries currentPage and totalPage for paging.
 */
package cn.garretix.sightplus.domain.personal;

import com.calletix.kendal.commonframe.base.BaseModel;

import java.util.List;

/**
 * A page of a user's shows (the "dynamics" of a home page).
 */
public class PersonDynamicResponse extends BaseModel {
    public String errorCode;
    public String errorMessage;
    public ResultBean result;

    public static class ResultBean {
        public List<ItemsBean> items;
        public int totalPage;
        public int currentPage;

        public static class ItemsBean {
            public String id;
            public String title;
            public String photo;
            public String video;
        }
    }
}
