/*
 * Shows a title, a profile entry and a RecyclerView whose rows come from buildItems. The rows are
 * read once when the adapter is built, and again through setItems after the tab becomes visible.
 * The navigation helpers are static and take the fragment as an argument, and each pushes its page
 * through startFromParent onto the parent fragment's stack. The click listeners are built in
 * setListener and onBindViewHolder. The five-slot mHits array is the only state shared with a
 * listener: the title's listener is given it, and onMultiTapClick shifts it.
 */
package com.obdadex.roxs2.fragment.tab.more;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.BaseMainFragment;
import com.obdadex.roxs2.fragment.dev.DevModeFragment;
import com.obdadex.roxs2.fragment.product.AllRoxsManageFragment;
import com.obdadex.roxs2.fragment.tab.more.settings.EnableCardioCageFragment;
import com.obdadex.roxs2.fragment.tab.more.settings.ResetRoxsSelectFragment;
import com.obdadex.roxs2.fragment.tab.more.settings.UpdateGSDRoxFragment;
import com.obdadex.roxs2.fragment.tab.more.settings.UpdateRoxFragment;
import com.obdadex.roxs2.view.dialog.PromptDialog;

import java.util.ArrayList;
import java.util.List;

import app.brightness.MultiActionClickListener;
import app.listeners.MainViewClickRouter;
import app.listeners2.MoreMenuClickListener;
import app.task.UiTaskRunnable;
import app.ui.dialog.DialogClickListener;
import app.util3.RoxsUtils;
import me.yokeyword.fragmentation.SupportFragment;

/**
 * The More tab: the profile entry and the menu of pod and app settings. A club member also gets a
 * row that opens the club's athletes page for the member's role. Row clicks go through
 * MoreMenuClickListener; five quick taps on the title open the developer settings.
 */
public class MoreFragment extends BaseMainFragment {

    /** Taps on the title within this time make the multi-tap. */
    private static final long MULTI_TAP_WINDOW = 2000L;

    private TextView mTvTitle;
    private TextView mTvProfile;
    private RecyclerView mRvMore;
    /**
     * Null until initView runs; runPosted checks it before rebuilding.
     */
    private MenuAdapter mAdapter;
    /**
     * Timestamps of the latest title taps, oldest first. Its length sets how many taps
     * onMultiTapClick needs.
     */
    private final long[] mHits = new long[5];

    public static MoreFragment newInstance() {
        return new MoreFragment();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_tab_more;
    }

    @Override
    public String getPageName() {
        return "More";
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        mTvTitle = view.findViewById(R.id.tv_title);
        mTvProfile = view.findViewById(R.id.tv_profile);
        mRvMore = view.findViewById(R.id.rv_more);
        mRvMore.setLayoutManager(new LinearLayoutManager(_mActivity));
        // The adapter fills its rows from buildItems in its constructor, so the list has rows as
        // soon as it is attached, without waiting for a rebuild.
        mAdapter = new MenuAdapter(this);
        mRvMore.setAdapter(mAdapter);
    }

    @Override
    public void setListener() {
        super.setListener();
        mTvProfile.setOnClickListener(new MainViewClickRouter(11, this));
        mTvTitle.setOnClickListener(new MultiActionClickListener(this, 10, mHits));
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // The club role may have changed on another tab; the rows are rebuilt after this frame.
        if (mRvMore != null) {
            // Nothing is posted while mRvMore is still null, which is the case before initView has
            // run.
            mRvMore.post(new UiTaskRunnable(17, new PostedCallback(this)));
        }
    }

    /** Rebuilds the rows for the current club role. */
    public static void runPosted(MoreFragment fragment) {
        // A rebuild that comes before initView does nothing. Otherwise the whole row list is
        // replaced, not merged.
        if (fragment.mAdapter != null) {
            fragment.mAdapter.setItems(buildItems());
        }
    }

