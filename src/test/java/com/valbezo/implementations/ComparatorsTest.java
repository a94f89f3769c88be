/*
 * Checks each comparator in com.valbezo.implementations. sorted() parses small JSON objects with
 * Gson, sorts them with the comparator, and returns one identifying field per item in the sorted
 * order. game() dates a schedule entry a number of days from today, so the schedule check gives
 * the same order on any run date.
 */
package com.valbezo.implementations;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.valbezo.parsejson.EventJSON;
import com.valbezo.parsejson.PlayerJSON;
import com.valbezo.parsejson.RosterJSON;
import com.valbezo.parsejson.ScoresJSON;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

import org.junit.Test;

public class ComparatorsTest {

    /** Parses each JSON object, sorts them and gives back the field that names each. */
    private static <T> List<String> sorted(Class<T> type, Comparator<T> order, Function<T, Object> name, String... json) {
        List<T> items = new ArrayList<>();
        for (String item : json) {
            items.add(new Gson().fromJson(item, type));
        }
        items.sort(order);
        List<String> names = new ArrayList<>();
        for (T item : items) {
            // String.valueOf lets numeric ids and string names be compared the same way against
            // the expected list.
            names.add(String.valueOf(name.apply(item)));
        }
        return names;
    }

    @Test
    public void leaguesSortWithoutCaseAfterThePrompt() {
        List<String> leagues = new ArrayList<>(Arrays.asList("b league", "Select a league", "A League", "C League"));
        leagues.sort(new LeaguesComparator());
        // The prompt comes before every league, and the rest ignore case: "A League" < "b league"
        // < "C League".
        assertEquals(Arrays.asList("Select a league", "A League", "b league", "C League"), leagues);
        leagues.sort(new LeaguesComparator().reversed());
        // Reversing moves the prompt to the end, so it is ordered as the smallest item rather than
        // pinned in place.
        assertEquals("Select a league", leagues.get(3));
    }

    @Test
    public void gamesSortByLevelThenTypeThenTime() {
        // Bantam games come before the Midget one, gtype 1 before 2 within a level, then time.
        // Time is compared as a time: "9:00:00" sorts before "21:00:00", which would sort after it
        // as a plain string.
        assertEquals(Arrays.asList("4", "3", "2", "1"), sorted(ScoresJSON.class, new GamesComparator(), ScoresJSON::getGame_id,
                "{game_id:1,level_name:'Midget',gtype_id:'1',time:'17:00:00'}",
                "{game_id:2,level_name:'Bantam',gtype_id:'2',time:'17:00:00'}",
                "{game_id:3,level_name:'Bantam',gtype_id:'1',time:'21:00:00'}",
                "{game_id:4,level_name:'Bantam',gtype_id:'1',time:'9:00:00'}"));
    }

    private static String game(int id, int daysFromToday) {
        Calendar day = Calendar.getInstance();
        // Calendar.add goes backwards for a negative count, so past games get earlier dates.
        day.add(Calendar.DATE, daysFromToday);
        return "{game_id:" + id + ",date:'" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime()) + "'}";
    }

    @Test
    public void scheduleSortsTodayThenUpcomingSoonestThenPastLatest() {
        // Today's game 3 comes first; then upcoming games, soonest first (5 at +2 days, 1 at +30);
        // then past games, latest first (2 at -1, 4 at -30).
        assertEquals(Arrays.asList("3", "5", "1", "2", "4"), sorted(ScoresJSON.class, new ScheduleComparator(), ScoresJSON::getGame_id,
                game(1, 30), game(2, -1), game(3, 0), game(4, -30), game(5, 2)));
        // two games today are neither before the other
        assertEquals(0, new ScheduleComparator().compare(new Gson().fromJson(game(1, 0), ScoresJSON.class),
                new Gson().fromJson(game(2, 0), ScoresJSON.class)));
    }

    @Test
    public void skatersComeBeforeGoaliesByPositionOrGoalieGames() {
        // Bob (D) and Cal (C) sort as skaters. Amy, listed as F but with two goalie games, sorts
        // after them and before Zed, the G.
        assertEquals(Arrays.asList("Bob", "Cal", "Amy", "Zed"), sorted(RosterJSON.class, new RosterComparator(), RosterJSON::getPlayer_name,
                "{player_name:'Zed',position:'G',goalie_games:0}",
                "{player_name:'Cal',position:'C',goalie_games:0}",
                "{player_name:'Amy',position:'F',goalie_games:2}",
                "{player_name:'Bob',position:'D',goalie_games:0}"));
    }

    @Test
    public void seasonsSortLatestYearFirst() {
        List<String> json = new ArrayList<>();
        for (String season : new String[] {"Spring 2014", "Fall 2013", "Summer 2014", "Winter 2014", "Fall 2014"}) {
            json.add("{season_name:'" + season + "'}");
        }
        // Years go newest first. Within 2014 the order is Fall, Winter, Spring, Summer, so Fall
        // 2013 comes last.
        assertEquals(Arrays.asList("Fall 2014", "Winter 2014", "Spring 2014", "Summer 2014", "Fall 2013"),
                sorted(PlayerJSON.class, new PlayerComparator(), PlayerJSON::getSeason_name, json.toArray(new String[0])));
        // the same season twice, as for a player with two teams in it
        assertEquals(0, new PlayerComparator().compare(new Gson().fromJson(json.get(0), PlayerJSON.class),
                new Gson().fromJson(json.get(0), PlayerJSON.class)));
    }

    @Test
    public void eventsSortByTheirTimeInPeriod() {
        List<String> json = new ArrayList<>();
        for (String time : new String[] {"10:00", "5:03.2", " 45 ", "1:05", "5:03.1"}) {
            json.add("{time_in_period:'" + time + "'}");
        }
        // Times are compared by value: " 45 " (45 seconds) comes first, tenths separate 5:03.1
        // from 5:03.2, and "10:00" comes last, though as a string it would sort before "5:03".
        assertEquals(Arrays.asList(" 45 ", "1:05", "5:03.1", "5:03.2", "10:00"),
                sorted(EventJSON.class, new EventsComparator(), EventJSON::getTime_in_period, json.toArray(new String[0])));
    }
}
