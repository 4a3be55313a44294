package unnamed;

import de.greenrobot.event.EventBus;

/** The detail screens' bus, under the names they use; it is EventBusHolder.bus. */
public class EventBusProvider {
    public static final EventBus bus = EventBusHolder.bus;
    public static final EventBus eventBus = EventBusHolder.bus;
}