    private static List<MenuItem> buildItems() {
        List<MenuItem> items = new ArrayList<>();
        // The role is read again on every call, so each rebuild follows the current club role. A
        // null role does not equal "general_user", so it also gets the athletes row.
        String role = RoxsUtils.getClubRoleInfo().getCustom_role();
        // Only club members and parents have a club athletes page.
        if (!"general_user".equals(role)) {
            // Category 0 and type 0. The role string itself goes in the athleteId field, which the
            // row's MoreMenuClickListener receives.
            items.add(new MenuItem(0, 0, role, R.string.more_button_athletes));
        }
        // The fixed rows, in display order. Each gets category -1, type 1 and no athleteId, so the
        // label resource is the only field that differs between them.
        int[] labels = {
                R.string.more_button_roxs_profiles,
                R.string.more_button_basic_setup,
                R.string.more_button_roxs_firmware,
                R.string.more_button_roxs_system,
                R.string.more_button_rox_rst_config,
                R.string.more_button_enable,
                R.string.more_configuration_app,
                R.string.more_button_settings,
                R.string.more_button_user_guide,
                R.string.more_button_trouble_shooting,
                R.string.more_button_check_for_updates,
                R.string.more_button_about,
        };
        for (int label : labels) {
            items.add(new MenuItem(-1, 1, null, label));
        }
        // Example: role "coach" gives 13 rows with the athletes row at position 0; "general_user"
        // gives only these 12.
        return items;
    }

    /**
     * The parent fragment must be a SupportFragment, because of the cast. The page opens on the
     * parent's stack, not this tab's.
     */
    private static void startFromParent(MoreFragment fragment, SupportFragment target) {
        ((SupportFragment) fragment.getParentFragment()).start(target);
    }

    /** The profile row. */
    public static void onItemClick(MoreFragment fragment, View v) {
        startFromParent(fragment, ProfileFragment.newInstance());
    }

    /** Five taps on the title within two seconds open the developer settings. */
    public static void onMultiTapClick(MoreFragment fragment, long[] hits, View v) {
        // Shifts every timestamp one slot left, dropping the oldest, and writes the newest tap
        // into the last slot, so the array stays ordered oldest to newest.
        System.arraycopy(hits, 1, hits, 0, hits.length - 1);
        hits[hits.length - 1] = SystemClock.uptimeMillis();
        // hits[0] is the tap four taps back. Example: taps at 1000, 1400, 1800, 2200 and 2600 ms
        // give 1000 >= 2600 - 2000 = 600, so the page opens; a first tap at 500 would fail. Before
        // five taps, hits[0] is still 0, which fails once uptime passes 2000 ms.
        if (hits[0] >= SystemClock.uptimeMillis() - MULTI_TAP_WINDOW) {
            // Clearing the array makes the next opening need five fresh taps, not just one more.
            java.util.Arrays.fill(hits, 0L);
            startFromParent(fragment, DevModeFragment.newInstance());
        }
    }

    /** The button of the about prompt closes it. */
    public static void onPromptDialogClick(PromptDialog dialog, View view) {
        // Allowing state loss lets the dismissal go through even after the host's state has been
        // saved.
        dialog.dismissAllowingStateLoss();
    }

    public static void openConfigurationApp(MoreFragment fragment) {
        startFromParent(fragment, UpdateGSDRoxFragment.newInstance());
    }

    public static void openRoxsProfiles(MoreFragment fragment) {
        startFromParent(fragment, AllRoxsManageFragment.newInstance());
    }

    public static void openSettings(MoreFragment fragment) {
        // Opens the same ProfileFragment page as the profile entry.
        startFromParent(fragment, ProfileFragment.newInstance());
    }

