package unnamed;

/**
 * MainActivity's name for the scan page's host callback.
 */
public interface ScanStateListener extends OnScanInteractionListener {
}
