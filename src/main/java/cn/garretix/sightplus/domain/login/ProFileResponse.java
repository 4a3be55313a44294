/*
 * Models the profile reply as an error code and message plus one TempUser, whose string fields
 * carry the user's id, token and profile data. TempUser is also the result type of LoginResponse,
 * so login and profile give the same user shape.
 */
package cn.garretix.sightplus.domain.login;

import com.calletix.kendal.commonframe.base.BaseModel;

/**
 * Reply of get-profile (and the user part of login). The field names are the keys that
 * ProfileUtil stores, so the result can be turned back into JSON for ProfileUtil.updateFromJSON.
 */
public class ProFileResponse extends BaseModel {
    public String errorCode;
    public String errorMessage;
    public TempUser result;

    /**
     * Every field is a string, pwdStatus and unreadCount included, so a numeric use needs parsing;
     * only four fields have getters, and the rest are read directly.
     */
    public static class TempUser {
        public String id;
        public String username;
        public String token;
        public String avatar;
        public String nickname;
        public String mobile;
        public String gender;
        public String signature;
        public String birthDay;
        public String pwdStatus;
        public String unreadCount;

        public String getId() {
            return id;
        }

        public String getNickName() {
            return nickname;
        }

        public String getSignature() {
            return signature;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
