package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;

/**
 * Stand-in for the device's part that Robolectric leaves out. Robolectric only records the
 * activities and services that the app starts: this resolves them through the package manager and
 * runs them, keeps the task's activity stack, lets simulated time go by in step with real time, and
 * plays the part of the user's taps and of a video stream.
 */
public class Device {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
    private ServiceController<? extends Service> service;
    private int startId;
    private long clock = System.currentTimeMillis();

    /** Starts the app's MAIN/LAUNCHER activity. */
    public Activity launch() {
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName()));
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    public Service service() {
        return service == null ? null : service.get();
    }

    /** Starts the activity that the intent resolves to above the others, as a device would. */
    public Activity start(Intent intent) {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        Class<? extends Activity> type = load(info.activityInfo.name).asSubclass(Activity.class);
        int cleared = stack.size();
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (type.isInstance(stack.get(i).get())) {
                    cleared = i;
                }
            }
        }
        ActivityController<? extends Activity> previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (previous != null) {
            previous.pause();
        }
        ActivityController<? extends Activity> next = Robolectric.buildActivity(type, intent).create();
        if (next.get().isFinishing()) {
            // Finished in onCreate: a device destroys it unstarted, and the one below goes on.
            next.destroy();
            if (previous != null) {
                previous.resume();
            }
            return next.get();
        }
        next.start().postCreate(null).resume().visible().topActivityResumed(true);
        if (previous != null) {
            previous.stop();
        }
        while (stack.size() > cleared) {
            stack.remove(stack.size() - 1).destroy();
        }
        stack.add(next);
        return next.get();
    }

    /** Lets the time go by, doing what the app asks for. */
    public void run(long millis) {
        runUntil(() -> false, millis);
    }

    /** Lets the time go by until the condition holds, or the timeout passes; tells which. */
    public boolean runUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
        }
    }

    private void step() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        long now = System.currentTimeMillis();
        shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
        clock = now;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            start(intent);
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
                String name = app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
                service = Robolectric.buildService(load(name).asSubclass(Service.class), intent).create();
            }
            service.startCommand(0, ++startId);
        }
        if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
            service.destroy();
            service = null;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (controller.get().isFinishing()) {
                boolean top = i == stack.size() - 1;
                if (top) {
                    controller.pause();
                }
                stack.remove(i);
                if (top && !stack.isEmpty()) {
                    stack.get(stack.size() - 1).restart().resume();
                }
                if (top) {
                    controller.stop();
                }
                controller.destroy();
            }
        }
    }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user picks an item of the activity's options menu. */
    public static void pressMenu(Activity activity, int itemId) {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(itemId));
    }

    public static void tap(ListView list, int position) {
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
    }

    public static void longPress(ListView list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
    }

    /** The stream behind the view gets ready to play. */
    public static void prepare(VideoView video) {
        shadowOf(video).getOnPreparedListener().onPrepared(null);
    }

    /** The stream behind the view fails; tells whether the app handled the error. */
    public static boolean fail(VideoView video) {
        return shadowOf(video).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
    }

    /** The texts that a view shows, joined by " | ". */
    public static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().trim();
        }
        List<String> texts = new ArrayList<String>();
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = text(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty()) {
                    texts.add(text);
                }
            }
        }
        return String.join(" | ", texts);
    }
}
