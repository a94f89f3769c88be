/*
 * Sorts league names case-insensitively and puts the "Select a league" prompt ahead of every other
 * name, so "beta" comes before "Gamma".
 */
package com.valbezo.implementations;

import java.util.Comparator;

public class LeaguesComparator implements Comparator<String> {

    @Override
    public int compare(String lhs, String rhs) {
        return (lhs.equals("Select a league")
                ? -1
                : (rhs.equals("Select a league")
                ? 1
                : lhs.compareToIgnoreCase(rhs)));
    }

}
