/*
 * Checks the Roster screen's action bar. The search key expands the search view and hides the
 * change-league item, change league clears the app's isRestart flag and starts a Leagues screen
 * that stays open, and Up finishes the screen.
 */
package com.valbezo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;

import org.junit.Test;

public class ActionBarTest extends ScreenTest {

    @Test
    public void upGoesBackChangeLeagueShowsThePickerAndTheSearchKeyOpensTheSearch() throws Exception {
        ApplicationWithGlobalVariables app = (ApplicationWithGlobalVariables) org.robolectric.RuntimeEnvironment.getApplication();
        // The flag is set first, so the later assertion proves that the change_league click is
        // what cleared it.
        app.isRestart = true;
        Roster roster = open(Roster.class, intent(Roster.class, "leagueID", 1, "seasonNumber", 2, "teamID", 1));
        Menu menu = SearchTest.menu(roster);

        roster.onSearchRequested();
        assertTrue(menu.findItem(R.id.action_search).isActionViewExpanded());
        assertFalse(menu.findItem(R.id.change_league).isVisible());

        shadowOf(roster).clickMenuItem(R.id.change_league);
        assertFalse(app.isRestart);
        assertFalse(follow(roster, Leagues.class).isFinishing());

        shadowOf(roster).clickMenuItem(android.R.id.home);
        assertTrue(roster.isFinishing());
    }
}
