/*
 * Both values stay strings as delivered; a receiver parses count itself before using it as a
 * number.
 */
package cn.garretix.sightplus.event.ui;

/**
 * Unity reports the product verification state and its argument (a count).
 */
public class ProductVerifyStateChangedEvent {
    public String state;
    public String count;

    public ProductVerifyStateChangedEvent(String state, String count) {
        this.state = state;
        this.count = count;
    }
}
