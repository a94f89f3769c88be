/*
 * Orders games by level name, then by game type id, then by time, each using that value's
 * compareTo; a later key is used only when all earlier ones tie.
 */
package com.valbezo.implementations;

import com.valbezo.parsejson.ScoresJSON;

import java.util.Comparator;

public class GamesComparator implements Comparator<ScoresJSON> {
    @Override
    public int compare(ScoresJSON score1, ScoresJSON score2) {
        int divisionsAlphabetical = score1.getLevel_name().compareTo(
                score2.getLevel_name());

        if (divisionsAlphabetical == 0) {
            divisionsAlphabetical = score1.getGtype_id().compareTo(score2.getGtype_id());
        }

        if (divisionsAlphabetical == 0) {
            divisionsAlphabetical = score1.getTime().compareTo(
                    score2.getTime());
        }

        return divisionsAlphabetical;
    }
}
