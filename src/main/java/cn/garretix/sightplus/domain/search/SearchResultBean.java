/*
 * Maps a search reply whose result is a map from group name to a page of hits, each with a count,
 * page number and item list. SearchBean is one flat type for both groups, so fields a group does
 * not use stay null.
 */
package cn.garretix.sightplus.domain.search;

import com.calletix.kendal.commonframe.base.BaseModel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Search results in two groups: "arList" (AR items) and "showList" (shows). userId "0" is a user
 * without a profile page.
 */
public class SearchResultBean extends BaseModel {
    public String errorCode;
    public String errorMessage;
    /**
     * Looked up by group key. A group absent from the reply has no entry, so get returns null for
     * it.
     */
    public HashMap<String, SearchOutBean> result;

    public static class SearchOutBean {
        public int count;
        public int currentPage;
        public ArrayList<SearchBean> items;
    }

    public static class SearchBean {
        public String id;
        public String activityId;
        public String title;
        public String code;
        public String modelType;
        public String photo;
        public String video;
        public String videoWidth;
        public String videoHeight;
        public String shareUrl;
        public String userId;
        public String userName;
        public String nickName;
        public String avatar;
        public String bigAvatar;
    }
}
