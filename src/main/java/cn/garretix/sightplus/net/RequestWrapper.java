/*
 * Holds the endpoint addresses used by the networking code and two tables that turn the server's
 * errorCode strings into messages. ErrorCodes maps each code to a fixed Chinese message and backs
 * getErrorMessage, which FJRequestHandler and RequestUtil call whenever a reply's errorCode is not
 * "0". netResponses maps the same codes, plus one more, to string resource ids, so getNetResponse
 * can return text from the app's resources for a given context. Both maps are filled once by
 * static initializers when the class is first used. Both are public and mutable, so any caller can
 * add or replace entries at runtime.
 */
package cn.garretix.sightplus.net;

import android.content.Context;

import cn.garretix.sightplus.R;

import java.util.HashMap;

public class RequestWrapper {
    /**
     * The account constants up to Update_PWD use HTTPS, while the activity, AR and feedback
     * constants that follow use plain HTTP.
     */
    public final static String SignIn = "https://passport.service.example/mobile/register";
    public final static String Verify_SMS = "https://passport.service.example/mobile/verify-sms-code";
    public final static String Login = "https://passport.service.example/mobile/login";
    public final static String Logout = "https://passport.service.example/mobile/loginout";
    public final static String Get_Profile = "https://passport.service.example/mobile/get-profile";
    public final static String User_Name_Verify = "https://passport.service.example/mobile/username-exists";
    public final static String Phone_Verify = "https://passport.service.example/mobile/mobile-exists";
    public final static String Update_Profile = "https://passport.service.example/mobile/update-profile";
    public final static String Update_Mobile = "https://passport.service.example/mobile/send-update-mobile-sms-code";
    public final static String Register_SMS = "https://passport.service.example/mobile/send-register-sms-code";
    public final static String Update_PWD = "https://passport.service.example/mobile/update-password";
    public final static String Add_Activity = "http://user.service.example/mobile/add-activity";
    public final static String Delete_Activity = "http://user.service.example/mobile/delete-activity";
    public final static String Get_Activity = "http://user.service.example/mobile/get-activity";
    public final static String Find_PWD_SMS = "https://passport.service.example/mobile/send-find-password-sms-code";
    public final static String Add_Activity_Like = "http://user.service.example/mobile/add-activity-like";
    public final static String Delete_Activity_Like = "http://user.service.example/mobile/delete-activity-like";
    public final static String Add_Activity_Comment = "http://user.service.example/mobile/add-activity-comment";
    public final static String Get_Activity_Comment = "http://user.service.example/mobile/get-activity-comment";
    public final static String Get_Ar = "http://user.service.example/mobile/get-ar";
    public final static String Get_New_Ar = "http://user.service.example/mobile/get-ar-new";
    public final static String Get_Ar_Info = "http://user.service.example/mobile/get-ar-info";
    public final static String Update_Ar = "http://user.service.example/mobile/get-ar-updated";
    public final static String Get_Ar_Comment = "http://user.service.example/mobile/get-ar-comment";
    public final static String Add_Ar_Comment = "http://user.service.example/mobile/add-ar-comment";
    public final static String Guest_Add = "http://user.service.example/mobile/add-guest-activity";
    public final static String AR_SHOW = "http://user.service.example/mobile/get-user-show";
    public final static String Add_Ar_Like = "http://user.service.example/mobile/add-ar-like";
    public final static String Delete_Ar_Like = "http://user.service.example/mobile/delete-ar-like";
    public final static String Guest_Activity_Relation = "http://user.service.example/mobile/update-guest-activity-relation";
    public final static String Get_Ar_Category = "http://user.service.example/mobile/ar-category";
    public final static String User_Feed_back = "http://user.service.example/mobile/feedback";
    public final static String Net_State = "http://user.service.example/mobile/setting";
    /**
     * One version endpoint per language variant; nothing in this class chooses between them.
     */
    public final static String Version_Chs = "https://www.service.example/release/android/chs/latest/version";
    public final static String Version_Cht = "https://www.service.example/release/android/cht/latest/version";
    public final static String Version_En = "https://www.service.example/release/android/en/latest/version";
    /**
     * Alog and Alog_Test differ in host and port; this class does not select either one.
     */
    public final static String Alog = "http://alog.service.example/app_logs";
    public final static String Alog_Test = "http://alog-test.service.example:8081/app_logs";

