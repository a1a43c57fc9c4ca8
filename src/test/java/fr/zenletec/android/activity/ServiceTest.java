/*
 * Tests the background service that sends live progress and reloads the feed when the live
 * programme ends. The catalogue is overridden so the live programme ends 9 seconds after the
 * server starts, which lets the reload happen within a test. The tests listen to the live-progress
 * broadcast, watch the home bar react to progress sent by hand, check that the service stops when
 * no activity runs, and serve a feed that cannot be parsed.
 */
package fr.zenletec.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import feed.FeedServer;
import fr.zenletec.android.IntentUtils;
import fr.zenletec.android.LCPApplication;
import fr.zenletec.android.LCPDownloadShowsService;
import fr.zenletec.android.R;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

public class ServiceTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Live ends in 9 seconds, so "Next Up" becomes live during the test.
     */
    @Override
    protected String catalogue() {
        return catalogue(9);
    }

    @Test
    public void serviceBroadcastsLiveProgressThenReloadsOnceTheLiveShowEnds() throws Exception {
        List<Double> progress = new ArrayList<Double>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                progress.add(IntentUtils.getLiveProgress(intent));
            }
        }, new IntentFilter(IntentUtils.ACTION_LIVE_PROGRESS));
        home();
        assertTrue(device.service() instanceof LCPDownloadShowsService);
        // The first progress value lies strictly between 0 and 1, and the broadcasts end with 2.0
        // then -1.0. After that, the API's live record and home's row 0 are "Next Up".
        assertTrue(device.runUntil(() -> progress.contains(-1.0), 20000));
        assertTrue(progress.toString(), progress.get(0) > 0 && progress.get(0) < 1);
        assertEquals(Arrays.asList(2.0, -1.0), progress.subList(progress.size() - 2, progress.size()));
        assertEquals("Next Up", LCPApplication.getAPI(app).getLiveRecord().getTitle().toString());
        assertTrue(device.runUntil(() -> row(0).startsWith("Next Up | "), 2000));
    }

    @Test
    public void serviceStopsOnceNoActivityRuns() {
        home();
        assertTrue(device.service() instanceof LCPDownloadShowsService);
        device.top().finish();
        device.run(100);
        assertNull(device.top());
        // Once the last activity finishes, the service must stop within 7 seconds.
        assertTrue(device.runUntil(() -> device.service() == null, 7000));
    }

    @Test
    @Config(qualifiers = "h200dp")
    public void homeLiveBarFollowsTheProgressAndShowsTheReload() {
        LCPActivity home = home();
        View bar = home.findViewById(R.id.bar);
        View track = home.findViewById(R.id.progress_bar);
        View icon = home.findViewById(R.id.progress_bar_icon);
        IntentUtils.sendLiveProgress(app, 0.5);
        device.run(50);
        assertTrue(track.getWidth() > 1);
        // The bar width is the track width minus 1, times the progress. For example, a 201-pixel
        // track at 0.5 gives (201 - 1) * 0.5 = 100.
        assertEquals((int) ((track.getWidth() - 1) * 0.5), bar.getLayoutParams().width);
        assertEquals(View.GONE, icon.getVisibility());
        assertFalse(home.isUpdateGoing());

        // A live row built while the one on screen is scrolled away sizes its own bar.
        list().setSelection(2);
        device.run(50);
        assertTrue(list().getFirstVisiblePosition() > 0);
        View fresh = list().getAdapter().getView(0, null, list());
        // A freshly built live row starts with a zero-width bar instead of copying the width of
        // the row scrolled away.
        assertEquals(0, fresh.findViewById(R.id.bar).getLayoutParams().width);

        // A progress of 2 shows the reload icon, marks an update as going and opens the loading
        // dialog.
        IntentUtils.sendLiveProgress(app, 2);
        device.run(50);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertTrue(home.isUpdateGoing() && dialog().isShowing());
    }

    @Test
    public void feedThatDoesNotParseLeavesTheApiUninitialisedAndIsTriedAgain() throws Exception {
        server.stop();
        AtomicInteger requests = new AtomicInteger();
        // Takes the feed port with a server that counts requests and answers with a cut-off plist.
        HttpServer broken = HttpServer.create(new InetSocketAddress("localhost", FeedServer.PORT), 0);
        broken.createContext("/", exchange -> {
            requests.incrementAndGet();
            byte[] body = "<plist><dict><key>live</key>".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        broken.start();
        try {
            launch();
            assertFalse(LCPApplication.getAPI(app).isInitialized());
            int tried = requests.get();
            // A new request after launch shows that loading is retried while the API stays
            // uninitialised.
            assertTrue(device.runUntil(() -> requests.get() > tried, 8000));
        } finally {
            broken.stop(0);
        }
        // With the real feed back, a retry fills home with its three rows.
        server = FeedServer.start(catalogue());
        assertTrue(device.runUntil(() -> list().getCount() == 3, 8000));
    }
}
