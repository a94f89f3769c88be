/*
 * Static hooks that MyActionBar calls to fit its action bar to this build. The change-league item
 * leads to Leagues, and standings is not the home screen, so the standings hook does nothing.
 * Expanding search passes the change-league item to LeagueItemOnExpandListener.
 */
package com.valbezo;

import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;

import com.valbezo.implementations.LeagueItemOnExpandListener;

public class MyActionBarCustomizationsForCustomers {

    public static final Class<Leagues> homeButtonLinkDestination = Leagues.class;

    public static void hideHomeButtonOnStandingsIfStandingsIsHome(MenuItem changeLeagueItem, String className) {
    }

    public static void handleLeagueItemVisibilityOnSearch(MenuItem searchItem,
                                                          MenuItem changeLeagueItem,
                                                          String className) {
        MenuItemCompat.setOnActionExpandListener(searchItem, new LeagueItemOnExpandListener(changeLeagueItem));
    }

    public static boolean isStandingsHome() {
        return false;
    }
}
