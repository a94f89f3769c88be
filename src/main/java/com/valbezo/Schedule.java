package com.valbezo;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.Gravity;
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
import com.valbezo.implementations.ScheduleComparator;
import com.valbezo.implementations.TeamComparator;
import com.valbezo.parsejson.ScoresJSON;
import com.valbezo.parsejson.ScoresJSONOuter;
import com.valbezo.parsejson.TeamJSON;
import com.valbezo.parsejson.TeamJSONOuter;

import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.time.DateUtils;

/**
 * This activity shows one team's schedule, grouped under Today, Upcoming and Past headers, with a
 * dropdown for switching teams in the same season.
 */
public class Schedule extends MyActionBar {

	private List<ScoresJSON> parsedScores;
	private List<TeamJSON> parsedTeams;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
    	
    	// This must run first because it calls super.onCreate and sets the layout that the later
    	// findViewById calls depend on.
    	initSchedule(savedInstanceState);
    	establishToRosterButtonLink();
    	// The teams dropdown and the schedule list load in two independent background tasks.
    	executeGetTeamsAsync();
    	populateSchedule();
    }

	private void executeGetTeamsAsync() {
		new GetTeamsAsync(this).execute();
	}

	private void initSchedule(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule);
        headerLinks();
	}

	private void establishToRosterButtonLink() {
		
    	Button toRosterButton = findViewById(R.id.to_roster_button);
        toRosterButton.setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
            	   
               		Intent toRoster = new Intent(Schedule.this, Roster.class);        		
					addStandardExtras(toRoster);	    		    	
					startActivity(toRoster);
					overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);	
               }	
        });
	}

	private void populateSchedule() {
		
		new GetScheduleAsync(this).execute();
	}

	private class GetScheduleAsync extends AsyncTask<Void, Void, Void> {

		private final Context context;
		private LinearLayout scheduleList;
		private ProgressBar progBar;
		// Its own flag, so the teams task's parse error is not taken for this one's.
		private boolean displayToastJsonParseException = false;

		public GetScheduleAsync (Context context) {

			this.context = context;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			scheduleList = findViewById(R.id.schedule_list);
	        scheduleList.setVisibility(View.GONE);
			
	        progBar = findViewById(R.id.scheduleListProgressBar);
	        progBar.setVisibility(View.VISIBLE);
	        
			connectedToInternet();				
		}

		@Override
		protected Void doInBackground(Void... params) {
			
		    try {
		    		            
		    	Reader readerSchedule = makeScheduleCallToServer();            
	            // If the response is empty, Gson returns null here and getGames() throws
	            // NullPointerException. That is caught below, where parsedScores is cleared so the
	            // previous team's games are not shown.
	            parsedScores = new Gson().fromJson(readerSchedule, ScoresJSONOuter.class).getGames();
	            readerSchedule.close();
	            
	        } catch (IOException | NullPointerException e) {       		
        		e.printStackTrace();
        		parsedScores = null;
	        } catch (JsonParseException e) {   

	        	e.printStackTrace();
	        	//bundle for Mint
				HashMap<String, Object> exceptionMap = new HashMap<String, Object>(); 

				exceptionMap.put("team_id", teamID+"");
				exceptionMap.put("season_id", seasonNumber+"");
				
				Mint.logExceptionMap(exceptionMap, e);			
				
				// This task's own flag, cleared by its showJsonParseToast.
				displayToastJsonParseException = true;
			
	        }					
		return null;
		}
		
		private Reader makeScheduleCallToServer() throws IOException {
			
			HashMap <String, String> urlParams = new HashMap<String, String>();				 
			urlParams.put("team_id", teamID + "");				
			urlParams.put("season_id", seasonNumber + "");

			URL url = ConnectionUtil.generateURL("get_schedule", urlParams, context);
			return ConnectionUtil.connectToServer(url, context);
		}
				
		@Override
		protected void onPostExecute(Void result) {

			// Clear the list first so that reloading after a team change replaces the rows instead
			// of appending to them.
			scheduleList.removeAllViews();
	        
			if (displayToastJsonParseException) {
				
				showJsonParseToast();  
			}
			else if	(parsedScores != null) {
                    
				LayoutInflater inflater = LayoutInflater.from(context);
				
				if (parsedScores.isEmpty()) {

					displayNoScheduleToShow(inflater);
					
				} else {
					// there are games to show

					displaySchedule(inflater);
				}
				handleScheduleViewVisibilities();
			}
			else { //parsedScores are null
				
				// An AsyncTask instance can execute only once, so a new task is started after a
				// pause. This repeats until a load yields a list, a parse error sets the flag or
				// the retries are used up.
				restartGetScheduleAsync();
			}								
		}

		private void showJsonParseToast() {
			
		    //flip boolean value and show json exception toast
			displayToastJsonParseException = false;	   		
			 
			Toast.makeText(context  
			 		,"Whoops, we can't access that data right now."
			 		, Toast.LENGTH_LONG).show();
				
			//clear progress bar
			progBar.setVisibility(View.GONE);
		}
		
		private void displaySchedule(LayoutInflater inflater) {
			
			// Headers are inserted before the first game of each kind in sorted order, so sorting
			// must happen before the loop.
			sortScoresList();

			boolean upcomingSet = false;
			boolean pastSet = false;
			boolean todaySet = false;			
			
			// The header flags are local, so each rebuild shows each header at most once.
			for (ScoresJSON score : parsedScores) {
				
				SimpleDateFormat targetFormatDate = new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.US);
				
				// Display "Today" header if a game is today (dividers with captions)
				if (!todaySet && DateUtils.isSameDay(score.getDate(), new Date())) {
						
						todaySet = displayDividerWithTodayCaption(inflater);
						displayDividerLineBetweenDividersWithCaptions(inflater);
				}
				// Display "Upcoming" header if a game is upcoming (dividers with captions)
				if (!upcomingSet && score.getDate().after(new Date())) {
					
						upcomingSet = displayDividerWithUpcomingCaption(inflater);
						displayDividerLineBetweenDividersWithCaptions(inflater);
				}
				else if(!pastSet && score.getDate().before(new Date()) && !DateUtils.isSameDay(score.getDate(), new Date())) {
					//display past header
										
					pastSet = displayDividerWithPastCaption(inflater);
					
					// displayDividerWithSpecifiedCaption always returns true, so this check always
					// passes.
					if (pastSet == true) {
						displayDividerLineBetweenDividersWithCaptions(inflater);
					}	
				}
				
				// Display divider
				displayDividerWithOrWithoutCaption(inflater, score, targetFormatDate);
				
				// Display schedule item in TextView format
				View view = setScheduleItemText(inflater, score);
				
				scheduleList.addView(view);
			}				
		}

		private View setScheduleItemText(LayoutInflater inflater,
				ScoresJSON score) {
			
			View view = inflater.inflate(R.layout.schedule_list_button, scheduleList, false);
			TextView scheduleTextView = establishScheduleItemLinkToGameStats(view, score);
			
			SpannableStringBuilder scheduleText = new SpannableStringBuilder();
			
			addTextDependentOnHomeOrAwayGame(score, scheduleText);
			
			if (score.getHome_goals() != null && score.getAway_goals() != null) {
				//game is final when both scores are present
				
				addGameResultToTextDisplay(score, scheduleText);
				
			} else { //unfinished games
			
				addGameTimeToTextDisplay(score, scheduleText);
			}
			
			scheduleTextView.setText(scheduleText);
			return view;
		}

		private void addGameResultToTextDisplay(ScoresJSON score,
				SpannableStringBuilder scheduleText) {
			
			scheduleText.append("(");
			
			//1) on the away team page, get the away team results

			if (score.getAway_id().intValue() == teamID) {

				// Comparing goal counts with < and > unboxes the Integers. The tie case uses
				// equals() because == on two Integer objects compares identity.
				if (score.getAway_goals() > score.getHome_goals()) {
					
					scheduleText.append(buildBoldWinLossOrTieString("W"));
					
				} else if (score.getAway_goals() < score.getHome_goals()) {
					
					scheduleText.append(buildBoldWinLossOrTieString("L"));
					
				} else if (score.getAway_goals().equals(score.getHome_goals())) {
					
					scheduleText.append(buildBoldWinLossOrTieString("T"));
				}
			}
			//2) on the home team page, get the home team results
			else if (score.getHome_id().intValue() == teamID) {

				if (score.getHome_goals() > score.getAway_goals()) {
					
					scheduleText.append(buildBoldWinLossOrTieString("W"));
					
				} else if (score.getHome_goals() < score.getAway_goals()) {
					
					scheduleText.append(buildBoldWinLossOrTieString("L"));
					
				} else if (score.getHome_goals().equals(score.getAway_goals())) {
					
					scheduleText.append(buildBoldWinLossOrTieString("T"));
				}
			}
			// The score is always written away first. For example, the away team winning 3 to 2,
			// seen from the away page, gives "(W 3 - 2)".
			scheduleText.append(score.getAway_goals() + " - " + score.getHome_goals());
			scheduleText.append(")");
		}

		private Spanned buildBoldWinLossOrTieString(String winLossOrTie) {
			// The bold span from fromHtml is kept when this is appended to the
			// SpannableStringBuilder. The trailing space separates the letter from the score.
			return Html.fromHtml("<b>"+ winLossOrTie +"</b> ");
		}

		private void addGameTimeToTextDisplay(ScoresJSON score,
				SpannableStringBuilder scheduleText) {
			
			SimpleDateFormat targetFormatTime = new SimpleDateFormat("h:mm a", Locale.US);
			// For example, 19:30 becomes "(7:30 PM " followed by the zone text and ")".
			scheduleText.append("("+ targetFormatTime.format(score.getTime()) +" "+ score.getTimezn() +")");
		}

		private void addTextDependentOnHomeOrAwayGame(ScoresJSON score,
				SpannableStringBuilder scheduleText) {
			
			// Any game where teamID is not the away id is treated as a home game.
			if (score.getAway_id().intValue() == teamID) {
				
				scheduleText.append(buildTbdString("at", score.getHome_id(), score.getHome_team()));
				
			} else { //home_id/team_id == teamID

				scheduleText.append(buildTbdString("vs.", score.getAway_id(), score.getAway_team()));
			}
		}
	
		 private String buildTbdString(String atOrVs, Integer id, String team) {    
		 	// An opponent id of 0 shows "TBD" instead of the team name, e.g. "at TBD ".
		 	return atOrVs +" "+ (id==0 ? "TBD" : team) +" ";}
		
		private TextView establishScheduleItemLinkToGameStats(View view,
				final ScoresJSON score) {
			TextView scheduleTextView = view.findViewById(R.id.schedule_item_text);
			scheduleTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
					Intent toGameStats = new Intent(Schedule.this, GameStats.class);
					addStandardExtras(toGameStats);
					
					// GameStats receives the whole game serialized as JSON under the "score"
					// extra.
					toGameStats.putExtra("score", new Gson().toJson(score));
					startActivity(toGameStats);
			}	
			});
			return scheduleTextView;
			}
		
		//need this to happen regardless of past vs. future game status
		private void displayDividerWithOrWithoutCaption(LayoutInflater inflater,
				ScoresJSON score, SimpleDateFormat targetFormatDate) {
			String gameTypeName = getGameType(score);
			
			View view = inflater.inflate(R.layout.schedule_list_divider, scheduleList, false);
			TextView scheduleTextView = view.findViewById(R.id.schedule_item_divider);
			
			String reformattedDate = targetFormatDate.format(score.getDate());
			// The result is the full weekday, month name, day and year in US English, followed by
			// " - " and the type name only when getGameType returned a non-empty name.
			scheduleTextView.setText(reformattedDate + (gameTypeName.length()>0? " - " + gameTypeName : ""));  
			
			scheduleList.addView(view);
		}

		private String getGameType(ScoresJSON score) {
			String gameTypeName = "";
			Integer gameType = score.getGtype_id();
			
			// Type 1 games get a date-only divider.
			if (gameType != 1) { //only display game type in divider when it isn't type 1
				gameTypeName = score.getGtype_name();				
			}
			return gameTypeName;
		}
		
		private void displayDividerLineBetweenDividersWithCaptions(LayoutInflater inflater) {
			
			View view = inflater.inflate(R.layout.divider_line, scheduleList, false);				
			scheduleList.addView(view);

		}
		
		private boolean displayDividerWithPastCaption(LayoutInflater inflater) {
			
			return displayDividerWithSpecifiedCaption(inflater, scheduleList, "Past");

		}

		private boolean displayDividerWithUpcomingCaption(LayoutInflater inflater) {
			
			return displayDividerWithSpecifiedCaption(inflater, scheduleList, "Upcoming");
			
		}
		
		private boolean displayDividerWithTodayCaption(LayoutInflater inflater) {
			
			return displayDividerWithSpecifiedCaption(inflater, scheduleList, "Today");
			
		}
		
		private boolean displayDividerWithSpecifiedCaption(
				LayoutInflater inflater, LinearLayout scheduleList, String specifiedCaption) {
			
			View view = inflater.inflate(R.layout.schedule_list_divider, scheduleList, false);
			TextView scheduleTextView = view.findViewById(R.id.schedule_item_divider);
			scheduleTextView.setText(specifiedCaption);
			// The two flags have no shared bits, so adding them gives the same value as combining
			// them with |, which is Gravity.CENTER.
			scheduleTextView.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL);
			scheduleList.addView(view);
			return true;	
		}
		
		private void restartGetScheduleAsync() {
			GetScheduleAsync gsaRestart = new GetScheduleAsync(context);
			// Once the retries are used up, the failure shows as a parse error does.
			if (!retryLater(gsaRestart)) {
				showJsonParseToast();
			}
		}
		
		private void handleScheduleViewVisibilities() {
			
			//clear progress bar/enable listview again
	        progBar.setVisibility(View.GONE);
	        scheduleList.setVisibility(View.VISIBLE);
	        
	        //clear "can't connect" toast
	        clearToasts();	        
		}
		
		private void displayNoScheduleToShow(LayoutInflater inflater) {
			
			View view = inflater.inflate(R.layout.no_scores_text, scheduleList, false);
			TextView scheduleTextView = view.findViewById(R.id.no_scores_view);
			scheduleTextView.setText("No games to show.");
		    
			scheduleList.addView(view);			
		}
		
		private void sortScoresList() {      
		    Collections.sort(parsedScores, new ScheduleComparator());
		}
	}
		
	private class GetTeamsAsync extends AsyncTask<Void, Void, String[]> {
	
		private final Context context;
		private int teamIDidx;
		// Its own flag, so the schedule task's parse error is not taken for this one's.
		private boolean displayToastJsonParseException = false;
		
		public GetTeamsAsync (Context context) {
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
				
				//create, connect and download new URL with the extra information requested by the activity
				Reader readerTeams	= makeTeamsServerCall();
		        
				//parse the teams using the Gson library
				parsedTeams = new Gson().fromJson(readerTeams, TeamJSONOuter.class).getTeams();
				readerTeams.close();
				
				sortTeamsList();
				// The names stay in the same order as the sorted parsedTeams, so a spinner
				// position can later index parsedTeams directly.
				return reformatTeamsAndDenoteSelectedTeamIndex();

			}  catch (IOException | NullPointerException e) {       		
		        	e.printStackTrace();
			}  catch (JsonParseException e) {   
	
				e.printStackTrace();
				//bundle for Mint
				HashMap<String, Object> exceptionMap = new HashMap<String, Object>(); 
				
				exceptionMap.put("league", leagueID + "");
				exceptionMap.put("season", seasonNumber + "");
				exceptionMap.put("level", divisionID + "");
		    
				Mint.logExceptionMap(exceptionMap, e);
		    
				displayToastJsonParseException = true;
		    
			}					
			return null;
		}

		private String[] reformatTeamsAndDenoteSelectedTeamIndex() {
			String[] teams = new String[parsedTeams.size()];
			for (int i=0; i<parsedTeams.size();i++) {

				teams[i] = (parsedTeams.get(i)).getTeam_name();

				if ((parsedTeams.get(i)).getTeam_id() == teamID) {
					// If no team matches, teamIDidx stays 0 and the first team is preselected. If
					// several match, the last one wins.
					teamIDidx = i;
				}
			}
			return teams;
		}

		private void sortTeamsList() {      
		    Collections.sort(parsedTeams, new TeamComparator());
		}
		
		private Reader makeTeamsServerCall() throws IOException {
			
			HashMap <String, String> urlParams = new HashMap<String, String>();				 
			urlParams.put("league", leagueID + "");				
			urlParams.put("season", seasonNumber + "");
			urlParams.put("level", divisionID + "");

			URL url = ConnectionUtil.generateURL("get_teams", urlParams, context);
			return ConnectionUtil.connectToServer(url, context);
		}
	
		protected void onPostExecute(String[] teams) {
			// This task's own flag, set in doInBackground and cleared by showJsonParseToast.
			if (displayToastJsonParseException) {
				showJsonParseToast();
			} else if (teams != null) {
		        
				Spinner teamsDropdown = findViewById(R.id.teams_dropdown);
					
				ArrayAdapter<String> teamsAdapter = new ArrayAdapter<String>(context
						,R.layout.divisions_list_item
						,teams);
					
				teamsAdapter.setDropDownViewResource(R.layout.dropdown_item);
					
				teamsDropdown.setAdapter(teamsAdapter);
					
				//Set default dropdown selection to team selected
				teamsDropdown.setSelection(teamIDidx);
					
				handleTeamsDropdownClicks(teamsDropdown);
					
				handleTeamsViewVisibilities(teamsDropdown);
			} else { //parsedTeams array null
				// A null result means an IOException or NullPointerException occurred. A new task
				// is needed because a task runs only once; it starts after a pause.
				restartGetTeamsAsync();	
			}	
		}

		private void showJsonParseToast() {

			
				//flip boolean value and show json exception toast
				displayToastJsonParseException = false;
				 
				Toast.makeText(context  
				 		,"Whoops, we can't access that data right now."
				 		, Toast.LENGTH_LONG).show();
					
				//clear progress bar
				findViewById(R.id.scheduleTeamsProgressBar).setVisibility(View.GONE);				
		}

		private void handleTeamsDropdownClicks(Spinner teamsDropdown) {
			teamsDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				int count = 0;
			    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			    	// The first callback is the spinner reporting the preselected team, whose
			    	// schedule is already loading. Once count reaches 1 it stays there, so every
			    	// later selection reloads.
			    	if (count == 1) { //dont execute this code the very first time it runs


			    		// teamID must be updated before populateSchedule because the schedule
			    		// request reads it.
			    		teamID = parsedTeams.get(pos).getTeam_id();
			    		populateSchedule();
			    	} else { //execute this code only the very first time
			    		count++;
			    	}
			    }

			    public void onNothingSelected(AdapterView<?> parent) {
			    }
			});
		}

		private void restartGetTeamsAsync() {
			GetTeamsAsync gtaRestart = new GetTeamsAsync(context);
			// Once the retries are used up, the failure shows as a parse error does.
			if (!retryLater(gtaRestart)) {
				showJsonParseToast();
			}
		}

		private void handleTeamsViewVisibilities(Spinner teamsDropdown) {
			//clear progress bar
			findViewById(R.id.scheduleTeamsProgressBar).setVisibility(View.GONE);
			teamsDropdown.setVisibility(View.VISIBLE); 
			
			//clear "can't connect" toast
			clearToasts();
		}	
	}
}
