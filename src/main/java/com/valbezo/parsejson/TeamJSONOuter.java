/*
 * Holds the list of TeamJSON records and returns it, or null if unset.
 */
package com.valbezo.parsejson;

import java.util.List;

public class TeamJSONOuter
{
    private List<TeamJSON> teams;

    public TeamJSONOuter()
    {

    }

    public List<TeamJSON> getTeams()
    {
        return teams;
    }
}
