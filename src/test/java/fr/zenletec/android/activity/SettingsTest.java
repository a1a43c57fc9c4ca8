package fr.zenletec.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import device.Device;
import fr.zenletec.android.LCPApplication;
import fr.zenletec.android.R;
import fr.zenletec.android.api.EpisodeRecord;
import fr.zenletec.android.api.VideoType;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SettingsTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Also checks home's logo drawable before going to settings through the info button.
     */
    private SettingsActivity settings() {
        LCPActivity home = home();
        ImageView logo = (ImageView) home.findViewById(R.id.logo);
        assertEquals(R.drawable.navbar_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
        home.findViewById(R.id.info_button).performClick();
        assertTrue(device.runUntil(() -> device.top() instanceof SettingsActivity, 5000));
        return (SettingsActivity) device.top();
    }

    /**
     * Taps the first preference, connection type, picks the list item at the given index and
     * returns the row text after the choice.
     */
    private String choose(SettingsActivity settings, int item) {
        Device.tap(settings.getListView(), 0);
        device.run(50);
        shadowOf(dialog()).clickOnItem(item);
        device.run(50);
        return Device.text(settings.getListView().getChildAt(0));
    }

    @Test
    public void connectionTypeIsStoredShownAndChangesTheVideoUrl() {
        SettingsActivity settings = settings();
        EpisodeRecord record = new EpisodeRecord("Title", "Brief", "Long", "low", VideoType.RECORD_EPISODE, "high");

        // Item 2 stores "2", which makes the API return the low URL; item 1 switches it to the
        // high URL.
        assertEquals("Connection type | Low quality", choose(settings, 2));
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(app).getString("connection_type", null));
        assertEquals("low", LCPApplication.getAPI(app).getAppropriateVideoUrl(record));

        assertEquals("Connection type | High quality", choose(settings, 1));
        assertEquals("high", LCPApplication.getAPI(app).getAppropriateVideoUrl(record));
    }

    @Test
    public void copyrightInfoShowsItsHtml() {
        SettingsActivity settings = settings();
        Device.tap(settings.getListView(), 1);
        ViewGroup container = (ViewGroup) dialog().findViewById(R.id.view);
        WebView page = (WebView) container.getChildAt(0);
        assertEquals(app.getString(R.string.settings_copyright_info_text), shadowOf(page).getLastLoadData().data);
    }
}
