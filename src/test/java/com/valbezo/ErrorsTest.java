/*
 * Covers how screens react when data can't be had. A game score that isn't JSON gives the Whoops
 * toast, a log line under the Mint tag and hidden game views. A failed Standings fetch is queued
 * again after MyActionBar.RETRY_DELAY_MS of main-looper time until the server answers. A finished
 * screen retries nothing, and a fetch that never succeeds is dropped with the toast.
 */
package com.valbezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class ErrorsTest extends ScreenTest {

    @Test
    public void aGameThatIsNotJsonShowsTheWhoopsToastAndIsLogged() {
        GameStats gameStats = open(GameStats.class, intent(GameStats.class, "seasonNumber", 2, "score", "not json"));
        assertEquals("Whoops, we can't access that data right now.", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowLog.getLogsForTag("Mint").stream().anyMatch(log -> log.msg.contains("{nonJsonString=not json}")));
        assertEquals(View.INVISIBLE, gameStats.findViewById(R.id.scoring_summary_text).getVisibility());
        assertEquals(View.GONE, gameStats.findViewById(R.id.gameStatsProgressBar).getVisibility());
    }

    @Test
    public void aFailedFetchIsRetriedAfterAPauseUntilTheServerAnswers() throws Exception {
        List<Runnable> fetches = queueFetches();
        Standings standings = open(Standings.class, intent(Standings.class, "leagueID", 2, "seasonNumber", 3));
        stepLosingServer(fetches, 0);
        assertEquals(View.VISIBLE, standings.findViewById(R.id.standingsProgressBar).getVisibility());
        // No retry is queued straight after the failure; the retry waits for the delay below.
        assertTrue(fetches.isEmpty());

        // Advancing the main looper by exactly the retry delay queues one new fetch, and this time
        // it succeeds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MyActionBar.RETRY_DELAY_MS));
        assertEquals(1, fetches.size());
        step(fetches);
        assertEquals("Open\n1.  \nHarbor Kings\n(4 PTS, 2 - 0 - 0)\n2.  \nBay Blades\n(0 PTS, 0 - 2 - 0)\n",
                text(standings.findViewById(R.id.standings_list)));

        // a screen that has closed tries no more
        Standings closed = open(Standings.class, intent(Standings.class, "leagueID", 2, "seasonNumber", 3));
        stepLosingServer(fetches, 0);
        closed.finish();
        // Once the screen has finished, no attempt is made after the pause, so the count is 0.
        assertEquals(0, failUntilGivenUp(fetches));
    }

    @Test
    public void aFetchThatKeepsFailingIsGivenUpWithTheWhoopsToast() throws Exception {
        List<Runnable> fetches = queueFetches();
        Standings standings = open(Standings.class, intent(Standings.class, "leagueID", 2, "seasonNumber", 3));
        // The count is the first attempt plus MAX_RETRIES retries; after that the progress bar is
        // hidden and the toast shown.
        assertEquals(MyActionBar.MAX_RETRIES + 1, failUntilGivenUp(fetches));
        assertEquals(View.GONE, standings.findViewById(R.id.standingsProgressBar).getVisibility());
        assertEquals("Whoops, we can't access that data right now.", ShadowToast.getTextOfLatestToast());
    }
}
