package com.valbezo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.robolectric.RuntimeEnvironment;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import statsserver.StatsServer;

/** Runs the app's screens under Robolectric against the stats server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StatsServer.launch(System.getProperty("test.server.keystore", "target/test-server.p12"));
    }

    /** Lets the background fetches finish and delivers their results on the main thread. */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** From now on the background fetches wait in this list, to be run one at a time. */
    static List<Runnable> queueFetches() {
        List<Runnable> fetches = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        return fetches;
    }

    /** Runs the next fetch and delivers its result. */
    static void step(List<Runnable> fetches) {
        fetches.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the next fetch with the server reachable for its first {@code reached} connections
     * only, as when it goes away, and delivers the result.
     */
    static void stepLosingServer(List<Runnable> fetches, int reached) throws Exception {
        SSLSocketFactory trusting = HttpsURLConnection.getDefaultSSLSocketFactory();
        // a connection that trusts no server fails
        TrustManagerFactory none = TrustManagerFactory.getInstance("SunX509");
        KeyStore empty = KeyStore.getInstance("PKCS12");
        empty.load(null, null);
        none.init(empty);
        SSLContext failing = SSLContext.getInstance("TLS");
        failing.init(null, none.getTrustManagers(), null);
        int[] left = {reached};
        HttpsURLConnection.setDefaultSSLSocketFactory(new SSLSocketFactory() {
            private SSLSocketFactory next() {
                return left[0]-- > 0 ? trusting : failing.getSocketFactory();
            }

            public Socket createSocket() throws IOException {
                return next().createSocket();
            }

            public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
                return next().createSocket(s, host, port, autoClose);
            }

            public Socket createSocket(String host, int port) throws IOException {
                return next().createSocket(host, port);
            }

            public Socket createSocket(String host, int port, InetAddress local, int localPort) throws IOException {
                return next().createSocket(host, port, local, localPort);
            }

            public Socket createSocket(InetAddress host, int port) throws IOException {
                return next().createSocket(host, port);
            }

            public Socket createSocket(InetAddress host, int port, InetAddress local, int localPort) throws IOException {
                return next().createSocket(host, port, local, localPort);
            }

            public String[] getDefaultCipherSuites() {
                return trusting.getDefaultCipherSuites();
            }

            public String[] getSupportedCipherSuites() {
                return trusting.getSupportedCipherSuites();
            }
        });
        try {
            fetches.remove(0).run();
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(trusting);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Picks the item from the dropdown, with one call of its listener as a user's pick makes
     * (Robolectric's setSelection makes two), and fails the fetch that the pick starts.
     */
    static void pickLosingServer(List<Runnable> fetches, Spinner dropdown, int position) throws Exception {
        dropdown.getOnItemSelectedListener().onItemSelected(dropdown, null, position, position);
        stepLosingServer(fetches, 0);
    }

    /**
     * Waits out each retry's pause and fails the fetch it brings, until none comes or one more
     * than the retries allowed has failed; how many failed.
     */
    static int failUntilGivenUp(List<Runnable> fetches) throws Exception {
        for (int failed = 0; ; failed++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MyActionBar.RETRY_DELAY_MS));
            if (fetches.isEmpty() || failed > MyActionBar.MAX_RETRIES) {
                return failed;
            }
            stepLosingServer(fetches, 0);
        }
    }

    /** The intent that opens the screen with these extras, as addStandardExtras writes them. */
    static Intent intent(Class<? extends Activity> screen, Object... keysAndValues) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            if (value instanceof Integer) {
                intent.putExtra((String) keysAndValues[i], (Integer) value);
            } else if (value instanceof Long) {
                intent.putExtra((String) keysAndValues[i], (Long) value);
            } else {
                intent.putExtra((String) keysAndValues[i], (String) value);
            }
        }
        return intent;
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens a team's screen for team 1 (Valley Sharks), level 10, league 1, season 2. */
    static <T extends Activity> T openTeam(Class<T> screen) {
        return open(screen, intent(screen, "leagueID", 1, "seasonNumber", 2, "divisionID", 10, "teamID", 1));
    }

    /** The intent the screen started last, opened as the next screen. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(screen.getName())) {
            fail("expected " + screen.getSimpleName() + ", got " + next);
        }
        return open(screen, next);
    }

    /** Noon of that day (month 1-12) in the default zone, as a scoresDate extra. */
    static long day(int year, int month, int dayOfMonth) {
        return new GregorianCalendar(year, month - 1, dayOfMonth, 12, 0).getTimeInMillis();
    }

    /** The text of every shown TextView under the view, one line each. */
    static String text(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
