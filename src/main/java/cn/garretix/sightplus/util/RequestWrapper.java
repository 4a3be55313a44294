/*
 * Holds the server endpoint addresses and two lookup tables that turn a server status code into
 * text for the user. Both tables are static and are filled by static initializers when the class
 * loads, so they are ready before any method runs. getErrorMessage reads the literal strings in
 * ErrorCodes. getNetResponse and Toaster.getMessage read netResponses, which maps the same codes
 * plus a few more to string resources that follow the device locale.
 */
package cn.garretix.sightplus.util;

import android.content.Context;

import cn.garretix.sightplus.R;

import java.util.HashMap;

@SuppressWarnings("ALL")
public class RequestWrapper {
    /**
     * Endpoints on the user host use plain http, while the account endpoints further down use
     * https on the passport host.
     */
    public static final String Get_Ar_Category = "http://user.arapp.example/mobile/ar-category";
    public static final String Get_Ar_Info = "http://user.arapp.example/mobile/get-ar-info";
    public static final String Get_Ar = "http://user.arapp.example/mobile/get-ar";
    public static final String Phone_Verify = "https://passport.arapp.example/mobile/mobile-exists";
    public static final String User_Name_Verify = "https://passport.arapp.example/mobile/username-exists";
    public static final String Get_New_Ar = "http://user.arapp.example/mobile/get-ar-new";
    public static final String Update_Ar = "http://user.arapp.example/mobile/get-ar-updated";
    public static final String Get_Ar_Comment = "http://user.arapp.example/mobile/get-ar-comment";
    public static final String Add_Ar_Comment = "http://user.arapp.example/mobile/add-ar-comment";
    public static final String Add_Ar_Like = "http://user.arapp.example/mobile/add-ar-like";
    public static final String Delete_Ar_Like = "http://user.arapp.example/mobile/delete-ar-like";
    public static final String Add_Activity = "http://user.arapp.example/mobile/add-activity";
    public static final String Get_Activity = "http://user.arapp.example/mobile/get-activity";
    public static final String Get_Activity_Comment = "http://user.arapp.example/mobile/get-activity-comment";
    public static final String Add_Activity_Comment = "http://user.arapp.example/mobile/add-activity-comment";
    public static final String Add_Activity_Like = "http://user.arapp.example/mobile/add-activity-like";
    public static final String Delete_Activity = "http://user.arapp.example/mobile/delete-activity";
    public static final String Delete_Activity_Like = "http://user.arapp.example/mobile/delete-activity-like";
    public static final String User_Feed_back = "http://user.arapp.example/mobile/feedback";
    /**
     * These are three version-check addresses, one per release language variant, and they differ
     * only in the path segment before latest.
     */
    public static final String Version_Chs = "https://www.arapp.example/release/android/chs/latest/version";
    public static final String Version_Cht = "https://www.arapp.example/release/android/cht/latest/version";
    public static final String Version_En = "https://www.arapp.example/release/android/en/latest/version";
    public static final String Guest_Add = "http://user.arapp.example/mobile/add-guest-activity";
    public static final String Guest_Activity_Relation = "http://user.arapp.example/mobile/update-guest-activity-relation";

