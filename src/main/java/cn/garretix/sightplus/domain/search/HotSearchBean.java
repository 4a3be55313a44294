/*
 * Maps the hot-search reply: result is a list of entries, each holding a single title string.
 */
package cn.garretix.sightplus.domain.search;

import com.calletix.kendal.commonframe.base.BaseModel;

import java.util.ArrayList;

/**
 * The hot search words.
 */
public class HotSearchBean extends BaseModel {
    public String errorCode;
    public String errorMessage;
    public ArrayList<HotBean> result;

    public static class HotBean {
        public String title;
    }
}
