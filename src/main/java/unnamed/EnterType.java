/*
 * Holds the two ways into the AR view as enum constants, compared by identity.
 */
package unnamed;

/** How the AR view was entered: scanning for a marker, or playing a code directly. */
public enum EnterType {
    Scan_Mark,
    Play_Direct
}
