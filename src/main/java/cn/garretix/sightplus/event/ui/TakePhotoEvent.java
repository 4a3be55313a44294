/*
 * No fields or methods; an instance signals only through its class.
 */
package cn.garretix.sightplus.event.ui;

public class TakePhotoEvent {
}
