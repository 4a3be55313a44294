/*
 * A Parcelable carrier of a token and an avatar, held in a nested Result that is read via
 * getResult().
 */
package cn.garretix.sightplus.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A fresh sign-up's user (token and avatar) handed to PerfectInfoActivity as extra "login_info".
 */
public class LoginInfo implements Parcelable {
    private Result result;

    public LoginInfo(String token, String avatar) {
        result = new Result();
        result.token = token;
        result.avatar = avatar;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {
        private String token;
        private String avatar;

        public String getToken() {
            return token;
        }

        public String getAvatar() {
            return avatar;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, token then avatar, must match the read order in createFromParcel.
        dest.writeString(result.token);
        dest.writeString(result.avatar);
    }

    public static final Creator<LoginInfo> CREATOR = new Creator<LoginInfo>() {
        @Override
        public LoginInfo createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first string read becomes the token.
            return new LoginInfo(in.readString(), in.readString());
        }

        @Override
        public LoginInfo[] newArray(int size) {
            return new LoginInfo[size];
        }
    };
}
