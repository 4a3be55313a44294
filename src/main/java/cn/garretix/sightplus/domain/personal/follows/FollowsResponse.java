/*
 * Maps a page of followed users in the same shape as FansResponse, with an extra followUserId in
 * each entry.
 */
package cn.garretix.sightplus.domain.personal.follows;

import com.calletix.kendal.commonframe.base.BaseModel;

import java.util.ArrayList;

/**
 * A page of the users someone follows: userId is the list's owner, followUserId the followed
 * user; myFollowFanStatus as in FansResponse.
 */
public class FollowsResponse extends BaseModel {
    public String errorCode;
    public String errorMessage;
    public FollowsOutBean result;

    public static class FollowsOutBean {
        public ArrayList<FollowsBean> items;
        /**
         * The page counters are ints and read 0 if the reply leaves them out.
         */
        public int totalPage;
        public int currentPage;
    }

    public static class FollowsBean {
        public String userId;
        public String followUserId;
        public String nickName;
        public String bigAvatar;
        public String myFollowFanStatus;
    }
}
