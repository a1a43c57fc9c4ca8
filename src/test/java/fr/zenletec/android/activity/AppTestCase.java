package fr.zenletec.android.activity;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import device.Device;
import feed.FeedServer;
import fr.zenletec.android.R;

import java.io.IOException;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs the app on the device stand-in and the feed stand-in, started with catalogue().
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    static final String SHOWS = "show|Debates|Guests debate|<p>Debates every evening</p>\n"
            + "episode|1|Housing|Who builds|<p>Housing, <b>who pays</b></p>\n"
            + "episode|3|Schools|New year|<p>Schools long</p>\n"
            + "show|Questions|Ministers answer|<p>Questions long</p>\n"
            + "episode|2|Budget|The minister answers|<p>Budget long</p>\n"
            + "reportage|0|Night vote|Voted at 2 a.m.|<p>Night vote long</p>\n"
            + "reportage|2|New members|First day|<p>New members long</p>\n";

    protected FeedServer server;
    protected Device device;

    /** Live began a minute ago and ends in the given seconds; two programmes follow it. */
    static String catalogue(int liveEndsIn) {
        LocalTime now = LocalTime.now();
        DateTimeFormatter format = DateTimeFormatter.ofPattern("HH:mm:ss");
        return "programme|" + now.minusMinutes(1).format(format) + "|Live Now|Live short|<p>Live long</p>\n"
                + "programme|" + now.plusSeconds(liveEndsIn).format(format) + "|Next Up|Next short|<p>Next long</p>\n"
                + "programme|" + now.plusSeconds(liveEndsIn + 3600).format(format) + "|Later On|Later short|<p>Later long</p>\n"
                + SHOWS;
    }

    /** The feed's catalogue. */
    protected String catalogue() {
        return catalogue(3600);
    }

    @Before
    public void startFeed() throws IOException {
        device = new Device();
        server = FeedServer.start(catalogue());
    }

    @After
    public void stopFeed() {
        if (server != null) {
            server.stop();
        }
    }

    /** Launches the app, lets loading start from the notice, and waits for the home screen. */
    protected LCPActivity launch() {
        assertTrue(device.launch() instanceof SplashActivity);
        device.run(100);
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(device.runUntil(() -> device.top() instanceof LCPActivity, 20000));
        return (LCPActivity) device.top();
    }

    /** The home screen once it shows its rows. */
    protected LCPActivity home() {
        LCPActivity home = launch();
        assertTrue(device.runUntil(() -> list().getChildCount() > 0, 20000));
        return home;
    }

    /** Home once the first live progress has come, from when it takes taps. */
    protected LCPActivity readyHome() {
        LCPActivity home = home();
        assertTrue(device.runUntil(() -> !home.isUpdateGoing(), 10000));
        return home;
    }

    protected ListView list() {
        return (ListView) device.top().findViewById(R.id.video_record_list);
    }

    protected String row(int position) {
        return Device.text(list().getChildAt(position - list().getFirstVisiblePosition()));
    }

    protected static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
