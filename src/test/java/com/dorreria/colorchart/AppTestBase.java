/*
 * Gives each test a running local server and the Robolectric helpers that the screen tests share.
 * startServer runs before every test, but it launches a process only when nothing listens on the
 * configured port, so one process serves the whole JVM and a shutdown hook ends it. UI reads go
 * through waitFor, which idles the main looper and polls a condition. open, screen, list and row
 * chain together: log in and show a fragment, wait until it is on screen, wait until its list
 * fills, then lay out a row so it can be tapped.
 */
package com.dorreria.colorchart;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorreria.classes.Auth;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the server replacement (stubs/server), which it starts
 * once on the port that the colorchart.domain setting names, logging to target/stub-server.log.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * A path relative to the working directory. The server's merged output goes here, and
     * lastLogLine and lastOtp read it back.
     */
    public static final File SERVER_LOG = new File("target/stub-server.log");

    protected Context context;

    @Before
    public void startDevice() throws Exception {
        startServer();
        context = RuntimeEnvironment.getApplication();
        // The device's part: Robolectric creates no manifest content providers.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
    }

    /**
     * synchronized, so two callers cannot both find the port free and start two servers.
     */
    public static synchronized void startServer() throws Exception {
        // The property must hold an absolute URL with an explicit port; with no port, getPort()
        // returns -1.
        java.net.URI domain = java.net.URI.create(System.getProperty("colorchart.domain"));
        if (listening(domain.getPort())) {
            return;
        }
        // The server runs as a single-file Java source program from a path relative to the working
        // directory, so a java launcher must be on the PATH.
        Process server = new ProcessBuilder("java", "stubs/server/StubServer.java", String.valueOf(domain.getPort()))
                .redirectErrorStream(true).redirectOutput(SERVER_LOG).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Polls every 100 ms for up to 30 s. A process that dies fails at once, and both failures
        // put the server log into the exception.
        long end = System.currentTimeMillis() + 30000;
        while (!listening(domain.getPort())) {
            if (System.currentTimeMillis() > end || !server.isAlive()) {
                throw new IllegalStateException("server replacement did not start: " + Files.readString(SERVER_LOG.toPath()));
            }
            Thread.sleep(100);
        }
    }

    private static boolean listening(int port) {
        // A successful TCP connect to loopback counts as listening; any failure, refused or
        // otherwise, counts as not.
        try (Socket ignored = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Idles the main looper (where Volley delivers) until the condition holds, for up to 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling runs every message due on the main looper, delivering replies that arrived
            // since the last pass. The condition is checked after it, so one that already holds
            // returns on the first pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked after the condition, so a condition met right at the limit
            // still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Logs the user in as the login screen stores it and opens MainActivity, on the fragment if one is given. */
    public static MainActivity open(String user, String id, String phone, Fragment fragment) {
        // Auth is written on the application context before MainActivity is built, so the activity
        // starts logged in.
        new Auth(RuntimeEnvironment.getApplication()).setAuth(user, id, phone);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (fragment != null) {
            activity.changeFragment(fragment);
        }
        return activity;
    }

    public static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The fragment's view once that fragment is on screen. */
    public static View screen(MainActivity activity, Fragment fragment) {
        // This is an identity match: another instance of the same class does not satisfy the wait.
        waitFor(() -> shown(activity) == fragment && fragment.getView() != null);
        return fragment.getView();
    }

    /** The view of the fragment on screen once it is of that class. */
    public static View screen(MainActivity activity, Class<?> type) {
        // After the wait, shown() is read again and returns whichever instance of that class is on
        // screen at that moment.
        waitFor(() -> type.isInstance(shown(activity)) && shown(activity).getView() != null);
        return shown(activity).getView();
    }

    /** The screen's list once it holds that many rows. */
    public static RecyclerView list(View screen, int count) {
        RecyclerView rv = screen.findViewById(R.id.recycler_view);
        // The count must match exactly, so a list that is still loading or holds extra rows keeps
        // the wait going until it times out.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == count);
        return rv;
    }

    /** The list's row at that position, laid out so it can be tapped. */
    public static View row(RecyclerView rv, int position) {
        // Robolectric does no layout on its own, so the list is measured and laid out at 1080 by
        // 1920 to bind its holders. A position outside that area has no holder, and
        // findViewHolderForAdapterPosition then returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The last line of the server's log that contains the text, or null. */
    public static String lastLogLine(String text) throws Exception {
        List<String> lines = Files.readAllLines(SERVER_LOG.toPath());
        // Scans from the end, so the most recent matching line wins.
        for (int i = lines.size() - 1; i >= 0; i--) {
            if (lines.get(i).contains(text)) {
                return lines.get(i);
            }
        }
        return null;
    }

    /** The OTP the SMS gateway stand-in last sent to that number (country code and phone). */
    public static String lastOtp(String number) throws Exception {
        String line = lastLogLine("OTP for " + number + ": ");
        // Takes the text after the last space; for example, a line ending in ": 123456" yields
        // "123456".
        return line == null ? null : line.substring(line.lastIndexOf(' ') + 1).trim();
    }
}
