/*
 * Holds one roster entry with skater and goalie numbers. The player name is cleared of extra
 * spaces, URL-decoded and case-fixed through MyTextUtils. Four counting stats default to 0 when
 * unset, while the rest come back exactly as stored, including null.
 */
package com.valbezo.parsejson;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class RosterJSON
{
    private Integer player_id;
    private String player_name;
    private String jersey;
    private String position;
    private Integer points;
    private Integer pims;
    private Integer goals;
    private Integer assists;
    private Integer games_played;
    private Integer saves;
    private Integer goals_against;
    /**
     * Kept as a String here, while PlayerJSON holds toi as an Integer.
     */
    private String toi;
    private Integer wins;
    private Integer loss;
    private Integer otloss;
    private Integer ties;
    private Integer goalie_games;

    public RosterJSON()
    {

    }

    public String getPlayer_name()
    {
        String retStr = null;

        try
        {
            // Collapsing and trimming come before decoding, so "ABC   DEF " becomes "ABC DEF" and
            // then "Abc Def"; a null field throws NullPointerException.
            retStr = MyTextUtils.capitalizeIfNecessary(URLDecoder.decode(player_name.replaceAll(" +", " ").trim(), "UTF-8"));
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        return retStr;
    }

    public String getJersey()
    {
        return jersey;
    }

    public String getPosition()
    {
        // Throws NullPointerException when position is unset, since trim is called without a
        // check.
        return position.trim();
    }

    public Integer getPlayer_id()
    {
        return player_id;
    }

    public Integer getPoints()
    {
        return points;
    }

    public Integer getPims()
    {
        return pims;
    }

    public Integer getGoals()
    {
        // Null maps to 0, so callers can add goals and assists without unboxing a null.
        return (goals == null ? 0 : goals);
    }

    public Integer getAssists()
    {
        return (assists == null ? 0 : assists);
    }

    public Integer getGames_played()
    {
        // No default here: an unset value returns null, unlike goals or saves.
        return (games_played);
    }

    public Integer getSaves()
    {
        return (saves == null ? 0 : saves);
    }

    public Integer getGoals_against()
    {
        return (goals_against == null ? 0 : goals_against);
    }

    public String getToi()
    {
        return (toi);
    }

    public Integer getWins()
    {
        return wins;
    }

    public Integer getLoss()
    {
        return loss;
    }

    public Integer getOtloss()
    {
        return otloss;
    }

    public Integer getTies()
    {
        return ties;
    }

    public Integer getGoalie_games()
    {
        return goalie_games;
    }
}
