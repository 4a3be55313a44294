package cn.garretix.sightplus.util;

/**
 * The files of the util package name the log wrapper here; it is general.utils.ArLog.
 */
public class ArLog extends cn.garretix.sightplus.general.utils.ArLog {
}
