/*
 * Shows one game's detail screen from a ScoresJSON that arrives as a JSON string in the intent
 * extra "score". After the team header and the date line are built, a missing goal total on either
 * side is treated as a game not yet played: two team rosters are fetched and listed side by side.
 * Otherwise the game's events are fetched, sorted, sorted into per-period buckets and shown as a
 * scoring summary and a penalty summary. The two background tasks write their results into fields
 * of the activity (parsedRoster1/2, parsedEvents, overtimeGoal, overtimePenalties, maxWidth) and
 * into the static PERIOD_TYPES table, which onPostExecute then reads on the UI thread.
 */
package com.valbezo;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.splunk.mint.Mint;
import com.squareup.picasso.Picasso;
import com.valbezo.implementations.EventsComparator;
import com.valbezo.implementations.PicassoTextViewTop;
import com.valbezo.implementations.RosterComparatorAlphabetic;
import com.valbezo.parsejson.EventJSON;
import com.valbezo.parsejson.EventsJSONOuter;
import com.valbezo.parsejson.RosterJSON;
import com.valbezo.parsejson.RosterJSONOuter;
import com.valbezo.parsejson.ScoresJSON;

import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.text.WordUtils;

/**
 * Activity with two inner AsyncTask subclasses, one for rosters and one for game events, plus
 * string builders for goal and penalty lines.
 */
public class GameStats extends MyActionBar {

    /**
     * Each row holds a period code as it appears in EventJSON.getPeriod(), the header text, a goal
     * list, a penalty list and a flag that is false only for the shootout row. The shootout row
     * has no penalty list, so any code that reaches index 3 first checks index 4. The table is
     * static, so it outlives a single activity instance, and GetEventsAsync replaces the lists
     * before each load.
     */
    private static final Object[][] PERIOD_TYPES = {
            { "1",   "1st Period", initGameEventsList(), initGameEventsList(), true },
            { "2",   "2nd Period", initGameEventsList(), initGameEventsList(), true },
            { "3",   "3rd Period", initGameEventsList(), initGameEventsList(), true },
            { "SO1", "Shootout",   initGameEventsList(), null,                 false }
    };

    /**
     * Parsed from the intent in getGameFromIntent; every later method reads it and assumes it is
     * non-null.
     */
    private ScoresJSON score;
    /**
     * Filled by GetEventsAsync.doInBackground; null after a failed request means a retry, and an
     * empty list means "no stats".
     */
    private List<EventJSON> parsedEvents;
    /**
     * Widest measured time text among event rows, used afterwards to line up the time column of
     * every row tagged "StatsLine".
     */
    private int maxWidth = 0;
    /**
     * Away roster (1) and home roster (2), matching the left and right columns of the header.
     */
    private List<RosterJSON> parsedRoster1, parsedRoster2;
    /**
     * Only one overtime goal is kept; if several events qualify, the last one seen in sorted order
     * wins.
     */
    private EventJSON overtimeGoal = null;
    /**
     * Keyed by overtime number parsed from periods such as "OT2", so iteration runs in numeric
     * order, and "OT10" comes after "OT2" rather than between "OT1" and "OT2".
     */
    private TreeMap<Integer, ArrayList<EventJSON>> overtimePenalties = new TreeMap<Integer, ArrayList<EventJSON>>();

    // Goal flag labels, indexed by the event's flag value
    private final String[] goalFlags = { "", "PPG", "SHG", "", "", "PPG", "SHG", "PPG", "SHG", "Shootout" };

    /**
     * Builds an English ordinal suffix from the last one and two digits; the mod100 checks send
     * the teens to "th". Examples: 1 gives "1st", 11 gives "11th", 22 gives "22nd", 113 gives
     * "113th".
     */
    private static String ordinal(int i) {
        int mod100 = i % 100;
        int mod10 = i % 10;
        if (mod10 == 1 && mod100 != 11) {
            return i + "st";
        }
        if (mod10 == 2 && mod100 != 12) {
            return i + "nd";
        }
        if (mod10 == 3 && mod100 != 13) {
            return i + "rd";
        }
        return i + "th";
    }

    // Empty list conveniently typed for these types of arrays above
    private static ArrayList<EventJSON> initGameEventsList() {
        // A fresh list each call, so no two period slots ever share one list.
        return new ArrayList<EventJSON>();
    }

