/*
 * Wraps the dial-code reply: result holds three separate maps, each from a position string to a
 * list of strings.
 */
package cn.garretix.sightplus.domain.login;

import com.calletix.kendal.commonframe.base.BaseModel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Dial codes per language: each list maps "1", "2"... to ["+86", "China"].
 */
public class StateBean extends BaseModel {
    public String errorCode;
    public String errorMessage;
    public SteteCodeBean result;

    /**
     * Each map value is a list read by index, so its order matters. The three maps are not linked
     * to each other.
     */
    public static class SteteCodeBean {
        public HashMap<String, ArrayList<String>> list1;
        public HashMap<String, ArrayList<String>> list2;
        public HashMap<String, ArrayList<String>> list3;
    }
}
