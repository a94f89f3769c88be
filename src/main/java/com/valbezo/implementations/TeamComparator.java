/*
 * Orders teams by team name, case-sensitively, so "Zebras" sorts before "ants".
 */
package com.valbezo.implementations;

import com.valbezo.parsejson.TeamJSON;

import java.util.Comparator;

public class TeamComparator implements Comparator<TeamJSON> {
    @Override
    public int compare(TeamJSON lhs, TeamJSON rhs) {
        return lhs.getTeam_name().compareTo(rhs.getTeam_name());
    }

}
