/*
 * Checks the Games screen for league 1, season 2. The day's grid lists level headers, bookings and
 * games with either times or scores, and bolds the winner. Team names link to Schedule, and the
 * score links to GameStats with the game passed as a JSON extra. games() is also used by
 * ChangeDayTest, and grid() waits until the grid is shown.
 */
package com.valbezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valbezo.parsejson.ScoresJSON;

import org.junit.Test;

public class GamesTest extends ScreenTest {

    static Games games(long date) {
        return open(Games.class, intent(Games.class, "leagueID", 1, "seasonNumber", 2, "scoresDate", date));
    }

    static ViewGroup grid(Games games) {
        ViewGroup grid = games.findViewById(R.id.scores_grid);
        waitFor(() -> grid.getVisibility() == View.VISIBLE);
        return grid;
    }

    @Test
    public void aDayShowsFinalScoresBookingsAndLinks() {
        Games games = games(day(2014, 11, 8));
        ViewGroup grid = grid(games);
        assertEquals("Sat 11/8/2014\n", text(games.findViewById(R.id.score_date_picker)));
        // On 11/8/2014 the grid holds a level header, then a booking with only a time, then a
        // playoff header, then a game laid out as away, score, home.
        assertEquals("Bantam\n\n5:00 PM PST\n\nBantam - Playoff\nLake Wolves\n2 - 3\nValley Sharks\n", text(grid));

        // the booking with no home team has no links
        ViewGroup booking = (ViewGroup) grid.getChildAt(1);
        // None of the booking's three cells takes a click.
        for (int i = 0; i < 3; i++) {
            assertFalse(booking.getChildAt(i).hasOnClickListeners());
        }

        ViewGroup game = (ViewGroup) grid.getChildAt(3);
        TextView away = (TextView) game.getChildAt(0);
        TextView home = (TextView) game.getChildAt(2);
        // Home won 3 to 2, so only the home name is bold; the away check also allows a null
        // typeface.
        assertEquals(Typeface.BOLD, home.getTypeface().getStyle());
        assertFalse(away.getTypeface() != null && away.getTypeface().isBold());

        home.performClick();
        Intent toSchedule = shadowOf(games).getNextStartedActivity();
        assertEquals(Schedule.class.getName(), toSchedule.getComponent().getClassName());
        assertEquals(1, toSchedule.getIntExtra("teamID", 0));
        // The Schedule intent carries team 1 and division 10.
        assertEquals(10, toSchedule.getIntExtra("divisionID", 0));

        game.getChildAt(1).performClick();
        Intent toGameStats = shadowOf(games).getNextStartedActivity();
        assertEquals(GameStats.class.getName(), toGameStats.getComponent().getClassName());
        // The score cell passes the whole game as JSON in 'score'; here it is game 7.
        assertEquals(7, (int) new Gson().fromJson(toGameStats.getStringExtra("score"), ScoresJSON.class).getGame_id());
    }

    @Test
    public void upcomingGamesShowTheirTimeAndZone() {
        // Unplayed games show the start time and zone in place of a score.
        ViewGroup grid = grid(games(day(2031, 1, 10)));
        assertEquals("Bantam\nRiver Hawks\n7:30 PM PST\nValley Sharks\n\n9:00 PM PST\nLake Wolves\n"
                + "Midget\nForest Eagles\n8:00 PM PST\nMountain Bears\n", text(grid));
    }
}
