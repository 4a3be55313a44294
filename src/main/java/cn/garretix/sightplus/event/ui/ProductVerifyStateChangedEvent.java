package cn.garretix.sightplus.event.ui;

/**
 * Unity reports the product verification state and its argument (a count).
 */
public class ProductVerifyStateChangedEvent {
    public String code;
    public String state;

    public ProductVerifyStateChangedEvent(String code, String state) {
        this.code = code;
        this.state = state;
    }
}
