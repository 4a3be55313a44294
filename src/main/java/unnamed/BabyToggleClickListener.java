/*
 * One click handler serves both toggles of the child-mode screen. It compares the clicked view
 * with each toggle, updates the activity's state string and SharedPreferences, then redraws the
 * icons.
 */
package unnamed;

import android.view.View;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.UI.Me.SettingsBabyActivity;

/**
 * Child-mode toggles: the main one switches pref "baby" between "open" and "close" (the options
 * panel is dimmed while closed); the eye one switches "baby_eye" and works only while child mode
 * is open.
 */
public class BabyToggleClickListener implements View.OnClickListener {
    private static final int ON = R.drawable.settings_toggle_on;
    private static final int OFF = R.drawable.settings_toggle_off;
    private final SettingsBabyActivity activity;

    public BabyToggleClickListener(SettingsBabyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Read before any change, so babyOpen is the state before this click.
        boolean babyOpen = "open".equals(SettingsBabyActivity.getBabyState(activity));
        if (v == SettingsBabyActivity.getBabyToggle(activity)) {
            // Example: from "close", a click stores "open" under "baby", shows the ON icon and
            // restores the panel to full opacity.
            String state = SettingsBabyActivity.setBabyState(activity, babyOpen ? "close" : "open");
            // setBabyState returns the new value, and that value is what gets persisted; apply()
            // writes asynchronously.
            SettingsBabyActivity.getPrefs(activity).edit().putString("baby", state).apply();
            SettingsBabyActivity.getBabyToggle(activity).setImageResource(babyOpen ? OFF : ON);
            SettingsBabyActivity.getBabyOptionsPanel(activity).setAlpha(babyOpen ? 0.4F : 1.0F);
            boolean eyeOpen = "open".equals(SettingsBabyActivity.getBabyEyeState(activity));
            SettingsBabyActivity.getEyeToggle(activity).setImageResource(babyOpen || eyeOpen ? ON : OFF);
        } else if (v == SettingsBabyActivity.getEyeToggle(activity) && babyOpen) {
            boolean eyeOpen = "open".equals(SettingsBabyActivity.getBabyEyeState(activity));
            String state = SettingsBabyActivity.setBabyEyeState(activity, eyeOpen ? "close" : "open");
            SettingsBabyActivity.getPrefs(activity).edit().putString("baby_eye", state).apply();
            SettingsBabyActivity.getEyeToggle(activity).setImageResource(eyeOpen ? OFF : ON);
        }
    }
}
