/*
 * Holds a list of EventJSON records and returns it unchanged, or null if unset.
 */
package com.valbezo.parsejson;

import java.util.List;

public class EventsJSONOuter
{
    private List<EventJSON> events;

    public EventsJSONOuter()
    {

    }

    public List<EventJSON> getEvents()
    {
        return events;
    }
}
