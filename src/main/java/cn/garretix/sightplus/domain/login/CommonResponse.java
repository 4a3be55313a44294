/*
 * Holds a generic login-module reply as three public strings: a result, an error code and an error
 * message.
 */
package cn.garretix.sightplus.domain.login;

import com.calletix.kendal.commonframe.base.BaseModel;

/**
 * 通用登录模块返回体
 */
public class CommonResponse extends BaseModel {

    /**
     * All three fields stay null until something assigns them; no defaults are given here.
     */
    public String result;
    public String errorCode;
    public String errorMessage;

}
