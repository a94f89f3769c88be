/*
 * Holds one league's id, name and current season as text; the numeric getters parse on each call
 * and throw NumberFormatException for null or non-numeric values.
 */
package com.valbezo.parsejson;

public class LeagueJSON
{
    private String league_id;
    private String league_name;
    private String current_season;

    public LeagueJSON()
    {

    }

    public String getLeague_name()
    {
        return league_name;
    }

    public Integer getLeague_id()
    {
        return Integer.parseInt(league_id);
    }

    public Integer getCurrent_season()
    {
        return Integer.parseInt(current_season);
    }


}
