/*
 * Tests two readers: PlistReader turns plist XML into maps, lists, Long integers and trimmed,
 * unescaped strings, and Storage.init reads a feed into records, Dates and a server-clock delta.
 * Both tests build their input with plist(), which wraps a body of keys and values in one
 * top-level dict, and record(), which supplies a record's keys.
 */
package fr.zenletec.android.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.zenletec.android.api.ShowRecord;
import fr.zenletec.android.api.VideoType;
import fr.zenletec.android.api.xml.PlistReader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric lets Android framework classes run on the plain JVM for the code under test.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    private static InputStream plist(String body) {
        return new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">\n<dict>\n"
                + body + "\n</dict>\n</plist>").getBytes(StandardCharsets.UTF_8));
    }

    /** The keys that each record needs. */
    private static String record(String title) {
        // The title is pasted in unescaped, so it must not contain '&' or '<'.
        return "<key>title</key><string>" + title + "</string><key>short_description</key><string>s</string>"
                + "<key>full_description</key><string>f</string>"
                + "<key>thumbnail_small</key><string>s</string><key>thumbnail_big</key><string>b</string>";
    }

    @Test
    public void plistReaderReadsIntegersNestedDictsAndArraysOfDicts() throws Exception {
        // The input mixes padded and entity-escaped text, dicts nested three deep, an array of
        // mixed types and an array of dicts, each followed by another key.
        Map<String, Object> data = new PlistReader().read(plist("<key>n</key><integer> 42 </integer>\n"
                + "<key>live</key><dict><key>title</key><string>\n  A &amp; B </string>"
                + "<key>video</key><dict><key>size</key><dict><key>w</key><integer>80</integer></dict>"
                + "<key>url</key><string>u</string></dict><key>tags</key><array><string>a</string><integer>1</integer>"
                + "</array><key>end</key><string>e</string></dict>\n"
                + "<key>list</key><array><dict><key>k</key><string>v1</string><key>urls</key><array><string>u1</string>"
                + "</array></dict><dict><key>k</key><string>v2</string></dict></array>\n<key>after</key><string>x</string>"));
        // " 42 " becomes the Long 42, so integer text is trimmed and read as a long, not an int.
        assertEquals(42L, data.get("n"));
        Map<?, ?> live = (Map<?, ?>) data.get("live");
        // "\n  A &amp; B " becomes "A & B": the entity is decoded and the surrounding whitespace
        // is trimmed.
        assertEquals("A & B", live.get("title"));
        assertEquals(80L, ((Map<?, ?>) ((Map<?, ?>) live.get("video")).get("size")).get("w"));
        assertEquals("u", ((Map<?, ?>) live.get("video")).get("url"));
        // An array keeps its element types and order, here a String and then a Long.
        assertEquals(Arrays.asList("a", 1L), live.get("tags"));
        // A key after a closed nested dict or array still lands in the outer dict, so the reader
        // returns to the right level.
        assertEquals("e", live.get("end"));
        Map<String, Object> first = new HashMap<String, Object>();
        first.put("k", "v1");
        first.put("urls", Arrays.asList("u1"));
        Map<String, Object> second = new HashMap<String, Object>();
        second.put("k", "v2");
        // Comparing against HashMaps relies on Map and List equality, which holds for any Map and
        // List implementation.
        assertEquals(Arrays.asList(first, second), data.get("list"));
        assertEquals("x", data.get("after"));
    }

    @Test
    public void storageReadsTimesAsSecondsAndKeepsTheServerClockAsADelta() throws Exception {
        Storage storage = new Storage();
        // An hour ahead of the local clock, so the expected delta is +3,600,000 ms.
        long serverTime = System.currentTimeMillis() / 1000 + 3600;
        storage.init(plist("<key>server_time</key><integer>" + serverTime + "</integer>"
                + "<key>live</key><dict>" + record("Live")
                + "<key>begin_time</key><integer>1000</integer><key>end_time</key><integer>2000</integer></dict>"
                + "<key>shows</key><array><dict>" + record("Show") + "<key>url</key><string>u</string></dict></array>"));
        ShowRecord live = storage.getLiveRecord();
        assertEquals(VideoType.RECORD_LIVE, live.getType());
        // 1000 seconds in the feed becomes 1,000,000 ms, so times are multiplied by 1000.
        assertEquals(1000000L, live.getBeginTime().getTime());
        assertEquals(2000000L, live.getEndTime().getTime());
        // The division truncates up to 999 ms, and time passes while the test runs, hence the 1500
        // ms tolerance.
        assertEquals(3600000L, storage.getTimeDelta(), 1500);
        assertTrue(storage.getPrograms().isEmpty());
        // The single show dict gives one entry, whose episode list stays empty after init alone.
        List<?> episodes = storage.getShows().values().iterator().next();
        assertTrue(episodes.isEmpty());
    }
}
