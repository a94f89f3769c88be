/*
 * Shows one day's games for the current league in a grid, fetched from the server's get_schedule
 * endpoint and parsed with Gson. onCreate sets up the layout. populateScoresGrid then wires the
 * date button, resets the skip counter, cancels any running fetch and starts a GetScoresAsync task
 * for the shared date field. Each task fetches in the background and then, on the UI thread,
 * rebuilds the grid with caption dividers and score rows whose team and score cells open other
 * screens. When an arrow press lands on an empty day, the task moves date one more day the same
 * way and starts another task, up to one week, with daysFastForwarded as the shared counter.
 */
package com.valbezo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.valbezo.implementations.GamesComparator;
import com.valbezo.implementations.PicassoTextViewTop;
import com.valbezo.parsejson.ScoresJSON;
import com.valbezo.parsejson.ScoresJSONOuter;

import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Games extends MyActionBar {
    /**
     * Most recently started fetch; every start replaces it, and cancelGamesServerCallIfExists can
     * cancel only the task held here.
     */
    private GetScoresAsync currScoresAsync = null;
    /**
     * Shared by all tasks: written by doInBackground on a worker thread and read by onPostExecute
     * on the UI thread.
     */
    private List<ScoresJSON> parsedScores;
    /**
     * Number of empty days skipped in the current arrow-driven chain; 0 means no chain is running
     * and is the only value at which arrow taps respond, and 6 ends the chain.
     */
    private int daysFastForwarded;
    private String dateForDisplay;
    /**
     * Set to the activity in initGames; the touch listener's helpers use it to build new tasks.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initGames must run first, because it calls super.onCreate and sets the layout that the
        // next two calls search for views.
        initGames(savedInstanceState);
        setStandingsButtonLink();
        populateScoresGrid();
    }

    private void setStandingsButtonLink() {
        Button standingsButton = findViewById(R.id.standings_button);
        standingsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent toStandings = new Intent(Games.this, Standings.class);
                addStandardExtras(toStandings);
                startActivity(toStandings);
                // overridePendingTransition affects the transition just started, so it has to
                // follow startActivity.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });
    }

    private void initGames(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.games);
        context = this;
    }

    /**
     * Can be called again to reload the current date: each call resets the skip counter and
     * cancels the held fetch before starting a NORMAL one, so the cancelled task never reaches
     * onPostExecute and cannot redraw the grid.
     */
    void populateScoresGrid() {
        Button dateButton = findViewById(R.id.score_date_picker);
        handleDateButtonsClick(dateButton);
        displayDateButton(dateButton);
        restartDaysFastForwardedCounter();
        cancelGamesServerCallIfExists();
        executeGamesAsync();
    }

    private void restartDaysFastForwardedCounter() {
        daysFastForwarded = 0;
    }

    private void displayDateButton(Button dateButton) {
        // The pattern gives an abbreviated weekday and then month/day/year without zero padding,
        // always in US English whatever the device locale.
        dateForDisplay = new SimpleDateFormat("E M/d/yyyy", Locale.US).format(date);
        dateButton.setText(dateForDisplay);
    }

    private void executeGamesAsync() {
        currScoresAsync = new GetScoresAsync(this, UserActionTypes.NORMAL);
        currScoresAsync.execute();
    }

    /**
     * Hides the progress bar and cancels with interruption; the next task shows the bar again in
     * its onPreExecute.
     */
    private void cancelGamesServerCallIfExists() {
        if (currScoresAsync != null) {
            ProgressBar progBar = findViewById(R.id.scoresProgressBar);
            progBar.setVisibility(View.GONE);
            currScoresAsync.cancel(true);
        }
    }

    private void handleDateButtonsClick(final Button dateButton) {
        dateButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent e) {
                boolean res = true;
                // Only the finger lift is acted on, yet every event returns true, so the button's
                // normal click handling runs only through the performClick below.
                if (e.getAction() == MotionEvent.ACTION_UP) {
                    // Taps on the right or left arrow drawable step the date by one day
                    if (e.getRawX() >= (dateButton.getRight() - dateButton.getCompoundDrawables()[2].getBounds().width()) && daysFastForwarded == 0) {
                        res = onRightPressed(dateButton);
                    } else if (e.getRawX() <= (dateButton.getLeft() + dateButton.getCompoundDrawables()[0].getBounds().width()) && daysFastForwarded == 0) {
                        res = onLeftPressed(dateButton);
                    } else {
                        // Any tap outside both arrow areas, or any arrow tap during a chain, is
                        // passed on as a press and click on the button.
                        v.setPressed(true);
                        v.performClick();
                    }
                }
                return res;
            }

            // Moves date back one day, redraws the button and starts a BACKWARD task, so an empty
            // result keeps rewinding; for example a Monday becomes the Sunday before.
            private boolean onLeftPressed(Button dateButton) {
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                c.add(Calendar.DATE, -1);
                date = c.getTime();
                displayDateButton(dateButton);
                currScoresAsync = new GetScoresAsync(context, UserActionTypes.BACKWARD);
                currScoresAsync.execute();
                return true;
            }

            // Moves date forward one day and starts a FORWARD task, so an empty result keeps
            // fast-forwarding; for example a Saturday becomes the next Sunday.
            private boolean onRightPressed(Button dateButton) {
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                c.add(Calendar.DATE, 1);
                date = c.getTime();
                displayDateButton(dateButton);
                currScoresAsync = new GetScoresAsync(context, UserActionTypes.FORWARD);
                currScoresAsync.execute();
                return true;
            }
        });
    }

    /**
     * Public with a single View parameter, the form an XML onClick attribute needs; shows a
     * DatePickerFragment under the tag datePicker.
     */
    public void showDatePickerDialog(View v) {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * BACKWARD and FORWARD make an empty day step one more day in that direction; NORMAL shows the
     * empty day and stops.
     */
    private enum UserActionTypes {BACKWARD, NORMAL, FORWARD}

    /**
     * One fetch-and-render cycle for the current date; each instance is executed once, so every
     * reload or step creates a new one.
     */
    private class GetScoresAsync extends AsyncTask<Void, Void, Void> {
        private final Context context;
        private final UserActionTypes userActionType;
        private LinearLayout scoresGrid;
        private ProgressBar progBar;

        public GetScoresAsync(Context context, UserActionTypes userActionType) {
            this.context = context;
            this.userActionType = userActionType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            scoresGrid = findViewById(R.id.scores_grid);
            scoresGrid.setVisibility(View.GONE);
            progBar = findViewById(R.id.scoresProgressBar);
            progBar.setVisibility(View.VISIBLE);
            connectedToInternet();
        }

        /**
         * Runs on a worker thread and touches no views; it passes its outcome to onPostExecute
         * only through parsedScores and displayToastJsonParseException.
         */
        protected Void doInBackground(Void... args) {
            try {
                Reader readerGames = makeGamesServerCall();
                // On IOException or NullPointerException parsedScores is cleared, so an earlier
                // day's games are not shown for this date. onPostExecute treats a null list as a
                // failure to retry.
                parsedScores = (new Gson()).fromJson(readerGames, ScoresJSONOuter.class).getGames();
                readerGames.close();
            } catch (IOException | NullPointerException e) {
                e.printStackTrace();
                parsedScores = null;
            } catch (JsonParseException e) {
                e.printStackTrace();
                Map<String, Object> exceptionMap = new HashMap<>();
                exceptionMap.put("league_id", "" + leagueID);
                exceptionMap.put("date", date.toString());
                Mint.logExceptionMap(exceptionMap, e);
                displayToastJsonParseException = true;
            }
            return null;
        }

        /**
         * Reads the shared date when the task runs, formatted as four-digit year, month and day
         * joined by hyphens, and sends it with the league id; the returned Reader must be closed
         * by the caller.
         */
        private Reader makeGamesServerCall() throws IOException {
            String dateForJSONCall = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
            Map<String, String> urlParams = new HashMap<>();
            urlParams.put("league_id", "" + leagueID);
            urlParams.put("date", dateForJSONCall);
            URL url = ConnectionUtil.generateURL("get_schedule", urlParams, context);
            return ConnectionUtil.connectToServer(url, context);
        }

        protected void onPostExecute(Void res) {
            // Old rows are removed first in every branch, so a failure leaves an empty grid rather
            // than the previous day's games.
            scoresGrid.removeAllViews();
            // A parse failure shows a toast and stops. A null list, with no parse error, starts,
            // after a pause, a NORMAL fetch for the same date, which also ends any stepping chain.
            if (displayToastJsonParseException)
                showJsonParseToast();
            else if (parsedScores != null) {
                LayoutInflater inflator = LayoutInflater.from(context);
                // Must precede displayEachScore, which starts a new caption whenever consecutive
                // games differ in level or game type, so grouping depends on the order
                // GamesComparator leaves.
                sortGames();
                if (parsedScores.isEmpty())
                    displayNoScoresAndPotentiallyFastForwardOrRewind(inflator);
                else {
                    // Finding games ends any skip chain, which also lets the arrows respond again.
                    daysFastForwarded = 0;
                    displayEachScore(inflator);
                    progBar.setVisibility(View.GONE);
                }
                handleViewVisibilityOnNoScores();
            } else
                restartGamesAsync();
        }

        /**
         * Clears the flag first so the next task does not repeat the toast, then hides the
         * progress bar; restartGamesAsync also uses it when a retry cannot be scheduled.
         */
        private void showJsonParseToast() {
            displayToastJsonParseException = false;
            Toast.makeText(context, "Whoops, we can't access that data right now.", Toast.LENGTH_LONG).show();
            progBar.setVisibility(View.GONE);
        }

        /**
         * Builds the grid in list order; for example games in level X of types 1, 1 and 2 give
         * caption "X", row, line, row, then a new caption for type 2 and its row.
         */
        private void displayEachScore(LayoutInflater inflator) {
            String division = null;
            Integer gameType = null;
            for (final ScoresJSON score : parsedScores) {
                // division and gameType start null, so the first game always gets a caption.
                if (!(score.getLevel_name().equals(division) && score.getGtype_id().equals(gameType))) {
                    View dividerItem = inflator.inflate(R.layout.schedule_list_divider, scoresGrid, false);
                    TextView divisionText = dividerItem.findViewById(R.id.schedule_item_divider);
                    division = score.getLevel_name();
                    gameType = score.getGtype_id();
                    String caption = division;
                    makeDividerWithCaption(dividerItem, divisionText, division, gameType, score, caption);
                } else
                    makeDividerLine(inflator);
                View gridItem = inflator.inflate(R.layout.games_grid_item, scoresGrid, false);
                PicassoTextViewTop team1Text = gridItem.findViewById(R.id.text_view_grid_item1);
                TextView scoreText = gridItem.findViewById(R.id.text_view_grid_item2);
                PicassoTextViewTop team2Text = gridItem.findViewById(R.id.text_view_grid_item3);
                displayAwayTeamAndFinalScore(team1Text, scoreText, team2Text, score);
                // A game with an empty or null home team keeps its away name and score text but
                // gets no home name, no home logo and no click links.
                if (score.getHome_team() == null || score.getHome_team().length() == 0)
                    clearGridIfNoHomeTeamForExampleRinkAvailableForPractice(gridItem, scoreText, team2Text);
                else {
                    displayHomeTeamName(team2Text, score);
                    populateAndDisplayRemainderOfScoreRow(gridItem, team1Text, scoreText, team2Text, score);
                }
            }
        }

        private void displayAwayTeamAndFinalScore(PicassoTextViewTop team1Text, TextView scoreText, PicassoTextViewTop team2Text, ScoresJSON score) {
            // The away side and score are filled for every row, including rows with no home team.
            displayAwayTeamName(team1Text, score);
            displayCustomAwayLogoIfExists(team1Text, score);
            displayScoresRowInGrid(team1Text, scoreText, team2Text, score);
        }

        /**
         * Reached only for rows with a home team; the row is added last, after its links are set.
         */
        private void populateAndDisplayRemainderOfScoreRow(View gridItem, PicassoTextViewTop team1Text, TextView scoreText, PicassoTextViewTop team2Text, ScoresJSON score) {
            displayCustomHomeLogoIfExists(team2Text, score);
            setAwayTeamLink(team1Text, score);
            setScoreLink(scoreText, score);
            setHomeTeamLink(team2Text, score);
            scoresGrid.addView(gridItem);
        }

        /**
         * The new task is handed to retryLater, not executed here; when retryLater returns false
         * the parse-error toast is shown and the progress bar hidden.
         */
        private void restartGamesAsync() {
            currScoresAsync = new GetScoresAsync(context, UserActionTypes.NORMAL);
            if (!retryLater(currScoresAsync)) {
                showJsonParseToast();
            }
        }

        private void setHomeTeamLink(PicassoTextViewTop team2Text, final ScoresJSON score) {
            // Only a positive home id gets a link. On click, the shared teamID and divisionID are
            // overwritten with this game's values before addStandardExtras runs, and they keep
            // those values afterwards.
            if (score.getHome_id() > 0) {
                team2Text.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent toSchedule = new Intent(Games.this, Schedule.class);
                        teamID = score.getHome_id();
                        divisionID = score.getLevel_id();
                        addStandardExtras(toSchedule);
                        startActivity(toSchedule);
                    }
                });
            }
        }

        /**
         * Every row's score cell links to GameStats, passing the whole game serialized by Gson
         * under the extra name score.
         */
        private void setScoreLink(TextView scoreText, final ScoresJSON score) {
            scoreText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent toGameStats = new Intent(Games.this, GameStats.class);
                    addStandardExtras(toGameStats);
                    toGameStats.putExtra("score", (new Gson()).toJson(score));
                    startActivity(toGameStats);
                }
            });
        }

        private void setAwayTeamLink(PicassoTextViewTop team1Text, final ScoresJSON score) {
            // Same rule as the home link: only a positive away id gets a link, and the shared ids
            // are overwritten on click.
            if (score.getAway_id() > 0) {
                team1Text.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent toSchedule = new Intent(Games.this, Schedule.class);
                        teamID = score.getAway_id();
                        divisionID = score.getLevel_id();
                        addStandardExtras(toSchedule);
                        startActivity(toSchedule);
                    }
                });
            }
        }

        private void displayScoresRowInGrid(PicassoTextViewTop team1Text, TextView scoreText, PicassoTextViewTop team2Text, ScoresJSON score) {
            // Both goal counts must be non-null to show a score; otherwise the cell shows the
            // start time.
            if (score.getAway_goals() != null && score.getHome_goals() != null)
                displayFinalScore(team1Text, scoreText, team2Text, score);
            else
                displayTimeIfUpcomingGame(scoreText, score);
        }

        private void displayCustomHomeLogoIfExists(PicassoTextViewTop team2Text, ScoresJSON score) {
            if (score.getHome_smlogo() != null && !(score.getHome_smlogo()).equals(""))
                displayCustomHomeLogo(team2Text, score);
        }

        private void displayCustomHomeLogo(PicassoTextViewTop team2Text, ScoresJSON score) {
            // The remote logo is resized to the intrinsic size of the app launcher drawable so
            // every logo matches it; nothing is loaded when the logo text is null or empty.
            Drawable d = ResourcesCompat.getDrawable(getResources(), R.drawable.tts_logo_ic_launcher, getTheme());
            int height = d.getIntrinsicHeight();
            int width = d.getIntrinsicWidth();
            Picasso.with(context)
                    .load(score.getHome_smlogo())
                    .resize(width, height)
                    .into(team2Text);
        }

        private void clearGridIfNoHomeTeamForExampleRinkAvailableForPractice(View gridItem, TextView scoreText, PicassoTextViewTop team2Text) {
            // Removes the home cell's drawable, turns the score text black and removes its
            // drawables, then adds the row with no links.
            prepareForANonGameEvent(team2Text);
            scoreText.setTextColor(getResources().getColor(R.color.black));
            scoreText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            scoresGrid.addView(gridItem);
        }

        private void displayHomeTeamName(PicassoTextViewTop team2Text, ScoresJSON score) {
            team2Text.setText(score.getHome_team());
        }

        private void displayAwayTeamName(PicassoTextViewTop team1Text, ScoresJSON score) {
            if (score.getAway_team() == null || score.getAway_team().length() == 0)
                prepareForANonGameEvent(team1Text);
            else
                team1Text.setText(score.getAway_team());
        }

        private void prepareForANonGameEvent(PicassoTextViewTop team1Text) {
            team1Text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        private void displayTimeIfUpcomingGame(TextView scoreText, ScoresJSON score) {
            // Shows the time as hour, minutes and AM/PM, for example "7:05 PM", followed by the
            // timezone text, in a smaller size than a final score.
            SimpleDateFormat format = new SimpleDateFormat("h:mm a", Locale.US);
            scoreText.setText(format.format(score.getTime()) + " " + score.getTimezn());
            scoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.mediumlarge));
        }

        private void displayFinalScore(PicassoTextViewTop team1Text, TextView scoreText, PicassoTextViewTop team2Text, ScoresJSON score) {
            // Away goals come first, for example "3 - 2", which also bolds the away team; a tie
            // such as "2 - 2" bolds neither side.
            scoreText.setText((score.getAway_goals() + " - " + score.getHome_goals()));
            emphasizeWinningTeamIfExists(team1Text, team2Text, score);
            scoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.large));
        }

        private void emphasizeWinningTeamIfExists(PicassoTextViewTop team1Text, PicassoTextViewTop team2Text, ScoresJSON score) {
            if ((score.getAway_goals()) > (score.getHome_goals()))
                team1Text.setTypeface(Typeface.DEFAULT_BOLD);
            else if ((score.getHome_goals()) > (score.getAway_goals()))
                team2Text.setTypeface(Typeface.DEFAULT_BOLD);
        }

        private void displayCustomAwayLogoIfExists(PicassoTextViewTop team1Text, ScoresJSON score) {
            if (score.getAway_smlogo() != null && !(score.getAway_smlogo()).equals("")) {
                Drawable d = ResourcesCompat.getDrawable(getResources(), R.drawable.tts_logo_ic_launcher, getTheme());
                int height = d.getIntrinsicHeight();
                int width = d.getIntrinsicWidth();
                Picasso.with(context)
                        .load(score.getAway_smlogo())
                        .resize(width, height)
                        .into(team1Text);
            }
        }

        private void makeDividerWithCaption(View gridItem, TextView divisionText, String division, Integer gameType, ScoresJSON score, String caption) {
            // Game type 1 shows only the division name; other types append the type name, for
            // example "X - Playoff", or the type name alone when the division is empty.
            if (gameType != 1) {
                if (division != null && division.length() > 0)
                    caption += " - ";
                caption = caption + score.getGtype_name();
            }
            divisionText.setText(caption);
            scoresGrid.addView(gridItem);
        }

        private void makeDividerLine(LayoutInflater inflater) {
            // Thin line between consecutive games that share a caption.
            View gridItem = inflater.inflate(R.layout.divider_line, scoresGrid, false);
            scoresGrid.addView(gridItem);
        }

        private void displayNoScoresAndPotentiallyFastForwardOrRewind(LayoutInflater inflator) {
            View gridItem = inflator.inflate(R.layout.no_scores_text, scoresGrid, false);
            TextView noScoresView = gridItem.findViewById(R.id.no_scores_view);
            // Counter values 0 through 5 step again; at 6 the chain has covered a week and stops.
            if (daysFastForwarded < 6)
                handleAllScenariosWhereNotReachedFastForwardLimit(gridItem, noScoresView);
            else if (daysFastForwarded >= 6)
                displayFastForwardingReachedLimit(gridItem, noScoresView);
            handleViewVisibilityOnNoScores();
        }

        private void handleViewVisibilityOnNoScores() {
            // Called for both empty and non-empty results: shows the grid again and clears any
            // toasts.
            scoresGrid.setVisibility(View.VISIBLE);
            clearToasts();
        }

        /**
         * Ends a chain: the message names the direction, the counter goes back to 0 so the arrows
         * work again, and the last date reached stays shown.
         */
        private void displayFastForwardingReachedLimit(View gridItem, TextView noScoresView) {
            if (userActionType.equals(UserActionTypes.BACKWARD)) {
                noScoresView.setText("No scores on this date. \n Rewound one week.");
                daysFastForwarded = 0;
                progBar.setVisibility(View.GONE);
            } else if (userActionType.equals(UserActionTypes.FORWARD)) {
                noScoresView.setText("No scores on this date. \n Fast-forwarded one week.");
                daysFastForwarded = 0;
                progBar.setVisibility(View.GONE);
            }
            scoresGrid.addView(gridItem);
        }

        /**
         * Trace from a FORWARD press on day d: empty results at counts 0 to 5 move date to d+2
         * through d+7, each starting a new task; if d+7 is also empty, the count of 6 shows the
         * one-week message.
         */
        private void handleAllScenariosWhereNotReachedFastForwardLimit(View gridItem, TextView noScoresView) {
            Button dateButton = findViewById(R.id.score_date_picker);
            Calendar c = getCalendarAndAdjustIfNecessary();
            displayDate(dateButton, c);
            if (userActionType.equals(UserActionTypes.FORWARD))
                handleRightArrowPresses(noScoresView);
            else if (userActionType.equals(UserActionTypes.BACKWARD))
                handleLeftArrowPresses(noScoresView);
            else
                progBar.setVisibility(View.GONE);
            // Checked after the increment, so on the step from 5 to 6 no message row is added; the
            // next result adds the limit message.
            if (daysFastForwarded < 6)
                scoresGrid.addView(gridItem);
        }

        /**
         * NORMAL returns date unchanged, so an empty NORMAL day is only redrawn and the chain
         * never starts.
         */
        private Calendar getCalendarAndAdjustIfNecessary() {
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            if (userActionType.equals(UserActionTypes.FORWARD))
                c.add(Calendar.DATE, 1);
            else if (userActionType.equals(UserActionTypes.BACKWARD))
                c.add(Calendar.DATE, -1);
            return c;
        }

        private void displayDate(Button dateButton, Calendar c) {
            // Changes the shared date that the next task will fetch, so it must run before the new
            // task executes.
            date = c.getTime();
            dateForDisplay = (new SimpleDateFormat("E M/d/yyyy", Locale.US)).format(date);
            dateButton.setText(Html.fromHtml(dateForDisplay));
        }

        private void handleLeftArrowPresses(TextView noScoresView) {
            // Counts down the days left: 0 shows "up to 5 days", 4 shows "up to 1 day", and at 5
            // the message and progress bar are left as they are.
            if (daysFastForwarded < 5) {
                progBar.setVisibility(View.VISIBLE);
                noScoresView.setText("No scores on this date. \n Rewinding up to " + (5 - daysFastForwarded) + " day" + ((5 - daysFastForwarded == 1) ? "" : "s") + "...");
            }
            currScoresAsync = new GetScoresAsync(context, userActionType);
            currScoresAsync.execute();
            daysFastForwarded++;
        }

        private void handleRightArrowPresses(TextView noScoresView) {
            // Same countdown as rewinding: 0 shows "up to 5 days", 4 shows "up to 1 day", and at 5
            // the text is not changed.
            if (daysFastForwarded < 5) {
                progBar.setVisibility(View.VISIBLE);
                noScoresView.setText("No scores on this date. \n Fast-forwarding up to " + (5 - daysFastForwarded) + " day" + ((5 - daysFastForwarded == 1) ? "" : "s") + "...");
            }
            currScoresAsync = new GetScoresAsync(context, userActionType);
            currScoresAsync.execute();
            daysFastForwarded++;
        }

        private void sortGames() {
            // Sorts parsedScores in place before rendering.
            Collections.sort(parsedScores, new GamesComparator());
        }
    }
}
