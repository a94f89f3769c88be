/*
 * Shows one team's roster for a season, with a dropdown of the other teams in the same division.
 * onCreate sets the layout, wires the schedule button and starts two background tasks.
 * GetTeamsAsync loads team names from "get_teams" and fills the spinner with the current team
 * preselected. GetRosterAsync loads players from "get_roster", sorts them and builds rows under a
 * Forwards/Defensemen divider and a Goalies divider, with stat columns aligned. Picking a team
 * changes the inherited teamID and reruns the roster task, and tapping a player opens PlayerStats.
 * Parse errors are logged to Mint and shown as a toast, and other failures go through retryLater.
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
import com.valbezo.implementations.RosterComparator;
import com.valbezo.implementations.TeamComparator;
import com.valbezo.parsejson.RosterJSON;
import com.valbezo.parsejson.RosterJSONOuter;
import com.valbezo.parsejson.TeamJSON;
import com.valbezo.parsejson.TeamJSONOuter;

import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class Roster extends MyActionBar {
    /**
     * Stays null until the teams task succeeds, which is why the player row click handler checks
     * it before reading the selection.
     */
    private Spinner teamsDropdown;
    /**
     * Written on the background thread and read in onPostExecute; null there marks a failed fetch.
     */
    private List<RosterJSON> parsedRoster;
    /**
     * Kept in sorted order so a spinner position indexes straight into this list.
     */
    private List<TeamJSON> parsedTeams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first because it calls super.onCreate and setContentView; the findViewById
        // calls in the later steps need the layout already in place.
        initRoster(savedInstanceState);
        establishToScheduleLink();
        // The two tasks are independent: each has its own progress bar and its own views, so
        // either may finish first.
        populateTeamsInDivisionDropdown();
        populateRoster();
    }



    private void initRoster(Bundle savedInstanceState) {
        // The superclass onCreate is called here instead of in onCreate, so this helper must stay
        // the first step there.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.roster);
        headerLinks();
    }

    private void populateTeamsInDivisionDropdown() {
        new GetTeamsAsync(this).execute();
    }

    private void establishToScheduleLink() {
        Button toScheduleButton = findViewById(R.id.to_schedule_button);
        toScheduleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toSchedule = new Intent(Roster.this, Schedule.class);
                // The inherited state such as team, season and league travels to the schedule
                // screen through these extras.
                addStandardExtras(toSchedule);
                startActivity(toSchedule);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
            }
        });
    }

    private void populateRoster() {
        new GetRosterAsync(this).execute();
    }

    /**
     * Each instance is one-shot. onPreExecute hides the list on the UI thread, doInBackground
     * fetches and parses, and onPostExecute builds the rows or hands off to the retry or toast
     * path.
     */
    private class GetRosterAsync extends AsyncTask<Void, Void, Void> {
        private ProgressBar progBar;
        private LinearLayout rosterList;
        private final Context context;
        // Its own flag, so the teams task's parse error is not taken for this one's.
        private boolean displayToastJsonParseException = false;

        public GetRosterAsync(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            rosterList = findViewById(R.id.roster_list);
            // Cleared and hidden so the previous team's players are not shown while the new roster
            // loads.
            rosterList.removeAllViews();
            rosterList.setVisibility(View.GONE);
            progBar = findViewById(R.id.rosterListProgressBar);
            progBar.setVisibility(View.VISIBLE);
            connectedToInternet();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Reader readerRoster = makeRosterServerCall();
                // On IOException or NullPointerException, parsedRoster is cleared, so the previous
                // team's players are not shown, and onPostExecute starts another fetch.
                parsedRoster = new Gson().fromJson(readerRoster,
                        RosterJSONOuter.class).getPlayers();
                readerRoster.close();
            } catch (IOException | NullPointerException e) {
                e.printStackTrace();
                parsedRoster = null;
            } catch (JsonParseException e) {
                e.printStackTrace();
                HashMap<String, Object> exceptionMap = new HashMap<>();
                // The empty-string concatenation turns the numeric ids into strings for the Mint
                // log map.
                exceptionMap.put("team_id", "" + teamID);
                exceptionMap.put("season_id", "" + seasonNumber);
                Mint.logExceptionMap(exceptionMap, e);
                // This task's own flag: its onPostExecute shows the toast and clears it. No retry
                // follows a parse error.
                displayToastJsonParseException = true;
            }

            return null;
        }

        private Reader makeRosterServerCall() throws IOException{
            HashMap<String, String> urlParams = new HashMap<>();
            // The ids are sent as strings, for example teamID 12 becomes "12" in the query map.
            urlParams.put("team_id", "" + teamID);
            urlParams.put("season_id", "" + seasonNumber);
            URL url = ConnectionUtil.generateURL("get_roster", urlParams, context);
            return ConnectionUtil.connectToServer(url, context);
        }

        @Override
        protected void onPostExecute(Void res) {
            // The parse flag is checked first, because a JsonParseException does not reset
            // parsedRoster and it may still hold an earlier team's players.
            if (displayToastJsonParseException) {
                showJsonParseToast();
            }
            else if (parsedRoster != null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                // Cleared again before adding rows, so when several roster tasks have run, the one
                // that finishes last owns the list.
                rosterList.removeAllViews();
                sortRosterList();
                // An empty roster shows a single message row, and no dividers are added.
                if (parsedRoster.isEmpty()) {
                    displayNoRosterToDisplay(inflater);
                }
                else {
                    displayRoster(inflater);
                }
                // The list is only revealed after every row has been added and all column widths
                // have been set.
                handleRosterViewVisibilities();
            }
            else {
                restartGetRosterAsync();
            }
        }

        private void showJsonParseToast() {
            displayToastJsonParseException = false;
            Toast.makeText(context, "Whoops, we can't access that data right now.",
                    Toast.LENGTH_LONG).show();
            // Only the progress bar is hidden; the list stays GONE from onPreExecute, so the
            // roster area is left empty.
            progBar.setVisibility(View.GONE);
        }

        private void restartGetRosterAsync() {
            // A new instance is needed because an AsyncTask can be executed only once. Each failed
            // fetch queues another after a pause, and the progress bar stays up until one
            // succeeds or the retries are used up and the failure shows as a parse error does.
            GetRosterAsync graRestart = new GetRosterAsync(context);
            // When retryLater returns false, the same toast as a parse error is shown.
            if (!retryLater(graRestart)) {
                showJsonParseToast();
            }
        }

        private void handleRosterViewVisibilities() {
            progBar.setVisibility(View.GONE);
            rosterList.setVisibility(View.VISIBLE);
            clearToasts();
        }

        private void displayRoster(LayoutInflater inflater) {
            View listRow = inflater.inflate(R.layout.roster_list_divider, rosterList, false);
            listRow.setTag("DividerRow");
            TextView textItem = listRow.findViewById(R.id.roster_item_divider);
            TextView textItem3 = listRow.findViewById(R.id.roster_divider_stats2);
            TextView textItem4 = listRow.findViewById(R.id.roster_divider_stats3);
            prepareDividerWithForwardsDefensemenCaption(textItem, textItem3, textItem4);
            // These header widths come from the measure calls in prepareRosterHeader and seed the
            // running maximum for each stat column.
            int textItem3Size = textItem3.getMeasuredWidth();
            int textItem4Size = textItem4.getMeasuredWidth();
            displayDividerWithForwardsDefensemenCaption(listRow, textItem4);
            boolean goaliesDividerShown = false;

            for (final RosterJSON player : parsedRoster) {
                // A player counts as a goalie if the position is "G" or the player has any goalie
                // games. The flag lets only the first such player insert the Goalies divider, so
                // which rows sit under it depends on the order produced by sortRosterList.
                if ((player.getPosition().equals("G") || player.getGoalie_games() > 0) &&
                        !goaliesDividerShown) {
                    listRow = inflater.inflate(R.layout.roster_list_divider, rosterList, false);
                    listRow.setTag("DividerRow");
                    TextView textItem1 = listRow.findViewById(R.id.roster_item_divider);
                    TextView textItem31 = listRow.findViewById(R.id.roster_divider_stats2);
                    TextView textItem41 = listRow.findViewById(R.id.roster_divider_stats3);
                    prepareDividerWithGoaliesCaption(textItem1, textItem31, textItem41);
                    // Header captions are included in the maximum because "SV" or "GA" can be
                    // wider than every number in the column.
                    if (textItem31.getMeasuredWidth() > textItem3Size) {
                        textItem3Size = textItem31.getMeasuredWidth();
                    }
                    if (textItem41.getMeasuredWidth() > textItem4Size) {
                        textItem4Size = textItem41.getMeasuredWidth();
                    }
                    goaliesDividerShown = displayDividerWithGoaliesCaption(listRow, textItem41);
                }
                listRow = inflater.inflate(R.layout.roster_list_item, rosterList, false);
                listRow.setTag("ButtonRow");
                TextView textItem1 = listRow.findViewById(R.id.roster_name);
                // The column variables are reused for the player row; the earlier header views
                // were only needed for their widths.
                textItem3 = listRow.findViewById(R.id.roster_stats2);
                textItem4 = listRow.findViewById(R.id.roster_stats3);
                displayPlayerStats(textItem3, textItem4, player);
                if (textItem3.getMeasuredWidth() > textItem3Size) {
                    textItem3Size = textItem3.getMeasuredWidth();
                }
                if (textItem4.getMeasuredWidth() > textItem4Size) {
                    textItem4Size = textItem4.getMeasuredWidth();
                }
                displayPlayerNameWithDesignations(textItem1, player);
                makePlayerLinkToPlayerStats(listRow, player);
                rosterList.addView(listRow);
            }
            // Second pass: once every row exists, each row, dividers included, gets the widest
            // width seen per column. For example, measured widths 30, 52 and 41 mean every cell in
            // that column is set to 52, so the columns line up.
            for (int i = 0; i < rosterList.getChildCount(); i++) {
                View currRow = rosterList.getChildAt(i);
                // The tags set when each row was inflated decide which view ids to look up,
                // because divider rows and player rows use different ids for their stat cells.
                if (currRow.getTag().equals("DividerRow")) {
                    textItem3 = currRow.findViewById(R.id.roster_divider_stats2);
                    textItem4 = currRow.findViewById(R.id.roster_divider_stats3);
                }
                else if (currRow.getTag().equals("ButtonRow")){
                    textItem3 = currRow.findViewById(R.id.roster_stats2);
                    textItem4 = currRow.findViewById(R.id.roster_stats3);
                }
                setStatsColumnWidths(textItem3, textItem4, textItem3Size, textItem4Size);
            }
        }

        private void setStatsColumnWidths(TextView textItem3, TextView textItem4,
                                          int textItem3Size, int textItem4Size) {
            // setWidth fixes the cell at the pixel width taken from getMeasuredWidth.
            textItem3.setWidth(textItem3Size);
            textItem4.setWidth(textItem4Size);
        }

        private void makePlayerLinkToPlayerStats(View listRow, final RosterJSON player) {
            listRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent toPlayerStats = new Intent(Roster.this, PlayerStats.class);
                    // The team name is read when the row is tapped, so it reflects the current
                    // dropdown selection. Until the dropdown has loaded, the name stays as it was.
                    if (teamsDropdown != null) {
                        teamName = teamsDropdown.getSelectedItem().toString();
                    }
                    // playerID is inherited and reaches PlayerStats through addStandardExtras.
                    playerID = player.getPlayer_id();
                    addStandardExtras(toPlayerStats);
                    startActivity(toPlayerStats);
                }
            });
        }

        private void displayPlayerNameWithDesignations(TextView textItem, final RosterJSON player) {
            String s = player.getPlayer_name();
            // The position field also carries the captain designations. An "A" or "C" player is
            // not "G", so that player shows skater stats unless they have goalie games.
            if (player.getPosition().equals("A")) {
                s += " (A)";
            }
            else if (player.getPosition().equals("C")) {
                s += " (C)";
            }
            textItem.setText(s);
        }

        private void displayPlayerStats(TextView textItem3, TextView textItem4,
                                        RosterJSON player) {
            // Index 2 is the right-hand compound drawable. Divider rows set it fully transparent,
            // and player rows set it back to fully opaque.
            textItem4.getCompoundDrawables()[2].setAlpha(255);
            // The same goalie test as in displayRoster, so each row's stats match the captions of
            // the divider above it.
            if (player.getPosition().equals("G") || player.getGoalie_games() > 0) {
                textItem3.setText("" + player.getSaves());
                textItem4.setText("" +player.getGoals_against());
            }
            else {
                textItem3.setText("" +player.getGoals());
                textItem4.setText("" +player.getAssists());
            }
            // Measuring with UNSPECIFIED gives the text's natural width, which displayRoster reads
            // with getMeasuredWidth before the row is laid out.
            textItem3.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            textItem4.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        }

        private boolean displayDividerWithGoaliesCaption(View listRow,
                                                      TextView textItem4) {
            textItem4.getCompoundDrawables()[2].setAlpha(0);
            rosterList.addView(listRow);
            // Returning true sets goaliesDividerShown in displayRoster, which stops a second
            // Goalies divider.
            return true;
        }

        private void prepareDividerWithGoaliesCaption(TextView textItem,
                                                         TextView textItem3, TextView textItem4) {
            prepareRosterHeader(textItem, textItem3, textItem4, "Goalies", "SV", "GA");
        }

        private void displayDividerWithForwardsDefensemenCaption(View listRow, TextView textItem4) {
            // The right-hand drawable is hidden on the divider, so only player rows show it.
            textItem4.getCompoundDrawables()[2].setAlpha(0);
            rosterList.addView(listRow);
        }

        private void prepareDividerWithForwardsDefensemenCaption(TextView textItem,
                                                           TextView textItem3, TextView textItem4) {
            prepareRosterHeader(textItem, textItem3, textItem4, "Forwards/Defensemen", "G", "A");
        }

        private void prepareRosterHeader(TextView textItem, TextView textItem3,
                                         TextView textItem4, String playerTypeHeader,
                                         String statHeader1, String statHeader2){
            textItem.setText(playerTypeHeader);
            textItem3.setText(statHeader1);
            textItem4.setText(statHeader2);
            // Measured here so the caption widths can be read before the divider is attached to
            // the list.
            textItem3.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            textItem4.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        }

        private void displayNoRosterToDisplay(LayoutInflater inflater) {
            // The no_scores_text layout is reused for the empty-roster message.
            View listRow = inflater.inflate(R.layout.no_scores_text, rosterList, false);
            TextView textViewGamesSummary = listRow.findViewById(R.id.no_scores_view);
            textViewGamesSummary.setText("No players to show.");
            rosterList.addView(listRow);
        }

        private void sortRosterList() {
            // Sorts in place; the resulting order decides where the Goalies divider lands.
            Collections.sort(parsedRoster, new RosterComparator());
        }
    }

    /**
     * The result is the array of team names in sorted order, or null when the fetch or parse
     * failed.
     */
    private class GetTeamsAsync extends AsyncTask<Void, Void, String[]> {
        private final Context context;
        /**
         * Stays 0 when no team matches teamID, so the first team is then preselected.
         */
        private int teamIDidx;
        // Its own flag, so the roster task's parse error is not taken for this one's.
        private boolean displayToastJsonParseException = false;

        public GetTeamsAsync(Context context) {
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
                Reader readerTeams = makeGetTeamsServerCall();
                parsedTeams = new Gson().fromJson(readerTeams,
                        TeamJSONOuter.class).getTeams();
                readerTeams.close();
                // Sorting before the names array is built keeps spinner positions and parsedTeams
                // indexes in step.
                sortTeamsList();
                return reformatTeamsForDropdownListAndGetSelectedTeamIndex();
            } catch (IOException | NullPointerException e) {
                e.printStackTrace();
            } catch (JsonParseException e) {
                e.printStackTrace();
                HashMap<String, Object> exceptionMap = new HashMap<>();
                exceptionMap.put("league", "" + leagueID);
                exceptionMap.put("season", "" + seasonNumber);
                exceptionMap.put("level", "" + divisionID);
                Mint.logExceptionMap(exceptionMap, e);
                // doInBackground then returns null, but the flag sends onPostExecute to the toast
                // path rather than a retry.
                displayToastJsonParseException = true;
            }
            return null;
        }

        private String[] reformatTeamsForDropdownListAndGetSelectedTeamIndex() {
            String[] teams = new String[parsedTeams.size()];
            for (int i = 0; i < parsedTeams.size(); i++) {
                teams[i] = parsedTeams.get(i).getTeam_name();
                // If several teams share the id, the last match wins.
                if (parsedTeams.get(i).getTeam_id() == teamID) {
                    teamIDidx = i;
                }
            }
            return teams;
        }

        private void sortTeamsList() {
            Collections.sort(parsedTeams, new TeamComparator());
        }

        private Reader makeGetTeamsServerCall() throws IOException{
            HashMap<String, String> urlParams = new HashMap<>();
            urlParams.put("league", "" + leagueID);
            urlParams.put("season", "" + seasonNumber);
            urlParams.put("level", "" + divisionID);
            URL url = ConnectionUtil.generateURL("get_teams", urlParams, context);
            return ConnectionUtil.connectToServer(url, context);
        }

        @Override
        protected void onPostExecute(String[] teams) {
            if (displayToastJsonParseException) {
                showJsonParseToast();
            }
            else if (teams != null) {
                displayTeamsDropdown(teams);
                handleTeamsDropdownClicks();
                handleTeamsViewVisibilities();
            }
            else {
                restartGetTeamsAsync();
            }
        }

        private void showJsonParseToast() {
            displayToastJsonParseException = false;
            Toast.makeText(context, "Whoops, we can't access that data right now.",
                    Toast.LENGTH_LONG).show();
            // The teams progress bar is hidden, while the spinner stays in its layout-defined
            // visibility.
            findViewById(R.id.rosterTeamsProgressBar).setVisibility(View.GONE);
        }

        private void displayTeamsDropdown(String[] teams) {
            // Assigning the field here is what makes the team name readable when a player row is
            // tapped.
            teamsDropdown = findViewById(R.id.teams_dropdown);
            ArrayAdapter<String> teamsAdapter = new ArrayAdapter<>(context,
                    R.layout.divisions_list_item, teams);
            teamsAdapter.setDropDownViewResource(R.layout.dropdown_item);
            teamsDropdown.setAdapter(teamsAdapter);
            // Preselects the team whose roster is already loading, using the index found during
            // reformatting.
            teamsDropdown.setSelection(teamIDidx);
        }

        private void handleTeamsDropdownClicks() {
            teamsDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // The counter belongs to this listener. The first callback, fired by the adapter
                // and selection set just before, is skipped, and every later callback reloads.
                int count = 0;
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    if (count == 1) { //skip first time because it's already selected
                        // The position maps directly into parsedTeams because the adapter array
                        // was built from that list in the same order.
                        teamID = parsedTeams.get(position).getTeam_id();
                        // Starts a new roster task, whose onPreExecute clears and hides the
                        // current list.
                        populateRoster();
                    }
                    else {
                        ++count;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        private void handleTeamsViewVisibilities() {
            findViewById(R.id.rosterTeamsProgressBar).setVisibility(View.GONE);
            // The dropdown is only shown once it has an adapter and its initial selection.
            teamsDropdown.setVisibility(View.VISIBLE);
            clearToasts();
        }

        private void restartGetTeamsAsync() {
            // A fresh task is required because an executed AsyncTask cannot be run again. Once the
            // retries are used up, the failure shows as a parse error does.
            GetTeamsAsync gtaRestart = new GetTeamsAsync(context);
            // When retryLater returns false, the toast is shown and the teams progress bar is
            // hidden.
            if (!retryLater(gtaRestart)) {
                showJsonParseToast();
            }
        }
    }
}
