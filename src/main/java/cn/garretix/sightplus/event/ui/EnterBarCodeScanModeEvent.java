package cn.garretix.sightplus.event.ui;

/**
 * Unity enters product bar-code scanning.
 */
public class EnterBarCodeScanModeEvent {
}
