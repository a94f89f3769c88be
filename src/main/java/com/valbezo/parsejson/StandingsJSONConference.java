/*
 * Holds one conference's id, name and list of StandingJSON rows, the last step before team rows in
 * the standings tree.
 */
package com.valbezo.parsejson;

import java.util.List;

public class StandingsJSONConference
{
    private Integer id;
    private String name;
    private List<StandingJSON> teams;

    public StandingsJSONConference()
    {

    }

    public Integer getId()
    {
        return id;
    }

    public List<StandingJSON> getTeams()
    {
        return teams;
    }

    public String getName()
    {
        return name;
    }
}
