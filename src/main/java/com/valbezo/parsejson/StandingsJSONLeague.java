/*
 * Holds one league's id, name and season with its list of StandingsJSONLevel groups;
 * StandingsJSONStanding lists these leagues, and each level in turn lists conferences and then
 * teams.
 */
package com.valbezo.parsejson;

import java.util.List;

public class StandingsJSONLeague
{
    private Integer id;
    private String league_name;
    private Integer season;
    private List<StandingsJSONLevel> levels;

    public StandingsJSONLeague()
    {

    }

    public Integer getId()
    {
        return id;
    }

    public Integer getSeason()
    {
        return season;
    }

    public List<StandingsJSONLevel> getLevels()
    {
        return levels;
    }

    public String getLeague_name()
    {
        return league_name;
    }
}
