/*
 * Declares the options-menu and search callbacks, with the same signatures Activity uses.
 */
package com.valbezo.implementations;

import android.view.Menu;
import android.view.MenuItem;

public interface IMyActionBar {
    boolean onCreateOptionsMenu(Menu menu);

    boolean onOptionsItemSelected(MenuItem item);

    boolean onSearchRequested();
}
