/*
 * The single callback that the root AR pages' host implements.
 */
package unnamed;

/** Host of the root AR pages: all back handling goes through backKeyPressed. */
public interface BackKeyListener {
    void backKeyPressed();
}
