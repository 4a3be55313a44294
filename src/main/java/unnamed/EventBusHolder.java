/*
 * Shares two EventBus instances: uiBus is a separate bus of its own, and bus is the library's
 * process-wide default.
 */
package unnamed;

import de.greenrobot.event.EventBus;

/** The app's two buses: uiBus carries Unity's events (event/ui), bus the content events. */
public class EventBusHolder {
    public static final EventBus uiBus = new EventBus();
    public static final EventBus bus = EventBus.getDefault();
}
