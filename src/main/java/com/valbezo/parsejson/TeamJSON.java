/*
 * Holds one team's season totals. The id is stored as text and parsed on every call, and the two
 * name getters URL-decode their values. The counting stats are returned as boxed Integers that
 * stay null when unset.
 */
package com.valbezo.parsejson;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class TeamJSON
{
    private String team_id;
    private String team_name;
    private String short_name;
    /**
     * Boxed, so callers must check for null before unboxing.
     */
    private Integer points;
    private Integer wins;
    private Integer losses;
    private Integer ot_wins;
    private Integer ot_losses;
    private Integer ties;
    private Integer pims;
    private Integer goals_for;
    private Integer goals_against;
    private Integer plus_minus;

    public TeamJSON()
    {

    }

    public String getTeam_name()
    {
        String retStr = null;

        try
        {
            // collapse repeated spaces and decode the team name
            retStr = URLDecoder.decode(team_name.replaceAll(" +", " "), "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        return retStr;
    }

    public String getShort_name()
    {
        String retStr = null;

        try
        {
            // decode the short name
            retStr = URLDecoder.decode(short_name, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        return retStr;
    }

    public Integer getTeam_id()
    {
        // Parses team_id each time; null or non-numeric text throws NumberFormatException, so "12"
        // gives 12 but "x" fails.
        return Integer.parseInt(team_id);
    }

    public Integer getPoints()
    {
        return points;
    }

    public Integer getWins()
    {
        return wins;
    }

    public Integer getLosses()
    {
        return losses;
    }

    public Integer getOt_wins()
    {
        return ot_wins;
    }

    public Integer getOt_losses()
    {
        return ot_losses;
    }

    public Integer getTies()
    {
        return ties;
    }

    public Integer getPims()
    {
        return pims;
    }

    public Integer getGoals_for()
    {
        return goals_for;
    }

    public Integer getGoals_against()
    {
        return goals_against;
    }

    public Integer getPlus_minus()
    {
        return plus_minus;
    }
}