    /** Opens the app's page in the store. */
    public static void checkForUpdates(MoreFragment fragment) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + fragment._mActivity.getPackageName()));
        // resolveActivity is null when no installed app handles market: links. The tap then does
        // nothing instead of failing to start an activity.
        if (intent.resolveActivity(fragment._mActivity.getPackageManager()) != null) {
            fragment.startActivity(intent);
        }
    }

    public static void openAthletes(MoreFragment fragment) {
        // The role is read again at click time, so the page gets the current role even when the
        // rows were built earlier.
        startFromParent(fragment, AthletesFragment.newInstance(RoxsUtils.getClubRoleInfo().getCustom_role()));
    }

    public static void openRoxRstConfig(MoreFragment fragment) {
        startFromParent(fragment, ResetRoxsSelectFragment.newInstance());
    }

    public static void openEnable(MoreFragment fragment) {
        startFromParent(fragment, EnableCardioCageFragment.newInstance());
    }

    public static void openUserGuide(MoreFragment fragment) {
        startFromParent(fragment, UserManualFragment.newInstance());
    }

    public static void openTroubleShooting(MoreFragment fragment) {
        startFromParent(fragment, DiagnosticsFragment.newInstance());
    }

    public static void openBasicSetup(MoreFragment fragment) {
        startFromParent(fragment, TurnOnOrOffFragment.newInstance());
    }

    public static void openRoxsFirmware(MoreFragment fragment) {
        startFromParent(fragment, UpdateRoxFragment.newInstance());
    }

    /** Shows the app's name and version. */
    public static void openAbout(MoreFragment fragment) {
        // If the package is not found, the version stays empty and the message is the label
        // followed by a single space.
        String version = "";
        try {
            version = fragment._mActivity.getPackageManager()
                    .getPackageInfo(fragment._mActivity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        PromptDialog.Builder builder = new PromptDialog.Builder(fragment._mActivity);
        builder.setTitle2(fragment.getString(R.string.about_us));
        builder.setMessage2(fragment.getString(R.string.app_version) + " " + version);
        PromptDialog dialog = (PromptDialog) builder.create();
        dialog.setPositiveButton(fragment.getString(R.string.dialog_ok_action), new DialogClickListener(dialog, -1));
        dialog.show(fragment.getFragmentManager());
    }

    /** The posted rebuild of the rows; UiTaskRunnable kind 17 runs it. */
    public static final class PostedCallback {
        /**
         * Holds the fragment while the posted task waits in the view's queue.
         */
        public final MoreFragment outer;

        public PostedCallback(MoreFragment outer) {
            this.outer = outer;
        }
    }

    /** One menu row: a category row of an athlete page (itemType 0) or a plain entry. */
    public static final class MenuItem {
        public final int categoryId;
        public final int itemType;
        /**
         * For the athletes row this holds the club role string, not an id; plain rows leave it
         * null.
         */
        public final String athleteId;
        /**
         * Boxed; setText in onBindViewHolder unboxes it to a string resource id.
         */
        public final Integer labelRes;

        public MenuItem(int categoryId, int itemType, String athleteId, Integer labelRes) {
            this.categoryId = categoryId;
            this.itemType = itemType;
            this.athleteId = athleteId;
            this.labelRes = labelRes;
        }
    }

    public static final class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final MoreFragment this$0;
        /**
         * The adapter's own list: setItems copies the caller's elements into it, so later changes
         * to the caller's list leave the rows alone.
         */
        private final List<MenuItem> items = new ArrayList<>();

        public MenuAdapter(MoreFragment fragment) {
            this.this$0 = fragment;
            this.items.addAll(buildItems());
        }

        public void setItems(List<MenuItem> list) {
            items.clear();
            items.addAll(list);
            // Reports a full change, so RecyclerView rebinds every row rather than animating
            // single items.
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more_menu, parent, false);
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is made; it
            // holds only itemView.
            return new RecyclerView.ViewHolder(view) { };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MenuItem item = items.get(position);
            ((TextView) holder.itemView).setText(item.labelRes);
            // A new listener is built on each bind with this adapter and the row's four fields, so
            // a recycled view always acts for the row it now shows.
            holder.itemView.setOnClickListener(new MoreMenuClickListener(
                    this, item.categoryId, item.itemType, item.athleteId, item.labelRes));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
