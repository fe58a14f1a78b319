/*
 * Handles taps on rows of the More menu for the MenuAdapter owner's this$0 fragment. An athlete
 * row, marked by a categoryId other than -1 together with itemType 0, opens that athlete's screen.
 * Every other row is dispatched by its label string resource to a MoreFragment helper, or, for the
 * system-settings label, straight to SettingsFragment.
 */
package app.listeners2;

import android.view.View;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.fragment.tab.more.AthletesFragment;
import com.obdadex.roxs2.fragment.tab.more.MoreFragment;
import com.obdadex.roxs2.fragment.tab.more.SettingsFragment;

import me.yokeyword.fragmentation.SupportFragment;

public final class MoreMenuClickListener implements View.OnClickListener {

    public final MoreFragment.MenuAdapter owner;
    public final int categoryId;
    public final int itemType;
    public final String athleteId;
    /**
     * Boxed label id. It must be non-null when a row reaches the label chain, because comparing it
     * with the int resource ids unboxes it.
     */
    public final Integer labelRes;

    public MoreMenuClickListener(
            final MoreFragment.MenuAdapter owner,
            final int categoryId,
            final int itemType,
            final String athleteId,
            final Integer labelRes
    ) {
        super();
        this.owner = owner;
        this.categoryId = categoryId;
        this.itemType = itemType;
        this.athleteId = athleteId;
        this.labelRes = labelRes;
    }

    @Override
    public final void onClick(final View v) {
        MoreFragment fragment = owner.this$0;

        // Athlete screens are pushed on the parent fragment, which must be a SupportFragment for
        // the cast to succeed; the return keeps the label chain from also running.
        if (categoryId != -1 && itemType == 0) {
            ((SupportFragment) (fragment.getParentFragment())).start(
                    AthletesFragment.newInstance(athleteId)
            );
            return;
        }

        final Integer labelRes = this.labelRes;

        // The first matching label wins; a label with no branch leaves the tap without effect.
        if (labelRes == R.string.more_configuration_app) MoreFragment.openConfigurationApp(fragment);
        else if (labelRes == R.string.more_button_roxs_profiles) MoreFragment.openRoxsProfiles(fragment);
        else if (labelRes == R.string.more_button_settings) MoreFragment.openSettings(fragment);
        else if (labelRes == R.string.more_button_check_for_updates) MoreFragment.checkForUpdates(fragment);
        else if (labelRes == R.string.more_button_athletes) MoreFragment.openAthletes(fragment);
        else if (labelRes == R.string.more_button_rox_rst_config) MoreFragment.openRoxRstConfig(fragment);
        else if (labelRes == R.string.more_button_enable) MoreFragment.openEnable(fragment);
        else if (labelRes == R.string.more_button_user_guide) MoreFragment.openUserGuide(fragment);
        else if (labelRes == R.string.more_button_trouble_shooting) MoreFragment.openTroubleShooting(fragment);
        else if (labelRes == R.string.more_button_basic_setup) MoreFragment.openBasicSetup(fragment);
        else if (labelRes == R.string.more_button_roxs_firmware) MoreFragment.openRoxsFirmware(fragment);
        else if (labelRes == R.string.more_button_roxs_system) ((SupportFragment) (fragment.getParentFragment())).start(
                SettingsFragment.newInstance()
        );
        else if (labelRes == R.string.more_button_about) MoreFragment.openAbout(fragment);
    }

}
