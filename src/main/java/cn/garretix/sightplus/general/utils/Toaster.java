package cn.garretix.sightplus.general.utils;

/**
 * The general.utils files name the toast helper here; it is util.Toaster.
 */
public class Toaster extends cn.garretix.sightplus.util.Toaster {
}
