/*
 * Orders events by their time within the period. Each time string is first normalized to the
 * "m:ss.S" pattern and then parsed into a Date that can be compared.
 */
package com.valbezo.implementations;

import com.valbezo.parsejson.EventJSON;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class EventsComparator implements Comparator<EventJSON> {

    @Override
    public int compare(EventJSON event1, EventJSON event2) {
        String time1 = event1.getTime_in_period().trim();
        String time2 = event2.getTime_in_period().trim();

        SimpleDateFormat format = new SimpleDateFormat("m:ss.S", Locale.US);

        // A time without minutes gets a zero minute, so "45" becomes "0:45".
        if (!time1.contains(":")) {
            time1 = "0:" + time1;
        }

        if (!time2.contains(":")) {
            time2 = "0:" + time2;
        }

        // A time without a fraction gets ".0", so "1:05" becomes "1:05.0".
        if (!time1.contains(".")) {
            time1 += ".0";
        }
        if (!time2.contains(".")) {
            time2 += ".0";
        }

        Date datetime1;
        Date datetime2;

        try {
            datetime1 = format.parse(time1);
            datetime2 = format.parse(time2);

            if (datetime1 != null && datetime2 != null) {
                return datetime1.compareTo(datetime2);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Times that fail to parse are treated as equal to each other.
        return 0;
    }

}
