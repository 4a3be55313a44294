package cn.garretix.sightplus.domain.register;

import com.calletix.kendal.commonframe.base.BaseModel;

/**
 * Reply of the username / phone existence check.
 */
public class UserExistResponse extends BaseModel {
    public String errorCode;
    public String errorMessage;
}
