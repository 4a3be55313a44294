package cn.garretix.sightplus.general.utils;

/**
 * The general.* files name the error-code toasts here; they are util.Toaster's.
 */
public class Toaster extends cn.garretix.sightplus.util.Toaster {
}
