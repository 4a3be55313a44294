package unnamed;

/**
 * The user asked the follows tab to load again.
 */
public class FollowReloadEvent {
}
