/*
 * Payload-free; BrowseScreen and ShareScreen post it on uiBus from their back buttons.
 */
package cn.garretix.sightplus.event.ui;

public class CloseScreenEvent {
}
