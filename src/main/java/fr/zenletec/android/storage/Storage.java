/*
 * Loads and holds the channel data the app shows: one live show, programs, shows with their
 * episodes, and reportages. init(url, cacheDir) stores the cache directory and fetches the URL
 * through loadWithCallback, whose callback parses the plist in init(InputStream) and fills every
 * collection before setting the init flag. Most getters throw StorageException until that flag is
 * set. Episodes are fetched lazily per show by getAndLoadEpisodesForShow, which reuses the reader
 * made by init, so init must have run first. The server-to-device clock difference computed during
 * init is passed to every record builder except the episode one.
 */
package fr.zenletec.android.storage;

import android.util.Log;

import fr.zenletec.android.api.EpisodeRecord;
import fr.zenletec.android.api.ProgramRecord;
import fr.zenletec.android.api.ReportageRecord;
import fr.zenletec.android.api.ShowRecord;
import fr.zenletec.android.api.VideoType;
import fr.zenletec.android.api.xml.PlistReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.SAXException;

/**
 * Class represents all data Local Chaine Paris application needs.
 */
public class Storage {
    private static final String TAG = "LCP-Storage";
    /**
     * Built from the required live entry and always tagged as a live record.
     */
    private ShowRecord liveRecord;
    private List<ProgramRecord> programs;
    private List<ReportageRecord> reportages;
    /**
     * Keys are the parsed shows; each value starts as an empty list and is replaced by a new list
     * once its episodes are fetched.
     */
    private Map<ShowRecord, List<EpisodeRecord>> shows = new HashMap<ShowRecord, List<EpisodeRecord>>();
    /**
     * Becomes true only after a full parse succeeds.
     */
    private boolean init = false;
    /**
     * Created anew by each init(InputStream) call and reused by loadEpisodes, so it is null until
     * init has run.
     */
    private PlistReader reader;
    /**
     * Server clock minus device clock, in milliseconds.
     */
    private long timeDelta = 0;
    /**
     * Set only by init(url, cacheDir); calling init(InputStream) directly leaves it null for the
     * record builders.
     */
    private File cacheDir;

    /**
     * Programs, reportages and shows start as empty containers, so a section missing from the
     * plist still leaves a non-null collection.
     */
    public Storage() {
        reportages = new ArrayList<ReportageRecord>();
        programs = new ArrayList<ProgramRecord>();
    }

    public File getCacheDir() {
        return cacheDir;
    }

    public ShowRecord getLiveRecord() throws StorageException {
        checkInitialized();
        return liveRecord;
    }

    private void checkInitialized() throws StorageException {
        if (!init) {
            throw new StorageException("Storage is not initialized");
        }
    }

    /**
     * Triggers a fetch if the show has no episodes yet, then scans for a matching id; returns null
     * when the show is unknown or no episode has that id.
     */
    public EpisodeRecord getEpisodeRecord(final int showId, final int episodeId) throws StorageException {
        final List<EpisodeRecord> episodes = getAndLoadEpisodesForShow(showId);
        if (episodes != null) {
            for (EpisodeRecord episode : episodes) {
                if (episode.getId() == episodeId) {
                    Log.i(TAG, "Episode record with id: " + episodeId + " is retrieved");
                    return episode;
                }
            }
        } else {
            Log.w(TAG, "Show " + showId + " wasn't found.");
            return null;
        }
        Log.w(TAG, "Show " + showId + " wasn't found.");
        return null;
    }

    /**
     * No init check here. The map is scanned linearly by id. For example, if show 7 holds an empty
     * list, loadEpisodes fetches its URL and stores a new list under the same key, and that list
     * is returned.
     */
    public List<EpisodeRecord> getAndLoadEpisodesForShow(int showId) throws StorageException {
        ShowRecord show = null;
        List<EpisodeRecord> episodes = null;
        for (Map.Entry<ShowRecord, List<EpisodeRecord>> showEntry : this.shows.entrySet()) {
            Log.d(TAG, "Show with showId=" + showEntry.getKey().getId());
            Log.d(TAG, "Episodes for show [showId = " + showEntry.getKey().getId() + "] = " + showEntry.getValue());
            if (showEntry.getKey().getId() == showId) {
                Log.d(TAG, "Episodes list for show(showId=" + showId + ") = " + showEntry.getValue());
                show = showEntry.getKey();
                episodes = showEntry.getValue();
            }
        }
        if (show == null) {
            Log.d(TAG, "No show with given id=" + showId + " exists");
            return null;
        } else {
            if (episodes == null || episodes.isEmpty()) {
                Log.d(TAG, "Loading episodes for show [id=" + showId + "] ");
                loadEpisodes(show);
            }
            // Re-read from the map because the callback stores a new list instead of filling the
            // old one; if the fetch ended on an IllegalStateException, the empty list is returned.
            return this.shows.get(show);
        }
    }

