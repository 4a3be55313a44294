package cn.garretix.sightplus.general.utils;

/**
 * The newer screens' name for util.ArLog.
 */
public class ArLog extends cn.garretix.sightplus.util.ArLog {
}
