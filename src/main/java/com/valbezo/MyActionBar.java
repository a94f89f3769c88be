/*
 * Base activity for the app's screens: it reads navigation state (league, season, date, title,
 * team, player) from intent extras at creation and writes it out again through addStandardExtras.
 * It also provides the no-connection toast and delayed retries of failed loads.
 * onCreateOptionsMenu builds the action bar player search: each text change shows either a message
 * row or a progress row plus a new GetSearchAsync, whose results replace the suggestion rows. A
 * click on a player row opens PlayerStats. Suggestion rows use _id 0 for messages, -1 for the
 * progress row and the player id otherwise.
 */
package com.valbezo;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.splunk.mint.Mint;
import com.valbezo.implementations.CustomViewBinder;
import com.valbezo.implementations.ExpandOnClickListener;
import com.valbezo.implementations.IMyActionBar;
import com.valbezo.implementations.SearchComparator;
import com.valbezo.parsejson.SearchJSON;
import com.valbezo.parsejson.SearchJSONOuter;

import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MyActionBar extends AppCompatActivity implements IMyActionBar {

    /**
     * Set only in onCreateOptionsMenu, so onSearchRequested relies on the menu having been created
     * first.
     */
    private Menu menu;
    private SearchView searchView;
    private SimpleCursorAdapter cursorAdapter;

    /**
     * Filled by GetSearchAsync on its background thread, then sorted and copied into the array
     * that onPostExecute receives.
     */
    private List<SearchJSON> parsedResults;

    /**
     * Navigation state, read from extras in onCreate and written into outgoing intents by
     * addStandardExtras; subclasses change these fields before starting the next screen.
     */
    String appTitle;
    int teamID;
    int playerID;
    String teamName;
    String playerName;
    int divisionID;
    Integer seasonNumber;
    Integer leagueID;
    /**
     * Defaults to now; getStandardExtras replaces it whenever the intent carries extras.
     */
    Date date = new Date();

    boolean displayToastJsonParseException = false;

    /**
     * One toast instance is reused, so repeated connection checks can test whether it is already
     * showing instead of stacking new ones.
     */
    private Toast     toast;

    /**
     * Latest raw query text, checked again when search results arrive.
     */
    private String currText;

    @SuppressLint("ShowToast")
    @Override
	protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // Created before connectedToInternet, which shows it.
        toast = Toast.makeText(this, "Please check your Internet connection.", Toast.LENGTH_SHORT);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        connectedToInternet();

        getStandardExtras();
    }

    @Override
    public boolean onSearchRequested(){
        final MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        MenuItemCompat.expandActionView(searchMenuItem);
        return false;
    }

    /**
     * Shows the toast only when it is not already on screen; the callers in Leagues and this class
     * use only that side effect, not the returned value.
     */
    boolean connectedToInternet() {
        boolean isInternetPresent = ConnectionUtil.isConnectingToInternet(this);
        if (!isInternetPresent) {
            if (!toast.getView().isShown()) {
                toast.show();
            }
            return  false;
        }
        return true;
    }

    void clearToasts() {
        // Every load that shows its data calls this, so it also gives later failures their retries
        // again.
        retries = 0;
        if (toast != null)
            toast.cancel();
    }

    /**
     * A failed load is tried again after RETRY_DELAY_MS, at most MAX_RETRIES times in a row.
     */
    static final long RETRY_DELAY_MS = 3000;
    static final int MAX_RETRIES = 5;
    private int retries = 0;

    /**
     * Runs the failed load's new task after RETRY_DELAY_MS, unless the screen is closing or the
     * task was cancelled by then. Returns false, and runs nothing, once MAX_RETRIES retries have
     * failed, so the caller shows the failure instead.
     */
    boolean retryLater(final AsyncTask<Void, ?, ?> retry) {
        // Example: the first failure moves retries to 1 and tries again after 3 s, and the fifth
        // moves it to 5; the sixth finds 5, resets it to 0 and returns false. A load is thus tried
        // at most six times. The count belongs to the activity, so all loads on the screen share
        // it.
        if (retries == MAX_RETRIES) {
            retries = 0;
            return false;
        }
        retries++;
        // Handler() uses the calling thread's looper; retryLater is called from onPostExecute on
        // the main thread, where AsyncTask.execute must run.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (!isFinishing() && !retry.isCancelled()) {
                    retry.execute();
                }
            }
        }, RETRY_DELAY_MS);
        return true;
    }

    /**
     * League, season and title become null when their key is missing, and the date falls back to
     * now; team, division and player fields keep their current values. The title is set only when
     * the intent has extras.
     */
    private void getStandardExtras() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();

            if (extras.containsKey("leagueID")) {
                leagueID = extras.getInt("leagueID");
            } else {
                leagueID = null;
            }
            if (extras.containsKey("scoresDate")) {
                date = new Date();
                date.setTime(extras.getLong("scoresDate", -1));
            } else {
                date = new Date();
            }
            if (extras.containsKey("seasonNumber")) {
                seasonNumber = extras.getInt("seasonNumber");
            } else {
                seasonNumber = null;
            }
            if (extras.containsKey("appTitle")) {
                appTitle = extras.getString("appTitle");
            } else {
                appTitle = null;
            }
            if (extras.containsKey("teamID")) {
                teamID = extras.getInt("teamID");
            }
            if (extras.containsKey("divisionID")) {
                divisionID = extras.getInt("divisionID");
            }
            if (extras.containsKey("teamName")) {
                teamName = extras.getString("teamName");
            }
            if (extras.containsKey("playerID")) {
                playerID = extras.getInt("playerID");
            }
            if (extras.containsKey("playerName")) {
                playerName = extras.getString("playerName");
            }
            setTitle(appTitle);
        }
    }

    /**
     * Writes every navigation field, including nulls and the -1 teamID left by a player search, so
     * the next screen starts from this screen's state. scoresDate is left out only when date is
     * null.
     */
    void addStandardExtras(Intent i) {
        i.putExtra("leagueID", leagueID);
        if (date != null) i.putExtra("scoresDate", date.getTime());
        i.putExtra("seasonNumber", seasonNumber);
        i.putExtra("appTitle", appTitle);
        i.putExtra("teamID", teamID);
        i.putExtra("divisionID", divisionID);
        i.putExtra("teamName", teamName);
        i.putExtra("playerID", playerID);
        i.putExtra("playerName", playerName);
    }

    /**
     * Both header buttons forward the current navigation state; the layout must contain both
     * button ids before this is called.
     */
    void headerLinks() {
        Button scoresButton = findViewById(R.id.scores_button);
        scoresButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent toGames = new Intent(MyActionBar.this, Games.class);
                MyActionBar.this.addStandardExtras(toGames);
                MyActionBar.this.startActivity(toGames);
            }
        });
        Button standingsButton = findViewById(R.id.standings_button);
        standingsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent toStandings = new Intent(MyActionBar.this, Standings.class);
                MyActionBar.this.addStandardExtras(toStandings);
                MyActionBar.this.startActivity(toStandings);
            }
        });
    }

    /**
     * The menu is inflated before the search item's view is fetched, and every later step uses
     * searchView, so setSearchView must come first.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        this.menu = menu;

        inflateActionBar(menu);

        MenuItem searchItem = setSearchView(menu);

        setSearchHintColor();

        final MenuItem changeLeagueItem = menu.findItem(R.id.change_league);

        establishSearchViewAsSearchableToShowSearchHint();

        MyActionBarCustomizationsForCustomers.hideHomeButtonOnStandingsIfStandingsIsHome(changeLeagueItem, getLocalClassName());
        MyActionBarCustomizationsForCustomers.handleLeagueItemVisibilityOnSearch(searchItem, changeLeagueItem, getLocalClassName());

        makeSearchViewExpandToWholeScreen();
        
        initSearchCursorAdapter();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // With a hardware keyboard the query is cleared on submit; returning true keeps
                // SearchView from sending its own search intent.
                if (getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS) {
                    searchView.setQuery("", false);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                currText = newText;

                String[] columnNames = {"_id", "item"};

                String[] temp = new String[2];

                // Row _id 0 marks a message row, which a click ignores; temp[1] holds the shown
                // text.
                temp[0] = "0";

                // get rid of all numbers and limit results to ones with minimum 3 characters
                if (TextUtils.isEmpty(newText) || newText.replaceAll("[0-9<>\"'%;()&]+", "").trim().length() < 3) {
                    // Example: "ab12" filters to "ab", 2 letters, so no search runs; "o'brien"
                    // filters to "obrien" and is searched.
                    processNoSearch(newText, columnNames, temp);
                } else {
                    processSearch(newText, columnNames, temp);
                }

                return true;
            }

            private void processNoSearch(String newText, String[] columnNames, String[] temp) {
                // A search still running for longer text would replace this row when it ends.
                if (gsa != null) {
                    gsa.cancel(true);
                }

                // Empty text clears the suggestions entirely.
                if (TextUtils.isEmpty(newText)) {
                    MatrixCursor cursor = new MatrixCursor(columnNames);
                    cursorAdapter.swapCursor(cursor);
                } else {
                    // Message rows use the layout without an arrow; the list is invalidated only
                    // when the current first row is not already a message row, so it redraws with
                    // this layout.
                    cursorAdapter.setViewResource(R.layout.action_bar_list_item_no_arrow);
                    try {
                        // An empty list has no row 0 to read, and the check is then skipped.
                        MatrixCursor c = (MatrixCursor) cursorAdapter.getItem(0);
                        Integer firstPlayerID = c.getInt(c.getColumnIndexOrThrow("_id"));
                        if (firstPlayerID != 0)
                            cursorAdapter.notifyDataSetInvalidated();
                    } catch (CursorIndexOutOfBoundsException | IllegalStateException e) {

                    }
                    MatrixCursor cursor = new MatrixCursor(columnNames);
                    // Example: "ab" leaves 1, giving "Minimum 1 more letter."; "a1" filters to
                    // "a", leaving 2, giving "Minimum 2 more letters."
                    int remainingCharacters = 3 - newText.replaceAll("[0-9<>\"'%;()&]+", "").trim().length();
                    temp[1] = "Minimum " + remainingCharacters + " more letter" + (remainingCharacters == 1 ? "." : "s.");
                    cursor.addRow(temp);
                    cursorAdapter.swapCursor(cursor);
                }
            }

            private void processSearch(String newText, String[] columnNames, String[] temp) {
                // -1 marks the progress row, so a click on it is ignored and later steps can tell
                // it from message and player rows.
                temp[0] = "-1";

                cursorAdapter.setViewResource(R.layout.action_bar_list_item_progress_bar);
                try {
                    MatrixCursor c = (MatrixCursor) cursorAdapter.getItem(0);
                    Integer firstPlayerID = c.getInt(c.getColumnIndexOrThrow("_id"));
                    // Invalidated only when switching from another kind of row, so a progress row
                    // already shown is not rebuilt on each keystroke.
                    if (firstPlayerID != -1)
                        cursorAdapter.notifyDataSetInvalidated();
                } catch (CursorIndexOutOfBoundsException e) {

                }

                MatrixCursor cursor = new MatrixCursor(columnNames);
                cursor.addRow(temp);
                cursorAdapter.swapCursor(cursor);

                search(newText);
            }

            private void search(String query) {
                query = query.toLowerCase(Locale.ENGLISH);
                // Only the newest search may finish: a cancelled AsyncTask skips onPostExecute, so
                // an older response never overwrites newer rows.
                if (gsa != null) {
                    gsa.cancel(true);
                }
                gsa = new GetSearchAsync(getBaseContext());
                gsa.execute(query);
            }
        });

        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                MatrixCursor c = (MatrixCursor) cursorAdapter.getItem(position);
                Integer newPlayerID = c.getInt(c.getColumnIndexOrThrow("_id"));
                // Message (0) and progress (-1) rows open nothing, but the click is still reported
                // as handled.
                if (newPlayerID != 0 && newPlayerID != -1) {
                    if (getCurrentFocus() != null && getCurrentFocus() instanceof EditText) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                    }
                    playerName = c.getString(c.getColumnIndexOrThrow("item"));
                    playerID = newPlayerID;
                    // A player opened from search carries no team: teamName is cleared and teamID
                    // set to -1 before the extras are copied.
                    teamName = null;
                    teamID = -1;
                    Intent toPlayerStats = new Intent(MyActionBar.this, PlayerStats.class);
                    addStandardExtras(toPlayerStats);
                    startActivity(toPlayerStats);
                }
                return true;
            }
        });

        return true;
    }

    private void initSearchCursorAdapter() {
        // CursorAdapter needs an _id column; item holds the text bound into action_bar_item_view.
        String[] columnNames = {"_id", "item"};
        MatrixCursor cursor = new MatrixCursor(columnNames);
        String[] from = { "item" };
        int[] to = new int[] { R.id.action_bar_item_view };

        // Starts with an empty cursor; every later update swaps in a new one.
        cursorAdapter = new SimpleCursorAdapter(getApplicationContext(), R.layout.action_bar_list_item, cursor, from, to, 0);
        cursorAdapter.setViewBinder(new CustomViewBinder());
        searchView.setSuggestionsAdapter(cursorAdapter);
    }

    private void makeSearchViewExpandToWholeScreen() {

        searchView.setOnSearchClickListener(new ExpandOnClickListener());

    }

    private void establishSearchViewAsSearchableToShowSearchHint() {
        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Assumes current activity is the searchable activity
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
    }

    private void setSearchHintColor() {
        EditText searchHint = searchView.findViewById(R.id.search_src_text);
        searchHint.setTextColor(getResources().getColor(R.color.white));
    }


    private MenuItem setSearchView(Menu menu) {
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        return searchItem;
    }

    private void inflateActionBar(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_activity_actions, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handledOnOptionsItemSelection;

        int selectedItemId = item.getItemId();
        // An IllegalStateException from onBackPressed is logged to Mint instead of ending the app.
        if (selectedItemId == android.R.id.home) {
            try {
                onBackPressed();
            } catch (IllegalStateException e) {
                Mint.logException(e);
                e.printStackTrace();
            }

            handledOnOptionsItemSelection = true;
        } else if (selectedItemId == R.id.change_league) {
            // Since isStandingsHome returns false, isRestart is cleared so the new Leagues screen
            // shows the list instead of backing out.
            Intent toHome = new Intent(this, MyActionBarCustomizationsForCustomers.homeButtonLinkDestination);
            if (MyActionBarCustomizationsForCustomers.isStandingsHome()) {
                addStandardExtras(toHome);
            } else {
                ((ApplicationWithGlobalVariables) getApplication()).isRestart = false;
            }
            startActivity(toHome);
            handledOnOptionsItemSelection = true;
        } else {
            handledOnOptionsItemSelection = super.onOptionsItemSelected(item);
        }

        return handledOnOptionsItemSelection;
    }

    /**
     * The latest search task, kept so the next keystroke or a too-short query can cancel it.
     */
    private GetSearchAsync gsa = null;

    private class GetSearchAsync extends AsyncTask<String, Void, SearchJSON[]> {

        private final Context context;
        // Its own flag, so neither a cancelled search's parse error nor the screen's own load is
        // taken for this one's.
        private boolean displayToastJsonParseException = false;

        public GetSearchAsync(Context context) {
            this.context = context;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            connectedToInternet();
        }

        /**
         * Returns the sorted players as an array, or null on a network, null or JSON failure; a
         * JSON failure also logs the query to Mint and sets the toast flag.
         */
        protected SearchJSON[] doInBackground(String... params) {
            try {
                Reader readerSearchResults = makeSearchCallToServer(params);

                // A response without players throws NullPointerException, which is caught, so
                // results arrive as null and onPostExecute shows the failure.
                parsedResults = new Gson().fromJson(readerSearchResults, SearchJSONOuter.class).getPlayers();
                readerSearchResults.close();

                sortSearchResults();

                return reformatSearchResults();
            } catch (IOException | NullPointerException e) {
                e.printStackTrace();
            } catch (JsonParseException e) {
                e.printStackTrace();
                HashMap<String, Object> exceptionMap = new HashMap<>();
                exceptionMap.put("search_query", params[0]);
                Mint.logExceptionMap(exceptionMap, e);
                displayToastJsonParseException = true;
            }
            return null;
        }

        /**
         * Copies the sorted list into an array in the same order.
         */
        private SearchJSON[] reformatSearchResults() {
            SearchJSON[] results = new SearchJSON[parsedResults.size()];
            for (int i = 0; i < parsedResults.size(); i++) {
                results[i] = parsedResults.get(i);
            }
            return results;
        }

        private void sortSearchResults() {
            Collections.sort(parsedResults, new SearchComparator());
        }

        /**
         * Example: "o'brien (jr)" loses its quote and parentheses to become "obrien jr", then is
         * sent as "%obrien jr%" under the name parameter.
         */
        private Reader makeSearchCallToServer(String... params) throws IOException {
            String searchQuery = params[0];
            HashMap<String, String> urlParams = new HashMap<>();
            searchQuery = "%" + searchQuery.replaceAll("[0-9<>\"'%;()&]+", "").trim() + "%";
            urlParams.put("name", searchQuery);
            URL url = ConnectionUtil.generateURL("player_search", urlParams, context);
            return ConnectionUtil.connectToServer(url, context);
        }

        protected void onPostExecute(SearchJSON[] results) {

            // A parse error or a failed request shows the toast and ends the progress row.
            if (displayToastJsonParseException || results == null) {
                showJsonParseToast();
            } else {
                String[] columnNames = {"_id", "item"};
                MatrixCursor cursor = new MatrixCursor(columnNames);
                String[] temp = new String[2];
                // No players gives a single message row with _id 0.
                if (results.length == 0) {
                    displayNoSearchResultsItem(cursor, temp);
                    cursorAdapter.setViewResource(R.layout.action_bar_list_item_no_arrow);
                    handleIfExistingSearchItemIsProgressWheel();
                } else if (currText.length() >= 3) {
                    cursorAdapter.setViewResource(R.layout.action_bar_list_item);
                    handleIfExistingSearchItemIsProgressWheelOrMessage();
                    addEachSearchItemToCursor(results, cursor, temp);
                }
                cursorAdapter.swapCursor(cursor);
            }
        }

        private void showJsonParseToast() {
            displayToastJsonParseException = false;
            Toast.makeText(context, "Whoops, we can't access that data right now.", Toast.LENGTH_LONG).show();
            // Swapping in an empty cursor removes the progress row.
            cursorAdapter.swapCursor(new MatrixCursor(new String[] {"_id", "item"}));
        }

        private void displayNoSearchResultsItem(MatrixCursor cursor, String[] temp) {
            temp[0] = "0";
            temp[1] = "No results this time.";
            cursor.addRow(temp);
        }

        private void handleIfExistingSearchItemIsProgressWheelOrMessage() {
            try {
                MatrixCursor c = (MatrixCursor) cursorAdapter.getItem(0);
                Integer firstPlayerID = c.getInt(c.getColumnIndexOrThrow("_id"));
                // A first row with _id 0 or -1 is a message or progress row built with another
                // layout, so the list is redrawn.
                if (firstPlayerID <= 0)
                    cursorAdapter.notifyDataSetInvalidated();
            } catch (CursorIndexOutOfBoundsException e) {

            }
        }

        private void handleIfExistingSearchItemIsProgressWheel() {
            try {
                MatrixCursor c = (MatrixCursor) cursorAdapter.getItem(0);
                Integer firstPlayerID = c.getInt(c.getColumnIndexOrThrow("_id"));
                if (firstPlayerID != 0)
                    cursorAdapter.notifyDataSetInvalidated();
            } catch (CursorIndexOutOfBoundsException e) {

            }
        }

        private void addEachSearchItemToCursor(SearchJSON[] results, MatrixCursor cursor, String[] temp) {
            for (SearchJSON item : results) {
                // The player id becomes the row _id that onSuggestionClick reads back.
                temp[0] = "" + item.getPlayer_id();
                // Example: "Ann " and "Lee" give "Ann Lee"; an empty first name and "Lee" give
                // "Lee", with no leading space.
                temp[1] = item.getFname().trim() + (item.getFname().trim().length() > 0 ? " " : "") + item.getLname().trim();
                cursor.addRow(temp);
            }
        }

    }

}
