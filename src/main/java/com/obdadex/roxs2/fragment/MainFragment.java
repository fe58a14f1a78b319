/*
 * Hosts the five bottom-bar tabs and a header that shows the user's avatar, greeting, bound-device
 * count, battery status and a notice line. doAction builds the tab fragments, or reuses restored
 * ones, and MainFragmentTabListener swaps them as tabs are selected; only the Explore or Create
 * tab position is saved for the next launch. It keeps a flat list of every sub-roxs across all
 * host roxs, asks each device for its info, and sets the status icon from the lowest reported
 * battery. EventBus events from register onward refresh the header. The header refresh is put off
 * while the fragment is hidden and is done when it becomes visible again.
 */
package com.obdadex.roxs2.fragment;

import com.bumptech.glide.Glide;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import listener.GroupStepListener;
import app.listener.ViewClickListener;

import app.mivoro.ChannelData;
import app.mivoro.SignedAuthPacket;

import app.prefs.PrefsHolder;

import app.collection.CollectionUtils;

import com.obdadex.roxs2.view.bottombar.BottomBarTab;

import app.ui.CommonUtils;

import app.util3.RoxsUtils;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;


import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.WalkThroughActivity;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.base.BaseBleFragment;
import com.obdadex.roxs2.ble.model.HostRoxs;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.fragment.product.AllRoxsManageFragment;
import com.obdadex.roxs2.fragment.tab.analytics.AnalyticsFragment;
import com.obdadex.roxs2.fragment.tab.create.CreateFragment;
import com.obdadex.roxs2.fragment.tab.explore.ExploreFragment;
import com.obdadex.roxs2.fragment.tab.more.MoreFragment;
import com.obdadex.roxs2.fragment.tab.setup.SetupFragment;
import com.obdadex.roxs2.fragment.user.ActivityDashboardFragment;
import com.obdadex.roxs2.model.event.ConnectionStatusChange;
import com.obdadex.roxs2.model.event.PersonalInfoChange;
import com.obdadex.roxs2.model.event.PresetsGoCreate;
import com.obdadex.roxs2.model.event.ShowWalkThrough;
import com.obdadex.roxs2.model.event.SubROXsInfo;
import com.obdadex.roxs2.view.bottombar.BottomBar;
import com.obdadex.roxs2.view.rclayout.RCImageView;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.SupportFragment;

public class MainFragment extends BaseBleFragment implements GroupStepListener {
    /**
     * These tab indices index mFragments, and they must match the order in which initView adds the
     * bottom-bar tabs.
     */
    public static final int EXPLORE = 0;
    public static final int CREATE = 1;
    public static final int SETUP = 2;
    public static final int ANALYTICS = 3;
    public static final int MORE = 4;
    // in millisecond
    public static final int ROX_INFO_REFRESH_INTERVAL = 5 * 60 * 1000;
    /**
     * Holds one fragment per tab, filled in by doAction, so it must not be read before doAction
     * has run.
     */
    private final SupportFragment[] mFragments = new SupportFragment[5];
    /**
     * Holds the list object App.instance held when this fragment was built, so changes made to
     * that list elsewhere are seen here.
     */
    private final List<HostRoxs> mHostRoxsList = App.instance.hostRoxsList;
    /**
     * sub roxs of all host roxs.
     */
    private final List<SubRoxs> mAllRoxList = new ArrayList<>();
    /**
     * Tells the tab listener which fragment to hide. It must be updated only after that fragment
     * has been hidden.
     */
    private int mCurrentSelectedPos = EXPLORE;
    private RCImageView mImgAvatar;
    private TextView mTvProfile;
    private TextView mTvNickname;
    private ImageView mImgAllRoxStatus;
    private TextView mTvAllRoxCount;
    private ConstraintLayout mConsTop;
    private BottomBar mBottomBar;
    private TextView mTvNotification;
    /**
     * Stays 0 until the first device read, then holds the time of the last full refresh of all
     * devices.
     */
    private long mLastReadInfoTime;
    /**
     * Selects what showNotification displays. Only HOME_NOTICE_DEF shows mNoticeText; the other
     * types show fixed strings.
     */
    private int mNoticeType = HOME_NOTICE_DEF;
    private String mNoticeText = "";
    private final ViewClickListener onClickListener = new ViewClickListener() {
        @Override
        public final void onViewClick(View view) {
            int id = view.getId();
            // Both targets are started in SINGLETOP mode. Any other view id is ignored.
            if (id == R.id.img_avatar) {
                start(ActivityDashboardFragment.newInstance(), SupportFragment.SINGLETOP);
            } else if (id == R.id.img_all_rox_status) {
                start(AllRoxsManageFragment.newInstance(), SupportFragment.SINGLETOP);
            }
        }
    };

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    /**
     * restore last selected position.
     */
    private void selectedPosition() {
        // Reads the same store and key that saveSelectedPosition writes. Within this class only
        // EXPLORE or CREATE is ever stored there, and EXPLORE is used when nothing is stored.
        SharedPreferences prefs = PrefsHolder.forName("").prefs;
        int pos = prefs.getInt("main_tab_select_position", EXPLORE);
        mBottomBar.setCurrentItem(pos);
    }

