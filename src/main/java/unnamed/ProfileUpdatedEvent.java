package unnamed;

/**
 * Posted on EventBusHolder.bus when the user logs in or out, or the profile changes. updated is the
 * name that SceneEntryFragment reads for the same value.
 */
public class ProfileUpdatedEvent {
    public final boolean loggedIn;
    public final boolean updated;

    public ProfileUpdatedEvent(boolean loggedIn) {
        this.loggedIn = loggedIn;
        this.updated = loggedIn;
    }
}
