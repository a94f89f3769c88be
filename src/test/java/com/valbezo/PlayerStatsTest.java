/*
 * Checks the player statistics screen in two modes. From a roster, it shows a team caption button
 * and a players dropdown, and lists that player's seasons with the team, newest first. From the
 * search (teamID -1), it hides both controls, shows the player's name and lists every team.
 * playerStats() opens the screen and waits for the list.
 */
package com.valbezo;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PlayerStatsTest extends ScreenTest {

    private static PlayerStats playerStats(Object... extras) {
        PlayerStats playerStats = open(PlayerStats.class, intent(PlayerStats.class, extras));
        View list = playerStats.findViewById(R.id.player_stats_list);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        return playerStats;
    }

    private static String stats(PlayerStats playerStats) {
        return text(playerStats.findViewById(R.id.player_stats_list));
    }

    @Test
    public void fromARosterEachSeasonWithTheTeamLatestFirst() {
        PlayerStats playerStats = playerStats("leagueID", 1, "seasonNumber", 2, "divisionID", 10, "teamID", 1,
                "teamName", "Valley Sharks", "playerID", 105);
        Button team = playerStats.findViewById(R.id.team_caption);
        // The caption shows the team name in capitals.
        assertEquals("VALLEY SHARKS", team.getText().toString());
        // Player 105's seasons include Saves and Goals Against lines above the usual ones.
        assertEquals("Valley Sharks - Fall 2014\nSaves: 5\nGoals Against: 8\nGoals: 0\nAssists: 0\nPIM: 0\nGames Played: 4\n"
                + "Valley Sharks - Fall 2013\nSaves: 1\nGoals Against: 5\nGoals: 0\nAssists: 0\nPIM: 0\nGames Played: 2\n",
                stats(playerStats));

        Spinner players = playerStats.findViewById(R.id.players_dropdown);
        waitFor(() -> players.getVisibility() == View.VISIBLE);
        // The dropdown starts on the opened player. Picking position 2 reloads the list for John
        // Smith, so the wait is on his goal count.
        assertEquals("Sam Carter", players.getSelectedItem());
        assertEquals("John Smith", players.getItemAtPosition(2));
        players.setSelection(2);
        waitFor(() -> stats(playerStats).contains("Goals: 4"));
        assertEquals("Valley Sharks - Fall 2014\nGoals: 4\nAssists: 3\nPIM: 0\nGames Played: 4\n", stats(playerStats));

        // The caption button opens the team's Schedule.
        team.performClick();
        assertEquals(1, follow(playerStats, Schedule.class).teamID);

        // A player with no stats for the given team gets a hint to use the search, not an empty
        // list.
        assertEquals("No stats on this team. \n Try the player search for all stats.\n",
                stats(playerStats("seasonNumber", 2, "teamID", 2, "teamName", "River Hawks", "playerID", 103)));
    }

    @Test
    public void fromTheSearchThePlayersNameAndAllTeams() {
        PlayerStats playerStats = playerStats("teamID", -1, "playerID", 101, "playerName", "John Smith");
        // Search mode hides the team caption and player dropdown and shows the name from the
        // playerName extra.
        assertEquals(View.GONE, playerStats.findViewById(R.id.team_caption).getVisibility());
        assertEquals(View.GONE, playerStats.findViewById(R.id.players_dropdown).getVisibility());
        assertEquals("John Smith\n", text(playerStats.findViewById(R.id.player_caption)));
        // Both of the player's teams are listed, Valley Sharks for Fall 2014 and River Hawks for
        // Fall 2013.
        assertEquals("Valley Sharks - Fall 2014\nGoals: 4\nAssists: 3\nPIM: 0\nGames Played: 4\n"
                + "River Hawks - Fall 2013\nGoals: 5\nAssists: 0\nPIM: 2\nGames Played: 2\n", stats(playerStats));

        // A player with no stats anywhere gets a plain message.
        assertEquals("No stats to show.\n", stats(playerStats("teamID", -1, "playerID", 801, "playerName", "Jordan Pike")));
    }

    @Test
    public void anotherPlayerWhoseStatsFailShowsNoneOfTheLastPlayersAndIsGivenUp() throws Exception {
        List<Runnable> fetches = queueFetches();
        PlayerStats playerStats = open(PlayerStats.class, intent(PlayerStats.class, "seasonNumber", 2, "teamID", 1,
                "teamName", "Valley Sharks", "playerID", 105));
        // The first two held fetches run normally before another player is picked.
        step(fetches);
        step(fetches);
        pickLosingServer(fetches, playerStats.findViewById(R.id.players_dropdown), 2);
        // The previous player's stats are cleared as soon as another player is picked, even though
        // the new fetch fails.
        assertEquals("", stats(playerStats));
        // One attempt has already failed, so MAX_RETRIES remain before the progress bar hides and
        // the toast shows.
        assertEquals(MyActionBar.MAX_RETRIES, failUntilGivenUp(fetches));
        assertEquals(View.GONE, playerStats.findViewById(R.id.player_stats_main_progress_bar).getVisibility());
        assertEquals("Whoops, we can't access that data right now.", ShadowToast.getTextOfLatestToast());
    }
}
