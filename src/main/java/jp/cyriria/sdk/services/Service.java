package jp.cyriria.sdk.services;

import de.greenrobot.event.EventBus;

/**
 * Base of the services that talk to open web views through the platform's event bus.
 */
public class Service {

    protected EventBus eventBus;

    public void setEventBus(EventBus eventBus) {
        this.eventBus = eventBus;
    }
}