    private void saveSelectedPosition(int position) {
        // Setup, Analytics and More are not persisted, so the earlier value stays. For example,
        // going from Create (1) to Setup (2) still restores Create next time.
        if (position != EXPLORE && position != CREATE) {
            return;
        }
        PrefsHolder.forName("").putInt(position, "main_tab_select_position");
    }

    private void onFragmentVisible() {
        // Passing null asks for a refresh of every device only once the refresh interval has
        // passed since the last full read.
        if (mLastReadInfoTime > 0L) {
            setLastReadInfoTime(null);
        }
        // refresh UI when fragment visible.
        if (mVisibleRefreshUI) {
            // The flag is cleared before the refresh, so a hidden-time request is handled only
            // once.
            mVisibleRefreshUI = false;
            setRoxBatteryStatus();
        }
    }

    private void roxCountChange() {
        // Rebuilt from scratch each time, so devices that have been removed from a host drop out.
        mAllRoxList.clear();
        for (HostRoxs hostRoxs : mHostRoxsList) {
            // add all subRoxs list.
            mAllRoxList.addAll(hostRoxs.subRoxsList);
        }
        // read once immediately
        for (SubRoxs subRoxs : mAllRoxList) {
            // A battery of 0 means no value has been reported yet. Those devices are queried at
            // once instead of waiting for the periodic refresh.
            if (subRoxs.battery == 0) {
                setLastReadInfoTime(subRoxs);
            }
        }
        setRoxBatteryStatus();
    }

    private void setRoxBatteryStatus() {
        if (isSupportVisible()) {
            if (!CollectionUtils.isEmpty(mAllRoxList)) {
                // Finds the lowest battery above 0, so devices that have not reported are ignored.
                // If none has reported, the value stays at Integer.MAX_VALUE and shows as the full
                // icon.
                int battery = Integer.MAX_VALUE;
                for (SubRoxs roxs : mAllRoxList) {
                    int value = roxs.battery;
                    if (value > 0 && value < battery) {
                        battery = value;
                    }
                }
                mNoticeText = "";
                // Over 50 shows the first icon, 21 to 50 the second, and 20 or less the third plus
                // a charge notice. For example, batteries of 80, 35 and 0 give 35, which shows the
                // second icon and clears the notice text.
                if (battery > 50) {
                    mImgAllRoxStatus.setImageResource(R.drawable.rox_battery_status_1);
                } else if (battery > 20) {
                    mImgAllRoxStatus.setImageResource(R.drawable.rox_battery_status_2);
                } else {
                    mImgAllRoxStatus.setImageResource(R.drawable.rox_battery_status_3);
                    mNoticeText = getString(R.string.str_notice_rox_need_charge);
                }
                showNotification();
            } else {
                // With no devices the icon is reset, and the notice text and the notification are
                // left as they are.
                mImgAllRoxStatus.setImageResource(R.drawable.rox_battery_status_1);
            }
        } else {
            // While hidden, no views are touched. onFragmentVisible runs this again later.
            mVisibleRefreshUI = true;
        }
    }

    /**
     * Set when a battery refresh came in while the fragment was hidden, and cleared by
     * onFragmentVisible.
     */
    private boolean mVisibleRefreshUI;

