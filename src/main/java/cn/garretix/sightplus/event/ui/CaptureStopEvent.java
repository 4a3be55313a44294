package cn.garretix.sightplus.event.ui;

/**
 * Unity stopped recording.
 */
public class CaptureStopEvent {
}
