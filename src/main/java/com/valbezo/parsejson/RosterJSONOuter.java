/*
 * Holds the list of RosterJSON entries and returns it, or null if unset.
 */
package com.valbezo.parsejson;

import java.util.List;

public class RosterJSONOuter
{
    private List<RosterJSON> players;


    public RosterJSONOuter()
    {


    }

    public List<RosterJSON> getPlayers()
    {
        return players;
    }
}
