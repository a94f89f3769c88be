/*
 * Holds one game event and cleans its values as they are read. The goalie, scorer, assist and
 * player name getters URL-decode their field as UTF-8 and then apply
 * MyTextUtils.capitalizeIfNecessary. The team and penalty name getters only tidy spaces, and
 * getFlags parses its text to a number. No getter writes to a field, so each call recomputes its
 * result.
 */
package com.valbezo.parsejson;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class EventJSON
{
    private String type;
    private String goalie;
    private String goalie_name;
    /**
     * Kept as text; only getFlags turns it into a number.
     */
    private String flags;
    private String goal;
    private String goal_name;
    private String ass1;
    private String ass1_name;
    private String ass2;
    private String ass2_name;
    private String period;
    private String time_in_period;
    private String team_name;

    private String player_id;
    private String player_name;

    private String penalty_name;

    private String pealty_type;

    public EventJSON()
    {

    }

    public String getTime_in_period() { return time_in_period; }

    public String getPeriod() { return period; }

    public String getType()
    {
        return type;
    }

    public String getGoalie()
    {
        return goalie;
    }

    /**
     * Decoding turns '+' into a space and %XX escapes into UTF-8 characters before the case check,
     * so ABC+DEF becomes ABC DEF and then Abc Def. A null field throws NullPointerException and a
     * malformed % escape throws IllegalArgumentException; neither is caught.
     */
    public String getGoalie_name()
    {
        String retStr = null;
        try
        {
            // decode the goalie name and fix its capitalization
            retStr = MyTextUtils.capitalizeIfNecessary(URLDecoder.decode(goalie_name, "UTF-8"));
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return retStr;
    }

    /**
     * Integer.parseInt throws NumberFormatException for null or non-numeric text, and the catch
     * leaves retVal at 0: "3" gives 3, "x" gives 0.
     */
    public int getFlags()
    {
        int retVal = 0;

        try
        {
            retVal = Integer.parseInt(flags);
        }
        catch (NumberFormatException e)
        {
            // do nothing
        }

        return retVal;
    }

    public String getGoal()
    {
        return goal;
    }

    public String getAss1()
    {
        return ass1;
    }

    public String getAss2()
    {
        return ass2;
    }

    /**
     * Same steps as getGoalie_name, applied to goal_name.
     */
    public String getGoal_name()
    {
        String retStr = null;
        try
        {
            // decode the scorer name and fix its capitalization
            retStr = MyTextUtils.capitalizeIfNecessary(URLDecoder.decode(goal_name, "UTF-8"));
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return retStr;
    }

    public String getAss1_name()
    {
        String retStr = null;
        try
        {
            // decode the ass1 name and fix its capitalization
            retStr = MyTextUtils.capitalizeIfNecessary(URLDecoder.decode(ass1_name, "UTF-8"));
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return retStr;
    }

    public String getAss2_name()
    {
        String retStr = null;
        try
        {
            // decode the ass2 name and fix its capitalization
            retStr = MyTextUtils.capitalizeIfNecessary(URLDecoder.decode(ass2_name, "UTF-8"));
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return retStr;
    }

    public String getPlayer_id()
    {
        return player_id;
    }

    public String getPlayer_name()
    {
        String retStr = null;
        try
        {
            // decode the player name and fix its capitalization
            retStr = MyTextUtils.capitalizeIfNecessary(URLDecoder.decode(player_name, "UTF-8"));
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return retStr;
    }

    /**
     * Returns an empty string instead of null when unset, shrinks runs of spaces to one and trims:
     * " A   B " becomes "A B".
     */
    public String getPenalty_name()
    {
        return (penalty_name != null ? penalty_name.replaceAll(" +", " ").trim() : "");
    }

    public String getPenalty_type()
    {
        return (pealty_type);
    }

    /**
     * Spaces are collapsed before decoding, so A++B still decodes to two spaces; no case fix is
     * applied to team names.
     */
    public String getTeam_name()
    {
        String retStr = null;

        try
        {
            retStr = URLDecoder.decode(team_name.replaceAll(" +", " "), "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        return (retStr);
    }
}
