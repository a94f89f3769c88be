/*
 * Shows one player's stats season by season and, when a team is known, a roster dropdown for
 * switching to another player on that team. onCreate sets up the layout from inherited fields such
 * as teamName, teamID and playerID. It then starts two background tasks that do not wait on each
 * other: one loads the roster and one loads the stats, each through ConnectionUtil and parsed with
 * Gson. Both tasks write their parsed lists into activity fields from the background thread and
 * read them back in onPostExecute on the UI thread. Picking a player in the dropdown sets playerID
 * and starts a fresh stats task. A network or null failure retries through retryLater, while a
 * parse error, or running out of retries, shows a toast.
 */
package com.valbezo;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.splunk.mint.Mint;
import com.valbezo.implementations.PlayerComparator;
import com.valbezo.implementations.RosterComparatorAlphabetic;
import com.valbezo.parsejson.PlayerJSON;
import com.valbezo.parsejson.PlayerJSONOuter;
import com.valbezo.parsejson.RosterJSON;
import com.valbezo.parsejson.RosterJSONOuter;

import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * A teamID of -1 stands for no team throughout: the roster fetch is skipped, and the stats request
 * and error report leave out team_id.
 */
public class PlayerStats extends MyActionBar {
    /**
     * Sorted alphabetically before the dropdown names are built, so a dropdown position indexes
     * straight into this list.
     */
    private List<RosterJSON> parsedRoster;

    /**
     * Seasons for the current player, written by the stats task's background thread; null after a
     * network or null failure, which onPostExecute reads as a cue to retry.
     */
    private List<PlayerJSON> parsedPlayerStats;

    /**
     * Set when a roster loads, or on the no-team path only so that it can be hidden.
     */
    private Spinner playersDropdown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate and setContentView run inside initPlayerStats first, so every
        // findViewById below finds the player_stats views.
        initPlayerStats(savedInstanceState);

        // A null teamName means a player search led here, so the player caption replaces the team
        // button.
        if (teamName != null) {
            setTeamName();
        } else {
            setPlayerNameFromSearchQuery();
        }

        // Without a team there is no roster to list, so the dropdown and its spinner are hidden
        // rather than left loading.
        if (teamID != -1) {
            new GetRosterAsync(this).execute();
        } else {
            clearTeamRosterDropdownViewFromSearchResult();
        }

