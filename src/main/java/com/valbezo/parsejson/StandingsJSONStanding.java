/*
 * Holds the list of StandingsJSONLeague entries, the first list level below StandingsJSONOuter.
 */
package com.valbezo.parsejson;

import java.util.List;

public class StandingsJSONStanding
{
    private List<StandingsJSONLeague> leagues;

    public StandingsJSONStanding()
    {

    }

    public List<StandingsJSONLeague> getLeagues()
    {
        return leagues;
    }
}
