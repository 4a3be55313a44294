package unnamed;

/**
 * The user asked a failed show grid to load again; the category tabs reload too.
 */
public class ReloadEvent {
}
