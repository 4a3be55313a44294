/*
 * Carries only the error code and message of an SMS-code request and declares no result field of
 * its own.
 */
package cn.garretix.sightplus.domain.login;

import com.calletix.kendal.commonframe.base.BaseModel;

/**
 * Reply of a request for an SMS code.
 */
public class GetSmsResponse extends BaseModel {
    public String errorCode;
    public String errorMessage;
}
