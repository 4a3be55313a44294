/*
 * Pairs the login reply's error code and message with a user object of the same TempUser type that
 * the profile reply uses.
 */
package cn.garretix.sightplus.domain.login;

import com.calletix.kendal.commonframe.base.BaseModel;

/**
 * Reply of the phone + password login: the user object that ProfileUtil stores.
 */
public class LoginResponse extends BaseModel {
    public String errorCode;
    public String errorMessage;
    public ProFileResponse.TempUser result;
}
