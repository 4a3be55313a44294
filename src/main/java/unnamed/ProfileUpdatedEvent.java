/*
 * Immutable event that carries only whether a user is logged in after the change.
 */
package unnamed;

/**
 * Posted on EventBusHolder.bus when the user logs in or out, or the profile changes.
 */
public class ProfileUpdatedEvent {
    public final boolean loggedIn;

    public ProfileUpdatedEvent(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }
}
