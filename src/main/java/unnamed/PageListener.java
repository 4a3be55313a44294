package unnamed;

/**
 * MainActivity's name for the bar-code page's host callback.
 */
public interface PageListener extends OnCodeFragmentInteractionListener {
}
