package com.valbezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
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
    public void aFailedFetchIsRetriedUntilTheServerAnswers() throws Exception {
        List<Runnable> fetches = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        Standings standings = open(Standings.class, intent(Standings.class, "leagueID", 2, "seasonNumber", 3));

        // a connection that trusts no server fails
        SSLSocketFactory trusting = HttpsURLConnection.getDefaultSSLSocketFactory();
        TrustManagerFactory none = TrustManagerFactory.getInstance("SunX509");
        KeyStore empty = KeyStore.getInstance("PKCS12");
        empty.load(null, null);
        none.init(empty);
        SSLContext failing = SSLContext.getInstance("TLS");
        failing.init(null, none.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(failing.getSocketFactory());
        try {
            fetches.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(trusting);
        }
        assertEquals(View.VISIBLE, standings.findViewById(R.id.standingsProgressBar).getVisibility());
        assertEquals(1, fetches.size());

        fetches.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Open\n1.  \nHarbor Kings\n(4 PTS, 2 - 0 - 0)\n2.  \nBay Blades\n(0 PTS, 0 - 2 - 0)\n",
                text(standings.findViewById(R.id.standings_list)));
    }
}
