/*
 * Checks the Standings screen for league 1, season 2: a row's text, its logo loading late, the
 * Schedule intent that a row click starts, and the scores button. A second test checks the message
 * shown for league 9, whose standings reply is empty.
 */
package com.valbezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

public class StandingsTest extends ScreenTest {

    @Test
    public void rowsShowPlaceTeamLogoAndRecordAndLeadOn() {
        Standings standings = open(Standings.class, intent(Standings.class, "leagueID", 1, "seasonNumber", 2,
                "appTitle", "Valley Youth Hockey"));
        ViewGroup list = standings.findViewById(R.id.standings_list);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        View hawks = list.getChildAt(2);
        // Child 2 of the list is the River Hawks row. Its place, team and points-with-record lines
        // each become one line of text: 3 points from 1 win, 1 loss and 1 tie.
        assertEquals("2.  \nRiver Hawks\n(3 PTS, 1 - 1 - 1)\n", text(hawks));
        TextView team = hawks.findViewById(R.id.standings_team);
        // The logo is fetched separately after the row's text is shown, so the wait is for the
        // left compound drawable to be set.
        waitFor(() -> team.getCompoundDrawables()[0] != null);

        hawks.performClick();
        Intent toSchedule = org.robolectric.Shadows.shadowOf(standings).getNextStartedActivity();
        assertEquals(Schedule.class.getName(), toSchedule.getComponent().getClassName());
        // The Schedule intent carries the team's own id, 2, along with division 10 and this
        // screen's season.
        assertEquals(2, toSchedule.getIntExtra("teamID", 0));
        assertEquals(10, toSchedule.getIntExtra("divisionID", 0));
        assertEquals(2, toSchedule.getIntExtra("seasonNumber", 0));

        standings.findViewById(R.id.scores_button).performClick();
        assertNotNull(follow(standings, Games.class));
    }

    @Test
    public void aLeagueWithoutStandingsSaysSo() {
        Standings standings = open(Standings.class, intent(Standings.class, "leagueID", 9, "seasonNumber", 9));
        View list = standings.findViewById(R.id.standings_list);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals("No standings to show.\n", text(list));
    }
}
