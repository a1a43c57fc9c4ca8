package fr.zenletec.android.settings;

import android.content.Context;
import android.preference.ListPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

/**
 * {@link ListPreference} extension to handle live
 * connection parameters.
 */
public class ListPreferenceConnection extends ListPreference {
    public ListPreferenceConnection(Context context) {
        super(context);
        registerUpdater();
    }

    private void registerUpdater() {
        // On change, the summary shows the raw new value. The entry label replaces it on the next
        // bind, through updateSummary.
        setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                setSummary(String.valueOf(newValue));
                return true;
            }
        });
    }

    public ListPreferenceConnection(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerUpdater();
    }

    @Override
    protected void onBindView(View view) {
        // This runs before super binds, so the bound view already shows the entry label.
        updateSummary();
        super.onBindView(view);
    }

    /**
     * The super class doesn't automatically updates the summary of the displayed data.
     * One way to do that using "registerOnSharedPreferenceChangeListener()" method.
     * In order to avoid this shitty stuff we use our own raw method :-)
     */
    private void updateSummary() {
        final String currentValue = getValue();
        if (currentValue != null) {
            final int index = findIndexOfValue(currentValue);
            // A value missing from the entry values leaves the summary as it was.
            if (index != -1) {
                setSummary(getEntries()[index]);
            }
        }
    }
}
