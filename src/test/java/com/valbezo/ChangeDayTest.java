/*
 * Exercises the Games screen's date button with background fetches held back so they can be
 * released in order. games() routes every AsyncTask onto the fetches list and runs the first
 * fetch. step() runs the oldest waiting fetch and then drains the main looper so its result
 * reaches the screen. release() sends a touch-up at a chosen x on the button: near the right end
 * it moves forward, near the left end it moves back, and in the middle it opens a date picker.
 * Each expectation then reads the button and grid text.
 */
package com.valbezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class ChangeDayTest extends ScreenTest {

    /** The background fetches, run one at a time by step(). */
    private final List<Runnable> fetches = new ArrayList<>();

    private Games games(long date) {
        // The executor must be overridden before the screen opens, so its first fetch is captured
        // rather than run at once; the override then catches every later fetch too.
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        Games games = GamesTest.games(date);
        step();
        return games;
    }

    private void step() {
        // remove(0) keeps first-in-first-out order and throws on an empty queue, so a test that
        // steps once too often fails here.
        fetches.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void release(Button date, float x) {
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_UP is sent, at half the button's height, with no preceding ACTION_DOWN;
        // the x position is what the tests vary.
        date.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, date.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String shown(Games games) {
        // The date button's text is joined with the grid's text, so an empty grid leaves only the
        // date line.
        return text(games.findViewById(R.id.score_date_picker)) + text(games.findViewById(R.id.scores_grid));
    }

    private static String shown(DatePicker picker) {
        // The month is zero-based as DatePicker reports it, so 5 October 2014 reads 2014-9-5.
        return picker.getYear() + "-" + picker.getMonth() + "-" + picker.getDayOfMonth();
    }

    @Test
    public void theArrowsStepOneDayAndEmptyDaysKeepGoingUpToAWeek() {
        Games games = games(day(2014, 10, 4));
        Button date = games.findViewById(R.id.score_date_picker);
        // A touch 5 pixels inside the right edge moves to 10/5, which has no scores. Each step's
        // empty result moves the date on one more day and counts down the days still allowed.
        release(date, date.getRight() - 5);
        assertEquals("Sun 10/5/2014\n", shown(games));
        step();
        assertEquals("Mon 10/6/2014\nNo scores on this date. \n Fast-forwarding up to 5 days...\n", shown(games));
        step();
        assertEquals("Tue 10/7/2014\nNo scores on this date. \n Fast-forwarding up to 4 days...\n", shown(games));
        // Two fetches run here. The one for 10/7 comes back empty and moves to 10/8, and the one
        // for 10/8 returns two Bantam games, which stops the search.
        step();
        step();
        assertEquals("Wed 10/8/2014\nBantam\nValley Sharks\n4 - 1\nLake Wolves\nLake Wolves\n2 - 2\nRiver Hawks\n",
                shown(games));

        // Going back from 10/8, the fetch for 10/7 is empty, so the date jumps to 10/6 with 5 days
        // left to rewind.
        release(date, date.getLeft() + 5);
        step();
        assertEquals("Mon 10/6/2014\nNo scores on this date. \n Rewinding up to 5 days...\n", shown(games));
        // The fetches for 10/6, 10/5 and 10/4 run; 10/4 has games, so the search stops there and
        // nothing more is queued.
        step();
        step();
        step();
        assertEquals("Sat 10/4/2014\n", text(date));
        assertTrue(fetches.isEmpty());

        // From 10/11 forward, the six days 10/12 to 10/17 are empty and each one moves the date
        // on. The fetch for 10/18, the seventh day, is also empty and ends the search with the
        // one-week message.
        games = games(day(2014, 10, 11));
        date = games.findViewById(R.id.score_date_picker);
        release(date, date.getRight() - 5);
        for (int day = 12; day <= 17; day++) {
            step();
        }
        assertEquals("Sat 10/18/2014\n", text(date));
        step();
        assertEquals("Sat 10/18/2014\nNo scores on this date. \n Fast-forwarded one week.\n", shown(games));

        // The same limit applies backwards: from 11/8, the seven days 11/7 down to 11/1 are empty
        // and the search stops at 11/1.
        games = games(day(2014, 11, 8));
        date = games.findViewById(R.id.score_date_picker);
        release(date, date.getLeft() + 5);
        for (int day = 7; day >= 1; day--) {
            step();
        }
        assertEquals("Sat 11/1/2014\nNo scores on this date. \n Rewound one week.\n", shown(games));
    }

    @Test
    public void aDayThatFailsToLoadShowsNoneOfTheDayBefore() throws Exception {
        Games games = games(day(2014, 10, 4));
        Button date = games.findViewById(R.id.score_date_picker);
        release(date, date.getRight() - 5);
        // The next fetch loses the server. The 10/4 grid has already been cleared, and the
        // progress bar stays up.
        stepLosingServer(fetches, 0);
        assertEquals("Sun 10/5/2014\n", shown(games));
        assertEquals(View.VISIBLE, games.findViewById(R.id.scoresProgressBar).getVisibility());
    }

    @Test
    public void aTapOnTheDateOpensThePickerAndItsDateReloads() {
        Games games = games(day(2014, 10, 5));
        Button date = games.findViewById(R.id.score_date_picker);
        // A touch in the middle of the button opens a DatePickerDialog set to the shown date.
        release(date, date.getWidth() / 2f);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        DatePicker datePicker = picker.getDatePicker();
        assertEquals("2014-9-5", shown(datePicker));
        // Month 10 is November in zero-based terms, so confirming loads 11/8/2014 after one more
        // fetch.
        datePicker.updateDate(2014, 10, 8);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        step();
        assertTrue(shown(games).startsWith("Sat 11/8/2014\nBantam\n"));
    }

    @Test
    public void thePickerKeepsItsDateBetween2002AndAYearAhead() {
        // The expected maximum is computed from the real clock when the test runs: one year from
        // today.
        Calendar yearAhead = Calendar.getInstance();
        yearAhead.add(Calendar.YEAR, 1);
        // A date past the maximum (2040) opens the picker clamped to a year ahead. A date before
        // the minimum (1999) opens it at 1 January 2002.
        Games games = games(day(2040, 1, 1));
        release(games.findViewById(R.id.score_date_picker), games.findViewById(R.id.score_date_picker).getWidth() / 2f);
        DatePicker datePicker = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
        assertEquals(yearAhead.get(Calendar.YEAR) + "-" + yearAhead.get(Calendar.MONTH) + "-"
                + yearAhead.get(Calendar.DAY_OF_MONTH), shown(datePicker));
        assertEquals(new GregorianCalendar(2002, 0, 1).getTimeInMillis(), datePicker.getMinDate());

        games = games(day(1999, 6, 1));
        release(games.findViewById(R.id.score_date_picker), games.findViewById(R.id.score_date_picker).getWidth() / 2f);
        datePicker = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
        assertEquals("2002-0-1", shown(datePicker));
    }
}
