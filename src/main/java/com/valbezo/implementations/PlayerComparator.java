/*
 * Orders players by season names of the form "<season> <year>", with the newer year first. The
 * text before the first space is the season word, and the second space-separated token is parsed
 * as the year.
 */
package com.valbezo.implementations;

import com.valbezo.parsejson.PlayerJSON;

import java.util.Comparator;

public class PlayerComparator implements Comparator<PlayerJSON> {
    @Override
    public int compare(PlayerJSON lhs, PlayerJSON rhs) {
        int result = -1;

        String[] splitCaption1 = lhs.getSeason_name().split(" ");
        String[] splitCaption2 = rhs.getSeason_name().split(" ");

        String season1 = splitCaption1[0];
        String season2 = splitCaption2[0];
        // A name with no space, or a non-numeric year token, throws here instead of returning an
        // order.
        int year1 = Integer.parseInt(splitCaption1[1]);
        int year2 = Integer.parseInt(splitCaption2[1]);

        // Within one year the order is Fall, Winter, Spring, then Summer. Pairs that no branch
        // matches, such as Summer against a word not in that list, reach the final else, which
        // compares the year text and so usually returns 0.
        if (year1 == year2) {
            if (season1.equals(season2)) {
                result = 0;
            } else if (season1.equals("Fall")) {
                result = -1;
            } else if (season2.equals("Fall")) {
                result = 1;
            } else if (season1.equals("Winter") && !season2.equals("Fall")) {
                result = -1;
            } else if (season1.equals("Winter") && season2.equals("Fall")) {
                result = 1;
            } else if (season2.equals("Winter") && !season1.equals("Fall")) {
                result = 1;
            } else if (season2.equals("Winter") && season1.equals("Fall")) {
                result = -1;
            } else if (season1.equals("Spring") && season2.equals("Summer")) {
                result = -1;
            } else if (season2.equals("Spring") && !season1.equals("Summer")) {
                result = -1;
            } else if (season2.equals("Spring") && season1.equals("Summer")) {
                result = 1;
            } else if (season1.equals("Spring") && !season2.equals("Summer")) {
                result = 1;
            } else {
                // Compare years
                result = rhs.getSeason_name().split(" ")[1].compareTo(lhs.getSeason_name().split(" ")[1]);
            }
        } else {
            // Different years put the larger one first, so 2021 sorts before 2020.
            if (year1 > year2) result = -1;
            else if (year1 <= year2) result = 1;
        }

        return result;
    }
}
