/*
 * Holds the list of SearchJSON hits and returns it, or null if unset.
 */
package com.valbezo.parsejson;

import java.util.List;

public class SearchJSONOuter
{
    private List<SearchJSON> players;

    public SearchJSONOuter()
    {

    }

    public List<SearchJSON> getPlayers()
    {
        return players;
    }
}
