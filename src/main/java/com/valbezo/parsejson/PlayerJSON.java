/*
 * Holds one player's season stat line. Name strings are trimmed and URL-decoded on read, and
 * player names also go through MyTextUtils.capitalizeIfNecessary. The numeric stats are returned
 * as boxed Integers that stay null when unset.
 */
package com.valbezo.parsejson;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class PlayerJSON
{
    private String player_name;
    private String season_name;
    private String team_name;
    /**
     * Boxed, so an unset stat reads as null, not 0; callers must check before unboxing.
     */
    private Integer goals;
    private Integer assists;
    private Integer saves;
    private Integer toi;
    private Integer pims;
    private Integer goals_against;
    private Integer games_played;

    public PlayerJSON()
    {

    }

    /**
     * Trims, decodes and then fixes case, so " ABC+DEF" gives "Abc Def". A null field throws
     * NullPointerException.
     */
    public String getPlayer_name()
    {
        String retStr = null;

        try
        {
            retStr = MyTextUtils.capitalizeIfNecessary(URLDecoder.decode(player_name.trim(), "UTF-8"));
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        return retStr;
    }

    /**
     * Trims and collapses runs of spaces before decoding, then returns the text without any case
     * change.
     */
    public String getTeam_name()
    {
        String retStr = null;

        try
        {
            retStr = URLDecoder.decode(team_name.trim().replaceAll(" +", " "), "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        return retStr;
    }

    public String getSeason_name()
    {
        return season_name.trim();
    }

    public Integer getGoals()
    {
        return goals;
    }

    public Integer getAssists()
    {
        return assists;
    }

    public Integer getSaves()
    {
        return saves;
    }

    public Integer getGoals_against()
    {
        return goals_against;
    }

    public Integer getPims()
    {
        return pims;
    }

    public Integer getToi()
    {
        return (toi);
    }

    public Integer getGames_played()
    {
        return (games_played);
    }
}
