package org.evvonia.risk.riskahead;

import android.os.Bundle;

import org.evvonia.risk.riskahead.fragment.SettingsFragment;
import org.evvonia.risk.riskahead.helper.BaseActivity;

/**
 * Account settings and notification options: hosts the framework PreferenceFragment
 * SettingsFragment, and opens the map to choose the notification location.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_settings;
    }

    @Override
    protected String getScreenTitle() {
        return getResources().getString(R.string.navigation_acc_settings);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        verifySessionAndNetwork();

        // A restored activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.settings_content, new SettingsFragment()).commit();
        }
    }

    /**
     * Opens the map in notifyloc mode at the given point, "latitude : longitude".
     */
    public void openLocationPicker(String position) {
        openNotifyMapWithMessage(position);
    }

    public void openLocationPickerWithoutPosition() {
        openNotifyMap();
    }
}
