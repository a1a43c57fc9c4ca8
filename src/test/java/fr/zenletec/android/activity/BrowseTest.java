/*
 * Tests browsing the app end to end: from the home rows into a show's episodes, details screens,
 * the programmes and reportages lists, the player and the options menu. Each test starts from a
 * fresh device and feed server set up by the base class, usually reaches a home that takes taps
 * through readyHome(), and then drives taps, long presses and menu presses. After each step it
 * waits for the expected screen on top. The private helpers wait for screens, read visible texts
 * and go back, so the tests assert only on what the user would see.
 */
package fr.zenletec.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import device.Device;
import feed.FeedServer;
import fr.zenletec.android.IntentUtils;
import fr.zenletec.android.LCPApplication;
import fr.zenletec.android.R;
import fr.zenletec.android.api.EpisodeRecord;
import fr.zenletec.android.api.VideoRecord;
import fr.zenletec.android.api.VideoType;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class BrowseTest extends AppTestCase {

    /**
     * Expected video paths are this base plus a file name, on the feed server's fixed port.
     */
    private static final String VIDEOS = "http://localhost:" + FeedServer.PORT + "/videos/";

    /**
     * Asserts that an activity of the given type reaches the top within 10 seconds, so a missing
     * screen fails the test at this point instead of causing a cast error later.
     */
    private <T extends Activity> T waitFor(Class<T> type) {
        assertTrue(device.runUntil(() -> type.isInstance(device.top()), 10000));
        return type.cast(device.top());
    }

    /**
     * Returns null for a view that is not VISIBLE, so a null result means the view is hidden. This
     * is how the programme details prove they have no watch button.
     */
    private String text(int id) {
        TextView view = (TextView) device.top().findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString().trim() : null;
    }

    /**
     * Waits for the player screen first, so the surface is read from the new activity and not from
     * the one below it.
     */
    private VideoView video() {
        return (VideoView) waitFor(VideoActivity.class).findViewById(R.id.surface_view);
    }

    /**
     * Running 50 ms after finish lets the screen below resume before the next step reads it.
     */
    private void back() {
        device.top().finish();
        device.run(50);
    }

    /**
     * Row 0 on home is the live row, so row 1 is Debates. The three rows expected are the show's
     * header and its two episodes, and the result of the wait is not asserted here.
     */
    private EpisodesActivity episodesOfDebates() {
        Device.tap(list(), 1);
        EpisodesActivity episodes = waitFor(EpisodesActivity.class);
        device.runUntil(() -> list().getChildCount() == 3, 5000);
        return episodes;
    }

    /** The programmes screen, opened from the menu, once it shows its rows and takes taps. */
    private ProgrammesActivity programmes(Activity from) {
        // The wait needs both three rows and no update in progress, since the screen only takes
        // taps once its first update is done.
        Device.pressMenu(from, R.id.menu_item_programmes);
        ProgrammesActivity programmes = waitFor(ProgrammesActivity.class);
        assertTrue(device.runUntil(() -> list().getChildCount() == 3 && !programmes.isUpdateGoing(), 8000));
        return programmes;
    }

    @Test
    public void tapOnAShowListsItsEpisodesUnderItsTitle() {
        readyHome();
        episodesOfDebates();
        assertEquals("Debates", text(R.id.navbar_video_record_title));
        assertEquals(3, list().getCount());
        // The first row repeats the show itself, with its title and long text in place of an
        // episode.
        assertEquals("Debates | Debates every evening", row(0));
        assertTrue(row(1), row(1).matches("Housing \\| \\d\\d:\\d\\d - \\d\\d:\\d\\d \\| Who builds"));
        assertTrue(row(2).startsWith("Schools | "));
    }

    @Test
    public void episodesScreenFetchesEpisodesThatWereNotSaved() throws Exception {
        readyHome();
        // With the feed down before the tap, the Questions screen can show only the header row,
        // because its episodes were never loaded.
        server.stop();
        Device.tap(list(), 2);
        waitFor(EpisodesActivity.class);
        device.run(100);
        assertEquals(1, list().getCount());
        // Once the feed is back, the same screen fetches the missing episode on its own, and the
        // second row appears without any further tap.
        server = FeedServer.start(catalogue());
        assertTrue(device.runUntil(() -> list().getChildCount() == 2, 8000));
        assertTrue(row(1).startsWith("Budget | "));
    }

    @Test
    public void detailsOfAnEpisodeShowItsPublicationDateAndDescriptionAndPlayIt() {
        readyHome();
        episodesOfDebates();
        Device.tap(list(), 1);
        DetailsActivity details = waitFor(DetailsActivity.class);
        assertEquals("Debates", text(R.id.navbar_video_record_title));
        assertEquals("Housing", text(R.id.details_title));
        // Expects the day before today in day, short month and year form.
        assertEquals(new SimpleDateFormat("dd MMM yyyy").format(new Date(System.currentTimeMillis() - 86400000L)),
                text(R.id.details_date_and_time));
        assertEquals("Who builds", text(R.id.details_subtitle));
        // The long description is loaded as an HTML page that keeps the feed's markup, such as the
        // bold text.
        String page = shadowOf((WebView) details.findViewById(R.id.details_long_description)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.startsWith("<html>") && page.contains("<b>who pays</b>"));
        ImageView picture = (ImageView) details.findViewById(R.id.details_image);
        assertTrue(device.runUntil(() -> picture.getVisibility() == View.VISIBLE && picture.getDrawable() != null, 8000));

        details.findViewById(R.id.details_button_watch).performClick();
        VideoView video = video();
        // With no connection setting stored, the high-quality file is chosen, and a recorded
        // episode gets a media controller.
        assertEquals(VIDEOS + "s0e0-high.mp4", shadowOf(video).getVideoPath());
        assertNotNull(ReflectionHelpers.getField(video, "mMediaController"));
    }

    @Test
    public void detailsOfAProgrammeAndAReportageShowTheirOwnDateLines() {
        programmes(readyHome());
        Device.tap(list(), 1);
        waitFor(DetailsActivity.class);
        assertEquals("Next Up", text(R.id.navbar_video_record_title));
        // A programme's date line is only the hour and minute, and it offers no watch button,
        // unlike the reportage below it.
        assertTrue(text(R.id.details_date_and_time).matches("\\d\\d:\\d\\d"));
        assertNull(text(R.id.details_button_watch));
        back();

        Device.pressMenu(device.top(), R.id.menu_item_reportages);
        waitFor(ReportagesActivity.class);
        device.runUntil(() -> list().getChildCount() == 2, 5000);
        Device.tap(list(), 0);
        waitFor(DetailsActivity.class);
        assertEquals("Night vote", text(R.id.details_title));
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), text(R.id.details_date_and_time));
        assertNotNull(text(R.id.details_button_watch));
    }

    @Test
    public void detailsAndEpisodesScreensCloseWhenTheirRecordCannotBeHad() {
        // This record is built in the test and is not in the API's data, so both screens destroy
        // themselves as soon as they start.
        VideoRecord episode = new EpisodeRecord("Title", "Brief", "Long", "low", VideoType.RECORD_EPISODE, "high");
        assertTrue(device.start(IntentUtils.createDetailsIntent(episode, episode)).isDestroyed());
        assertTrue(device.start(IntentUtils.createEpisodesIntent(episode)).isDestroyed());
    }

    @Test
    public void liveRowPlaysTheLiveStreamWithoutControllerAndHidesThePictureOncePrepared() {
        readyHome();
        Device.tap(list(), 0);
        VideoView video = video();
        assertEquals(VIDEOS + "live-high.mp4", shadowOf(video).getVideoPath());
        // The live stream plays without a media controller, and its static picture stays until the
        // video is prepared.
        assertNull(ReflectionHelpers.getField(video, "mMediaController"));
        View picture = device.top().findViewById(R.id.static_picture);
        assertEquals(View.VISIBLE, picture.getVisibility());
        Device.prepare(video);
        assertEquals(View.GONE, picture.getVisibility());
    }

    @Test
    public void playbackRetriesThreeTimesThenGivesUp() {
        Activity player = device.start(IntentUtils.createPlayVideoIntent(VIDEOS + "r0-low.mp4", VideoType.RECORD_REPORTAGE));
        VideoView video = video();
        // Device.fail returns true while the player still retries. The first three failures keep
        // the player open, and the fourth makes it give up, finish and show a toast.
        for (int retry = 0; retry < 3; retry++) {
            assertTrue(Device.fail(video));
            assertFalse(player.isFinishing());
        }
        assertFalse(Device.fail(video));
        assertTrue(player.isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.title_cannot_play_video),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playbackWithoutUrlTellsSoAndFinishes() {
        // A null URL ends the player at once, before any video view is used.
        Activity player = device.start(IntentUtils.createPlayVideoIntent(null, VideoType.RECORD_PROGRAM));
        assertTrue(player.isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.title_no_video_record_available),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void programmesListLiveThenTheProgrammesAndPlayLive() {
        ProgrammesActivity programmes = programmes(readyHome());
        assertTrue(row(0).startsWith("Live Now | "));
        assertTrue(row(1), row(1).matches("Next Up \\| \\d\\d:\\d\\d \\| Next long"));
        assertTrue(row(2).startsWith("Later On | "));

        // The live row, built again, keeps the progress that came.
        list().getAdapter().getView(0, null, list());
        assertFalse(programmes.isUpdateGoing());

        Device.tap(list(), 0);
        assertEquals(VIDEOS + "live-high.mp4", shadowOf(video()).getVideoPath());
    }

    @Test
    public void reportagesListInFeedOrderAndTheirContextDialogWatchesOrShowsDetails() {
        Activity home = readyHome();
        Device.pressMenu(home, R.id.menu_item_reportages);
        waitFor(ReportagesActivity.class);
        assertTrue(device.runUntil(() -> list().getChildCount() == 2, 5000));
        assertEquals("Night vote | Voted at 2 a.m.", row(0));
        assertEquals("New members | First day", row(1));

        // The long press opens the context dialog titled with the record. Item 0 plays the record,
        // item 1 opens its details, and the negative button only closes the dialog.
        Device.longPress(list(), 1);
        assertEquals("New members", shadowOf(dialog()).getTitle().toString());
        shadowOf(dialog()).clickOnItem(0);
        assertEquals(VIDEOS + "r1-high.mp4", shadowOf(video()).getVideoPath());
        back();
        Device.longPress(list(), 1);
        shadowOf(dialog()).clickOnItem(1);
        waitFor(DetailsActivity.class);
        assertEquals("New members", text(R.id.details_title));
        back();
        Device.longPress(list(), 0);
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        device.run(50);
        assertFalse(dialog().isShowing());
    }

    @Test
    public void episodeContextDialogOpensTheEpisodeDetails() {
        readyHome();
        episodesOfDebates();
        Device.longPress(list(), 2);
        assertEquals("Schools", shadowOf(dialog()).getTitle().toString());
        // Item 1 opens the details; the title bar still shows the show because the dialog passes
        // the show as the previous record.
        shadowOf(dialog()).clickOnItem(1);
        waitFor(DetailsActivity.class);
        assertEquals("Debates", text(R.id.navbar_video_record_title));
        assertEquals("Schools", text(R.id.details_title));
    }

    @Test
    public void optionsMenuPlaysLiveAndVideosBringsHomeBackClearingTheScreensAbove() throws Exception {
        LCPActivity home = readyHome();
        // The live menu plays the same URL that the API chooses for the live record.
        Device.pressMenu(home, R.id.menu_item_direct);
        assertEquals(LCPApplication.getAPI(home.getApplication()).getAppropriateVideoUrl(
                LCPApplication.getAPI(home.getApplication()).getLiveRecord()), shadowOf(video()).getVideoPath());
        back();
        Device.pressMenu(home, R.id.menu_item_reportages);
        Activity reportages = waitFor(ReportagesActivity.class);
        Device.pressMenu(reportages, R.id.menu_item_programmes);
        Activity programmes = waitFor(ProgrammesActivity.class);
        // The videos menu brings back the existing home and destroys the reportages and programmes
        // screens stacked above it.
        Device.pressMenu(programmes, R.id.menu_item_video);
        device.run(100);
        assertTrue(device.top() instanceof LCPActivity);
        assertTrue(reportages.isDestroyed() && programmes.isDestroyed());
    }
}
