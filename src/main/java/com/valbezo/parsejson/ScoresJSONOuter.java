/*
 * Holds the list of ScoresJSON games and returns it, or null if unset.
 */
package com.valbezo.parsejson;

import java.util.List;

public class ScoresJSONOuter
{
    private List<ScoresJSON> games;

    public ScoresJSONOuter()
    {

    }

    public List<ScoresJSON> getGames()
    {
        return games;
    }
}