    private void setLastReadInfoTime(SubRoxs subRoxs) {
        // The first call starts the clock at now, so the elapsed time is about 0 and only the
        // given device is read.
        if (mLastReadInfoTime == 0L) {
            mLastReadInfoTime = System.currentTimeMillis();
        }
        long now = System.currentTimeMillis();
        // If a full read was at t=0 and this runs at t=310000, then 310000 exceeds 300000 (five
        // minutes), so every device is read and the clock moves to 310000. At t=200000 only the
        // given device is read, and nothing is read when it is null.
        long d = now - mLastReadInfoTime;
        // check refresh interval.
        if (d > ROX_INFO_REFRESH_INTERVAL) {
            mLastReadInfoTime = now;
            for (SubRoxs roxs : mAllRoxList) {
                readSubROXsInfo(roxs);
            }
        } else {
            if (subRoxs != null) {
                readSubROXsInfo(subRoxs);
            }
        }
    }

    private void readSubROXsInfo(SubRoxs subRoxs) {
        // The packet is built from the device's index and fixed values, and sent to the device's
        // host by its MAC.
        ChannelData value = new ChannelData(subRoxs.index, "0c");
        SignedAuthPacket obj = new SignedAuthPacket();
        obj.head = "0F";
        obj.body = "00";
        obj.tail = "00";
        obj.key = value;
        // The result callback does nothing. In this class, battery values change only in
        // onSubROXsInfoReceived.
        mWriter.sendPacket(subRoxs.hostMac, obj, result -> {
        });
    }

    private void showBoundRoxCount() {
        // A count of zero sets the bind-first notice. Any other count leaves the notice text as it
        // was.
        int count = RoxsUtils.getAllDeviceCount2(mHostRoxsList);
        mTvAllRoxCount.setText(String.valueOf(count));
        if (count == 0) {
            mNoticeText = getString(R.string.str_notice_bind_first_rox);
            showNotification();
        }
    }

    private void showNotification() {
        // Any other type value leaves the notification text unchanged.
        switch (mNoticeType) {
            case HOME_NOTICE_DEF:
                mTvNotification.setText(mNoticeText);
                break;
            case HOME_NOTICE_MORE:
                mTvNotification.setText(R.string.str_home_notification_more);
                break;
            case HOME_NOTICE_SESSION:
                mTvNotification.setText(R.string.str_home_notification_now);
                break;
        }
    }

