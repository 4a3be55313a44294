/*
 * Inherits the parent's members unchanged and adds two preference key strings, so both packages
 * read the same constants.
 */
package cn.garretix.sightplus.general.net;

/**
 * The general.net files name the URL constants and error texts here; they are net.RequestWrapper's,
 * plus the preference keys that the login and profile screens keep.
 */
public class RequestWrapper extends cn.garretix.sightplus.net.RequestWrapper {
    public final static String LOGIN_NUM = "login_num";
    public final static String BLURED_HEAD_IMAGE = "blured_head_image";
}