    /**
     * Delegates the framework setup to initGameStats, which must run first because every
     * findViewById below depends on the layout it sets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initGameStats(savedInstanceState);

        // Start to pull Bundle data
        boolean intentHasScore = getGameFromIntent();

        // Without a score nothing can be drawn, so both summary headings and dividers are hidden,
        // both spinners are removed, and no task is started.
        if (!intentHasScore) {
            Toast.makeText(this, "Whoops, we can't access that data right now.", Toast.LENGTH_LONG).show();
            ProgressBar progBar = findViewById(R.id.gameStatsProgressBar);
            ProgressBar progBar2 = findViewById(R.id.gameStatsProgressBar2);
            View gameStatsDivider1 = findViewById(R.id.game_stats_divider1);
            View gameStatsDivider2 = findViewById(R.id.game_stats_divider2);
            TextView scoringSummaryText = findViewById(R.id.scoring_summary_text);
            TextView penaltySummaryText = findViewById(R.id.penalty_summary_text);
            gameStatsDivider1.setVisibility(View.INVISIBLE);
            gameStatsDivider2.setVisibility(View.INVISIBLE);
            scoringSummaryText.setVisibility(View.INVISIBLE);
            penaltySummaryText.setVisibility(View.INVISIBLE);
            progBar.setVisibility(View.GONE);
            progBar2.setVisibility(View.GONE);
        }
        else {
            LinearLayout finalScore = findViewById(R.id.final_score_grid);
            LayoutInflater inflater = LayoutInflater.from(this);
            View gridItem = inflater.inflate(R.layout.games_grid_item, finalScore, false);

            makeGameScoreDisplay(gridItem);

            finalScore.addView(gridItem);

            makeDateAndTimeDisplay();

            // A null goal count on either side is taken to mean the game has not been played, so
            // rosters are shown in place of events.
            if (score.getHome_goals() == null || score.getAway_goals() == null) {
                setupGameRosters(finalScore, inflater);
            } else {
                setupGameStats(finalScore, inflater);
            }
        }
    }

    /**
     * Reuses the penalty heading as the roster heading and hides the scoring heading and second
     * divider; the middle cell of the score row reads "No stats yet". The roster task started last
     * fills the list in.
     */
    private void setupGameRosters(LinearLayout finalScore, LayoutInflater inflater) {

        View gameStatsDivider1 = findViewById(R.id.game_stats_divider1);
        View gameStatsDivider2 = findViewById(R.id.game_stats_divider2);
        TextView scoringSummaryText = findViewById(R.id.scoring_summary_text);
        TextView penaltySummaryText = findViewById(R.id.penalty_summary_text);
        ProgressBar progBar = findViewById(R.id.gameStatsProgressBar);
        ProgressBar progBar2 = findViewById(R.id.gameStatsProgressBar2);

        // Give the first divider a top margin
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gameStatsDivider1.getLayoutParams());
        // Margins here are in raw pixels, not dp.
        params.setMargins(0, 20, 0, 0);
        gameStatsDivider1.setLayoutParams(params);
        scoringSummaryText.setVisibility(View.GONE);
        gameStatsDivider2.setVisibility(View.GONE);
        penaltySummaryText.setText("Possible Game Rosters");
        progBar.setVisibility(View.GONE);
        // Left INVISIBLE rather than GONE so the spinner keeps its space; the roster task makes it
        // visible again in onPreExecute.
        progBar2.setVisibility(View.INVISIBLE);
        View gridItem = inflater.inflate(R.layout.game_stats_grid_item, finalScore, false);
        gridItem.setPadding(0, 5, 0, 0);
        TextView scoreText = gridItem.findViewById(R.id.text_view_grid_item2_stats);
        scoreText.setText(Html.fromHtml("<b>No stats yet</b>"));
        finalScore.addView(gridItem);
        new GetGameRostersAsync(this).execute();

    }

    /**
     * Adds a second row under the team header with away goals on the left and home goals on the
     * right, matching the header order, then starts the events task.
     */
    private void setupGameStats(LinearLayout finalScore, LayoutInflater inflater) {
        // Layout inflated, now we can add more programmatic things

        View gridItem = inflater.inflate(R.layout.game_stats_grid_item, finalScore, false);
        gridItem.setPadding(0, 5, 0, 0);
        TextView team1TextData = gridItem.findViewById(
                R.id.text_view_grid_item1_stats);
        TextView team2TextData = gridItem.findViewById(
                R.id.text_view_grid_item3_stats);

        // Concatenating with "" turns the boxed goal count into text; the caller has already
        // checked it for null.
        team1TextData.setText("" + score.getAway_goals());
        team1TextData.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.large));
        TextView scoreText = gridItem.findViewById(R.id.text_view_grid_item2_stats);

        scoreText.setText(Html.fromHtml("<b>Final</b>"));

        team2TextData.setText("" + score.getHome_goals());
        team2TextData.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.large));

        finalScore.addView(gridItem);

        new GetEventsAsync(this).execute();
    }

    /**
     * Builds "[game type line] date - time zone" plus the location on a second line. The game type
     * name is prefixed only when gtype_id is not 1. Date uses M/d/yyyy without zero padding, and
     * time uses a 12-hour clock with AM or PM in US locale.
     */
    private void makeDateAndTimeDisplay() {
        TextView gameDateTime = findViewById(R.id.game_date_time);
        SimpleDateFormat gameTimeShort = new SimpleDateFormat("h:mm a", Locale.US);
        String timeForDisplay = gameTimeShort.format(score.getTime()) + " " + score.getTimezn();
        SimpleDateFormat gameDateShort = new SimpleDateFormat("M/d/yyyy", Locale.US);
        String dateForDisplay = gameDateShort.format(score.getDate());
        gameDateTime.setText(
                (score.getGtype_id()
                        != 1 ? score.getGtype_name() + "\n" : "")
                        + dateForDisplay
                        + " - "
                        + timeForDisplay
                        + "\n"
                        + score.getLocation()
        );
    }

    /**
     * Fills the header row. A team id of 0 marks a side with no team: its icon drawables are
     * cleared and its name is not set. A logo is loaded only when its URL is non-empty, resized to
     * 48 by 48 pixels.
     */
    private void makeGameScoreDisplay(View gridItem) {
        PicassoTextViewTop team1Text = gridItem.findViewById(
                R.id.text_view_grid_item1);
        TextView middleText = gridItem.findViewById(
                R.id.text_view_grid_item2);
        PicassoTextViewTop team2Text = gridItem.findViewById(
                R.id.text_view_grid_item3);

        if (score.getAway_id() == 0) {
            team1Text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            team1Text.setText(score.getAway_team());
        }

        if (score.getHome_id() == 0) {
            team2Text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            team2Text.setText(score.getHome_team());
        }

        // The middle cell never shows an icon, so any drawables from the layout are removed.
        middleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        if (score.getAway_smlogo() != null && score.getAway_smlogo().length() > 0) {
            Picasso.with(this)
                    .load(score.getAway_smlogo())
                    .resize(48, 48)
                    .into(team1Text);
        }

        if (score.getHome_smlogo() != null && score.getHome_smlogo().length() > 0) {
            Picasso.with(this)
                    .load(score.getHome_smlogo())
                    .resize(48, 48)
                    .into(team2Text);
        }

        setToScheduleButtons(team1Text, team2Text);
    }

    /**
     * Only sides with a positive team id get a click handler, so a side with id 0 cannot be
     * tapped. A tap stores that team and the game's level as teamID and divisionID, then opens
     * Schedule with the standard extras.
     */
    private void setToScheduleButtons(PicassoTextViewTop team1Text, PicassoTextViewTop team2Text) {
        if (score.getAway_id() > 0) {
            team1Text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    teamID = score.getAway_id();
                    Intent toSchedule = new Intent(GameStats.this, Schedule.class);
                    divisionID = score.getLevel_id();
                    addStandardExtras(toSchedule);
                    startActivity(toSchedule);
                }
            });
        }

        if (score.getHome_id() > 0) {
            team2Text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    teamID = score.getHome_id();
                    Intent toSchedule = new Intent(GameStats.this, Schedule.class);
                    divisionID = score.getLevel_id();
                    addStandardExtras(toSchedule);
                    startActivity(toSchedule);
                }
            });
        }
    }

    /**
     * Returns true only when the "score" extra is present and Gson parses it without a
     * JsonParseException. A parse failure is reported to Mint together with the raw string; a
     * missing extra is logged as an event.
     */
    private boolean getGameFromIntent() {
        boolean intentHasScore;
        Bundle extras;

        if (getIntent() != null
                && getIntent().getExtras() != null
                && getIntent().hasExtra("score")) {

            extras = getIntent().getExtras();
            try {
                // The extra is expected as a JSON string rather than a Parcelable, so it is read
                // with getString and decoded here.
                score = new Gson().fromJson(extras.getString("score"), ScoresJSON.class);
                intentHasScore = true;
            } catch (JsonParseException e) {
                HashMap<String, Object> exceptionMap = new HashMap<String, Object>();
                exceptionMap.put("nonJsonString", extras.getString("score"));
                Mint.logExceptionMap(exceptionMap, e);
                intentHasScore = false;
            }
        } else {
            Mint.logEvent("GameStats did not load score properly.");
            intentHasScore = false;
        }
        return intentHasScore;
    }

    /**
     * Called from onCreate, so super.onCreate still runs before setContentView, as the framework
     * requires.
     */
    private void initGameStats(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_stats);

        headerLinks();
    }

    /**
     * Fetches both teams' rosters for the current season and lists the players alphabetically in
     * two columns. It fills R.id.game_rosters_list, held in the field named scoringSummaryList.
     */
    private class GetGameRostersAsync extends AsyncTask<Void, Void, Void> {
        private final Context context;
        private ProgressBar progBar;
        private ProgressBar progBar2;

        private LinearLayout scoringSummaryList;
        private LinearLayout penaltyList;

        public GetGameRostersAsync(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Both lists are emptied before a load, so a restarted task does not stack rows on top
            // of an earlier attempt.
            scoringSummaryList = findViewById(R.id.game_rosters_list);
            penaltyList = findViewById(R.id.penalty_list);
            scoringSummaryList.removeAllViews();
            penaltyList.removeAllViews();

            // Progress bar animation
            progBar = findViewById(R.id.gameStatsProgressBar);
            progBar2 = findViewById(R.id.gameStatsProgressBar2);
            progBar2.setVisibility(View.VISIBLE);

            connectedToInternet();
        }

        /**
         * Runs the two roster requests one after the other. If either request or parse yields
         * null, the NullPointerException is swallowed and a null roster makes onPostExecute
         * start a new task.
         */
        @Override
        protected Void doInBackground(Void... params) {

            try {

                HashMap<String, String> params1 = new HashMap<String, String>();
                HashMap<String, String> params2 = new HashMap<String, String>();

                // Params for giving to the API
                params1.put("team_id", "" + score.getAway_id());
                // seasonNumber is not declared in this class; the same season is sent for both
                // teams.
                params1.put("season_id", "" + seasonNumber);
                params2.put("team_id", "" + score.getHome_id());
                params2.put("season_id", "" + seasonNumber);

                URL url1 = ConnectionUtil.generateURL("get_roster", params1, context);
                URL url2 = ConnectionUtil.generateURL("get_roster", params2, context);

                // Both connections are opened before either body is parsed, and both must succeed;
                // one failed request discards the pair.
                Reader readerGameStats = ConnectionUtil.connectToServer(url1, context);
                Reader readerGameStats2 = ConnectionUtil.connectToServer(url2, context);

                // Create lists of players
                parsedRoster1 = new Gson()
                        .fromJson(readerGameStats, RosterJSONOuter.class).getPlayers();
                parsedRoster2 = new Gson()
                        .fromJson(readerGameStats2, RosterJSONOuter.class).getPlayers();
                // The readers are closed only on the success path; on an exception they stay open.
                readerGameStats.close();
                readerGameStats2.close();
            }
            catch (IOException | NullPointerException e) {
                e.printStackTrace();
            }
            catch (JsonParseException e) {
                // A malformed response sets the shared toast flag, which onPostExecute checks
                // before looking at the rosters.
                e.printStackTrace();
                HashMap<String, Object> exceptionMap = new HashMap<String, Object>();
                exceptionMap.put("team_id1", "" + score.getAway_id());
                exceptionMap.put("season_id", "" + seasonNumber);
                exceptionMap.put("team_id2", "" + score.getHome_id());
                Mint.logExceptionMap(exceptionMap, e);

                // The flag is read and reset in onPostExecute, so the message shows once per
                // failure.
                displayToastJsonParseException = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void res) {

            // The parse-error branch comes first, so a bad response shows the toast even if one
            // roster was parsed.
            if (displayToastJsonParseException) {
                displayToastJsonParseException = false;
                Toast.makeText(context, "Whoops, we can't access that data right now.", Toast
                        .LENGTH_LONG).show();
                progBar.setVisibility(View.GONE);
                progBar2.setVisibility(View.GONE);
            }
            else if (parsedRoster1 != null && parsedRoster2 != null) {
                LayoutInflater inflater = LayoutInflater.from(context);

                // Sorting happens before the rows are built, so row i pairs the i-th name of each
                // team alphabetically, not players facing each other.
                sortRosterList(parsedRoster1);
                sortRosterList(parsedRoster2);
                setTeamNamesInRostersList(inflater);

                // With both rosters empty a single "No players to show" row covers both columns;
                // otherwise the player rows follow.
                if (parsedRoster1.isEmpty() && parsedRoster2.isEmpty()) {
                    setNoPlayersToShow(inflater);
                }
                else {
                    // Adds a "No players to show" row for an empty side before the player rows.
                    handleIfOneTeamEmptyOneTeamFull(inflater);
                    List<RosterJSON> longerList = establishLongerList();
                    displayPlayerNamesOnRoster(inflater, longerList);
                }

                handleViewVisibilities();
            }
            else {
                // Starts a new task, after a pause, whenever either roster came back null.
                restartAsync();
            }
        }

        /**
         * A fresh task is required because an AsyncTask instance can run only once.
         */
        private void restartAsync() {
            GetGameRostersAsync ggraRestart = new GetGameRostersAsync(context);
            // Once the retries are used up, the failure shows as a parse error does.
            if (!retryLater(ggraRestart)) {
                Toast.makeText(context, "Whoops, we can't access that data right now.", Toast
                        .LENGTH_LONG).show();
                progBar2.setVisibility(View.GONE);
            }
        }

        /**
         * Shows the roster list; penaltyList is not made visible here.
         */
        private void handleViewVisibilities() {
            progBar.setVisibility(View.GONE);
            progBar2.setVisibility(View.GONE);
            scoringSummaryList.setVisibility(View.VISIBLE);

            clearToasts();
        }

        /**
         * Loops to the length of the longer roster. For each row, it fills a column only while
         * that team still has a player. Example: 5 away and 3 home players give 5 rows, and the
         * home column is blank in rows 4 and 5.
         */
        private void displayPlayerNamesOnRoster(LayoutInflater inflater, List<RosterJSON>
                longerList) {
            for (int i = 0; i < longerList.size(); i++) {

                // Inflate the row
                View listRow = inflater.inflate(R.layout.game_stats_grid_row, scoringSummaryList,
                        false);

                if (i < parsedRoster1.size()) {
                    RosterJSON player = parsedRoster1.get(i);

                    TextView textItem = listRow.findViewById(R.id.roster_list1);
                    textItem.setText(player.getPlayer_name());
                }
                if (i < parsedRoster2.size()) {
                    RosterJSON player2 = parsedRoster2.get(i);

                    TextView textItem2 = listRow.findViewById(R.id.roster_list2);
                    textItem2.setText(player2.getPlayer_name());
                }
                scoringSummaryList.addView(listRow);
            }
        }

        /**
         * On equal sizes the away roster is chosen; either gives the same row count.
         */
        private List<RosterJSON> establishLongerList() {
            List<RosterJSON> longerList;

            if (parsedRoster1.size() >= parsedRoster2.size()) {
                longerList = parsedRoster1;
            } else {
                longerList = parsedRoster2;
            }
            return longerList;
        }

        /**
         * The else-if means at most one message row is added. The two-empty case is handled before
         * this call. A side with team id 0 gets no message.
         */
        private void handleIfOneTeamEmptyOneTeamFull(LayoutInflater inflater) {
            if (parsedRoster1.isEmpty() && score.getAway_id() > 0) {

                View listRow = inflater.inflate(R.layout.game_stats_grid_row, scoringSummaryList,
                        false);

                TextView textItem = listRow.findViewById(R.id.roster_list1);
                textItem.setText("No players to show");
                scoringSummaryList.addView(listRow);

            } else if (parsedRoster2.isEmpty() && score.getHome_id() > 0) {

                View listRow = inflater.inflate(R.layout.game_stats_grid_row, scoringSummaryList,
                        false);

                TextView textItem = listRow.findViewById(R.id.roster_list2);
                textItem.setText("No players to show");
                scoringSummaryList.addView(listRow);

            }
        }

        /**
         * Both columns carry the same text in a single row.
         */
        private void setNoPlayersToShow(LayoutInflater inflater) {

            // Inflate the row
            View listRow = inflater.inflate(R.layout.game_stats_grid_row, scoringSummaryList,
                    false);

            TextView textItem = listRow.findViewById(R.id.roster_list1);
            TextView textItem2 = listRow.findViewById(R.id.roster_list2);
            textItem2.setText("No players to show");
            textItem.setText("No players to show");

            scoringSummaryList.addView(listRow);

        }

        /**
         * Header row above the player rows; names are wrapped in bold markup through
         * Html.fromHtml.
         */
        private void setTeamNamesInRostersList(LayoutInflater inflater) {
            // Inflate the row
            View listRow = inflater.inflate(R.layout.game_stats_grid_row, scoringSummaryList,
                    false);

            // Set team names
            TextView textItem = listRow.findViewById(R.id.roster_list1);
            // The team name goes into the HTML unescaped, so markup characters in it would be read
            // as HTML.
            textItem.setText(Html.fromHtml("<b>" + score.getAway_team() + "</b>"));
            TextView textItem2 = listRow.findViewById(R.id.roster_list2);
            textItem2.setText(Html.fromHtml("<b>" + score.getHome_team() + "</b>"));

            scoringSummaryList.addView(listRow);
        }

        /**
         * Sorts the list in place using RosterComparatorAlphabetic.
         */
        private void sortRosterList(List<RosterJSON> parsedRoster) {
            Collections.sort(parsedRoster, new RosterComparatorAlphabetic());
        }

    }

    /**
     * Loads the game's events, drops saves, sorts the rest, sorts them into the PERIOD_TYPES
     * buckets and the overtime fields, and draws goals into the scoring list and penalties into
     * the penalty list.
     */
    private class GetEventsAsync extends AsyncTask<Void, Void, Void> {
        private final Context context;
        private ProgressBar progBar;
        private ProgressBar progBar2;

        private LinearLayout scoringSummaryList;
        private LinearLayout penaltyList;

        public GetEventsAsync(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Both lists are emptied and hidden until the load ends, when
            // handleGameEventsViewVisibilities shows them again.
            scoringSummaryList = findViewById(R.id.scoring_summary_list);
            penaltyList = findViewById(R.id.penalty_list);
            scoringSummaryList.removeAllViews();
            scoringSummaryList.setVisibility(View.GONE);
            penaltyList.removeAllViews();
            penaltyList.setVisibility(View.GONE);
            // PERIOD_TYPES is static, so without this reset events from a game opened earlier
            // would still be in the buckets.
            clearEventsArrays();

            // Progress bar animation
            progBar = findViewById(R.id.gameStatsProgressBar);
            progBar.setVisibility(View.VISIBLE);
            progBar2 = findViewById(R.id.gameStatsProgressBar2);
            progBar2.setVisibility(View.VISIBLE);

            connectedToInternet();
        }

        /**
         * Tells the shootout row apart by its last column.
         */
        public boolean isShootoutEvent(Object eventTypeIndicator) {
            // The literal false in PERIOD_TYPES is autoboxed through Boolean.valueOf, so both
            // sides are the cached Boolean.FALSE and this identity test matches; true rows give
            // Boolean.TRUE and fail it.
            return eventTypeIndicator == Boolean.valueOf(false);
        }

        private void clearEventsArrays() {
            for (Object[] periodType : PERIOD_TYPES) {
                // Goal lists are always replaced, but the shootout row keeps its null penalty
                // slot.
                periodType[2] = initGameEventsList();

                if (!isShootoutEvent(periodType[4])) {
                    periodType[3] = initGameEventsList();
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                HashMap<String, String> params1 = new HashMap<String, String>();

                // Params for giving to the API
                params1.put("game_id", "" + score.getGame_id());
                // time_format is sent as "1" on every request; the time text shown later is
                // whatever the server returns in time_in_period.
                params1.put("time_format", "1");
                URL url = ConnectionUtil.generateURL("get_game_events", params1, context);

                Reader readerGameStats = ConnectionUtil.connectToServer(url, context);

                // Create list of events
                parsedEvents = new Gson()
                        .fromJson(readerGameStats, EventsJSONOuter.class).getEvents();
                // The reader is closed only after a successful parse.
                readerGameStats.close();
            }
            catch (IOException | NullPointerException e) {
                e.printStackTrace();
            }
            catch (JsonParseException e) {
                e.printStackTrace();
                HashMap<String, Object> exceptionMap = new HashMap<String, Object>();
                exceptionMap.put("game_id", "" + score.getGame_id());
                Mint.logExceptionMap(exceptionMap, e);

                displayToastJsonParseException = true;
            }

            return null;
        }

        /**
         * Three outcomes: a parse error shows the toast, a parsed list (even an empty one) is
         * drawn, and a null list starts a retry.
         */
        @Override
        protected void onPostExecute(Void res) {
            if (displayToastJsonParseException) {
                showJsonParseToast();
            }
            else if (parsedEvents != null) {
                LayoutInflater inflater = LayoutInflater.from(context);

                // Saves are dropped before the empty check, so a game with only save events shows
                // as having no stats.
                removeAllSaveEventsFromEventsList();
                // Sorting before bucketing means each period list, and the choice of last overtime
                // goal, follow EventsComparator's order.
                sortEventsList();

                if (parsedEvents.isEmpty()) {
                    handleIfNoGameStats(inflater);
                } else {
                    populateScoringAndPenaltiesSummaries(inflater);
                }

                handleGameEventsViewVisibilities();
            } else {
                restartGameEventsAsync();
            }
        }

        /**
         * Clears the shared flag first so the next task starts clean, then stops both spinners;
         * the lists stay hidden.
         */
        private void showJsonParseToast() {
            displayToastJsonParseException = false;
            Toast.makeText(context, "Whoops, we can't access that data right now.", Toast
                    .LENGTH_LONG).show();
            progBar.setVisibility(View.GONE);
            progBar2.setVisibility(View.GONE);
        }

        /**
         * The widths are applied last because maxWidth only reaches its final value after every
         * goal and penalty row has been measured.
         */
        private void populateScoringAndPenaltiesSummaries(LayoutInflater inflater) {
            populateEventsArrays();

            displayAllGoals(inflater);
            displayAllPenalties(inflater);

            setScoringSummaryViewWidths();
            setPenaltySummaryViewWidths();
        }

        /**
         * Each event lands in at most one place. It goes to overtime first if its period starts
         * with "OT", otherwise to the matching period row's goal or penalty list. Events of any
         * other type or with unlisted periods are dropped.
         */
        private void populateEventsArrays() {
            for (EventJSON event : parsedEvents) {
                if (isOvertimeGoal(event)) {
                    overtimeGoal = event;
                }

                else if (isOvertimePenalty(event)) {
                    // Takes the digits after "OT"; for "OT2" the key is 2. A non-numeric suffix
                    // throws NumberFormatException.
                    Integer period = Integer.parseInt(event.getPeriod().substring(2));
                    if (!overtimePenalties.containsKey(period)) {
                        ArrayList<EventJSON> periodPenalties = new ArrayList<EventJSON>();
                        periodPenalties.add(event);
                        overtimePenalties.put(period, periodPenalties);
                    }
                    else {
                        overtimePenalties.get(period).add(event);
                    }
                }
                else {
                    // The goal check runs before the penalty check for every row, so an event can
                    // only be added where both its type and its period code match.
                    for (Object[] periodType : PERIOD_TYPES) { // See top of class for static
                        // definition
                        if (checkEventTypeAndPeriod(event, "Goal", (String) periodType[0])) {
                            ((List<EventJSON>) periodType[2]).add(event);
                        }
                        else if (checkEventTypeAndPeriod(event, "Penalty", (String) periodType[0])) {
                            ((List<EventJSON>) periodType[3]).add(event);
                        }
                    }
                }
            }
        }

        /**
         * Requires more than two characters, so a bare "OT" is not treated as overtime and falls
         * through to the period table, where it matches nothing.
         */
        private boolean isParsedOvertimeEvent(EventJSON event) {
            String period = event.getPeriod();
            return (period.length() > 2 && period.substring(0,2).equals("OT"));
        }

        private boolean isOvertimeGoal(EventJSON event) {
            return ( (isParsedOvertimeEvent(event) && event.getType().equals("Goal")) );
        }

        private boolean isOvertimePenalty(EventJSON event) {
            return ( (isParsedOvertimeEvent(event) && event.getType().equals("Penalty")) );
        }

        /**
         * Regulation periods always get a heading, with "None" when empty, while overtime periods
         * appear only if they had a penalty. The shootout row is skipped because it has no penalty
         * list.
         */
        private void displayAllPenalties(LayoutInflater inflater) {
            for (Object[] periodType : PERIOD_TYPES) { // See top of class for static definition
                if (!isShootoutEvent(periodType[4])) {
                    displayRegulationPenalties(inflater, (List<EventJSON>) periodType[3], (String) periodType[1]);
                }
            }

            // TreeMap iteration gives ascending overtime numbers, for example "1st Overtime"
            // before "2nd Overtime".
            for (Map.Entry<Integer, ArrayList<EventJSON>> penaltiesMapEntry : overtimePenalties.entrySet()) {
                String ordinalName = getOvertimeOrdinalName(penaltiesMapEntry.getKey());
                displayOvertimePenalties(inflater, penaltiesMapEntry.getValue(), ordinalName);
            }
        }

        /**
         * Draws periods 1 to 3 with headings even when empty, then the shootout only if it has
         * goals, then the overtime goal, so the overtime section comes after the shootout section
         * in the list.
         */
        private void displayAllGoals(LayoutInflater inflater) {
            for (Object[] periodType : PERIOD_TYPES) { // See top of class for static definition
                if (isShootoutEvent(periodType[4])) {
                    displayShootoutGoalsIfExists(
                            inflater, (List<EventJSON>) periodType[2], (String) periodType[1]);
                } else {
                    displayGoals(inflater, (List<EventJSON>) periodType[2], (String) periodType[1]);
                }
            }
            // For period "OT1" the heading becomes "1st Overtime".
            if (overtimeGoal != null) {
                displayOvertimeGoal(inflater, overtimeGoal,
                        getOvertimeOrdinalName(Integer.parseInt(overtimeGoal.getPeriod().substring
                                (2))));
            }
        }

        private String getOvertimeOrdinalName(Integer periodNumber) {
            return ordinal(periodNumber) + " Overtime";
        }

        /**
         * Exact string match on both fields; "goal" and "period" are the values wanted, whatever
         * the parameter names say.
         */
        private boolean checkEventTypeAndPeriod(EventJSON event, String goal, String period) {
            return (
                    event.getType().equals(goal)
                            && event.getPeriod().equals(period)
            );
        }

        /**
         * Heading first, then one row per goal or a single "None" row. Each displayEvent call
         * returns the running maximum width.
         */
        private void displayGoals(LayoutInflater inflater, List<EventJSON> goals, String
                periodHeader) {

            displayDivider(inflater, periodHeader, true);

            if (goals.isEmpty()) {
                displayEmptyEvent(inflater, true);
            } else {
                for (EventJSON goal : goals) {
                    // Display each goal
                    maxWidth = displayEvent(inflater, goal, true);
                }
            }
        }

        /**
         * Same layout as displayGoals but written to the penalty list with penalty text.
         */
        private void displayRegulationPenalties(LayoutInflater inflater, List<EventJSON>
                penalties, String periodHeader) {

            displayDivider(inflater, periodHeader, false);

            if (penalties.isEmpty()) {
                displayEmptyEvent(inflater, false);
            } else {
                for (EventJSON penalty : penalties) {
                    // Display each penalty
                    maxWidth = displayEvent(inflater, penalty, false);
                }
            }
        }

        /**
         * Unlike the regulation version, an empty overtime list adds neither heading nor "None"
         * row.
         */
        private void displayOvertimePenalties(LayoutInflater inflater, List<EventJSON> penalties,
                                              String periodHeader) {

            if (!penalties.isEmpty()) {
                displayDivider(inflater, periodHeader, false);
                for (EventJSON penalty : penalties) {
                    // Display each penalty
                    maxWidth = displayEvent(inflater, penalty, false);
                }
            }
        }

        /**
         * Shootout rows show only the team name. They are not tagged "StatsLine", so the width
         * pass leaves them alone.
         */
        private void displayShootoutGoalsIfExists (LayoutInflater inflater, List<EventJSON>
                shootoutGoals, String periodHeader) {
             if (!shootoutGoals.isEmpty()) {

                displayDivider(inflater, periodHeader, true);

                for (EventJSON shootoutGoal : shootoutGoals) {
                    // Display shootout stuff
                    View listRow = inflater.inflate(R.layout.game_stats_line_item,
                            scoringSummaryList, false);
                    TextView textItem = listRow.findViewById(R.id.game_stats_item_text1);
                    String scoringLine = shootoutGoal.getTeam_name();
                    textItem.setText(scoringLine);

                    scoringSummaryList.addView(listRow);
                }
            }
        }

        /**
         * Only rows tagged "StatsLine" by displayEvent are widened; headings and "None" rows have
         * no tag.
         */
        private void setPenaltySummaryViewWidths() {
            for (int i = 0; i < penaltyList.getChildCount(); i++) {
                View listRow = penaltyList.getChildAt(i);
                if (listRow.getTag() != null && listRow.getTag().equals("StatsLine")) {
                    TextView textItem = listRow.findViewById(R.id.game_stats_item_text1);
                    textItem.setWidth(maxWidth);
                }
            }
        }

        private void setScoringSummaryViewWidths() {
            for (int i = 0; i < scoringSummaryList.getChildCount(); i++) {
                View listRow = scoringSummaryList.getChildAt(i);
                if (listRow.getTag() != null && listRow.getTag().equals("StatsLine")) {
                    TextView textItem = listRow.findViewById(R.id.game_stats_item_text1);
                    textItem.setWidth(maxWidth);
                }
            }
        }

        /**
         * A new instance is needed because a finished AsyncTask cannot be executed again. When
         * retryLater declines, the same toast as a parse error is shown.
         */
        private void restartGameEventsAsync() {
            GetEventsAsync geaRestart = new GetEventsAsync(context);
            // Once the retries are used up, the failure shows as a parse error does.
            if (!retryLater(geaRestart)) {
                showJsonParseToast();
            }
        }

        /**
         * Reveals both lists hidden in onPreExecute and stops both spinners.
         */
        private void handleGameEventsViewVisibilities() {
            progBar.setVisibility(View.GONE);
            progBar2.setVisibility(View.GONE);
            scoringSummaryList.setVisibility(View.VISIBLE);
            penaltyList.setVisibility(View.VISIBLE);

            clearToasts();
        }

        /**
         * Hides both headings and dividers and adds a no-scores row whose text is set to empty, so
         * the section shows as blank space.
         */
        private void handleIfNoGameStats(LayoutInflater inflater) {
            // Inflate the row
            View listRow = inflater.inflate(R.layout.no_scores_text, scoringSummaryList,
                    false);

            TextView textItem = listRow.findViewById(R.id.no_scores_view);

            View gameStatsDivider1 = findViewById(R.id.game_stats_divider1);
            View gameStatsDivider2 = findViewById(R.id.game_stats_divider2);
            TextView scoringSummaryText = findViewById(R.id.scoring_summary_text);
            TextView penaltySummaryText = findViewById(R.id.penalty_summary_text);

            gameStatsDivider1.setVisibility(View.INVISIBLE);
            gameStatsDivider2.setVisibility(View.INVISIBLE);
            scoringSummaryText.setVisibility(View.INVISIBLE);
            penaltySummaryText.setVisibility(View.INVISIBLE);

            textItem.setText("");
            scoringSummaryList.addView(listRow);
        }

        /**
         * Sorts parsedEvents in place.
         */
        private void sortEventsList() {
            Collections.sort(parsedEvents, new EventsComparator());
        }

        /**
         * Removes through the iterator so the list can be changed while it is walked; a for-each
         * with list.remove would throw ConcurrentModificationException.
         */
        private void removeAllSaveEventsFromEventsList() {
            Iterator<EventJSON> iter = parsedEvents.iterator();

            while (iter.hasNext()) {
                EventJSON event = iter.next();
                if (event.getType().equals("Save")) {
                    iter.remove();
                }
            }
        }

        /**
         * The same divider layout serves both lists; the flag picks the target list.
         */
        private void displayDivider(LayoutInflater inflater, String toSet,
                                    boolean isGoalTrueOrPenaltyFalse) {
            // Inflate the divider row
            View listRow = inflater.inflate(R.layout.schedule_list_divider, scoringSummaryList,
                    false);

            // Set the header text
            TextView textItem = listRow.findViewById(R.id.schedule_item_divider);
            textItem.setText(toSet);

            if (isGoalTrueOrPenaltyFalse) {
                scoringSummaryList.addView(listRow);
            } else {
                penaltyList.addView(listRow);
            }
        }

        /**
         * Heading plus a single scoring row. The row is not tagged "StatsLine" and sets only the
         * first text view, so the scoring text sits in the time column.
         */
        private void displayOvertimeGoal(LayoutInflater inflater, EventJSON overtimeEvent,
                                         String toSet) {

            // Display the header
            View listRow = inflater.inflate(R.layout.schedule_list_divider, scoringSummaryList,
                    false);

            // Set the header text
            TextView textItem = listRow.findViewById(R.id.schedule_item_divider);
            textItem.setText(toSet);

            scoringSummaryList.addView(listRow);

            // Display the goal
            listRow = inflater.inflate(R.layout.game_stats_line_item, scoringSummaryList, false);
            TextView textItem1 = listRow.findViewById(R.id.game_stats_item_text1);
            textItem1.setText(makeScoringLine(overtimeEvent));

            scoringSummaryList.addView(listRow);
        }

        /**
         * "None" row for an empty period; untagged, so its width is never adjusted.
         */
        private void displayEmptyEvent(LayoutInflater inflater, boolean
                isGoalTrueOrPenaltyFalse) {
            View listRow = inflater.inflate(R.layout.game_stats_line_item, scoringSummaryList,
                    false);

            ((TextView) listRow.findViewById(R.id.game_stats_item_text1)).setText("None");

            if (isGoalTrueOrPenaltyFalse) {
                scoringSummaryList.addView(listRow);
            } else {
                penaltyList.addView(listRow);
            }
        }

        /**
         * Builds one time-plus-text row, measures the time text and raises maxWidth when this row
         * is wider. Example: measured widths 40, 55 and 48 leave maxWidth at 55, which the width
         * pass then applies to all three rows.
         */
        private int displayEvent(LayoutInflater inflater, EventJSON event,
                                 boolean isGoalTrueOrPenaltyFalse) {
            // Inflate the row with the values in it
            View listRow = inflater.inflate(R.layout.game_stats_line_item, penaltyList, false);

            TextView textItem = listRow.findViewById(R.id.game_stats_item_text1);
            TextView textItem2 = listRow.findViewById(R.id.game_stats_item_text2);

            String scoringOrPenaltyLine;

            if (isGoalTrueOrPenaltyFalse) {
                scoringOrPenaltyLine = makeScoringLine(event);
            } else {
                scoringOrPenaltyLine = makePenaltyLine(event);
            }

            // Set different text to different views
            textItem.setText(event.getTime_in_period());
            textItem2.setText(scoringOrPenaltyLine);

            // Measure the time text and keep the widest width seen
            textItem.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // An UNSPECIFIED measure spec gives the natural width of the time text.
            int currWidth = textItem.getMeasuredWidth();
            if (currWidth > maxWidth) {
                maxWidth = currWidth;
            }
            // The tag marks this row for the width pass that runs after all rows exist.
            listRow.setTag("StatsLine");

            if (isGoalTrueOrPenaltyFalse) {
                scoringSummaryList.addView(listRow);
            } else {
                penaltyList.addView(listRow);
            }
            // Returns the field itself, so callers assigning the result back to maxWidth leave it
            // unchanged.
            return maxWidth;
        }
    }

    /**
     * Builds "Team: Player, Penalty (Severity)". Example: team "Hawks ", player "J Doe", penalty
     * "Tripping", type "double_minor" gives "Hawks: J Doe, Tripping (Double Minor)". With an empty
     * player name the comma is dropped, giving "Hawks: Tripping (Double Minor)".
     */
    private String makePenaltyLine(EventJSON penaltyEvent) {
        String penaltyLine = "";
        String teamName = penaltyEvent.getTeam_name().trim();
        String playerName = penaltyEvent.getPlayer_name();
        String penaltyName = penaltyEvent.getPenalty_name();
        // Underscores become spaces and each word is capitalized, so "double_minor" and
        // "DOUBLE_MINOR" both become "Double Minor".
        String penaltySeverity = WordUtils.capitalizeFully(
                penaltyEvent.getPenalty_type().replace("_", " "));

        penaltyLine += teamName.trim() + ": ";
        penaltyLine += playerName + (playerName.length() > 0 ? ", " : "");
        penaltyLine += penaltyName;

        // A type of "unknown" in any case becomes "Unknown" and adds no parenthetical.
        if (!penaltySeverity.equals("Unknown")) {
            penaltyLine += " (" + penaltySeverity + ")";
        }
        return penaltyLine;
    }

    /**
     * Builds "Team: FLAG - Scorer" plus an assists line. Example: team "Hawks", flag 1, scorer "J
     * Doe", assists "A Roe" and "B Poe" give "Hawks: PPG - J Doe\nAST - A Roe, B Poe".
     */
    private String makeScoringLine(EventJSON scoringEvent) {
        String scoringLine = "", flag;
        // getFlags() indexes the ten-entry goalFlags table, so it must be 0 to 9. Several values
        // map to an empty label and add nothing.
        flag = goalFlags[scoringEvent.getFlags()];
        String goal = scoringEvent.getGoal_name();
        String primaryAssist = scoringEvent.getAss1_name();
        String secondaryAssist = scoringEvent.getAss2_name();

        String teamName = scoringEvent.getTeam_name().trim();
        // With no scorer the team is followed by a space instead of a colon, so flag 9 gives
        // "Hawks Shootout".
        scoringLine += teamName + (goal.length() == 0 ? " " : ": ");
        scoringLine += flag;
        // The dash appears only when both a flag label and a scorer are present; flag 0 gives
        // "Hawks: J Doe".
        scoringLine += (flag.length() == 0 || goal.length() == 0 ? "" : " - ");
        scoringLine += goal.replaceAll(" +", " ").trim();
        // Runs of spaces in names collapse to one. A second assist is appended only after a comma,
        // so a second assist without a first would follow the scorer directly.
        scoringLine += (primaryAssist.length() > 0 ? "\nAST - " +
                primaryAssist.replaceAll(" +", " ").trim() : "");
        scoringLine += (secondaryAssist.length() > 0 ? ", " +
                secondaryAssist.replaceAll(" +", " ").trim() : "");
        return scoringLine;
    }

}
