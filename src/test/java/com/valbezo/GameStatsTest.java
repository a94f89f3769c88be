/*
 * Checks the game detail screen as reached by tapping a score in Games. tapScore opens Games for a
 * league, season and day, waits for the grid, taps the score cell of one row and follows to
 * GameStats. shown() joins the texts of seven sections with '|' so the whole screen compares as
 * one string. Later tests call GameStats' private line builders and ordinal through reflection,
 * using events parsed by Gson. The last test holds fetches back to count retries before the screen
 * gives up.
 */
package com.valbezo;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.valbezo.parsejson.EventJSON;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class GameStatsTest extends ScreenTest {

    /** GameStats as a tap on a game's score in Games opens it, once it has loaded. */
    static GameStats tapScore(int league, int season, long day, int row) {
        Games games = open(Games.class, intent(Games.class, "leagueID", league, "seasonNumber", season, "scoresDate", day));
        ViewGroup grid = games.findViewById(R.id.scores_grid);
        // The grid becomes visible only once the day has loaded, so its rows exist before the tap;
        // column 1 of a row is the score cell.
        waitFor(() -> grid.getVisibility() == View.VISIBLE);
        ((ViewGroup) grid.getChildAt(row)).getChildAt(1).performClick();
        GameStats gameStats = follow(games, GameStats.class);
        // GameStats has two progress bars, and this wait uses the second one disappearing as the
        // loaded state.
        waitFor(() -> gameStats.findViewById(R.id.gameStatsProgressBar2).getVisibility() == View.GONE);
        return gameStats;
    }

    static String shown(GameStats gameStats) {
        StringBuilder sb = new StringBuilder();
        // Sections are appended in screen order, each followed by '|', so a section with no text
        // leaves two '|' side by side.
        for (int id : new int[] {R.id.final_score_grid, R.id.game_date_time, R.id.scoring_summary_text,
                R.id.scoring_summary_list, R.id.penalty_summary_text, R.id.penalty_list, R.id.game_rosters_list}) {
            sb.append(text(gameStats.findViewById(id))).append("|");
        }
        return sb.toString();
    }

    @Test
    public void aFinalGameShowsItsScoringAndPenaltiesByPeriod() {
        // Row 1 of 10/11/2014 is a final that went to overtime. Goals and penalties are grouped
        // under period headings, a period without penalties says None, and the overtime goal has
        // no time.
        GameStats gameStats = tapScore(1, 2, day(2014, 10, 11), 1);
        assertEquals("Valley Sharks\n\nRiver Hawks\n3\nFinal\n4\n|10/11/2014 - 6:00 PM PDT\nRiver Rink\n|Scoring Summary\n|"
                + "1st Period\n06:00\nValley Sharks: John Smith\n12:00\nRiver Hawks: Ryan White\nAST - Joe Miller\n"
                + "2nd Period\n03:00\nRiver Hawks: PPG - Joe Miller\n14:00\nValley Sharks: Mike Jones\nAST - John Smith\n"
                + "3rd Period\n09:00\nRiver Hawks: Tom Clark\n19:10\nValley Sharks: Alex Brown\nAST - John Smith, Mike Jones\n"
                + "1st Overtime\nRiver Hawks: Joe Miller\nAST - Ryan White, Tom Clark\n\n|Penalty Summary\n|"
                + "1st Period\nNone\n\n"
                + "2nd Period\n02:10\nValley Sharks: Mike Jones, Slashing (Minor)\n"
                + "3rd Period\n05:00\nRiver Hawks: Ryan White, Delay of Game\n"
                + "1st Overtime\n01:00\nValley Sharks: Ben Davis, Roughing (Double Minor)\n||", shown(gameStats));

        ((ViewGroup) ((ViewGroup) gameStats.findViewById(R.id.final_score_grid)).getChildAt(0)).getChildAt(0).performClick();
        // The first cell of the final-score grid's first row is a team name, and tapping it opens
        // that team's Schedule.
        assertEquals(1, follow(gameStats, Schedule.class).teamID);
    }

    @Test
    public void shootoutsLaterOvertimesAndGoalsWithoutAScorer() {
        // Row 3 of 11/8/2014 is a playoff game. The header gains 'Playoff', a shorthanded goal
        // reads 'SHG - name', and shootout goals list only team names.
        String playoff = shown(tapScore(1, 2, day(2014, 11, 8), 3));
        assertEquals("Lake Wolves\n\nValley Sharks\n2\nFinal\n3\n|Playoff\n11/8/2014 - 7:30 PM PST\nValley Ice Center\n|",
                playoff.substring(0, playoff.indexOf("|Scoring") + 1));
        assertEquals("1st Period\n10:00\nLake Wolves: SHG - Chris Young\n",
                playoff.substring(playoff.indexOf("1st Period"), playoff.indexOf("2nd Period")));
        assertEquals("Shootout\nValley Sharks\n\nLake Wolves\n\nValley Sharks\n\n|",
                playoff.substring(playoff.indexOf("Shootout"), playoff.indexOf("Penalty Summary")));

        // League 2's game on 1/17/2015 has a power-play goal with no scorer, shown as the team
        // name plus PPG. It also has a second overtime, whose heading is read by starting 4
        // characters before 'Overtime'.
        String overtimes = shown(tapScore(2, 3, day(2015, 1, 17), 1));
        assertEquals("2nd Period\n08:00\nHarbor Kings PPG\n",
                overtimes.substring(overtimes.indexOf("2nd Period"), overtimes.indexOf("3rd Period")));
        assertEquals("2nd Overtime\nHarbor Kings: Mark Scott\n\n|",
                overtimes.substring(overtimes.indexOf("Overtime") - 4, overtimes.indexOf("Penalty Summary")));
    }

    @Test
    public void anUnplayedGameShowsBothRosters() {
        // An unplayed game shows 'No stats yet', empty scoring and penalty sections, and both
        // possible rosters. The rosters are laid out one player from each team per row, with an
        // empty cell where the shorter roster runs out.
        assertEquals("River Hawks\n\nValley Sharks\n\nNo stats yet\n\n|1/10/2031 - 7:30 PM PST\nValley Ice Center\n||"
                + "|Possible Game Rosters\n||River Hawks\nValley Sharks\nDan Lewis\nAlex Brown\nJoe Miller\nBen Davis\n"
                + "Ryan White\nJohn Smith\nTom Clark\nMike Jones\n\nSam Carter\n|", shown(tapScore(1, 2, day(2031, 1, 10), 1)));
        String oneSideEmpty = shown(tapScore(1, 2, day(2031, 1, 10), 5));
        // Everything after the last '||' is the roster section. The team with no players shows 'No
        // players to show', and the other team's players follow with empty cells opposite them.
        assertEquals("Forest Eagles\nMountain Bears\nNo players to show\n\n\nLuke Hall\n\nNick Allen\n|",
                oneSideEmpty.substring(oneSideEmpty.lastIndexOf("||") + 2));
    }

    @Test
    public void aGameWithoutEventsHidesTheHeadings() {
        // A game with no events leaves the scoring and penalty headings and lists empty; only the
        // score, date and rink show.
        assertEquals("Forest Eagles\n\nMountain Bears\n2\nFinal\n2\n|10/4/2014 - 9:00 PM PDT\nNorth Rink\n||\n||||",
                shown(tapScore(1, 2, day(2014, 10, 4), 3)));
    }

    private static String line(String method, String eventJson) throws Exception {
        Method line = GameStats.class.getDeclaredMethod(method, EventJSON.class);
        line.setAccessible(true);
        // buildActivity().get() gives an activity whose lifecycle hasn't run, so only the method's
        // text building is exercised. Gson's fromJson reads the single-quoted JSON leniently.
        return (String) line.invoke(Robolectric.buildActivity(GameStats.class).get(), new Gson().fromJson(eventJson, EventJSON.class));
    }

    private static String goal(int flags, String scorer) throws Exception {
        // The event has the given flags and scorer and no assistants. Its team name uses '+' for a
        // space and ends in a space.
        return line("makeScoringLine", "{team_name:'Bay+Blades ',goal_name:'" + scorer
                + "',ass1_name:'',ass2_name:'',flags:'" + flags + "'}");
    }

    @Test
    public void scoringLinesNameEachFlag() throws Exception {
        // These are the expected labels for flags 0 to 9. An empty entry means no label and no ' -
        // ' separator.
        String[] flags = {"", "PPG", "SHG", "", "", "PPG", "SHG", "PPG", "SHG", "Shootout"};
        for (int flag = 0; flag < flags.length; flag++) {
            // 'KYLE++ADAMS' comes out as 'Kyle Adams', so a run of '+' becomes one space and each
            // word is title-cased.
            assertEquals("Bay Blades: " + flags[flag] + (flags[flag].isEmpty() ? "" : " - ") + "Kyle Adams",
                    goal(flag, "KYLE++ADAMS"));
        }
        // With an empty scorer the line is the team name and the label, with no colon.
        assertEquals("Bay Blades PPG", goal(1, ""));
        // Assistants go on a second line after 'AST - ', joined by a comma and normalised the same
        // way, including the lower-case 'eric+green'.
        assertEquals("Bay Blades: SHG - Kyle Adams\nAST - Mark Scott, Eric Green", line("makeScoringLine",
                "{team_name:'Bay+Blades',goal_name:'Kyle+Adams',ass1_name:'Mark++Scott',ass2_name:'eric+green',flags:'2'}"));
    }

    @Test
    public void penaltyLinesLeaveOutAnUnknownSeverityAndAnEmptyPlayer() throws Exception {
        // A known severity constant becomes words in parentheses: GAME_MISCONDUCT reads 'Game
        // Misconduct'.
        assertEquals("Bay Blades: Kyle Adams, Tripping (Game Misconduct)", line("makePenaltyLine",
                "{team_name:'Bay+Blades',player_name:'Kyle+Adams',penalty_name:'Tripping',pealty_type:'GAME_MISCONDUCT'}"));
        // An unrecognised severity drops the parentheses, an empty player drops 'name, ', and the
        // penalty name's doubled and trailing spaces collapse.
        assertEquals("Bay Blades: Too Many Men", line("makePenaltyLine",
                "{team_name:'Bay+Blades',player_name:'',penalty_name:'Too  Many Men ',pealty_type:'unknown'}"));
    }

    @Test
    public void overtimesTakeEnglishOrdinals() throws Exception {
        // ordinal is static, so it is invoked with a null target.
        Method ordinal = GameStats.class.getDeclaredMethod("ordinal", int.class);
        ordinal.setAccessible(true);
        StringBuilder sb = new StringBuilder();
        // 11 to 13, 111 and 112 take 'th', while 21 to 23 take st, nd and rd. This shows that the
        // last two digits are checked before the last one.
        for (int i : new int[] {1, 2, 3, 4, 11, 12, 13, 21, 22, 23, 111, 112}) {
            sb.append(ordinal.invoke(null, i)).append(' ');
        }
        assertEquals("1st 2nd 3rd 4th 11th 12th 13th 21st 22nd 23rd 111th 112th ", sb.toString());
    }

    @Test
    public void aGameWhoseDataCantBeFetchedIsRetriedThenGivenUp() throws Exception {
        List<Runnable> fetches = queueFetches();
        String game = "{game_id:'10',date:'2031-01-10',time:'19:30:00',timezn:'America/Los_Angeles',location:'Valley Ice Center',"
                + "gtype_id:'1',level_id:'10',level_name:'Bantam',home_id:'1',home_team:'Valley Sharks',away_id:'2',away_team:'River Hawks'";
        GameStats unplayed = open(GameStats.class, intent(GameStats.class, "seasonNumber", 2, "score", game + "}"));
        // the away team's roster comes, the home team's doesn't
        stepLosingServer(fetches, 1);
        assertEquals(View.VISIBLE, unplayed.findViewById(R.id.gameStatsProgressBar2).getVisibility());
        // One attempt for the home roster has already failed, so MAX_RETRIES further failures come
        // before the progress bar goes and the toast shows.
        assertEquals(MyActionBar.MAX_RETRIES, failUntilGivenUp(fetches));
        assertEquals(View.GONE, unplayed.findViewById(R.id.gameStatsProgressBar2).getVisibility());
        assertEquals("Whoops, we can't access that data right now.", ShadowToast.getTextOfLatestToast());

        // Adding goal counts makes the same game a played one, which uses the other progress bar;
        // here every attempt fails, the first one included.
        GameStats played = open(GameStats.class, intent(GameStats.class, "seasonNumber", 2, "score",
                game + ",home_goals:'3',away_goals:'2'}"));
        assertEquals(MyActionBar.MAX_RETRIES + 1, failUntilGivenUp(fetches));
        assertEquals(View.GONE, played.findViewById(R.id.gameStatsProgressBar).getVisibility());
    }
}
