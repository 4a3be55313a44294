package unnamed;

/**
 * Marks the host of the code entry page.
 */
public interface InputInteractionListener {
}