    /**
     * Same lookup without any network access; the result may be an empty list when episodes were
     * never loaded.
     */
    public List<EpisodeRecord> getEpisodesForShow(int showId) {
        ShowRecord show = null;

        for (Map.Entry<ShowRecord, List<EpisodeRecord>> showEntry : this.shows.entrySet()) {
            Log.d(TAG, "Show with showId=" + showEntry.getKey().getId());
            Log.d(TAG, "Episodes for show [showId = " + showEntry.getKey().getId() + "] = " + showEntry.getValue());
            if (showEntry.getKey().getId() == showId) {
                Log.d(TAG, "Episodes list for show(showId=" + showId + ") = " + showEntry.getValue());
                show = showEntry.getKey();
            }
        }
        if (show == null) {
            Log.d(TAG, "No show with given id=" + showId + " exists");
            return null;
        } else {
            return this.shows.get(show);
        }
    }

    public PlistReader getReader() {
        return reader;
    }

    public List<ReportageRecord> getReportages() throws StorageException {
        checkInitialized();
        return reportages;
    }

    /**
     * Linear scan; returns null when no program has the id.
     */
    public ProgramRecord getProgramById(final int programId) throws StorageException {
        checkInitialized();
        for (ProgramRecord record : getPrograms()) {
            if (record.getId() == programId) {
                return record;
            }
        }
        return null;
    }

    public ShowRecord getShowById(final int showId) throws StorageException {
        checkInitialized();
        for (Map.Entry<ShowRecord, List<EpisodeRecord>> entry : getShows().entrySet()) {
            if (entry.getKey().getId() == showId) {
                return entry.getKey();
            }
        }
        Log.d(TAG, "No show record with id = " + showId + " found");
        return null;
    }

    public ReportageRecord getReportageById(final int reportageId) throws StorageException {
        checkInitialized();
        for (ReportageRecord record : getReportages()) {
            if (reportageId == record.getId()) {
                return record;
            }
        }
        return null;
    }

    public List<ProgramRecord> getPrograms() throws StorageException {
        checkInitialized();
        return programs;
    }

    public Map<ShowRecord, List<EpisodeRecord>> getShows() throws StorageException {
        checkInitialized();
        return shows;
    }

    /**
     * Synchronized so that two parses cannot interleave their field updates.
     */
    public synchronized void init(final InputStream xml) throws StorageException {
        reader = new PlistReader();
        try {
            Map<String, Object> data = reader.read(xml);
            Log.d(TAG, "RAW response is : " + data);

            // server time is in seconds, the delta is kept in milliseconds
            final long serverTimeSec = (Long) data.get("server_time");
            // For example, server_time 1000 s and a device clock of 999500 ms give 1000000 −
            // 999500 = 500 ms. A missing server_time fails on unboxing.
            this.timeDelta = serverTimeSec * 1000 - System.currentTimeMillis();

            final Map<String, Object> liveRaw = (Map<String, Object>) data.get("live");
            liveRecord = ShowRecord.build(liveRaw, cacheDir, timeDelta);
            liveRecord.setType(VideoType.RECORD_LIVE);

            // A section missing from the data keeps whatever list was there before.
            final List<Object> programs = (List<Object>) data.get("suivre");
            if (programs != null) {
                this.programs = new ArrayList<ProgramRecord>(programs.size());
                for (Object programRaw : programs) {
                    final ProgramRecord record = ProgramRecord.build((Map<String, Object>) programRaw, cacheDir, timeDelta);
                    this.programs.add(record);
                }
            }

            final List<Object> rawShows = (List<Object>) data.get("shows");
            if (rawShows != null) {
                // A fresh map replaces the old one, which drops any episodes loaded earlier; every
                // show starts with an empty list, and that empty list is what triggers lazy
                // loading.
                shows = new HashMap<ShowRecord, List<EpisodeRecord>>();
                for (Object showRaw : rawShows) {
                    final ShowRecord show = ShowRecord.build((Map<String, Object>) showRaw, cacheDir, timeDelta);
                    shows.put(show, new ArrayList<EpisodeRecord>());
                }
            }

            final List<Object> reportages = (List<Object>) data.get("reportages");
            if (reportages != null) {
                this.reportages = new ArrayList<ReportageRecord>(reportages.size());
                for (Object reportageRaw : reportages) {
                    final ReportageRecord reportage = ReportageRecord.build((Map<String, Object>) reportageRaw, cacheDir, timeDelta);
                    this.reportages.add(reportage);
                }
            }
            // If parsing fails partway, the flag keeps its old value while some fields may already
            // be replaced.
            init = true;
        } catch (IOException e) {
            throw new StorageException("Unable to read xml response", e);
        } catch (SAXException e) {
            throw new StorageException("Unable to read xml response", e);
        }
    }

