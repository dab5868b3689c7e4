/*
 * Lets a model object supply its fields as a map for an event.
 */
package com.evtaria.tribes.events;

import java.util.Map;

public interface EventDataSource {

    public abstract Map<String,Object> getEventData();

}
