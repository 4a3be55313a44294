/*
 * Plain enum with no fields; its ordinal order follows the declaration.
 */
package unnamed;

/** MainScreen's modes: scanning, a target found, and a target kept after tracking is lost. */
public enum ScreenState {
    NORMAL, TARGET, UNTRACK
}
