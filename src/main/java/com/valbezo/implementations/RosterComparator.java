/*
 * Orders roster entries with non-goalies first, then by player name. An entry counts as a goalie
 * if its position is "G" or it has more than zero goalie games.
 */
package com.valbezo.implementations;

import com.valbezo.parsejson.RosterJSON;

import java.util.Comparator;

public class RosterComparator implements Comparator<RosterJSON> {
    @Override
    public int compare(RosterJSON player1, RosterJSON player2) {
        int positionWise = 0;

        if ((player1.getPosition().equals("G") ||
                player1.getGoalie_games() > 0) &&
                !(player2.getPosition().equals("G") || player2.getGoalie_games() > 0)) {
            // A value of 1 puts a goalie after a non-goalie. When both or neither are goalies it
            // stays 0, and the names decide.
            positionWise = 1;
        } else if (!(player1.getPosition().equals("G") ||
                player1.getGoalie_games() > 0) &&
                (player2.getPosition().equals("G") || player2.getGoalie_games() > 0)) {
            positionWise = -1;
        }

        if (positionWise == 0) {
            positionWise = player1.getPlayer_name().compareTo(player2.getPlayer_name());
        }

        return positionWise;
    }
}
