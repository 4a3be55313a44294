package cn.garretix.sightplus.util;

/**
 * The files of the util package name the status bar helper here; it is general.utils.StatusBarUtil.
 */
public class StatusBarUtil extends cn.garretix.sightplus.general.utils.StatusBarUtil {
}
