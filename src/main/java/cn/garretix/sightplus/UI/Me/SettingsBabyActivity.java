/*
 * Shows two on/off switches stored as strings under "baby" and "baby_eye" in the default
 * SharedPreferences, where "open" means on. onCreate reads both values once and sets the toggle
 * images and the options panel's opacity from them. One click listener, built with this activity,
 * handles both toggles. It reads and writes the preferences, the views and the two cached strings
 * through the static accessors, so the cached fields must stay in step with what the listener
 * stores. A navigation fragment from the layout receives its own listener.
 */
package cn.garretix.sightplus.UI.Me;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.util.StatusBarUtil;

import unnamed.BabySettingsNavListener;
import unnamed.BabyToggleClickListener;

public class SettingsBabyActivity extends Activity {
    private NavFragment navFragment;
    private ImageView babyToggle;
    private ImageView eyeToggle;
    private LinearLayout babyOptionsPanel;
    private SharedPreferences prefs;
    /**
     * Cached copies of the stored strings; null or any value other than "open" counts as off.
     */
    private String babyState;
    private String babyEyeState;
    private View.OnClickListener toggleClickListener = new BabyToggleClickListener(this);

    public SettingsBabyActivity() {
    }

    // Accessors used by the listener classes
    public static SharedPreferences getPrefs(SettingsBabyActivity activity) {
        return activity.prefs;
    }

    public static ImageView getBabyToggle(SettingsBabyActivity activity) {
        return activity.babyToggle;
    }

    public static LinearLayout getBabyOptionsPanel(SettingsBabyActivity activity) {
        return activity.babyOptionsPanel;
    }

    public static String getBabyState(SettingsBabyActivity activity) {
        return activity.babyState;
    }

    public static String setBabyState(SettingsBabyActivity activity, String babyState) {
        activity.babyState = babyState;
        return babyState;
    }

    public static ImageView getEyeToggle(SettingsBabyActivity activity) {
        return activity.eyeToggle;
    }

    public static String getBabyEyeState(SettingsBabyActivity activity) {
        return activity.babyEyeState;
    }

    public static String setBabyEyeState(SettingsBabyActivity activity, String babyEyeState) {
        activity.babyEyeState = babyEyeState;
        return babyEyeState;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.StatusBarLightMode(this);
        this.setContentView(R.layout.activity_settings_baby);
        TextView header = (TextView) this.findViewById(R.id.header_title);
        // The nav fragment must be declared in the layout with this id, or setNavListener below
        // throws a NullPointerException.
        this.navFragment = (NavFragment) this.getFragmentManager().findFragmentById(R.id.nav_fragment);
        this.babyToggle = (ImageView) this.findViewById(R.id.set_baby_toggle);
        this.eyeToggle = (ImageView) this.findViewById(R.id.set_eye_toggle);
        this.babyOptionsPanel = (LinearLayout) this.findViewById(R.id.set_baby_options_panel);
        header.setText(this.getString(R.string.settings_baby_title));
        this.navFragment.setNavListener(new BabySettingsNavListener(this));
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Both keys return null until a value has been stored.
        this.babyState = this.prefs.getString("baby", null);
        this.babyEyeState = this.prefs.getString("baby_eye", null);
        // The null check keeps an unset preference from throwing; it is treated like "closed".
        if(this.babyState != null && this.babyState.equals("open")) {
            this.babyToggle.setImageResource(R.drawable.settings_toggle_on);
            // Full opacity marks the dependent options as active while the baby switch is on.
            this.babyOptionsPanel.setAlpha(1.0F);
            if(this.babyEyeState != null && this.babyEyeState.equals("open")) {
                this.eyeToggle.setImageResource(R.drawable.settings_toggle_on);
            } else {
                this.eyeToggle.setImageResource(R.drawable.settings_toggle_off);
            }
        } else {
            this.babyToggle.setImageResource(R.drawable.settings_toggle_off);
            // With the baby switch off, the eye toggle shows the on image whatever the stored eye
            // value is, and the panel is dimmed to 0.4 opacity.
            this.eyeToggle.setImageResource(R.drawable.settings_toggle_on);
            this.babyOptionsPanel.setAlpha(0.4F);
        }

        // Both toggles share one listener, which must tell them apart by the clicked view.
        this.babyToggle.setOnClickListener(this.toggleClickListener);
        this.eyeToggle.setOnClickListener(this.toggleClickListener);
    }

}