    public static final String Update_PWD = "https://passport.arapp.example/mobile/update-password";
    public static final String Update_Mobile = "https://passport.arapp.example/mobile/send-update-mobile-sms-code";
    public static final String SignIn = "https://passport.arapp.example/mobile/register";
    public static final String Login = "https://passport.arapp.example/mobile/login";
    public static final String Find_PWD_SMS = "https://passport.arapp.example/mobile/send-find-password-sms-code";
    public static final String Update_Profile = "https://passport.arapp.example/mobile/update-profile";
    public static final String Get_Profile = "https://passport.arapp.example/mobile/get-profile";
    public static final String Logout = "https://passport.arapp.example/mobile/loginout";
    public static final String Verify_SMS = "https://passport.arapp.example/mobile/verify-sms-code";
    public static final String Register_SMS = "https://passport.arapp.example/mobile/send-register-sms-code";
    /**
     * It is public and mutable, so any caller can add or replace entries; keys are six-digit code
     * strings.
     */
    public static HashMap<String,String> ErrorCodes = new HashMap<>();
    /**
     * It is assigned in the second static block below, which runs during class initialization
     * before any caller can reach this field.
     */
    public static HashMap<String,Integer> netResponses;
    static {
        // Each entry pairs a code with literal text in a single language, whereas netResponses
        // holds the same codes as resource ids.
        ErrorCodes.put("100000", "token验证错误");
        ErrorCodes.put("101000", "操作失败");
        ErrorCodes.put("101001", "请输入正确的11位手机号码");
        ErrorCodes.put("101002","验证码验证失败");
        ErrorCodes.put("101003","用户名为2~12位字母与数字的组合");
        ErrorCodes.put("101004","密码为为6~12位任意字符");
        ErrorCodes.put("101005","手机号已被注册");
        ErrorCodes.put("101006","用户名已被注册");
        ErrorCodes.put("101007","该用户名禁止使用");
        ErrorCodes.put("101008","邮箱格式错误");
        ErrorCodes.put("101009","邮箱已被注册");
        ErrorCodes.put("101010","用户名或密码错误");
        ErrorCodes.put("101011","旧密码错误");
        ErrorCodes.put("101012","两次输入密码不一致");
        ErrorCodes.put("101013","手机号未注册");
        ErrorCodes.put("101014","头像数据错误");
        ErrorCodes.put("101015","头像保存错误");
        ErrorCodes.put("101101","内容错误");
        ErrorCodes.put("101102","预览图地址错误");
        ErrorCodes.put("101103","视频地址错误");
        ErrorCodes.put("101104","标题错误");
        ErrorCodes.put("101105","介绍错误");
        ErrorCodes.put("101106","id错误");
    }
    /**
     * Returns null for any code not in ErrorCodes, and for a null code. That includes 101107 and
     * 101112 to 101114, which only netResponses knows.
     */
    public static String getErrorMessage(String errorCode){
        return ErrorCodes.get(errorCode);
    }
    /**
     * Unlike getErrorMessage, this never returns null, because an unknown status falls back to the
     * 100000 text. For example, 101010 resolves through R.string.netresponse101010, while 999999
     * gives the 100000 message. It reads only static state, yet callers still need an instance
     * because it is not declared static.
     */
    public String getNetResponse(Context context, String status) {
        String wraperror ;
        // HashMap.get accepts a null key and returns null, so a null status takes the fallback
        // branch instead of throwing.
        Integer messageId= netResponses.get(status);
        if(messageId!=null){
            wraperror =   context.getString(messageId);
        }else {
            wraperror =   context.getString(R.string.netresponse100000);
        }
        return wraperror;
    }
    static {
        // Toaster.getMessage falls back to these keys after its own five-digit table, so codes
        // added here also become toast text there.
        netResponses = new HashMap<>();
        netResponses.put("100000",R.string.netresponse100000);
        netResponses.put("101000",R.string.netresponse101000);
        netResponses.put("101001",R.string.netresponse101001);
        netResponses.put("101002",R.string.netresponse101002);
        netResponses.put("101003",R.string.netresponse101003);
        netResponses.put("101004",R.string.netresponse101004);
        netResponses.put("101005",R.string.netresponse101005);
        netResponses.put("101006",R.string.netresponse101006);
        netResponses.put("101007",R.string.netresponse101007);
        netResponses.put("101008",R.string.netresponse101008);
        netResponses.put("101009",R.string.netresponse101009);
        netResponses.put("101010",R.string.netresponse101010);
        netResponses.put("101011",R.string.netresponse101011);
        netResponses.put("101012",R.string.netresponse101012);
        netResponses.put("101013",R.string.netresponse101013);
        netResponses.put("101014",R.string.netresponse101014);
        netResponses.put("101015",R.string.netresponse101015);
        netResponses.put("101101",R.string.netresponse101101);
        netResponses.put("101102",R.string.netresponse101102);
        netResponses.put("101103",R.string.netresponse101103);
        netResponses.put("101104",R.string.netresponse101104);
        netResponses.put("101105",R.string.netresponse101105);
        netResponses.put("101106",R.string.netresponse101106);
        netResponses.put("101107",R.string.netresponse101107);
        // The last three codes use resources with a different naming scheme and have no entry in
        // ErrorCodes.
        netResponses.put("101112",R.string.msg_error_101112);
        netResponses.put("101113",R.string.msg_error_101113);
        netResponses.put("101114",R.string.msg_error_101114);
    }
}
