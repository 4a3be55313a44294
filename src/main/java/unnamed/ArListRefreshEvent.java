package unnamed;

/**
 * The user asked a failed AR list to load again; the category tabs reload too.
 */
public class ArListRefreshEvent {
}
