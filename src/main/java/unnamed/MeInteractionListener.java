package unnamed;

/**
 * What the Me tab may ask of its host (the home activity).
 */
public interface MeInteractionListener {
}
