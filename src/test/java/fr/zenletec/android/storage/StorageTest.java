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

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    private static InputStream plist(String body) {
        return new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">\n<dict>\n"
                + body + "\n</dict>\n</plist>").getBytes(StandardCharsets.UTF_8));
    }

    /** The keys that each record needs. */
    private static String record(String title) {
        return "<key>title</key><string>" + title + "</string><key>short_description</key><string>s</string>"
                + "<key>full_description</key><string>f</string>"
                + "<key>thumbnail_small</key><string>s</string><key>thumbnail_big</key><string>b</string>";
    }

    @Test
    public void plistReaderReadsIntegersNestedDictsAndArraysOfDicts() throws Exception {
        Map<String, Object> data = new PlistReader().read(plist("<key>n</key><integer> 42 </integer>\n"
                + "<key>live</key><dict><key>title</key><string>\n  A &amp; B </string></dict>\n"
                + "<key>list</key><array><dict><key>k</key><string>v1</string></dict>"
                + "<dict><key>k</key><string>v2</string></dict></array>\n<key>after</key><string>x</string>"));
        assertEquals(42L, data.get("n"));
        assertEquals("A & B", ((Map<?, ?>) data.get("live")).get("title"));
        Map<String, Object> first = new HashMap<String, Object>();
        first.put("k", "v1");
        Map<String, Object> second = new HashMap<String, Object>();
        second.put("k", "v2");
        assertEquals(Arrays.asList(first, second), data.get("list"));
        assertEquals("x", data.get("after"));
    }

    @Test
    public void storageReadsTimesAsSecondsAndKeepsTheServerClockAsADelta() throws Exception {
        Storage storage = new Storage();
        long serverTime = System.currentTimeMillis() / 1000 + 3600;
        storage.init(plist("<key>server_time</key><integer>" + serverTime + "</integer>"
                + "<key>live</key><dict>" + record("Live")
                + "<key>begin_time</key><integer>1000</integer><key>end_time</key><integer>2000</integer></dict>"
                + "<key>shows</key><array><dict>" + record("Show") + "<key>url</key><string>u</string></dict></array>"));
        ShowRecord live = storage.getLiveRecord();
        assertEquals(VideoType.RECORD_LIVE, live.getType());
        assertEquals(1000000L, live.getBeginTime().getTime());
        assertEquals(2000000L, live.getEndTime().getTime());
        assertEquals(3600000L, storage.getTimeDelta(), 1500);
        assertTrue(storage.getPrograms().isEmpty());
        List<?> episodes = storage.getShows().values().iterator().next();
        assertTrue(episodes.isEmpty());
    }
}