    private void showAvatarNickname() {
        List<String> modelPhoto = RoxsUtils.modelPhoto;
        String avatar = PrefsHolder.forName("").prefs.getString("avatar", "");
        String nickname = PrefsHolder.forName("").prefs.getString("nickname", "");
        // With no saved nickname, the part of the stored key before its last '@' is used, so
        // "abc@def" gives "abc".
        if (TextUtils.isEmpty(nickname)) {
            nickname = RoxsUtils.getStoredKey();
            if (!TextUtils.isEmpty(nickname)) {
                int at = nickname.lastIndexOf("@");
                nickname = nickname.substring(0, at);
            } else {
                nickname = "";
            }
        }
        // Without an avatar URL, the first character of the nickname stands in for the picture.
        if (TextUtils.isEmpty(avatar)) {
            mTvProfile.setVisibility(View.VISIBLE);
            mTvProfile.setText(nickname.isEmpty() ? "" : nickname.substring(0, 1));
        } else {
            SupportActivity activity = _mActivity;
            // The image load is skipped when the activity or the image view is null, but the text
            // placeholder is still hidden.
            if (!CommonUtils.hasNullArgument(activity, mImgAvatar)) {
                Glide.with(activity).load(avatar)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.color.status_button_text)
                        .circleCrop()
                        .into(mImgAvatar);
            }
            mTvProfile.setVisibility(View.GONE);
        }
        // The greeting is the localized hello string followed by the nickname, which may be empty.
        mTvNickname.setText(String.format(getString(R.string.str_hello) + " %s", nickname));
    }

    private void removeSelected() {
        mBottomBar.setCurrentItem(-1);
    }

    private void startWalkThrough(String key, String from) {
        boolean running = PrefsHolder.forName("OOBE")
                .prefs.getBoolean(key, false);
        // The walkthrough starts only when the flag under key in the "OOBE" store is false or
        // unset.
        if (!running) {
            WalkThroughActivity.start(_mActivity, from);
        }
    }

    private void showCurrentSelectedFragment() {
        // Shows the fragment for the stored position and moves the bottom bar to the same tab.
        SupportFragment fragment = mFragments[mCurrentSelectedPos];
        showHideFragment(fragment);
        mBottomBar.setCurrentItem(mCurrentSelectedPos);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_main;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        mConsTop = view.findViewById(R.id.cons_top);
        mImgAvatar = view.findViewById(R.id.img_avatar);
        mTvProfile = view.findViewById(R.id.tv_profile);
        mTvNickname = view.findViewById(R.id.tv_nickname);
        mTvNotification = view.findViewById(R.id.tv_notification);
        mImgAllRoxStatus = view.findViewById(R.id.img_all_rox_status);
        mTvAllRoxCount = view.findViewById(R.id.tv_all_rox_count);
        mBottomBar = view.findViewById(R.id.bottom_bar);
        // Tabs are added in EXPLORE, CREATE, SETUP, ANALYTICS, MORE order, so that the bar
        // positions equal the index constants.
        mBottomBar.addItem(new BottomBarTab(_mActivity, R.drawable.icon_home_explore,
                R.drawable.icon_home_explore_2, getString(R.string.tab_title_home)));
        mBottomBar.addItem(new BottomBarTab(_mActivity, R.drawable.icon_home_create,
                R.drawable.icon_home_create_2, getString(R.string.tab_title_create)));
        mBottomBar.addItem(new BottomBarTab(_mActivity, R.drawable.icon_home_setup,
                R.drawable.icon_home_setup_2, getString(R.string.tab_title_setup)));
        mBottomBar.addItem(new BottomBarTab(_mActivity, R.drawable.icon_home_analytics,
                R.drawable.icon_home_analytics_2, getString(R.string.tab_title_analytics)));
        mBottomBar.addItem(new BottomBarTab(_mActivity, R.drawable.icon_home_more,
                R.drawable.icon_home_more_2, getString(R.string.tab_title_more)));
        showAvatarNickname();
        showBoundRoxCount();
        roxCountChange();
    }

    @Override
    public void setListener() {
        super.setListener();
        // Both views share one listener, which tells them apart by view id.
        mImgAvatar.setOnClickListener(onClickListener);
        mImgAllRoxStatus.setOnClickListener(onClickListener);
        mBottomBar.setOnTabSelectedListener(new MainFragmentTabListener(this));
    }

    /** The bottom bar's tab listener; TabClickListener reaches this fragment through it. */
    public static final class MainFragmentTabListener implements BottomBar.OnTabSelectedListener {
        public final MainFragment mainFragment;

        public MainFragmentTabListener(MainFragment mainFragment) {
            this.mainFragment = mainFragment;
        }

        @Override
        public void onTabSelected(int position, int prePosition) {
            // Shows the new tab and hides the old one, read from mCurrentSelectedPos before it is
            // overwritten on the next line.
            mainFragment.showHideFragment(mainFragment.mFragments[position], mainFragment.mFragments[mainFragment.mCurrentSelectedPos]);
            mainFragment.mCurrentSelectedPos = position;
            // save selected position
            mainFragment.saveSelectedPosition(position);
        }

        @Override
        public void onTabUnselected(int position) {
        }

        @Override
        public void onTabReselected(int position) {
        }
    }

    // Members TabClickListener uses for a tab switch.
    public static void setCurrentSelectedPos(MainFragment fragment, int position) {
        // Only records the position. The caller must show and hide the fragments itself.
        fragment.mCurrentSelectedPos = position;
    }

    public static int getCurrentSelectedPos(MainFragment fragment) {
        return fragment.mCurrentSelectedPos;
    }

    /**
     * Returns the fragment's own array, so a write to it changes which fragment a tab shows.
     */
    public static SupportFragment[] getFragments(MainFragment fragment) {
        return fragment.mFragments;
    }

    public static void persistSelectedPos(MainFragment fragment, int position) {
        fragment.saveSelectedPosition(position);
    }

    public static ConstraintLayout getConsTop(MainFragment fragment) {
        return fragment.mConsTop;
    }

    /**
     * Sets the type and redraws the notification at once.
     */
    public static void applyNoticeType(MainFragment fragment, int type) {
        fragment.changeNoticeType(type);
    }

    public static void launchWalkThrough(MainFragment fragment, String key, String from) {
        fragment.startWalkThrough(key, from);
    }

    @Override
    public void register() {
        super.register();
        // Must be paired with unRegister, which unsubscribes this fragment from the same default
        // bus.
        EventBus.getDefault().register(this);
    }

    @Override
    public void doAction() {
        super.doAction();
        // A child ExploreFragment that already exists means the children were restored, so they
        // are looked up rather than created again as duplicates.
        SupportFragment explore = findChildFragment(ExploreFragment.class);
        if (explore == null) {
            mFragments[EXPLORE] = ExploreFragment.newInstance();
            mFragments[CREATE] = CreateFragment.newInstance();
            mFragments[SETUP] = SetupFragment.newInstance();
            mFragments[ANALYTICS] = AnalyticsFragment.newInstance();
            mFragments[MORE] = MoreFragment.newInstance();

            // Loads all five into the container with Explore shown. The other four stay hidden
            // until a tab switch.
            super.loadMultipleRootFragment(R.id.fl_container, EXPLORE,
                    mFragments[EXPLORE],
                    mFragments[CREATE],
                    mFragments[SETUP],
                    mFragments[ANALYTICS],
                    mFragments[MORE]);
            // Posted so that restoring the saved tab runs after this call returns, not during the
            // load.
            post(this::selectedPosition);
        } else {
            mFragments[EXPLORE] = explore;
            mFragments[CREATE] = findChildFragment(CreateFragment.class);
            mFragments[SETUP] = findChildFragment(SetupFragment.class);
            mFragments[ANALYTICS] = findChildFragment(AnalyticsFragment.class);
            mFragments[MORE] = findChildFragment(MoreFragment.class);
        }
        // The instanceof check also covers a null result when CreateFragment could not be found,
        // and then no session listener is set.
        SupportFragment createF = mFragments[CREATE];
        if (createF instanceof CreateFragment) {
            ((CreateFragment) createF).setOnSelectSessionListener(this);
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        return super.onBackPressedSupport();
    }

    @Subscribe
    public void onPersonalInfoChange(PersonalInfoChange change) {
        showAvatarNickname();
    }

    @Subscribe
    public void onConnectionStatusChange(ConnectionStatusChange change) {
        showBoundRoxCount();
        roxCountChange();
    }

    @Subscribe
    public void onSubROXsInfoReceived(SubROXsInfo info) {
        String hostMac = info.mac;
        int index = info.index;
        for (SubRoxs roxs : mAllRoxList) {
            // A device is matched by host MAC and index. Each match updates its fields and redraws
            // the battery status.
            if (roxs.hostMac.equals(hostMac) && roxs.index == index) {
                // update this sub roxs.
                roxs.battery = info.battery;
                // The firmware version string is converted to an int before it is stored.
                roxs.FWVer = RoxsUtils.versionToInt(info.fw_ver);
                roxs.HWVer = info.hw_ver;
                // update UI
                setRoxBatteryStatus();
            }
        }
    }

    @Subscribe
    public void onPresetsGoCreate(PresetsGoCreate goCreate) {
        // Moving the bottom bar leaves the fragment swap and the saving of the position to the tab
        // listener.
        showCreate();
    }

    @Subscribe
    public void onShowWalkThrough(ShowWalkThrough walkThrough) {
        showExplore();
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Runs the deferred battery refresh and the interval-based read each time the fragment
        // becomes visible.
        onFragmentVisible();
    }

    private void showCreate() {
        mBottomBar.setCurrentItem(CREATE);
    }

    private void showExplore() {
        mBottomBar.setCurrentItem(EXPLORE);
    }

    private void showSetup() {
        mBottomBar.setCurrentItem(SETUP);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
    }

    @Override
    public void unRegister() {
        super.unRegister();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getNavigationBarColor() {
        return R.color.color_main_blue;
    }

    @Override
    public void onSelectOther() {
        // Returns to the default notice, so the last battery or bind message shows again.
        changeNoticeType(HOME_NOTICE_DEF);
    }

    @Override
    public void onSelectSession() {
        // Both callbacks come from CreateFragment, which doAction registers with this fragment.
        changeNoticeType(HOME_NOTICE_SESSION);
    }

    private void changeNoticeType(int type) {
        // Kept as the current type, so later refreshes of the battery or count show the text only
        // when the type is HOME_NOTICE_DEF.
        mNoticeType = type;
        showNotification();
    }

    /**
     * Values of mNoticeType, matched by the switch in showNotification.
     */
    public final static int HOME_NOTICE_DEF = 1;
    public final static int HOME_NOTICE_MORE = 2;
    public final static int HOME_NOTICE_SESSION = 3;

    public interface TabSelectCallback {
        void onTabSelected();
    }
}
