/*
 * An immutable event that carries one activity id string, fixed when it is built.
 */
package unnamed;

/**
 * The activity page now open ("0" once it closes).
 */
public class ActiveIdEvent {
    public final String id;

    public ActiveIdEvent(String id) {
        this.id = id;
    }
}
