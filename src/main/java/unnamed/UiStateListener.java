package unnamed;

/** MainActivity's name for the select page's host callback. */
public interface UiStateListener extends OnSelectInteractionListener {
}
