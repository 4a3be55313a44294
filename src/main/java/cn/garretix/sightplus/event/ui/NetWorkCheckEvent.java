/*
 * Keeps the status as the raw string code, so receivers compare strings, not numbers.
 */
package cn.garretix.sightplus.event.ui;

/**
 * Unity reports the network status ("0" offline check, "5" warning, "9" hint).
 */
public class NetWorkCheckEvent {
    public String status;

    public NetWorkCheckEvent(String status) {
        this.status = status;
    }
}
