/*
 * Show-page control states; ordinals follow declaration order, with Init at 0.
 */
package unnamed;

/**
 * Mode of the show page's controls: capture bar hidden, shown, or a capture running.
 */
public enum UiMode {
    Init, Capture, Capturing, Hiding
}
