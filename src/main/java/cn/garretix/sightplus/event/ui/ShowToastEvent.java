package cn.garretix.sightplus.event.ui;

/**
 * Unity's AR SDK was destroyed.
 */
public class ShowToastEvent {
}
