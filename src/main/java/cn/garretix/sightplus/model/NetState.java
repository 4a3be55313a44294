/*
 * Response holder whose public result and netState fields callers read directly, with no accessors
 * or checks.
 */
package cn.garretix.sightplus.model;

/**
 * Reply of /mobile/setting: result.netState is the server's network switch ("on" or "off").
 */
public class NetState extends BaseNetEntry {
    public Result result;

    public static class Result {
        public String netState;
    }
}
