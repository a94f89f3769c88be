/*
 * Holds a list of LeagueJSON records and returns that same list reference.
 */
package com.valbezo.parsejson;

import java.util.List;

public class LeagueJSONOuter
{
    private List<LeagueJSON> leagues;

    public LeagueJSONOuter()
    {


    }

    public List<LeagueJSON> getLeagues()
    {
        return  leagues;
    }
}
