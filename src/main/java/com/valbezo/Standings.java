/*
 * Shows a league season's standings: on creation the activity starts a background task that
 * requests standings from the server and parses the JSON with Gson into levels, each holding
 * conferences of teams. The task then builds a list with one divider per conference and one row
 * per team. The task and the activity share the parsedStandings field and the
 * displayToastJsonParseException flag, which are written in doInBackground and read in
 * onPostExecute. A load that stores nothing is retried with a new task, while a parse error is
 * reported and shown as a toast. Tapping a team row opens its schedule, and the scores button
 * opens the games screen.
 */
package com.valbezo;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.splunk.mint.Mint;
import com.squareup.picasso.Picasso;
import com.valbezo.implementations.PicassoTextViewLeft;
import com.valbezo.parsejson.StandingJSON;
import com.valbezo.parsejson.StandingsJSONConference;
import com.valbezo.parsejson.StandingsJSONLeague;
import com.valbezo.parsejson.StandingsJSONLevel;
import com.valbezo.parsejson.StandingsJSONOuter;

import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Needs the standings layout to contain standings_list, standingsProgressBar and scores_button,
 * because the code below looks up each of them by id.
 */
public class Standings extends MyActionBar {

    /**
     * The network call and the parsing run in doInBackground. The view lookups, inflation and
     * click wiring run in onPreExecute and onPostExecute, on the main thread.
     */
    private class GetStandingsAsync extends AsyncTask<Void, Void, Void> {

        private LinearLayout standingsList;
        private ProgressBar progBar;
        /**
         * Used to build the request URL, inflate rows, show toasts and start Picasso loads.
         */
        private final Context context;

        public GetStandingsAsync(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The old rows are removed and the list is hidden, so a retried task rebuilds the list
            // rather than appending to earlier rows.
            standingsList = findViewById(R.id.standings_list);
            standingsList.removeAllViews();
            standingsList.setVisibility(View.GONE);

            progBar = findViewById(R.id.standingsProgressBar);
            progBar.setVisibility(View.VISIBLE);

            connectedToInternet();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // An IOException thrown here skips the parse and the assignment, so
                // parsedStandings keeps its previous value.
                Reader readerStandings = makeStandingsServerCall();

                Gson gson = new Gson();
                // A null anywhere in this chain of getters throws a NullPointerException, which
                // the first catch below handles the same way as a network failure.
                List<StandingsJSONLeague> standingsLeagues = gson.fromJson(readerStandings, StandingsJSONOuter.class).getStandings().getLeagues();
                readerStandings.close();

                // Written on the background thread and read in onPostExecute. A response without a
                // league has no standings to show.
                parsedStandings = standingsLeagues.isEmpty() ? new ArrayList<StandingsJSONLevel>() : standingsLeagues.get(0).getLevels();
            } catch (IOException | NullPointerException e) {
                // Only logged here. If parsedStandings is still null, onPostExecute starts a
                // retry.
                e.printStackTrace();
            } catch (JsonParseException e) {
                e.printStackTrace();
                // The league and season ids are attached to the Mint report so the failing request
                // can be identified.
                HashMap<String, Object> exceptionMap = new HashMap<>();
                exceptionMap.put("league_id", "" + leagueID);
                exceptionMap.put("season_id", "" + seasonNumber);
                Mint.logExceptionMap(exceptionMap,e);
                // Set on the background thread so onPostExecute shows the error toast instead of
                // retrying.
                displayToastJsonParseException = true;
            }

            return null;
        }

        /**
         * Builds the get_standings URL from the league and season ids. Any IOException from
         * connecting propagates to the catch in doInBackground.
         */
        private Reader makeStandingsServerCall() throws IOException {
            HashMap<String, String> urlParams = new HashMap<>();

            urlParams.put("league_id", "" + leagueID);
            urlParams.put("season_id", "" + seasonNumber);

            URL url = ConnectionUtil.generateURL("get_standings", urlParams, context);

            return ConnectionUtil.connectToServer(url, context);
        }

