package com.valbezo.implementations;

import com.valbezo.parsejson.ScoresJSON;

import java.util.Comparator;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;

/**
 * Puts games dated today first. Upcoming games follow, soonest first, then past games, most recent
 * first.
 */
public class ScheduleComparator implements Comparator<ScoresJSON> {
    @Override
    public int compare(ScoresJSON lhs, ScoresJSON rhs) {

        // Compare to see if either is today; two games today keep their order
        if (DateUtils.isSameDay(lhs.getDate(), new Date())) {
            return DateUtils.isSameDay(rhs.getDate(), new Date()) ? 0 : -1;
        } else if (DateUtils.isSameDay(rhs.getDate(), new Date())) {
            return 1;
        }

        // At this point, neither lhs nor rhs is "today"

        if (rhs.getDate().after(new Date()) && lhs.getDate().after(new Date())) {
            // Both are in the future, so normal comparison (less than returns a negative number, greater than returns positive)
            return lhs.getDate().compareTo(rhs.getDate());

        } else if (rhs.getDate().before(new Date()) && lhs.getDate().before(new Date())) {
            // Both are in the past, so reverse comparison (less than returns a positive number, greater than returns negative)
            return rhs.getDate().compareTo(lhs.getDate());
        } else {// One is in past and one in future
            // With one date in the past and one in the future, the later date sorts first, so the
            // future game comes before the past one.
            return rhs.getDate().compareTo(lhs.getDate());
        }
    }
}
