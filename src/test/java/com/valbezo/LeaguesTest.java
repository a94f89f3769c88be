/*
 * Checks the league picker. Opening it starts the crash-report session logged under the Mint tag
 * and fills a dropdown with a prompt plus two leagues. Choosing one opens Standings titled with
 * that league. After a choice, a newly opened picker finishes at once, while Back from Standings
 * clears isRestart and brings back a picker that stays open.
 */
package com.valbezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class LeaguesTest extends ScreenTest {

    @Test
    public void appStartsTheCrashReportSessionAndShowsTheLeagues() {
        Leagues leagues = open(Leagues.class, null);
        assertTrue(leagues.getApplication() instanceof ApplicationWithGlobalVariables);
        // The session line is the first log under that tag, so it is written before anything else
        // logs there.
        assertEquals("session started for com.valbezo", ShadowLog.getLogsForTag("Mint").get(0).msg);
        Spinner dropdown = leagues.findViewById(R.id.leagues_dropdown);
        waitFor(() -> dropdown.getVisibility() == View.VISIBLE);
        // Three entries: the prompt at position 0 and two leagues.
        assertEquals(3, dropdown.getAdapter().getCount());
    }

    @Test
    public void pickingALeagueOpensItsStandingsWithTheComputedRecords() {
        Leagues leagues = open(Leagues.class, null);
        Spinner dropdown = leagues.findViewById(R.id.leagues_dropdown);
        waitFor(() -> dropdown.getVisibility() == View.VISIBLE);
        assertEquals("Select a league", dropdown.getAdapter().getItem(0));
        assertEquals("Coastal Adult League", dropdown.getAdapter().getItem(1));
        assertEquals("Valley Youth Hockey", dropdown.getAdapter().getItem(2));

        dropdown.setSelection(2);
        // The selection starts Standings asynchronously, so the test waits until an activity has
        // been started.
        waitFor(() -> shadowOf(leagues).peekNextStartedActivity() != null);
        Standings standings = follow(leagues, Standings.class);
        assertEquals("Valley Youth Hockey", standings.getTitle());
        View list = standings.findViewById(R.id.standings_list);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        // Records read wins - losses - ties, with 2 points for a win and 1 for a tie: 2-1-0 gives
        // 4, 1-1-1 gives 3 and 0-1-1 gives 1. Teams are ordered by points within each division.
        assertEquals("Bantam\n"
                + "1.  \nValley Sharks\n(4 PTS, 2 - 1 - 0)\n"
                + "2.  \nRiver Hawks\n(3 PTS, 1 - 1 - 1)\n"
                + "3.  \nLake Wolves\n(1 PTS, 0 - 1 - 1)\n"
                + "Midget - North\n"
                + "1.  \nForest Eagles\n(3 PTS, 1 - 0 - 1)\n"
                + "2.  \nMountain Bears\n(1 PTS, 0 - 1 - 1)\n", text(list));

        // once a league is picked, the picker leaves at once
        assertTrue(open(Leagues.class, null).isFinishing());

        // Back on these standings goes to the picker again
        standings.onBackPressed();
        assertFalse(((ApplicationWithGlobalVariables) standings.getApplication()).isRestart);
        assertFalse(follow(standings, Leagues.class).isFinishing());
    }
}
