/*
 * Maps a page of fans. Each FansBean has the fan's id, nick name, avatar and follow status, with
 * the page counters beside the list.
 */
package cn.garretix.sightplus.domain.personal.fans;

import com.calletix.kendal.commonframe.base.BaseModel;

import java.util.ArrayList;

/**
 * A page of fans. myFollowFanStatus: "0" the viewer does not follow the fan, "1" follows, "2"
 * both follow each other.
 */
public class FansResponse extends BaseModel {
    public String errorCode;
    public String errorMessage;
    public FansOutBean result;

    public static class FansOutBean {
        public ArrayList<FansBean> items;
        public int totalPage;
        public int currentPage;
    }

    public static class FansBean {
        public String userId;
        public String nickName;
        public String bigAvatar;
        /**
         * A string, so it must be compared with "0", "1" or "2" as text, not as a number.
         */
        public String myFollowFanStatus;
    }
}
