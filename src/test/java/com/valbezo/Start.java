package com.valbezo;

import android.view.View;
import android.widget.Spinner;

import org.junit.Test;

/**
 * The app's start: its launcher screen, Leagues, with the Application from the manifest, run in its
 * host, Robolectric, against the stats server's stand-in. Prints what the screen shows.
 * Run: mvn -q test -Dtest=Start
 */
public class Start extends ScreenTest {

    @Test
    public void leagues() {
        Leagues leagues = open(Leagues.class, null);
        Spinner dropdown = leagues.findViewById(R.id.leagues_dropdown);
        waitFor(() -> dropdown.getVisibility() == View.VISIBLE);
        System.out.println(leagues.getApplication().getClass().getSimpleName() + " started " + leagues.getLocalClassName());
        for (int i = 0; i < dropdown.getCount(); i++) {
            System.out.println(dropdown.getItemAtPosition(i));
        }
    }
}
