/*
 * Drives the Schedule screen for team 1 under Robolectric. The first test waits for the real
 * fetches, then checks the listed games, the team dropdown, and the screens that a game row and
 * the buttons open. It then switches to another team. The second test queues the fetches through
 * ScreenTest so each one can be run or failed by hand, in order, and it follows a different team's
 * failing fetch until the screen gives up.
 */
package com.valbezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.valbezo.parsejson.ScoresJSON;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ScheduleTest extends ScreenTest {

    @Test
    public void aTeamsGamesWithResultsSeenFromThatTeamAndItsLinks() {
        Schedule schedule = openTeam(Schedule.class);
        Spinner teams = schedule.findViewById(R.id.teams_dropdown);
        ViewGroup list = schedule.findViewById(R.id.schedule_list);
        // The dropdown and the list fill from background fetches, so they are waited on together;
        // waitFor keeps pumping the main looper until both show.
        waitFor(() -> teams.getVisibility() == View.VISIBLE && list.getVisibility() == View.VISIBLE);
        // text() puts each visible TextView on its own line, so each game gives a date line and an
        // opponent line. The win or loss letter follows the selected team while the score keeps
        // its order: the same October 8 game reads "at Lake Wolves (W 4 - 1)" here and "vs. Valley
        // Sharks (L 4 - 1)" in Lake Wolves' list below.
        assertEquals("Upcoming\n"
                + "Friday, January 10, 2031\nvs. River Hawks (7:30 PM PST)\n"
                + "Friday, January 17, 2031 - Playoff\nat River Hawks (7:30 PM PST)\n"
                + "Past\n"
                + "Saturday, November 8, 2014 - Playoff\nvs. Lake Wolves (W 2 - 3)\n"
                + "Saturday, October 11, 2014\nat River Hawks (L 3 - 4)\n"
                + "Wednesday, October 8, 2014\nat Lake Wolves (W 4 - 1)\n"
                + "Saturday, October 4, 2014\nvs. River Hawks (W 2 - 3)\n", text(list));
        assertEquals("Lake Wolves", teams.getItemAtPosition(0));
        assertEquals("River Hawks", teams.getItemAtPosition(1));
        // The selection is team 1, which openTeam passes in the extras, while the other teams take
        // positions 0 and 1.
        assertEquals("Valley Sharks", teams.getSelectedItem());

        ((ViewGroup) list.getChildAt(9)).getChildAt(0).performClick();
        // The clicked row hands its game to the game-stats screen as JSON in the "score" extra,
        // and Gson reads it back here as game 7.
        Intent toGameStats = shadowOf(schedule).getNextStartedActivity();
        assertEquals(7, (int) new Gson().fromJson(toGameStats.getStringExtra("score"), ScoresJSON.class).getGame_id());
        schedule.findViewById(R.id.to_roster_button).performClick();
        // The roster screen is opened with this screen's team id, 1.
        assertEquals(1, follow(schedule, Roster.class).teamID);
        schedule.findViewById(R.id.scores_button).performClick();
        assertNotNull(follow(schedule, Games.class));
        schedule.findViewById(R.id.standings_button).performClick();
        assertNotNull(follow(schedule, Standings.class));

        // another team, with a tie and an opponent still to be decided
        teams.setSelection(0);
        // The list is already visible from the last team, so the wait is for content that only the
        // new team has.
        waitFor(() -> text(list).contains("TBD"));
        // A tie shows as T, and a game whose opponent is not yet decided shows "TBD".
        assertEquals("Upcoming\n"
                + "Friday, January 10, 2031\nvs. TBD (9:00 PM PST)\n"
                + "Past\n"
                + "Saturday, November 8, 2014 - Playoff\nat Valley Sharks (L 2 - 3)\n"
                + "Wednesday, October 8, 2014\nvs. Valley Sharks (L 4 - 1)\n"
                + "Wednesday, October 8, 2014\nat River Hawks (T 2 - 2)\n", text(list));
    }

    @Test
    public void anotherTeamWhoseGamesFailShowsNoneOfTheLastTeamsAndIsGivenUp() throws Exception {
        // Fetches must be queued before the screen opens, so its first fetches land in the list
        // instead of running at once.
        List<Runnable> fetches = queueFetches();
        Schedule schedule = openTeam(Schedule.class);
        // Each step removes one queued fetch, so the screen must have started at least two; both
        // run with the server reachable.
        step(fetches);
        step(fetches);
        pickLosingServer(fetches, schedule.findViewById(R.id.teams_dropdown), 0);
        // The list is emptied when the new team is picked, so team 1's games never stay on screen
        // under another team.
        assertEquals("", text(schedule.findViewById(R.id.schedule_list)));
        // One failed fetch came from the pick itself. failUntilGivenUp counts only the retries
        // that follow it, so exactly MAX_RETRIES retries came before the queue stayed empty.
        assertEquals(MyActionBar.MAX_RETRIES, failUntilGivenUp(fetches));
        // Once the retries stop, the spinner is hidden and a toast reports the failure.
        assertEquals(View.GONE, schedule.findViewById(R.id.scheduleListProgressBar).getVisibility());
        assertEquals("Whoops, we can't access that data right now.", ShadowToast.getTextOfLatestToast());
    }
}
