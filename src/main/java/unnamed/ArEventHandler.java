/*
 * Callbacks the show page implements; it receives tracking changes, photo results, and capture
 * start, stop and failure with a path or error text.
 */
package unnamed;

/**
 * What the show page does with the AR and capture events that MainActivity hands on from Unity.
 */
public interface ArEventHandler {
    void onArFound();

    void onArLost();

    void onUntrackLost();

    void onPhotoMessage(String photoPath);

    void startCapture(String path);

    void stopCapture(String error);

    void onCaptureFailed(String error);
}
