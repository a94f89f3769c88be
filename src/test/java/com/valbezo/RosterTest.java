/*
 * Checks the Roster screen for a team. Skaters come first with goals, assists and (C)/(A) marks,
 * then goalies with saves and goals against. Tapping a player opens PlayerStats with the player's
 * id and team name, the schedule button opens Schedule, and choosing another team from the
 * dropdown reloads the list. It also covers a player tapped before the teams dropdown has loaded,
 * and a failed roster for a newly picked team.
 */
package com.valbezo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import java.util.List;

import org.junit.Test;

public class RosterTest extends ScreenTest {

    @Test
    public void skatersThenGoaliesWithMarksAndLinks() {
        Roster roster = openTeam(Roster.class);
        Spinner teams = roster.findViewById(R.id.teams_dropdown);
        ViewGroup list = roster.findViewById(R.id.roster_list);
        // The team dropdown and roster list load separately, so the wait covers both.
        waitFor(() -> teams.getVisibility() == View.VISIBLE && list.getVisibility() == View.VISIBLE);
        assertEquals("Forwards/Defensemen\nG\nA\n"
                + "Alex Brown\n2\n1\nBen Davis\n1\n1\nJohn Smith (C)\n4\n3\nMike Jones (A)\n1\n3\n"
                + "Goalies\nSV\nGA\nSam Carter\n5\n8\n", text(list));
        assertEquals("Valley Sharks", teams.getSelectedItem());

        // Child 0 is the skater heading row, so child 3 is the third skater, John Smith, player
        // 101.
        list.getChildAt(3).performClick();
        Intent toPlayerStats = shadowOf(roster).getNextStartedActivity();
        assertEquals(PlayerStats.class.getName(), toPlayerStats.getComponent().getClassName());
        assertEquals(101, toPlayerStats.getIntExtra("playerID", 0));
        // The intent carries the team name as well as the player id.
        assertEquals("Valley Sharks", toPlayerStats.getStringExtra("teamName"));

        roster.findViewById(R.id.to_schedule_button).performClick();
        assertEquals(1, follow(roster, Schedule.class).teamID);

        // Position 1 loads River Hawks, and the wait is on one of its players.
        teams.setSelection(1);
        waitFor(() -> text(list).contains("Joe Miller"));
        assertEquals("Forwards/Defensemen\nG\nA\n"
                + "Joe Miller (C)\n3\n2\nRyan White\n2\n2\nTom Clark\n1\n1\n"
                + "Goalies\nSV\nGA\nDan Lewis\n1\n6\n", text(list));
    }

    @Test
    public void aPlayerOpensBeforeTheTeamsHaveLoaded() {
        List<Runnable> fetches = queueFetches();
        Roster roster = open(Roster.class, intent(Roster.class, "seasonNumber", 2, "teamID", 1));
        // This runs the second held fetch, which fills the roster, and leaves the first pending,
        // so the teams dropdown has not loaded when the player is tapped.
        fetches.remove(1).run();
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) roster.findViewById(R.id.roster_list)).getChildAt(3).performClick();
        assertEquals(101, shadowOf(roster).getNextStartedActivity().getIntExtra("playerID", 0));
    }

    @Test
    public void anotherTeamWhoseRosterFailsShowsNoneOfTheLastTeamsPlayers() throws Exception {
        List<Runnable> fetches = queueFetches();
        Roster roster = openTeam(Roster.class);
        step(fetches);
        step(fetches);
        pickLosingServer(fetches, roster.findViewById(R.id.teams_dropdown), 1);
        // After another team is picked and its fetch fails, the list is emptied and the progress
        // bar stays up, so the old team's players are gone.
        assertEquals("", text(roster.findViewById(R.id.roster_list)));
        assertEquals(View.VISIBLE, roster.findViewById(R.id.rosterListProgressBar).getVisibility());
    }
}