        @Override
        protected void onPostExecute(Void res) {
            // The parse-error flag is checked first, so a malformed response is never retried.
            if (displayToastJsonParseException) {
                showJsonParseToast();
            } else if (parsedStandings != null) {
                LayoutInflater inflater = LayoutInflater.from(context);

                // An empty list means the response held no league, so one message row is shown in
                // place of the standings.
                if (parsedStandings.isEmpty()) {
                    displayNoStandingsToShow(inflater);
                } else {
                    displayStandings(inflater);
                }

                handleStandingsViewVisibilities();
            } else {
                // Nothing was loaded, so try again
                restartGetStandingsAsync();
            }
        }

        private void showJsonParseToast() {
            // Cleared before the toast so a later run of the task does not show it again.
            displayToastJsonParseException = false;

            Toast.makeText(context, "Whoops, we can't access that data right now.", Toast.LENGTH_LONG).show();

            // Only the progress bar is hidden; the list stays hidden because this path never calls
            // handleStandingsViewVisibilities.
            progBar.setVisibility(View.GONE);
        }

        private void displayStandings(LayoutInflater inflater) {
            // Levels are shown in the order the server sent them, and each level contributes one
            // block per conference.
            for (StandingsJSONLevel level : parsedStandings) {
                List<StandingsJSONConference> conferences = level.getConferences();

                displayStandingsForConference(inflater, level, conferences);
            }
        }

        private void displayStandingsForConference(LayoutInflater inflater, final StandingsJSONLevel level, List<StandingsJSONConference> conferences) {
            for (StandingsJSONConference conf : conferences) {
                // Inflating with the parent but with attachToRoot false applies the list's layout
                // params; the row is then added explicitly below.
                View listItem = inflater.inflate(R.layout.schedule_list_divider, standingsList, false);

                TextView divisionText = listItem.findViewById(R.id.schedule_item_divider);

                // For example, level "Division A" with conference "North" gives "Division A -
                // North". A null or empty conference name leaves just "Division A".
                String caption = level.getName();

                if (conf.getName() != null && conf.getName().length() > 0) {
                    caption += " - ";
                    caption += conf.getName();
                }

                divisionText.setText(caption);

                standingsList.addView(listItem);

                List<StandingJSON> teams = conf.getTeams();
                // The team rows are added right after their divider, so the list reads divider,
                // teams, divider, teams.
                displayStandingsForEachTeam(inflater, level, teams);
            }


        }

        private void displayStandingsForEachTeam(LayoutInflater inflater, final StandingsJSONLevel level, List<StandingJSON> teams) {
            for (final StandingJSON team : teams) {
                View listItem = inflater.inflate(R.layout.standings_list_item, standingsList, false);

                TextView numberView = listItem.findViewById(R.id.standings_number);
                PicassoTextViewLeft teamView = listItem.findViewById(R.id.standings_team);
                TextView recordView = listItem.findViewById(R.id.standings_record);

                // Single-digit places get two trailing spaces so they line up with two-digit ones:
                // place 3 shows "3.  " and place 12 shows "12.".
                numberView.setText("" + team.getPlace() + "." + (team.getPlace()<10 ? "  " : ""));
                teamView.setText(team.getName());

                // The logo arrives asynchronously and is drawn to the left of the team name once
                // it loads.
                displayCustomLogoIfExists(teamView, team);

                displayTeamRecord(recordView, team);

                setStandingsItemLinkToSchedule(listItem, level, team);

                standingsList.addView(listItem);
            }
        }

