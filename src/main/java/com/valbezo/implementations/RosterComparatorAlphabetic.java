/*
 * Orders roster entries by player name using case-sensitive String order, so uppercase letters
 * sort before lowercase.
 */
package com.valbezo.implementations;

import com.valbezo.parsejson.RosterJSON;

import java.util.Comparator;

public class RosterComparatorAlphabetic implements Comparator<RosterJSON> {
    @Override
    public int compare(RosterJSON lhs, RosterJSON rhs) {
        return lhs.getPlayer_name().compareTo(rhs.getPlayer_name());
    }
}
