/*
 * Carries a list of scene names to show; the constructor keeps the given list itself.
 */
package unnamed;

import java.util.List;

/** Asks for a campaign's scenes to be shown. */
public class ShowScenesEvent {
    public List<String> scenes;

    public ShowScenesEvent(List<String> scenes) {
        this.scenes = scenes;
    }
}
