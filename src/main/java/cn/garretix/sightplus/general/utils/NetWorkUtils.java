package cn.garretix.sightplus.general.utils;

/**
 * The newer screens' name for util.NetWorkUtils.
 */
public class NetWorkUtils extends cn.garretix.sightplus.util.NetWorkUtils {
}
