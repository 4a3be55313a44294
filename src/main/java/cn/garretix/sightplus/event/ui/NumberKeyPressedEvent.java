/*
 * Wraps a single int, num, assigned by the constructor and left publicly writable.
 */
package cn.garretix.sightplus.event.ui;

public class NumberKeyPressedEvent {
    public int num;

    public NumberKeyPressedEvent(int num) {
        this.num = num;
    }
}
