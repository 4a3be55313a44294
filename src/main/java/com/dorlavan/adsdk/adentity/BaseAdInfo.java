/*
 * Wraps a JSONObject and reads typed fields by key, returning a default ("", 0 or false) when a
 * key is missing. The JSON field is transient, so a Serializable subclass must write and rebuild
 * it itself. The getters need a non-null object, which isValid reports.
 */
package com.dorlavan.adsdk.adentity;

import java.io.Serializable;

import org.json.JSONObject;

public class BaseAdInfo implements Serializable
{

    public transient JSONObject mJSONObject = null;

    public BaseAdInfo(JSONObject object)
    {
        mJSONObject = object;
    }

    public boolean isValid()
    {
        return mJSONObject != null;
    }

    protected String stringValueForKey(String tag)
    {
        return mJSONObject.optString(tag, "");
    }

    protected int intValueForKey(String tag)
    {
        return mJSONObject.optInt(tag, 0);
    }

    protected long longValueForKey(String tag)
    {
        return mJSONObject.optLong(tag, 0);
    }

    protected double doubleValueForKey(String tag)
    {
        return mJSONObject.optDouble(tag, 0);
    }

    /**
     * True when the trimmed text starts with T, t, Y, y or a digit 1 to 9. "yes" and "10" give
     * true; "0", "no", an empty string or a missing key give false.
     */
    protected boolean boolValueForKey(String tag)
    {
        String value = mJSONObject.optString(tag, "false").trim();
        char first = '0';
        if (value.length() > 0)
        {
            first = value.charAt(0);
        }

        switch (first)
        {
            case 'T':
            case 't':
            case 'Y':
            case 'y':
                return true;

            default:
                if ('1' <= first && first <= '9')
                {
                    return true;
                }
                break;
        }

        return false;
    }

}
