/*
 * Static helpers that each turn a JSON response string into one model class with Gson. Every
 * method builds its own Gson, so no state is shared between calls. Each catches only
 * JsonSyntaxException: malformed JSON prints a stack trace and yields null, so callers must check
 * the result before use. Apart from the target class and parameter name, the methods are
 * identical.
 */
package cn.garretix.sightplus.general.utils;

import cn.garretix.sightplus.ResponseModel.PushCustome;
import cn.garretix.sightplus.ResponseModel.ShowDetailEntity;
import cn.garretix.sightplus.domain.found.ArTypeResponse;
import cn.garretix.sightplus.domain.found.GetAr;
import cn.garretix.sightplus.domain.found.ShowCardList;
import cn.garretix.sightplus.domain.showactive.ActiveResponse;
import cn.garretix.sightplus.model.BaseNetEntry;
import cn.garretix.sightplus.model.IsFirstBind;
import cn.garretix.sightplus.model.LoginInfo;
import cn.garretix.sightplus.model.NetState;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class ParserJson {

    /**
     * Gson fills fields by name: JSON keys with no matching field are ignored and fields missing
     * from the JSON are not set, so a well-formed but unexpected body still returns an object.
     */
    public static ArTypeResponse parserArType(String response) {
        ArTypeResponse arInfo;
        Gson gson = new Gson();
        try {
            arInfo = gson.fromJson(response, ArTypeResponse.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            arInfo = null;
        }
        // Gson also returns null for a null input string, so null alone does not tell a parse
        // error from no response.
        return arInfo;
    }

    /**
     * Push payloads go through the same path; an invalid one gives null rather than an exception.
     */
    public static PushCustome parserPush(String response) {
        PushCustome pushCustome;
        Gson gson = new Gson();
        try {
            pushCustome = gson.fromJson(response, PushCustome.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            pushCustome = null;
        }
        return pushCustome;
    }

    /**
     * Same handling as the other methods; only the parameter is named responds.
     */
    public static NetState parserNetState(String responds) {
        NetState netState;
        Gson gson = new Gson();
        try {
            netState = gson.fromJson(responds, NetState.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            netState = null;
        }
        return netState;
    }

    public static GetAr parserGeAR(String respond) {
        GetAr result;
        Gson gson = new Gson();
        try {
            result = gson.fromJson(respond, GetAr.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }


    public static ShowDetailEntity parserShowDetail(String respond) {
        ShowDetailEntity result;
        Gson gson = new Gson();
        try {
            result = gson.fromJson(respond, ShowDetailEntity.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    public static ShowCardList parserShowCardList(String respond) {
        ShowCardList result;
        Gson gson = new Gson();
        try {
            result = gson.fromJson(respond, ShowCardList.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * A null result means the login response was malformed or absent, so callers cannot read login
     * fields from it.
     */
    public static LoginInfo parseLoginInfo(String response) {
        LoginInfo loginInfo;
        Gson gson = new Gson();
        try {
            loginInfo = gson.fromJson(response, LoginInfo.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            loginInfo = null;
        }
        return loginInfo;
    }

    public static IsFirstBind parseIsFirstBind(String response) {
        IsFirstBind isFirstBind;
        Gson gson = new Gson();
        try {
            isFirstBind = gson.fromJson(response, IsFirstBind.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            isFirstBind = null;
        }
        return isFirstBind;
    }

    /**
     * Parses into the shared base entry type, which suits bodies where only the common fields are
     * needed.
     */
    public static BaseNetEntry parseBaseNetEntry(String response) {
        BaseNetEntry baseNetEntry;
        Gson gson = new Gson();
        try {
            baseNetEntry = gson.fromJson(response, BaseNetEntry.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            baseNetEntry = null;
        }
        return baseNetEntry;
    }

    public static ActiveResponse parserActiveResponse(String response) {
        ActiveResponse activeResponse;
        Gson gson = new Gson();
        try {
            activeResponse = gson.fromJson(response, ActiveResponse.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            activeResponse = null;
        }
        return activeResponse;
    }

}
