/*
 * Holds the list of PlayerJSON stat lines and returns it, or null if unset.
 */
package com.valbezo.parsejson;

import java.util.List;

public class PlayerJSONOuter
{
    private List<PlayerJSON> player_stats;

    public PlayerJSONOuter()
    {


    }

    public List<PlayerJSON> getPlayer_stats()
    {
        return player_stats;
    }
}
