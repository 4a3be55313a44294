/*
 * Maps the liked-ids reply: each entry wraps one targetId string. Checking whether something is
 * liked means comparing against every entry's targetId.
 */
package cn.garretix.sightplus.domain.play;

import com.calletix.kendal.commonframe.base.BaseModel;

import java.util.ArrayList;

/**
 * The ids (AR items and shows) that the user has liked: {"errorCode", "result": [{"targetId"}]}.
 */
public class LikeListResponse extends BaseModel {
    public String errorCode;
    public ArrayList<LikeId> result;

    public static class LikeId {
        public String targetId;
    }
}
