/*
 * Tracking states of the show page's AR target, starting at Init.
 */
package unnamed;

/**
 * Tracking state of the AR target on the show page.
 */
public enum ArState {
    Init, Found, Lost, Untrack
}
