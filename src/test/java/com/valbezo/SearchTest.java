/*
 * Opens the Standings screen and finds the search view in its action bar. It then checks the
 * suggestion rows for queries that are too short, one with matches, and one with none, plus the
 * intent that picking a row starts. menu() reads MyActionBar's private menu field by reflection
 * and waits until the field is set, so the search item exists before it is looked up.
 */
package com.valbezo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.widget.AutoCompleteTextView;

import java.lang.reflect.Field;

import org.junit.Test;

public class SearchTest extends ScreenTest {

    /** The action bar's menu, as onCreateOptionsMenu kept it. */
    static Menu menu(MyActionBar screen) throws Exception {
        Field menu = MyActionBar.class.getDeclaredField("menu");
        menu.setAccessible(true);
        // The field stays null until the options menu has been created, so it is polled with
        // waitFor rather than read once.
        waitFor(() -> {
            try {
                return menu.get(screen) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        return (Menu) menu.get(screen);
    }

    /** The suggestion rows: "_id item" each. */
    private static String rows(SearchView search) {
        StringBuilder sb = new StringBuilder();
        Cursor cursor = search.getSuggestionsAdapter().getCursor();
        // Each row's column 0 is its id and column 1 its text; a null text is appended as "null".
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            sb.append(cursor.getInt(0)).append(' ').append(cursor.getString(1)).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void findsPlayersByNameAndOpensTheirStats() throws Exception {
        Standings standings = open(Standings.class, intent(Standings.class, "leagueID", 1, "seasonNumber", 2));
        SearchView search = (SearchView) MenuItemCompat.getActionView(menu(standings).findItem(R.id.action_search));

        search.setQuery("j", false);
        assertEquals("0 Minimum 2 more letters.\n", rows(search));
        search.setQuery("jo", false);
        assertEquals("0 Minimum 1 more letter.\n", rows(search));
        search.setQuery("j(o)7", false);
        // Only letters count toward the minimum: "j(o)7" holds two letters, j and o, and gets the
        // same prompt as "jo".
        assertEquals("0 Minimum 1 more letter.\n", rows(search));

        search.setQuery("a;r2k", false);
        // With three letters (a, r, k) a search starts, and until its reply arrives the only row
        // has id -1 and no text.
        assertEquals("-1 null\n", rows(search));
        waitFor(() -> !rows(search).startsWith("-1"));
        assertEquals("601 Mark Scott\n203 Tom Clark\n", rows(search));

        ((AutoCompleteTextView) search.findViewById(R.id.search_src_text)).getOnItemClickListener().onItemClick(null, null, 1, 0);
        // Row 1 is the second suggestion, so the player screen opens for 203, Tom Clark, with
        // teamID -1 rather than a team.
        Intent toPlayerStats = shadowOf(standings).getNextStartedActivity();
        assertEquals(PlayerStats.class.getName(), toPlayerStats.getComponent().getClassName());
        assertEquals(203, toPlayerStats.getIntExtra("playerID", 0));
        assertEquals(-1, toPlayerStats.getIntExtra("teamID", 0));
        assertEquals("Tom Clark", toPlayerStats.getStringExtra("playerName"));

        search.setQuery("zzz", false);
        waitFor(() -> !rows(search).startsWith("-1"));
        // An answer with no players gives one row with id 0.
        assertEquals("0 No results this time.\n", rows(search));
    }
}
