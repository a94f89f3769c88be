/*
 * Hides the menu item passed to the constructor while an action view expands, and shows it again
 * on collapse. Returning true from both lets the expand or collapse go ahead.
 */
package com.valbezo.implementations;

import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;

public class LeagueItemOnExpandListener implements MenuItemCompat.OnActionExpandListener {
    private final MenuItem changeLeagueItem;

    public LeagueItemOnExpandListener(MenuItem changeLeagueItem) {
        this.changeLeagueItem = changeLeagueItem;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        changeLeagueItem.setVisible(false);
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        changeLeagueItem.setVisible(true);
        return true;
    }
}
