package device;

import android.content.DialogInterface;
import android.widget.ListView;

import feed.FeedServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app on Robolectric as a user would, on the feed stand-in's catalogue, and prints the
 * home screen's rows. Run by the README's start command; surefire's default patterns leave it out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class Launcher {

    @Test
    public void launch() throws Exception {
        FeedServer server = FeedServer.start();
        try {
            Device device = new Device();
            System.out.println("Started " + device.launch().getClass().getSimpleName());
            device.run(200);
            System.out.println("Notice: " + Device.text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()));
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            if (!device.runUntil(() -> home(device) != null && home(device).getChildCount() > 1, 30000)) {
                throw new AssertionError("The home screen didn't come up; on top: " + device.top());
            }
            device.run(6000);
            ListView rows = home(device);
            System.out.println(device.top().getClass().getSimpleName() + ", " + rows.getCount() + " rows:");
            for (int i = 0; i < rows.getChildCount(); i++) {
                System.out.println("  " + Device.text(rows.getChildAt(i)));
            }
        } finally {
            server.stop();
        }
    }

    private static ListView home(Device device) {
        return device.top() == null ? null
                : (ListView) device.top().findViewById(fr.zenletec.android.R.id.video_record_list);
    }
}
