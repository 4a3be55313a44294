/*
 * Generic envelope whose payload type T is chosen per request. errorCode is kept as a string, and
 * both fields have getters only, so deserialization sets them.
 */
package cn.garretix.sightplus.ResponseModel;

import com.calletix.kendal.commonframe.base.BaseModel;

/**
 * The storage and activity envelope: {"errorCode": ..., "m": {...}}.
 */
public class ReturnResponse<T> extends BaseModel {
    private String errorCode;
    private T m;

    public String getErrorCode() { return errorCode; }
    public T getM() { return m; }

    @Override
    public String toString() {
        return "ReturnResponse{errorCode=" + errorCode + ", m=" + m + "}";
    }
}
