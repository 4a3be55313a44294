/*
 * A reply model extending BaseModel, with its own public error fields and a private result reached
 * through getResult. BindUser exposes the bound account's details through getters only.
 */
package cn.garretix.sightplus.model;

import com.calletix.kendal.commonframe.base.BaseModel;

/**
 * Reply of the third-party login: result is null while the platform account is not bound to a
 * phone, else the bound user.
 */
public class IsFirstBind extends BaseModel {
    public String errorCode;
    public String errorMessage;
    private BindUser result;

    public BindUser getResult() {
        return result;
    }

    public static class BindUser {
        private String id;
        private String username;
        private String token;
        private String avatar;
        private String nickname;
        private String mobile;
        private String gender;
        private String signature;
        private String birthDay;
        /**
         * The three bind flags are strings, not booleans, so they are compared as text.
         */
        private String is_wx_bind;
        private String is_qq_bind;
        private String is_sina_bind;
        /**
         * isExistPwd is the only numeric field, unlike the string bind flags.
         */
        private int isExistPwd;

        public String getId() {
            return id;
        }

        public String getUsername() {
            return username;
        }

        public String getToken() {
            return token;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getNickname() {
            return nickname;
        }

        public String getMobile() {
            return mobile;
        }

        public String getGender() {
            return gender;
        }

        public String getSignature() {
            return signature;
        }

        public String getBirthDay() {
            return birthDay;
        }

        public String getIs_wx_bind() {
            return is_wx_bind;
        }

        public String getIs_qq_bind() {
            return is_qq_bind;
        }

        public String getIs_sina_bind() {
            return is_sina_bind;
        }

        public int getIsExistPwd() {
            return isExistPwd;
        }
    }
}
