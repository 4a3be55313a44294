/*
 * Holds the reported Throwable in a public field set by its only constructor.
 */
package cn.garretix.sightplus.event.ui;

/**
 * Unity reports an exception of its plugin code.
 */
public class ExceptionEvent {
    public Throwable throwable;

    public ExceptionEvent(Throwable throwable) {
        this.throwable = throwable;
    }
}
