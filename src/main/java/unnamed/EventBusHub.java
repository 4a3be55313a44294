package unnamed;

import de.greenrobot.event.EventBus;

/** The content screens' bus, under the names they use; it is EventBusHolder.bus. */
public class EventBusHub {
    public static final EventBus bus = EventBusHolder.bus;
    public static final EventBus BUS = EventBusHolder.bus;
}
