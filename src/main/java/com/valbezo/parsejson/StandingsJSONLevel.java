/*
 * Holds one level's id and name with its StandingsJSONConference list, sitting between a league
 * and its conferences in the standings tree.
 */
package com.valbezo.parsejson;

import java.util.List;

public class StandingsJSONLevel
{
    private Integer id;
    private String name;
    private List<StandingsJSONConference> conferences;

    public StandingsJSONLevel()
    {

    }

    public Integer getId()
    {
        return id;
    }

    public List<StandingsJSONConference> getConferences()
    {
        return conferences;
    }

    public String getName()
    {
        return name;
    }
}