        // The stats fetch starts at once and does not wait for the roster, so either task may
        // finish first.
        populatePlayerStats();
    }

    /**
     * Also assigns playersDropdown, which is otherwise set only once a roster arrives.
     */
    private void clearTeamRosterDropdownViewFromSearchResult() {
        ProgressBar progBar = findViewById(R.id.player_stats_roster_progress_bar);
        playersDropdown = findViewById(R.id.players_dropdown);

        progBar.setVisibility(View.GONE);
        playersDropdown.setVisibility(View.GONE);
    }

    /**
     * super.onCreate is called from here, which is why onCreate never calls it directly;
     * headerLinks runs only after the layout is set.
     */
    private void initPlayerStats (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player_stats);
        headerLinks();
    }

    private void setTeamName() {
        Button teamButton = findViewById(R.id.team_caption);
        teamButton.setText(teamName.toUpperCase(Locale.US));
        // Tapping the team name opens Schedule with whatever addStandardExtras puts on the intent.
        teamButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent toSchedule = new Intent(PlayerStats.this, Schedule.class);
                addStandardExtras(toSchedule);
                startActivity(toSchedule);
            }
        });
    }

    /**
     * There is no team to link to Schedule on this path, so the team button is hidden and the
     * player's name is shown instead.
     */
    private void setPlayerNameFromSearchQuery() {
        Button teamButton      = findViewById(R.id.team_caption);
        TextView playerButton  = findViewById(R.id.player_caption);

        playerButton.setText(playerName);
        teamButton.setVisibility(View.GONE);
        playerButton.setVisibility(View.VISIBLE);
    }

    /**
     * Also called from the roster dropdown listener; each call builds a new task, since an
     * AsyncTask instance can execute only once.
     */
    private void populatePlayerStats() {
        new GetPlayerStatsAsync(this).execute();
    }

    /**
     * Fetches and renders parsedPlayerStats. A parse error shows a toast and stops. Any other
     * failure leaves parsedPlayerStats null and starts a new task after a pause, so fetching
     * repeats until a list or a parse error comes back, or the retries are used up.
     */
    private class GetPlayerStatsAsync extends AsyncTask<Void, Void, Void> {
        private final Context context;
        // Its own flag, so the roster task's parse error is not taken for this one's.
        private boolean displayToastJsonParseException = false;
        /**
         * Looked up in onPreExecute and used only by the UI-thread callbacks; doInBackground never
         * touches views.
         */
        private LinearLayout playerStatsList;
        private ProgressBar progBar;

        public GetPlayerStatsAsync(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            playerStatsList = findViewById(R.id.player_stats_list);
            // Emptying and hiding the list before fetching keeps the previous player's rows off
            // screen while the spinner runs.
            playerStatsList.removeAllViews();
            playerStatsList.setVisibility(View.GONE);

            progBar = findViewById(R.id.player_stats_main_progress_bar);
            progBar.setVisibility(View.VISIBLE);

            // The fetch below goes ahead whatever this call returns.
            connectedToInternet();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Reader readerPlayerStats = doPlayerStatsServerCall();
                // A null result from Gson, as for an empty body, or a null player_stats list makes
                // getPlayer_stats or the sort throw NullPointerException, which falls into the
                // retry path below.
                parsedPlayerStats = new Gson().
                        fromJson(readerPlayerStats, PlayerJSONOuter.class).
                        getPlayer_stats();
                readerPlayerStats.close();
                // Latest season first, whatever order the server sends them in.
                Collections.sort(parsedPlayerStats, new PlayerComparator());
            } catch (IOException | NullPointerException e) {
                e.printStackTrace();
                // The previous player's stats must not show for this one.
                parsedPlayerStats = null;
            } catch (JsonParseException e) {
                // parsedPlayerStats keeps whatever it held before here, but onPostExecute checks
                // the flag set below first, so that old list is never drawn.
                e.printStackTrace();

                HashMap<String, Object> exceptionMap = new HashMap<>();
                // The ids are sent as strings, with team_id only when a team is set, matching the
                // request that failed.
                exceptionMap.put("player_id", "" + playerID);
                if (teamID != -1) {
                    exceptionMap.put("team_id", "" + teamID);
                }
                Mint.logExceptionMap(exceptionMap, e);

                displayToastJsonParseException = true;
            }
            return null;
        }

        /**
         * Builds the get_player_stats request; for example playerID 42 with teamID -1 sends
         * player_id=42 alone, and with teamID 7 it adds team_id=7.
         */
        private Reader doPlayerStatsServerCall() throws IOException {
            HashMap<String, String> urlParams = new HashMap<>();
            urlParams.put("player_id", "" + playerID);
            if (teamID != -1) {
                urlParams.put("team_id", "" + teamID);
            }

            URL url = ConnectionUtil.generateURL("get_player_stats",
                                                 urlParams,
                                                 context);

            return ConnectionUtil.connectToServer(url, context);
        }

        @Override
        protected void onPostExecute(Void res) {
            // Order matters: the parse-error flag wins over a non-null list, and only a null list
            // with no flag set retries.
            if (displayToastJsonParseException) {
                showJsonParseToast();
            } else if (parsedPlayerStats != null) {
                displayPlayerStats();
            } else {
                restartGetPlayerStatsAsync();
            }
        }

        private void showJsonParseToast() {
            displayToastJsonParseException = false;
            Toast.makeText(context, "Whoops, we can't access that data right now.", Toast.LENGTH_LONG).show();
            // The list stays hidden from onPreExecute, so after this toast the screen shows
            // neither rows nor a spinner.
            progBar.setVisibility(View.GONE);
        }

        private void displayPlayerStats() {
            LayoutInflater mLayoutInflater = LayoutInflater.from(context);

            playerStatsList.removeAllViews();

            // An empty list counts as success rather than failure: it draws a notice and does not
            // retry.
            if (parsedPlayerStats.isEmpty()) {
                displayNoPlayerStats(mLayoutInflater);
            } else {
                populatePlayerStats(mLayoutInflater);
            }

            handlePlayerStatsViewVisibilities();
        }

        private void populatePlayerStats(LayoutInflater mLayoutInflater) {
            // Each season's divider is followed by its rows in a fixed order: Saves and Goals
            // Against for goalies, then Goals, Assists, PIM and Games Played; two seasons give two
            // such blocks.
            for (PlayerJSON season : parsedPlayerStats) {
                displayDividerWithCaption(mLayoutInflater, season);
                displayGoalieStatsIfGoalie(mLayoutInflater, season);

                populateGoalsRow(mLayoutInflater, season);
                populateAssistsRow(mLayoutInflater, season);
                populatePimsRow(mLayoutInflater, season);
                populateGamesPlayedRow(mLayoutInflater, season);
            }
        }

        private void restartGetPlayerStatsAsync() {
            // A fresh instance is needed because an AsyncTask can execute only once.
            GetPlayerStatsAsync gpsaRestart = new GetPlayerStatsAsync(context);
            // Once the retries are used up, the failure shows as a parse error does.
            if (!retryLater(gpsaRestart)) {
                showJsonParseToast();
            }
        }

        private void handlePlayerStatsViewVisibilities() {
            progBar.setVisibility(View.GONE);
            playerStatsList.setVisibility(View.VISIBLE);
            clearToasts();
        }

        private void displayGoalieStatsIfGoalie(LayoutInflater mLayoutInflater, PlayerJSON season) {
            // Saves above zero are the only sign of a goalie here; a goalie season with zero saves
            // shows the skater rows alone.
            if (season.getSaves() > 0) {
                populateSavesRow(mLayoutInflater, season);
                populateGoalsAgainstRow(mLayoutInflater, season);
            }
        }

        private void displayDividerWithCaption(LayoutInflater mLayoutInflater, PlayerJSON season) {
            // Inflating with attachToRoot false keeps the parent's layout params and leaves the
            // one attach to addView; the caption reads team name, a dash, then season name, as in
            // "Hawks - Fall".
            View listRow = mLayoutInflater.inflate(R.layout.schedule_list_divider, playerStatsList, false);
            TextView textItem = listRow.findViewById(R.id.schedule_item_divider);
            textItem.setText(season.getTeam_name() + " - " + season.getSeason_name());
            playerStatsList.addView(listRow);
        }

        private void populateGoalsAgainstRow(LayoutInflater mLayoutInflater, PlayerJSON season) {
            // Each stats row inflates its own stats_list_button and forces black text; the label
            // and the getter are the only differences between these row methods.
            View listRow = mLayoutInflater.inflate(R.layout.stats_list_button, playerStatsList, false);
            TextView textItem = listRow.findViewById(R.id.schedule_item_text);
            textItem.setTextColor(getResources().getColor(R.color.black));
            textItem.setText("Goals Against: " + season.getGoals_against());
            playerStatsList.addView(listRow);
        }

        private void populateSavesRow(LayoutInflater mLayoutInflater, PlayerJSON season) {
            View listRow = mLayoutInflater.inflate(R.layout.stats_list_button, playerStatsList, false);
            TextView textItem = listRow.findViewById(R.id.schedule_item_text);
            textItem.setTextColor(getResources().getColor(R.color.black));
            textItem.setText("Saves: " + season.getSaves());
            playerStatsList.addView(listRow);
        }

        private void populateGoalsRow(LayoutInflater mLayoutInflater, PlayerJSON season) {
            View listRow = mLayoutInflater.inflate(R.layout.stats_list_button, playerStatsList, false);
            TextView textItem = listRow.findViewById(R.id.schedule_item_text);
            textItem.setTextColor(getResources().getColor(R.color.black));
            textItem.setText("Goals: " + season.getGoals());
            playerStatsList.addView(listRow);
        }

        private void populateAssistsRow(LayoutInflater mLayoutInflater, PlayerJSON season) {
            View listRow = mLayoutInflater.inflate(R.layout.stats_list_button, playerStatsList, false);
            TextView textItem = listRow.findViewById(R.id.schedule_item_text);
            textItem.setTextColor(getResources().getColor(R.color.black));
            textItem.setText("Assists: " + season.getAssists());
            playerStatsList.addView(listRow);
        }

        private void populateGamesPlayedRow(LayoutInflater mLayoutInflater, PlayerJSON season) {
            View listRow = mLayoutInflater.inflate(R.layout.stats_list_button, playerStatsList, false);
            TextView textItem = listRow.findViewById(R.id.schedule_item_text);
            textItem.setTextColor(getResources().getColor(R.color.black));
            textItem.setText("Games Played: " + season.getGames_played());
            playerStatsList.addView(listRow);
        }

        private void populatePimsRow(LayoutInflater mLayoutInflater, PlayerJSON season) {
            View listRow = mLayoutInflater.inflate(R.layout.stats_list_button, playerStatsList, false);
            TextView textItem = listRow.findViewById(R.id.schedule_item_text);
            textItem.setTextColor(getResources().getColor(R.color.black));
            textItem.setText("PIM: " + season.getPims());
            playerStatsList.addView(listRow);
        }

        private void displayNoPlayerStats(LayoutInflater mLayoutInflater) {
            View listRow = mLayoutInflater.inflate(R.layout.no_scores_text, playerStatsList, false);
            TextView textItem = listRow.findViewById(R.id.no_scores_view);
            // With a team set, an empty list may only mean this team has no stats, so the message
            // points to the search path, whose request carries no team_id.
            if (teamID != -1) {
                textItem.setText("No stats on this team. \n Try the player search for all stats.");
            } else {
                textItem.setText("No stats to show.");
            }

            playerStatsList.addView(listRow);
        }
    }

    /**
     * Loads the team's season roster into the dropdown with the current player selected; on
     * failure it retries or shows a toast, following the same rules as the stats task.
     */
    private class GetRosterAsync extends AsyncTask<Void, Void, String[]> {
        private final Context context;
        /**
         * Position of playerID in the sorted roster; it stays 0 when the player is absent, so the
         * first name is selected.
         */
        private int playerIDidx;
        // Its own flag, so the stats task's parse error is not taken for this one's.
        private boolean displayToastJsonParseException = false;

        public GetRosterAsync(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            connectedToInternet();
        }

        @Override
        protected String[] doInBackground(Void... params) {
            try {
                Reader readerRoster = makeGetRosterServerCall();
                parsedRoster = new Gson().
                        fromJson(readerRoster, RosterJSONOuter.class).
                        getPlayers();
                readerRoster.close();
                // Sorting comes before the names array is built, so array positions and
                // parsedRoster positions stay equal.
                sortRoster();
                return reformatPlayersIntoDropdownArrayAndGetSelectedPlayerIndex();
            } catch (IOException | NullPointerException e) {
                // Falling through returns null with the flag unset, which onPostExecute treats as
                // a cue to retry.
                e.printStackTrace();
            } catch (JsonParseException e) {
                e.printStackTrace();

                HashMap<String, Object> exceptionMap = new HashMap<>();
                // The report carries the same team and season ids that the request sent.
                exceptionMap.put("team_id", "" + teamID);
                exceptionMap.put("season_id", "" + seasonNumber);
                Mint.logExceptionMap(exceptionMap, e);

                displayToastJsonParseException = true;
            }
            return null;
        }

        /**
         * For a sorted roster of A (id 5) and B (id 9) with playerID 9, this returns {A, B} and
         * sets playerIDidx to 1; if an id repeats, the last match wins.
         */
        private String[] reformatPlayersIntoDropdownArrayAndGetSelectedPlayerIndex() {
            String players[] = new String[parsedRoster.size()];

            for (int i = 0; i < parsedRoster.size(); i++) {
                players[i] = parsedRoster.get(i).getPlayer_name();
                if (parsedRoster.get(i).getPlayer_id() == playerID) {
                    playerIDidx = i;
                }
            }
            return players;
        }

        private void sortRoster() {
            Collections.sort(parsedRoster, new RosterComparatorAlphabetic());
        }

        private Reader makeGetRosterServerCall() throws IOException {
            HashMap<String, String> urlParams = new HashMap<>();
            urlParams.put("team_id", "" + teamID);
            urlParams.put("season_id", "" + seasonNumber);

            URL url = ConnectionUtil.generateURL("get_roster",
                                                 urlParams,
                                                 context);

            return ConnectionUtil.connectToServer(url, context);
        }

        @Override
        protected void onPostExecute(String[] players) {
            if (displayToastJsonParseException) {
                showJsonParseToast();
            } else if (players != null) {
                // Looked up again because this task may finish before anything else has assigned
                // the field.
                playersDropdown = findViewById(R.id.players_dropdown);

                ArrayAdapter<String> playersAdapter = new ArrayAdapter<>(context, R.layout.divisions_list_item, players);
                playersAdapter.setDropDownViewResource(R.layout.dropdown_item);

                playersDropdown.setAdapter(playersAdapter);
                playersDropdown.setSelection(playerIDidx);

                handleRosterDropdownListClicks();
                handleRosterViewVisibilities();
            } else {
                restartGetRosterAsync();
            }
        }

        /**
         * Hides only the roster spinner; the stats list and its spinner belong to the other task
         * and are left alone.
         */
        private void showJsonParseToast() {
            displayToastJsonParseException = false;
            Toast.makeText(context, "Whoops, we can't access that data right now.", Toast.LENGTH_LONG).show();
            ProgressBar progBar = findViewById(R.id.player_stats_roster_progress_bar);
            progBar.setVisibility(View.GONE);
        }

        private void handleRosterDropdownListClicks() {
            playersDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // skips the selection fired by the initial setSelection
                int count = 0;

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // After the first event is skipped, count stays at 1, so every later pick sets
                    // playerID from the sorted roster and calls the activity's
                    // populatePlayerStats, whose new task clears the old rows first.
                    if (count == 1) {
                        playerID = parsedRoster.get(position).getPlayer_id();
                        populatePlayerStats();
                    } else {
                        count++;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        private void handleRosterViewVisibilities() {
            ProgressBar progBar = findViewById(R.id.player_stats_roster_progress_bar);
            progBar.setVisibility(View.GONE);
            // The dropdown appears only after its adapter, selection and listener are all in
            // place.
            playersDropdown.setVisibility(View.VISIBLE);
            clearToasts();
        }

        private void restartGetRosterAsync() {
            GetRosterAsync graRestart = new GetRosterAsync(context);
            // Once the retries are used up, the failure shows as a parse error does.
            if (!retryLater(graRestart)) {
                showJsonParseToast();
            }
        }
    }
}
