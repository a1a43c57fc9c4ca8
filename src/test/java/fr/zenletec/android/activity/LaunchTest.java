package fr.zenletec.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import device.Device;
import feed.FeedServer;
import fr.zenletec.android.R;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class LaunchTest extends AppTestCase {

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static long notices() {
        return ShadowDialog.getShownDialogs().stream().filter(dialog -> Device.text(dialog.getWindow().getDecorView())
                .contains(string(R.string.first_launch_dialog_message))).count();
    }

    @Test
    public void launchOpensHomeWithTheLiveRowThenTheShows() {
        home();
        assertEquals(3, list().getCount());
        assertTrue(row(0), row(0).matches("Live Now \\| \\d\\d:\\d\\d - \\d\\d:\\d\\d \\| Live long"));
        assertEquals("Debates | Guests debate", row(1));
        assertEquals("Questions | Ministers answer", row(2));
    }

    @Test
    public void noticeShowsOnTheFirstLaunchInAProcessOnly() {
        LCPActivity first = home();
        assertEquals(1, notices());
        device.launch();
        assertTrue(device.runUntil(() -> device.top() instanceof LCPActivity && device.top() != first, 10000));
        assertEquals(1, notices());
    }

    @Test
    public void loadingScreenShowsWhenLoadingOutlastsThreeSeconds() throws Exception {
        server.stop();
        server = null;
        try (ServerSocket silent = new ServerSocket(FeedServer.PORT, 50, InetAddress.getByName("localhost"))) {
            device.launch();
            device.run(100);
            dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            device.run(1000);
            assertTrue(Device.text(device.top().getWindow().getDecorView()).contains(string(R.string.app_name)));
            device.run(2500);
            assertTrue(device.top() instanceof SplashActivity);
            assertFalse(Device.text(device.top().getWindow().getDecorView()).contains(string(R.string.app_name)));
            assertTrue(dialog().isShowing());
            assertTrue(Device.text(dialog().getWindow().getDecorView()).contains(string(R.string.text_loading)));
        }
        assertTrue(device.runUntil(() -> device.top() instanceof LCPActivity, 10000));
    }

    @Test
    public void rowThumbnailIsFetchedIntoTheCacheAndShown() {
        home();
        ImageView thumbnail = (ImageView) list().getChildAt(1).findViewById(R.id.video_record_image);
        assertTrue(device.runUntil(() -> thumbnail.getVisibility() == View.VISIBLE && thumbnail.getDrawable() != null, 10000));
        assertEquals(80, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
        assertTrue(device.top().getCacheDir().list().length > 0);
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
