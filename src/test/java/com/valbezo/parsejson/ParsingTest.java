/*
 * Checks the parsejson helpers: recasing names that are all one case, team names read from a
 * game's JSON, and getTimezn turning a zone id into its short name at the game's date. The
 * Robolectric runner supplies ShadowLog, which captures what a zone that cannot be resolved writes
 * to the "Mint" tag.
 */
package com.valbezo.parsejson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ParsingTest {

    @Test
    public void singleCaseNamesAreRecased() {
        assertEquals("John Smith", MyTextUtils.capitalizeIfNecessary("JOHN SMITH"));
        // Recasing keeps the spacing as given, double spaces included.
        assertEquals("John  Smith", MyTextUtils.capitalizeIfNecessary("john  smith"));
        // A name in mixed case is left as written.
        assertEquals("McDonald", MyTextUtils.capitalizeIfNecessary("McDonald"));
        assertEquals("MARY-ANN", MyTextUtils.capitalizeIfNecessary("MARY-ANN"));
    }

    @Test
    public void aGameWithoutATeamsNameHasNoneAndANamesSpacesAreTidied() {
        ScoresJSON booking = new Gson().fromJson("{game_id:'8'}", ScoresJSON.class);
        assertNull(booking.getHome_team());
        assertNull(booking.getAway_team());
        // Leading and trailing spaces are dropped and inner runs become one space.
        assertEquals("Valley Sharks", new Gson().fromJson("{home_team:' Valley   Sharks '}", ScoresJSON.class).getHome_team());
    }

    private static String zone(String date, String zone) {
        return new Gson().fromJson("{game_id:'7',date:'" + date + "',time:'19:30:00',timezn:'" + zone + "'}", ScoresJSON.class)
                .getTimezn();
    }

    @Test
    public void aZoneShowsItsShortNameAtTheGamesTime() {
        assertEquals("PST", zone("2014-11-08", "America/Los_Angeles"));
        // The short name depends on the date: 8 November 2014 gives PST, 8 October 2014 gives PDT.
        assertEquals("PDT", zone("2014-10-08", "America/Los_Angeles"));
        assertEquals("", zone("2014-10-08", "Pacific/Nowhere"));
        // An unknown zone gives "" and logs the game id as {gameId=7} under the "Mint" tag.
        assertTrue(ShadowLog.getLogsForTag("Mint").stream().anyMatch(log -> log.msg.contains("{gameId=7}")));
    }
}
