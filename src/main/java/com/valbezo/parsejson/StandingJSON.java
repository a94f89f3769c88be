/*
 * Holds one team's row in a standings table, the innermost level of the StandingsJSONOuter tree.
 * Only getName and getShort_name transform their values, by URL-decoding them. Every other getter
 * returns its field as stored, so unset counts come back as null rather than 0.
 */
package com.valbezo.parsejson;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class StandingJSON
{
    private Integer id;
    /**
     * Returned as stored; the class never computes place or checks it against other rows.
     */
    private Integer place;
    private String url;
    private String city;
    private String short_name;
    private String club;
    private Integer pts;
    private String logo;
    private Integer pims;
    private Integer wins;
    /**
     * Home and away splits are separate fields; the class keeps no total and does not check that
     * home_wins plus away_wins equals wins.
     */
    private Integer home_wins;
    private Integer away_wins;
    private Integer home_ties;
    private Integer away_ties;
    private Integer home_losses;
    private Integer away_losses;
    private Integer home_otlosses;
    private Integer away_otlosses;
    private Integer losses;
    private Integer otlosses;
    private Integer ties;
    private Integer plusminus;
    /**
     * Text rather than a number, passed through untouched.
     */
    private String tiebreaker;
    private Integer games_played;
    private Integer goals_for;
    private Integer goals_against;
    private String name;

    public StandingJSON()
    {

    }

    public Integer getPlace()
    {
        return place;
    }

    public Integer getId()
    {
        return id;
    }

    public Integer getPims()
    {
        return pims;
    }

    public String getTiebreaker()
    {
        return tiebreaker;
    }

    public String getLogo()
    {
        return logo;
    }

    public Integer getTies()
    {
        return ties;
    }

        public String getName() {
                String retStr = null;

                try {
                        // Collapses runs of spaces before decoding, so "A   B" becomes "A B", but
                        // spaces that decoding creates from '+' are not collapsed and no case fix
                        // is applied. A null name throws NullPointerException.
                        retStr = URLDecoder.decode(name.replaceAll(" +", " "), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                }

                return retStr;
        }

        public Integer getHome_losses() {
                return home_losses;
        }

        public String getUrl() {
                return url;
        }

        public Integer getGames_played() {
                return games_played;
        }

        public Integer getWins() {
                return wins;
        }

        public Integer getAway_ties() {
                return away_ties;
        }

        public Integer getPlusminus() {
                return plusminus;
        }

        public Integer getLosses() {
                return losses;
        }

        public String getCity() {
                return city;
        }

        public Integer getOtlosses() {
                return otlosses;
        }

        public String getShort_name() {
                String retStr = null;
                try {
                        // Decoded only, with no space collapsing: AB+CD becomes AB CD. A null
                        // field throws NullPointerException.
                        retStr = URLDecoder.decode(short_name, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                }
                return retStr;
        }

        public String getClub() {
                return club;
        }

        public Integer getGoals_against() {
                return goals_against;
        }

        public Integer getHome_ties() {
                return home_ties;
        }

        public Integer getPts() {
                return pts;
        }

        public Integer getGoals_for() {
                return goals_for;
        }

        public Integer getAway_otlosses() {
                return away_otlosses;
        }

        public Integer getHome_wins() {
                return home_wins;
        }

        public Integer getHome_otlosses() {
                return home_otlosses;
        }

        public Integer getAway_wins() {
                return away_wins;
        }

        public Integer getAway_losses() {
                return away_losses;
        }


}
