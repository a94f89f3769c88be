package com.valbezo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.GregorianCalendar;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
