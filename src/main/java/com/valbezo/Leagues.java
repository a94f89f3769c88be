/*
 * Shows the league picker at startup, or backs straight out when the app-wide isRestart flag says
 * a league was already chosen. onCreate runs the base setup and, if the screen stays, starts
 * GetLeaguesAsync. That task fetches and sorts the leagues off the main thread and builds a name
 * list whose first entry is a prompt. onPostExecute then retries on failure, skips the dropdown
 * when there is exactly one league, or fills the spinner. Picking a league copies its id, season
 * and name into the inherited navigation fields, sets isRestart and opens Standings.
 */
package com.valbezo;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valbezo.implementations.LeaguesComparator;
import com.valbezo.parsejson.LeagueJSON;
import com.valbezo.parsejson.LeagueJSONOuter;

import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class Leagues extends MyActionBar {

    /**
     * Set in the background by getLeaguesFromServer and read on the main thread only after that
     * task ends, by the single-league shortcut and the dropdown listener.
     */
    private List<LeagueJSON> parsedLeagues;

    /**
     * Lets the listener skip the spinner's first selection callback, which only moves this from 0
     * to 1 and opens nothing.
     */
    private int count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        boolean shouldContinue = initLeagues(savedInstanceState);
        if (shouldContinue) {
            new GetLeaguesAsync(this).execute();
        }
	}

    private boolean initLeagues(Bundle savedInstanceState) {
        // Runs the base setup (toast, extras, action bar) before getSupportActionBar is used
        // below; it runs even when the screen backs out.
        super.onCreate(savedInstanceState);
        boolean shouldContinue;
        // isRestart is set when a league is picked and cleared by the change-league menu item, so
        // a Leagues screen started while it is set goes back instead of loading.
        if (((ApplicationWithGlobalVariables) getApplication()).isRestart) {
            onBackPressed();
            shouldContinue = false;
        } else {
            setContentView(R.layout.leagues);
            getSupportActionBar().hide();
            shouldContinue = true;
        }
        return shouldContinue;
    }

    private class GetLeaguesAsync extends AsyncTask<Void, Void, ArrayList<String>> {

        private final Context context;

        public GetLeaguesAsync(Context context) {
            this.context = context;
        }

        /**
         * The connectivity result is used only for its toast; the task still runs, and a failed
         * request goes to the retry path.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            connectedToInternet();
        }

        /**
         * Returns the prompt followed by every sorted league name, or null when the request, parse
         * or sort fails.
         */
        protected ArrayList<String> doInBackground(Void... params) {
            ArrayList<String> leaguesFromServer;
            try {
                leaguesFromServer = getLeaguesFromServer();
                for (int i = 0; i < parsedLeagues.size(); i++) {
                    leaguesFromServer.add(parsedLeagues.get(i).getLeague_name());
                }
            } catch (IOException | NullPointerException e) {
                e.printStackTrace();
                leaguesFromServer = null;
            }
            return leaguesFromServer;
        }

        private ArrayList<String> getLeaguesFromServer() throws IOException {
            ArrayList<String> leagueNames = new ArrayList<String>();
            // Index 0 is the prompt, which is why the leagues start at dropdown position 1.
            leagueNames.add("Select a league");
            HashMap<String, String> urlParams = new HashMap<String, String>();
            // No query parameters are sent with get_leagues.
            URL url = ConnectionUtil.generateURL("get_leagues", urlParams, context);
            Reader reader = ConnectionUtil.connectToServer(url, context);
            parsedLeagues = (new Gson().fromJson(reader, LeagueJSONOuter.class)).getLeagues();
            reader.close();
            // Sorted here by name, so the names appended from this list after the prompt row are
            // already in dropdown order: position p - 1 is the league shown at dropdown position p.
            final LeaguesComparator byName = new LeaguesComparator();
            Collections.sort(parsedLeagues, new Comparator<LeagueJSON>() {
                public int compare(LeagueJSON lhs, LeagueJSON rhs) {
                    return byName.compare(lhs.getLeague_name(), rhs.getLeague_name());
                }
            });
            return leagueNames;
        }

        /**
         * With n leagues the list holds n + 1 entries: null or 1 entry (no leagues) retries, 2
         * entries (one league) goes straight to Standings, and 3 or more fill the dropdown.
         */
        protected void onPostExecute(ArrayList<String> leagueNames) {

            if (leagueNames == null || leagueNames.size() <= 1) {
                restartLeaguesAsync();
                return;
            }

            if (leagueNames.size() == 2) {
                LeagueJSON selectedLeague = parsedLeagues.get(0);
                selectLeagueAndGoToStandings(selectedLeague);
                return;
            }

            Spinner leaguesDropdown = findViewById(R.id.leagues_dropdown);

            ArrayAdapter<String> leaguesAdapter = new ArrayAdapter<String>(context, R.layout.leagues_list_item, leagueNames);
            leaguesAdapter.setDropDownViewResource(R.layout.dropdown_item);

            setOnLeagueSelectedListener(leaguesDropdown);

            leaguesDropdown.setAdapter(leaguesAdapter);

            handleViewVisibilities(leaguesDropdown);

        }

        private void setOnLeagueSelectedListener(final Spinner leaguesDropdown) {
            leaguesDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Example: on the first callback count is 0, so it becomes 1 whatever the
                    // position; a later pick of position 3 opens parsedLeagues.get(2). Position 0,
                    // the prompt, never opens a league.
                    if (parent.getSelectedItemPosition() != 0 && count == 1) {
                        LeagueJSON selectedLeague = Leagues.this.parsedLeagues.get(leaguesDropdown.getSelectedItemPosition() - 1);
                        selectLeagueAndGoToStandings(selectedLeague);
                    } else if (count == 0) {
                        count++;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        /**
         * The chosen league must be written into leagueID, seasonNumber and appTitle before
         * addStandardExtras copies every navigation field into the intent.
         */
        private void selectLeagueAndGoToStandings(LeagueJSON selectedLeague) {
            Intent toStandings = new Intent(Leagues.this, Standings.class);
            leagueID = selectedLeague.getLeague_id();
            seasonNumber = selectedLeague.getCurrent_season();
            appTitle = selectedLeague.getLeague_name();
            toStandings.putExtra("login", true);
            addStandardExtras(toStandings);
            ((ApplicationWithGlobalVariables) getApplication()).isRestart = true;
            Leagues.this.startActivity(toStandings);
        }

        private void handleViewVisibilities(Spinner leaguesDropdown) {
            ProgressBar progBar = findViewById(R.id.loginProgressBar);
            progBar.setVisibility(View.GONE);
            // The dropdown takes the height of the progress bar it replaces.
            leaguesDropdown.getLayoutParams().height = progBar.getHeight();
            leaguesDropdown.setVisibility(View.VISIBLE);
            clearToasts();
        }

        private void restartLeaguesAsync() {
            // A fresh task is needed because an AsyncTask instance can only be executed once. Once
            // the retries are used up, the failure is shown and the spinner stops.
            GetLeaguesAsync glaRestart = new GetLeaguesAsync(context);
            if (!retryLater(glaRestart)) {
                Toast.makeText(context, "Whoops, we can't access that data right now.", Toast.LENGTH_LONG).show();
                findViewById(R.id.loginProgressBar).setVisibility(View.GONE);
            }
        }

    }

}