    public void init(final String url, final File cacheDir) throws StorageException {
        // Must be set before the fetch, because the callback passes it to every record builder.
        this.cacheDir = cacheDir;
        loadWithCallback(url, new HttpResponseCallback() {
            @Override
            public void execute(final InputStream stream) throws StorageException {
                Storage.this.init(stream);
            }
        });
    }

    /**
     * Resets the three collections to empty ones and leaves the flag, the live record and the time
     * delta as they are.
     */
    private void cleanData() {
        programs = new ArrayList<ProgramRecord>();
        reportages = new ArrayList<ReportageRecord>();
        shows = new HashMap<ShowRecord, List<EpisodeRecord>>();
    }

    /**
     * Needs the reader from init. The response must contain an episodes list; otherwise
     * rawEpisodes is null and the size call fails.
     */
    private void loadEpisodes(final ShowRecord key) throws StorageException {
        loadWithCallback(key.getUrl(), new HttpResponseCallback() {
            @Override
            public void execute(InputStream stream) throws StorageException {
                try {
                    final Map<String, Object> data = reader.read(stream);
                    final List<Map<String, Object>> rawEpisodes = (List<Map<String, Object>>) data.get("episodes");

                    // replace the episodes of the show with the freshly loaded ones
                    final List<EpisodeRecord> episodes = new ArrayList<EpisodeRecord>(rawEpisodes.size());
                    for (Map<String, Object> episodeMap : rawEpisodes) {
                        EpisodeRecord episode = EpisodeRecord.build(episodeMap, cacheDir);
                        episodes.add(episode);
                    }
                    // The key is the map's own ShowRecord instance, so the put replaces that
                    // show's list.
                    shows.put(key, episodes);
                } catch (IOException e) {
                    throw new StorageException("Unable to load episodes", e);
                } catch (SAXException e) {
                    throw new StorageException("Unable to load episodes", e);
                }
            }
        });
    }

    /**
     * Loads data from url using {@link DefaultHttpClient}
     *
     * @param url      the url to be used
     * @param callback the callback to be executed on obtained {@link InputStream}
     * @throws fr.zenletec.android.storage.StorageException if {@link IOException} occurs
     */
    private void loadWithCallback(final String url, final HttpResponseCallback callback) throws StorageException {
        // A new client is created for each call. A StorageException thrown by the callback
        // propagates. An IllegalStateException is only logged, so the caller sees success with no
        // data changed. An IOException is logged and rethrown as a StorageException without its
        // cause.
        DefaultHttpClient client = new DefaultHttpClient();
        HttpEntity entity = null;
        InputStream input = null;
        try {
            // Create the request
            final HttpGet httpget = new HttpGet(url);
            // Execute the request
            final HttpResponse response = client.execute(httpget);

            //Here we get the response data
            entity = response.getEntity();
            input = entity.getContent();

            callback.execute(input);
        } catch (IllegalStateException e) {
            Log.w(TAG, "Unable to read data from " + url);
        } catch (IOException e) {
            Log.w(TAG, "Unable to read data from " + url);
            throw new StorageException();
        } finally {
            // The stream is closed first and the entity consumed after it, so the response content
            // is fully released; failures in either step are only logged.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Log.i(TAG, "Unable to close input stream for url=" + url, e);
                }
            }
            if (entity != null) {
                try {
                    entity.consumeContent();
                } catch (IOException e) {
                    Log.i(TAG, "Unable to consume content for url=" + url, e);
                }
            }
        }
    }

    /**
     * Adding this to the device time in milliseconds approximates the server time.
     */
    public long getTimeDelta() {
        return timeDelta;
    }
}
