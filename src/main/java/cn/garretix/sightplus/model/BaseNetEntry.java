/*
 * Public fields hold a reply's error code and message as text.
 */
package cn.garretix.sightplus.model;

/**
 * The envelope every back-end reply shares: an error code ("0" is success) and its message.
 */
public class BaseNetEntry {
    public String errorCode;
    public String errorMessage;
}