        private void setStandingsItemLinkToSchedule(View listItem, final StandingsJSONLevel level, final StandingJSON team) {
            listItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent toSchedule = new Intent(Standings.this, Schedule.class);

                    // The final parameters let this listener capture the level and team of the
                    // tapped row.
                    Standings.this.divisionID = level.getId();
                    Standings.this.teamID = team.getId();

                    addStandardExtras(toSchedule);
                    startActivity(toSchedule);
                }
            });
        }

        private void displayTeamRecord(TextView recordView, StandingJSON team) {
            String record = "";
            // For example, 7 points with 3 wins, 1 loss and 1 tie gives "(7 PTS, 3 - 1 - 1)".
            record += "(" + team.getPts() + " PTS, ";
            record += team.getWins() + " - ";
            record += team.getLosses() + " - ";
            record += team.getTies() + ")";

            recordView.setText(record);
        }

        private void displayCustomLogoIfExists(PicassoTextViewLeft teamView, StandingJSON team) {
            // A null or empty logo URL loads no image, so the row shows the name alone.
            if (team.getLogo() != null && team.getLogo().length() > 0) {
                Drawable d = ResourcesCompat.getDrawable(getResources(), R.drawable.tts_logo_ic_launcher, getTheme());

                // The launcher icon's intrinsic size is the target size, so every team logo is
                // resized to those dimensions.
                int height = d.getIntrinsicHeight();
                int width = d.getIntrinsicWidth();

                Picasso.with(context).load(team.getLogo()).resize(width, height).into(teamView);
            }
        }

        private void displayNoStandingsToShow(LayoutInflater inflater) {
            // Reuses the no_scores_text layout, replacing its text with a standings message.
            View listItem = inflater.inflate(R.layout.no_scores_text, standingsList, false);

            TextView noResultsText = listItem.findViewById(R.id.no_scores_view);
            noResultsText.setText("No standings to show.");

            standingsList.addView(listItem);
        }

        private void handleStandingsViewVisibilities() {
            // Called only after rows were added, so the list never becomes visible half built.
            progBar.setVisibility(View.GONE);
            standingsList.setVisibility(View.VISIBLE);

            clearToasts();
        }

        /**
         * A new instance is needed because a task that has already run cannot be executed again.
         * Once the retries are used up, the failure shows as the parse error's toast does.
         */
        private void restartGetStandingsAsync() {
            GetStandingsAsync gsaRestart = new GetStandingsAsync(context);
            if (!retryLater(gsaRestart)) {
                showJsonParseToast();
            }
        }
    }


    /**
     * Null until a load stores a result. An empty list means no league was returned; otherwise it
     * holds the first league's levels.
     */
    private List<StandingsJSONLevel> parsedStandings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Calls super.onCreate and sets the layout first; findViewById in establishToScoresLink
        // and in the task would return null otherwise.
        initStandings(savedInstanceState);

        establishToScoresLink();

        // A new task instance is needed for each run, because an AsyncTask can be executed only
        // once.
        new GetStandingsAsync(this).execute();
    }

    private void establishToScoresLink() {
        Button scoresButton = findViewById(R.id.scores_button);

        scoresButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toGames = new Intent(Standings.this, Games.class);

                addStandardExtras(toGames);

                startActivity(toGames);

                // Slide animation for the switch to the games screen.
                overridePendingTransition(R.anim.slide_in_right,
                        R.anim.slide_out_right);

            }
        });
    }

    private void initStandings(Bundle savedInstanceState) {
        // Calling super.onCreate from this helper still meets Android's requirement that it run
        // during onCreate.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.standings);
    }

    @Override
    public void onBackPressed() {
        // When the starting intent carries a "login" extra, back opens Leagues and clears the
        // application's isRestart flag.
        if (getIntent() != null && getIntent().getExtras() != null &&
                getIntent().getExtras().containsKey("login")) {
            ((ApplicationWithGlobalVariables) getApplication()).isRestart = false;

            Intent toLogin = new Intent(this, Leagues.class);

            startActivity(toLogin);
        }

        // Reached in both cases, so this activity still gets the default back behavior after
        // Leagues is started.
        super.onBackPressed();
    }
}
