package unnamed;

/**
 * Posted on the app's bus when the user unliked a show.
 */
public class UnlikeEvent {
}
