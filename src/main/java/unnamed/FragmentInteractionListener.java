package unnamed;

/**
 * MainActivity's name for the show page's host callback.
 */
public interface FragmentInteractionListener extends OnFragmentInteractionListener {
}