    /**
     * Keyed by the errorCode string exactly as the server sends it, so "101001" matches but any
     * other spelling of the number would not.
     */
    public static HashMap<String, String> ErrorCodes = new HashMap<String, String>();

    static {
        // Codes 100000 and 1010xx cover token and account errors; the 1011xx codes cover content
        // fields such as preview image, video address, title, description and id.
        ErrorCodes.put("100000", "token验证错误");
        ErrorCodes.put("101000", "操作失败");
        ErrorCodes.put("101001", "请输入正确的11位手机号码");
        ErrorCodes.put("101002", "验证码验证失败");
        ErrorCodes.put("101003", "用户名为2~12位字母与数字的组合");
        ErrorCodes.put("101004", "密码为为6~12位任意字符");
        ErrorCodes.put("101005", "手机号已被注册");
        ErrorCodes.put("101006", "用户名已被注册");
        ErrorCodes.put("101007", "该用户名禁止使用");
        ErrorCodes.put("101008", "邮箱格式错误");
        ErrorCodes.put("101009", "邮箱已被注册");
        ErrorCodes.put("101010", "用户名或密码错误");
        ErrorCodes.put("101011", "旧密码错误");
        ErrorCodes.put("101012", "两次输入密码不一致");
        ErrorCodes.put("101013", "手机号未注册");
        ErrorCodes.put("101014", "头像数据错误");
        ErrorCodes.put("101015", "头像保存错误");
        ErrorCodes.put("101101", "内容错误");
        ErrorCodes.put("101102", "预览图地址错误");
        ErrorCodes.put("101103", "视频地址错误");
        ErrorCodes.put("101104", "标题错误");
        ErrorCodes.put("101105", "介绍错误");
        ErrorCodes.put("101106", "id错误");
    }

    /**
     * Parallel table of resource ids for localized messages; it has every ErrorCodes key plus
     * "101107", which getErrorMessage therefore does not know.
     */
    public static HashMap<String, Integer> netResponses = new HashMap<String, Integer>();

    static {
        netResponses.put("100000", R.string.token_error);
        netResponses.put("101000", R.string.operate_fail);
        netResponses.put("101001", R.string.phone_format_error);
        netResponses.put("101002", R.string.SMS_fail);
        netResponses.put("101003", R.string.username_format_error);
        netResponses.put("101004", R.string.password_format_error);
        netResponses.put("101005", R.string.phone_num_registered);
        netResponses.put("101006", R.string.username_registered);
        netResponses.put("101007", R.string.username_ban);
        netResponses.put("101008", R.string.email_format_error);
        netResponses.put("101009", R.string.email_registered);
        netResponses.put("101010", R.string.username_or_password_error);
        netResponses.put("101011", R.string.old_password_error);
        netResponses.put("101012", R.string.password_twice_error);
        netResponses.put("101013", R.string.phone_not_registered);
        netResponses.put("101014", R.string.image_data_eroor);
        netResponses.put("101015", R.string.image_save_error);
        netResponses.put("101101", R.string.user_feedback_content_error);
        netResponses.put("101102", R.string.user_feedback_previewImg_error);
        netResponses.put("101103", R.string.user_feedback_videoUrl_error);
        netResponses.put("101104", R.string.user_feedback_title_error);
        netResponses.put("101105", R.string.user_feedback_description_error);
        netResponses.put("101106", R.string.user_feedback_id_error);
        netResponses.put("101107", R.string.net_request_failed);
    }

    /**
     * Plain map lookup with no fallback: unknown codes and null return null, which callers pass on
     * to toasts or error callbacks unchanged.
     */
    public static String getErrorMessage(String code) {
        return ErrorCodes.get(code);
    }

    /**
     * An instance method, so callers need a RequestWrapper object even though it reads only static
     * state.
     */
    public String getNetResponse(Context context, String code) {
        Integer messageId = netResponses.get(code);
        // Unknown codes fall back to the token error text, e.g. getNetResponse(ctx, "999999")
        // returns the R.string.token_error string, the same text as "100000".
        if (messageId != null) {
            return context.getString(messageId);
        } else {
            return context.getString(R.string.token_error);
        }
    }
}
