/*
 * Tests the API directly: how the video URL is chosen from the connection setting and Wi-Fi state,
 * and how getVideoRecord finds records of each type. The second test loads the feed server's
 * default catalogue before looking records up.
 */
package fr.zenletec.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import feed.FeedServer;
import fr.zenletec.android.LCPApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    /**
     * Stores the setting, sets Wi-Fi and asks the API for the URL of an episode with the given low
     * and high URLs.
     */
    private String url(String setting, boolean wifi, String low, String high) {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("connection_type", setting).commit();
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(wifi);
        return LCPApplication.getAPI(app).getAppropriateVideoUrl(
                new EpisodeRecord("Title", "Brief", "Long", low, VideoType.RECORD_EPISODE, high));
    }

    @Test
    public void appropriateUrlFollowsTheConnectionSettingAndWifiWithFallbacks() {
        // Setting "0" picks high on Wi-Fi and low off Wi-Fi, and falls back to the other URL when
        // one is null. "1" prefers high and "2" prefers low, also with fallbacks. "3" and a record
        // with no URLs give null.
        assertEquals("high", url("0", true, "low", "high"));
        assertEquals("low", url("0", false, "low", "high"));
        assertEquals("low", url("0", true, "low", null));
        assertEquals("high", url("0", false, null, "high"));
        assertEquals("high", url("1", false, "low", "high"));
        assertEquals("low", url("1", true, "low", null));
        assertEquals("low", url("2", true, "low", "high"));
        assertEquals("high", url("2", false, null, "high"));
        assertNull(url("1", true, null, null));
        assertNull(url("3", true, "low", "high"));
    }

    @Test
    public void videoRecordIsFoundByItsTypeAnEpisodeThroughItsShow() throws Exception {
        FeedServer server = FeedServer.start();
        try {
            API api = LCPApplication.getAPI(RuntimeEnvironment.getApplication());
            api.init();
            ShowRecord debate = null;
            ShowRecord other = null;
            for (ShowRecord show : api.getShows().keySet()) {
                if (show.getTitle().toString().equals("Evening Debate")) {
                    debate = show;
                } else {
                    other = show;
                }
            }
            // The episode at index 1 of "Evening Debate" is "Transport".
            EpisodeRecord episode = api.getAndLoadEpisodesForShow(debate.getId()).get(1);
            assertEquals("Transport", episode.getTitle().toString());
            assertSame(episode, api.getVideoRecord(debate.getId(), episode.getId(), VideoType.RECORD_EPISODE));
            // An episode is found only through its own show's id, so another show's id gives null.
            assertNull(api.getVideoRecord(other.getId(), episode.getId(), VideoType.RECORD_EPISODE));
            // Shows, programmes and reportages are looked up with 0 as the first argument, and
            // live with 0 for both ids.
            assertSame(debate, api.getVideoRecord(0, debate.getId(), VideoType.RECORD_SHOW));
            ProgramRecord programme = api.getPrograms().get(2);
            assertSame(programme, api.getVideoRecord(0, programme.getId(), VideoType.RECORD_PROGRAM));
            ReportageRecord reportage = api.getReportages().get(1);
            assertSame(reportage, api.getVideoRecord(0, reportage.getId(), VideoType.RECORD_REPORTAGE));
            assertSame(api.getLiveRecord(), api.getVideoRecord(0, 0, VideoType.RECORD_LIVE));
        } finally {
            server.stop();
        }
    }
}
