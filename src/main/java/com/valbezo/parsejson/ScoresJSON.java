/*
 * Holds one game's schedule and score as text and converts it on read: ids to Integer, date and
 * time to Date, team names to space-collapsed strings, logo paths without backslashes, and the
 * zone id to a short label. Only getHome_team and getAway_team write back to their fields.
 */
package com.valbezo.parsejson;

import com.splunk.mint.Mint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ScoresJSON
{
    private String game_id;
    private String date;
    private String time;
    private String location;
    private String home_id;
    private String home_team;
    private String home_smlogo;
    private String away_id;
    private String away_team;
    private String away_smlogo;
    private String home_goals;
    private String away_goals;
    private String level_id;
    private String level_name;
    private String gtype_id;
    private String gtype_name;
    private String timezn;

    public ScoresJSON()
    {

    }

    public Integer getGame_id()
    {
        // Parsed on each call; null or non-numeric text throws NumberFormatException, as in the
        // other id getters.
        return Integer.parseInt(game_id);
    }

    public Date getDate()
    {
        // A new SimpleDateFormat per call avoids sharing a formatter's mutable state. The result
        // is midnight of that day in the default zone, or null after a printed stack trace if the
        // text does not match.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Date retDate = null;
        try
        {
            retDate = simpleDateFormat.parse(date);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        return (retDate);
    }

    public Date getTime()
    {
        // Only the clock part is parsed, so 19:30:00 gives 19:30 on the epoch day in the default
        // zone; unmatched text returns null.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
        Date retDate = null;
        try
        {
            retDate = simpleDateFormat.parse(time);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        return (retDate);
    }

    public String getLocation()
    {
        return location;
    }

    public Integer getHome_id()
    {
        return Integer.parseInt(home_id);
    }

    public String getHome_team()
    {
        // collapse repeated spaces
        // before returning
        if (home_team != null)
        {
            // Writing back means later calls reuse the cleaned value.
            home_team = home_team.replaceAll(" +", " ").trim();
        }

        return home_team;
    }

    public Integer getAway_id()
    {
        return Integer.parseInt(away_id);
    }

    public String getAway_team()
    {
        // collapse repeated spaces
        // before returning
        if (away_team != null)
        {
            away_team = away_team.replaceAll(" +", " ").trim();
        }

        return away_team;
    }

    public Integer getHome_goals()
    {
        // Null when no count is stored, not 0; non-numeric text still throws
        // NumberFormatException.
        return (home_goals == null ? null : Integer.parseInt(home_goals));
    }

    public Integer getAway_goals()
    {
        return (away_goals == null ? null : Integer.parseInt(away_goals));
    }

    public Integer getLevel_id()
    {
        return Integer.parseInt(level_id);
    }

    public String getLevel_name()
    {
        return level_name;
    }

    public Integer getGtype_id()
    {
        return Integer.parseInt(gtype_id);
    }

    public String getGtype_name()
    {
        return gtype_name;
    }

    public String getHome_smlogo()
    {
        // The Java literal "\\\\" is the regex for one backslash, so every backslash is removed:
        // img\/a.png becomes img/a.png.
        return ((home_smlogo != null ? home_smlogo.replaceAll("\\\\", "") : null));
    }

    public String getAway_smlogo()
    {
        return ((away_smlogo != null ? away_smlogo.replaceAll("\\\\", "") : null));
    }

    public String getTimezn()
    {
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
        // Date and time are joined and read in the default zone outside the try, so a bad or
        // missing value throws from this method rather than falling back.
        DateTime gameDateTime = formatter.parseDateTime(date + " " + time);
        String retStr;

        try
        {
            // DateTimeZone.forID throws on zone ids it doesn't recognize
            DateTimeZone dateTimeZone = DateTimeZone.forID(timezn);
            // The label depends on the instant, so America/New_York gives EST in winter and EDT in
            // summer.
            retStr = dateTimeZone.getShortName(gameDateTime.getMillis());
        }
        catch (IllegalArgumentException e)
        {
            // Reports the bad zone id with the game id through Mint.logExceptionMap and returns an
            // empty label.
            HashMap<String, Object> exceptionMap = new HashMap<>();
            exceptionMap.put("gameId", game_id);
            Mint.logExceptionMap(exceptionMap, e);
            retStr = "";
        }

        return (retStr);
    }
}
