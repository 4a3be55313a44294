/*
 * Stores one url string in a public field, assigned from the constructor.
 */
package cn.garretix.sightplus.event.ui;

public class ShowScanTipEvent {
    public String url;

    public ShowScanTipEvent(String url) {
        this.url = url;
    }
}
