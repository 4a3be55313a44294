package unnamed;

/**
 * Posted on the app's bus when the user liked or unliked an AR item.
 */
public class LikeChangedEvent {
}
