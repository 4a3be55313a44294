package unnamed;

/**
 * What the Found tab may ask of its host (the home activity).
 */
public interface FoundInteractionListener {
}
