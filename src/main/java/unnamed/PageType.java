/*
 * Three possible start pages; PageState defaults to SCAN_AR.
 */
package unnamed;

/** The page the app opens on once the Unity player has loaded. */
public enum PageType {
    DEFAULT,
    SCAN_AR,
    EXPLORE_AR
}
