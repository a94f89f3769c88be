/*
 * Root of the standings tree: wraps a single StandingsJSONStanding that holds the league list.
 */
package com.valbezo.parsejson;

public class StandingsJSONOuter
{
    private StandingsJSONStanding standings;

    public StandingsJSONOuter()
    {

    }

    public StandingsJSONStanding getStandings()
    {
        return standings;
    }
}
