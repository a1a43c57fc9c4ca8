/*
 * Tests app launch: the first-launch notice, the home rows, the loading screen on a slow feed,
 * thumbnail downloads and the no-network dialog. Each test starts from the base class's fresh
 * device and feed, and several replace the feed with a stopped server or a silent socket before
 * launching. Thumbnail downloads are also driven directly through a DownloadManager run on its own
 * thread, with the network switched off and on through the connectivity shadow.
 */
package fr.zenletec.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;

import device.Device;
import feed.FeedServer;
import fr.zenletec.android.R;
import fr.zenletec.android.api.EpisodeRecord;
import fr.zenletec.android.api.VideoRecord;
import fr.zenletec.android.api.VideoType;
import fr.zenletec.android.domain.Picture;
import fr.zenletec.android.service.DownloadManager;
import fr.zenletec.android.service.DownloadOperation;
import fr.zenletec.android.service.DownloadPictureRequest;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class LaunchTest extends AppTestCase {

    /**
     * Looks strings up in the app's resources, so the assertions follow the resource texts.
     */
    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Counts every dialog shown so far whose text contains the first-launch message.
     */
    private static long notices() {
        return ShadowDialog.getShownDialogs().stream().filter(dialog -> Device.text(dialog.getWindow().getDecorView())
                .contains(string(R.string.first_launch_dialog_message))).count();
    }

    @Test
    public void launchOpensHomeWithTheLiveRowThenTheShows() {
        home();
        assertEquals(3, list().getCount());
        // The live row shows a start and end time and the programme's long text; the shows follow
        // in feed order.
        assertTrue(row(0), row(0).matches("Live Now \\| \\d\\d:\\d\\d - \\d\\d:\\d\\d \\| Live long"));
        assertEquals("Debates | Guests debate", row(1));
        assertEquals("Questions | Ministers answer", row(2));
    }

    @Test
    public void noticeShowsOnTheFirstLaunchInAProcessOnly() {
        LCPActivity first = home();
        assertEquals(1, notices());
        // A second launch in the same process must reach a new home without showing the notice
        // again, so the count stays at 1.
        device.launch();
        assertTrue(device.runUntil(() -> device.top() instanceof LCPActivity && device.top() != first, 10000));
        assertEquals(1, notices());
    }

    @Test
    public void loadingScreenShowsWhenLoadingOutlastsThreeSeconds() throws Exception {
        server.stop();
        server = null;
        // A bare socket on the feed port accepts connections but never answers, so loading hangs.
        // The try block closes it at the end, which lets loading end.
        try (ServerSocket silent = new ServerSocket(FeedServer.PORT, 50, InetAddress.getByName("localhost"))) {
            device.launch();
            device.run(100);
            dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // After 1 second the splash still shows the app name.
            device.run(1000);
            assertTrue(Device.text(device.top().getWindow().getDecorView()).contains(string(R.string.app_name)));
            // By 3.5 seconds the name is hidden and the loading dialog shows instead.
            device.run(2500);
            assertTrue(device.top() instanceof SplashActivity);
            assertFalse(Device.text(device.top().getWindow().getDecorView()).contains(string(R.string.app_name)));
            assertTrue(dialog().isShowing());
            assertTrue(Device.text(dialog().getWindow().getDecorView()).contains(string(R.string.text_loading)));
        }
        // Home still opens after the socket closes, even with no feed, as in the unreachable-feed
        // test.
        assertTrue(device.runUntil(() -> device.top() instanceof LCPActivity, 10000));
    }

    @Test
    public void rowThumbnailIsFetchedIntoTheCacheAndShown() {
        home();
        ImageView thumbnail = (ImageView) list().getChildAt(1).findViewById(R.id.video_record_image);
        assertTrue(device.runUntil(() -> thumbnail.getVisibility() == View.VISIBLE && thumbnail.getDrawable() != null, 10000));
        // The cached thumbnail is decoded 80 pixels wide, and it leaves at least one file in the
        // cache directory.
        assertEquals(80, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
        assertTrue(device.top().getCacheDir().list().length > 0);
    }

    /**
     * Queues a small-thumbnail download for a new episode record, with the given creation time,
     * and returns the record so the caller can poll its bitmap.
     */
    private static VideoRecord queueThumbnail(DownloadManager manager, String name, long createTime) {
        VideoRecord record = new EpisodeRecord(name, "", "", null, VideoType.RECORD_EPISODE, null);
        record.setThumbnailSmall(new Picture("http://localhost:" + FeedServer.PORT + "/pictures/" + name));
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        DownloadOperation operation = new DownloadOperation(new DownloadPictureRequest(record.getThumbnailSmall(), cache, 99, record));
        operation.setCreateTime(createTime);
        manager.addOperation(operation);
        return record;
    }

    @Test
    public void thumbnailIsFetchedOnceBackOnlineAndPastOneThatCannotBeHad() throws Exception {
        LCPActivity home = home();
        File cache = home.getCacheDir();
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        DownloadManager manager = new DownloadManager(home, list(), null);
        Thread worker = new Thread(manager);
        // Removing the network before the worker starts makes the first download wait; restoring
        // it must let that download finish.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        VideoRecord offline = queueThumbnail(manager, "offline-small.png", 1);
        worker.start();
        device.run(500);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        assertTrue(device.runUntil(() -> offline.getThumbnailSmallBitmap(cache) != null, 8000));

        // The missing picture must not block the download queued after it.
        queueThumbnail(manager, "missing.png", 2);
        VideoRecord after = queueThumbnail(manager, "after-small.png", 3);
        assertTrue(device.runUntil(() -> after.getThumbnailSmallBitmap(cache) != null, 8000));
        // A stop request is queued so the worker thread can be joined.
        DownloadOperation stop = new DownloadOperation(DownloadPictureRequest.STOP);
        stop.setCreateTime(0);
        manager.addOperation(stop);
        worker.join(8000);
    }

    @Test
    public void unreachableFeedShowsTheNoNetworkDialogOncePerResumedPeriod() {
        server.stop();
        server = null;
        LCPActivity home = launch();
        assertEquals(0, list().getCount());
        assertTrue(dialog().isShowing());
        assertTrue(Device.text(dialog().getWindow().getDecorView()).contains(string(R.string.title_no_network)));

        home.showNoNetworkDialog();
        AlertDialog noNetwork = dialog();
        noNetwork.dismiss();
        home.showNoNetworkDialog();
        assertFalse(noNetwork.isShowing());
        home.findViewById(R.id.info_button).performClick();
        device.run(100);
        device.top().finish();
        device.run(100);
        assertTrue(device.top() == home);
        home.showNoNetworkDialog();
        assertTrue(noNetwork.isShowing());
    }
}
