/*
 * Hosts the three tabbed child screens (programs, presets, sessions), keeps the bound device MAC
 * set in step with a local cache and the server, and uploads offline-recorded events. On view
 * creation it restores or creates the children, reopens the last saved tab from preferences and
 * may show a welcome dialog. register fetches the MAC list from the server; a successful reply
 * replaces the shared set, rewrites the cache, posts OnMyMacsUpdate and then uploads pending game
 * and warning events. initData fills the same set from the cached file first, so it is usable
 * before the server answers. unRegister tears down connections and clears the app-wide device
 * collections this screen relies on.
 */
package com.obdadex.roxs2.fragment.tab.create;

import com.flyco.tablayout.listener.OnTabSelectListener;
import com.flyco.tablayout.listener.CustomTabEntity;
import app.helpers.CommonHelpers;


import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.json.JsonParser;

import listener.GroupStepListener;

import com.lzy.okgo.model.Response;

import app.callback.ResponseCallback;
import app.callback.StringResponseCallback;

import app.api.ApiUrls;

import app.ble.HostRoxsHelper;
import app.ble.SubRoxsManager;

import app.util3.RoxsUtils;

import app.prefs.PrefsHolder;

import app.collection.CollectionUtils;

import app.log.Logger3;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.core.content.res.ResourcesCompat;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.base.BaseBleFragment;
import com.obdadex.roxs2.ble.BleSearchManager;
import com.obdadex.roxs2.ble.model.HostRoxs;
import com.obdadex.roxs2.fragment.MainFragment;
import com.obdadex.roxs2.fragment.dev.DevModeFragment;
import com.obdadex.roxs2.model.DeviceItems;
import com.obdadex.roxs2.model.Result;
import com.obdadex.roxs2.model.UploadGameEvent;
import com.obdadex.roxs2.model.UploadWarningEvent;
import com.obdadex.roxs2.model.db.GameEvent;
import com.obdadex.roxs2.model.db.WarningEvent;
import com.obdadex.roxs2.model.event.NetworkConnected;
import com.obdadex.roxs2.model.event.OnMyMacsUpdate;
import com.obdadex.roxs2.model.event.PresetsGoCreate;
import com.obdadex.roxs2.model.event.ShowWalkThrough;
import com.obdadex.roxs2.model.view.TabEntity;
import com.obdadex.roxs2.utils.cache.ACache;
import com.obdadex.roxs2.view.dialog.WelcomeDialog;
import com.obdadex.roxs2.view.tablayout.CommonTabLayout2;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.yokeyword.fragmentation.SupportFragment;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

public class CreateFragment extends BaseBleFragment implements MainFragment.TabSelectCallback {

    /**
     * Tab indexes; they are also the slots in mFragments and the value saved under
     * "tab_game_select_position".
     */
    public static final int PROGRAMS = 0;
    public static final int PRESETS = 1;
    public static final int SESSIONS = 2;
    /**
     * Upper bound used to clamp a saved tab index that is out of range.
     */
    public static final int MAX_POSITION = SESSIONS;

    private FrameLayout mFlContainer;
    private CommonTabLayout2 mTabCreate;
    private Button mBtnDebug;
    /**
     * Holds one child per tab, indexed by PROGRAMS, PRESETS and SESSIONS.
     */
    private final SupportFragment[] mFragments = new SupportFragment[3];
    /**
     * Refers to the app-wide set from App, not a copy, so the clear and add calls below change
     * what every other user of roxsIdSet sees.
     */
    private final Set<String> mMyMacs;
    private final List<HostRoxs> mHostRoxsList;
    private GroupStepListener mOnSelectSessionListener;
    /**
     * Set once the welcome dialog has been shown by this instance, so rebuilding the view does not
     * show it again.
     */
    private boolean walkThroughShowed;

    public CreateFragment() {
        App app = App.instance;
        mHostRoxsList = app.hostRoxsList;
        mMyMacs = app.roxsIdSet;
    }

    public static CreateFragment newInstance() {
        return new CreateFragment();
    }

    @Override public int getLayoutResId() {
        return R.layout.fragment_create;
    }

    @Override public void initView(View view, Bundle state) {
        super.initView(view, state);
        mTabCreate = view.findViewById(R.id.tab_create);
        mFlContainer = view.findViewById(R.id.fl_container);
        mBtnDebug = view.findViewById(R.id.btnDebug);

        CommonTabLayout2 tabLayout = mTabCreate;
        // Typefaces are assigned before tab data is set in initTab.
        tabLayout.selectedTypeface = ResourcesCompat.getFont(tabLayout.getContext(), R.font.tab_selected_font);
        tabLayout.unselectedTypeface = ResourcesCompat.getFont(tabLayout.getContext(), R.font.tab_unselected_font);

        // Children must exist before initTab, because initTab shows mFragments[position] at once.
        initFragment();
        initTab();
        if (!walkThroughShowed) {
            showWalkThrough();
        }
    }

    private void initFragment() {
        // A ProgramsFragment child that is already present means the children were restored with
        // this fragment, so they are looked up instead of added a second time.
        ProgramsFragment child = findChildFragment(ProgramsFragment.class);
        if (child == null) {
            ProgramsFragment programsFragment = ProgramsFragment.newInstance();
            mFragments[PROGRAMS] = programsFragment;
            mFragments[PRESETS] = MyPresetsFragmentWeb.newInstance();
            mFragments[SESSIONS] = SessionsFragment.newInstance();
            // Adds all three children to fl_container with the PROGRAMS one visible.
            loadMultipleRootFragment(R.id.fl_container, PROGRAMS, mFragments);
        } else {
            mFragments[PROGRAMS] = child;
            mFragments[PRESETS] = findChildFragment(MyPresetsFragmentWeb.class);
            mFragments[SESSIONS] = findChildFragment(SessionsFragment.class);
        }
    }

    @Override public void setListener() {
        super.setListener();
        mTabCreate.setOnTabSelectListener(new OnTabSelectListener() {
            @Override public void onTabReselect(int position) {
            }
            @Override public void onTabSelect(int position) {
                // The tab switch runs 200 ms after the click; changeNotice therefore reads
                // getCurrentTab after the layout has updated it.
                mTabCreate.postDelayed(() -> {
                    changeNotice();
                    // Saving the position makes initTab reopen this tab the next time the view is
                    // built.
                    PrefsHolder.get("").putInt(position, "tab_game_select_position");
                    onTabGameSelect(position);
                }, 200);
            }
        });
        setDebugFragment();
    }

    private void changeNotice() {
        if (mOnSelectSessionListener != null) {
            // Index 2 is SESSIONS: the listener hears onSelectSession for that tab and
            // onSelectOther for the rest.
            if (mTabCreate.getCurrentTab() == 2) {
                mOnSelectSessionListener.onSelectSession();
            } else {
                mOnSelectSessionListener.onSelectOther();
            }
        }
    }

    private void onTabGameSelect(int position) {
        SupportFragment fragment = mFragments[position];
        showHideFragment(fragment);
    }

    private void setDebugFragment() {
        //800ms内连续点击6次打开开发者模式
        long[] mHits = new long[6];
        mBtnDebug.setOnClickListener(v -> onDebugClick(mHits, v));
    }

    // Bridge of the click router: the hidden dev-mode button.
    public static void dispatchDebugClick(CreateFragment fragment, long[] hits, View v) {
        fragment.onDebugClick(hits, v);
    }

    private void onDebugClick(long[] mHits, View v) {
        //src 被复制的数组 srcPos 从src中复制的起始位置 dest 复制到的数组 destPos 复制到dest数组的起始位置 length 要复制的数组元素的数量
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
        //开机时间(不包括休眠)
        mHits[mHits.length - 1] = SystemClock.uptimeMillis();
        // Opens developer mode only when the oldest of six stored taps is no more than 800 ms old;
        // for taps at 1000, 1100, 1200, 1300, 1400 and 1500 ms, mHits[0] is 1000 and 1000 >= 1500
        // - 800, so it opens, while slots still zero from the start fail the test once uptime
        // passes 800 ms.
        if (mHits[0] >= (SystemClock.uptimeMillis() - 800)) {
            ((SupportFragment) getParentFragment()).start(
                    DevModeFragment.newInstance(), 1);
        }
    }

    private void initTab() {
        ArrayList<CustomTabEntity> tabItems = new ArrayList<>();
        tabItems.add(new TabEntity(getString(R.string.programs)));
        // The presets title is upper-cased here; the other two titles are used as given.
        tabItems.add(new TabEntity(getString(R.string.my_presets).toUpperCase()));//my presets
        tabItems.add(new TabEntity(getString(R.string.sessions)));
        mTabCreate.setTabData(tabItems);

        // Defaults to PROGRAMS when nothing is saved; a value above SESSIONS is lowered to
        // SESSIONS before use.
        int position = PrefsHolder.get("").prefs.getInt("tab_game_select_position", 0);
        if (position > MAX_POSITION) {
            position = MAX_POSITION;
        }
        mTabCreate.setCurrentTab(position);
        onTabGameSelect(position);
    }

    private void showWalkThrough() {
        // Shows the dialog only while the "walk_through_skip_1" flag is unset; the flag is not
        // written here.
        if (!PrefsHolder.get("").prefs.getBoolean("walk_through_skip_1", false)) {
            new WelcomeDialog(_mActivity).show();
            walkThroughShowed = true;
        }
    }

    @Override public void register() {
        super.register();
        EventBus.getDefault().register(this);
        // Requests the MAC list each time the fragment registers; the reply also starts the
        // offline uploads.
        getMacs();
    }

    @Override public void initData() {
        super.initData();
        //处理之前离线的数据
        ArrayList pendingList = App.instance.pendingList;
        if (!CollectionUtils.isEmpty(pendingList)) {
            LitePal.saveAll(pendingList);
            pendingList.clear();
        }
        //获取已绑定Macs
        List<String> macsKeys = RoxsUtils.MACS_KEYS;
        ACache cache = ACache.get();
        byte[] data = null;
        RandomAccessFile file = null;
        boolean expired = false;
        try {
            File macsFile = cache.cacheManager.newFile("macs");
            if (macsFile.exists()) {
                // The cache file is read fully into memory, then checked for expiry before
                // anything is deserialized.
                file = new RandomAccessFile(macsFile, "r");
                int length = (int) file.length();
                byte[] bytes = new byte[length];
                file.read(bytes);
                // An expired entry leaves data null and the file is deleted below, after it has
                // been closed in the finally block.
                if (ACache.Utils.isDue(bytes)) {
                    expired = true;
                } else {
                    if (ACache.Utils.hasDateInfo(bytes)) {
                        //去掉日期头,数据从第一个空格之后开始
                        int separator = -1;
                        for (int i = 0; i < length; i++) {
                            if (bytes[i] == ' ') {
                                separator = i;
                                break;
                            }
                        }
                        bytes = ACache.Utils.copyOfRange(bytes, separator + 1, length);
                    }
                    data = bytes;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (expired) {
            // Deleting only after the close in finally makes sure the file is no longer held open.
            cache.cacheManager.newFile("macs").delete();
        }

        Object cached = null;
        if (data != null) {
            ByteArrayInputStream byteStream = null;
            ObjectInputStream objectStream = null;
            try {
                byteStream = new ByteArrayInputStream(data);
                objectStream = new ObjectInputStream(byteStream);
                // A read that throws leaves cached null, so the set below gets nothing from the
                // cache.
                cached = objectStream.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (byteStream != null) {
                    try {
                        byteStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (objectStream != null) {
                    try {
                        objectStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Only a TestList contributes; anything else, or nothing, adds an empty set, and entries
        // already in mMyMacs are kept.
        mMyMacs.addAll(cached instanceof ACache.TestList ? new HashSet<>(((ACache.TestList) cached).list)
                : Collections.emptySet());
        Logger3.info("initData: 已绑定ROXs: " + mMyMacs);
    }

    @Override public void unRegister() {
        Logger3.info("unRegister(MainFragment) called: ");
        SubRoxsManager subRoxsManager = SubRoxsManager.getInstance();
        // Each host's connect listener is removed before the hosts are disconnected.
        for (HostRoxs roxs : mHostRoxsList) {
            subRoxsManager.bleManager.unregisterConnectStatusListener(roxs.mac, subRoxsManager.connectListener);
        }
        HostRoxsHelper.disconnectHosts(mHostRoxsList);

        // These app-wide collections are cleared here as well as the BLE search state below, so
        // the next registration starts from empty.
        App.instance.roxsGroups.clear();
        App.instance.roxsCache.clear();
        App.instance.uidSet.clear();
        App.instance.roxsMap.clear();
        EventBus.getDefault().unregister(this);
        BleSearchManager manager = BleSearchManager.getInstance();
        manager.connectManager.stopSearch();
        manager.waitingConnectRoxs.clear();
        manager.connectingMacs.clear();
        manager.deviceNames.clear();
        // Resets the search manager to position 0 with waitingConnect set to true.
        manager.waitingConnectPosition = 0;
        manager.waitingConnect = true;
        mNRF24Writer.queue.clear();
    }

    /**
     * 网络已连接检测是否有离线数据需要导入
     */
    @Subscribe
    public void onNetworkConnected(NetworkConnected event) {
        // Uploads game sessions only; warning events are sent from the getMacs reply.
        uploadDataForOfflineGameEvent();
    }

    @Subscribe
    public void onShowWalkThrough(ShowWalkThrough event) {
        // Unlike initView, this path does not look at walkThroughShowed, so an event can show the
        // dialog again if the skip flag is still unset.
        showWalkThrough();
    }

    @Subscribe
    public void onPresetsGoCreate(PresetsGoCreate event) {
        // Switches at once, without the 200 ms delay and changeNotice call of a manual tab click,
        // and saves PROGRAMS as the tab to reopen.
        mTabCreate.setCurrentTab(PROGRAMS);
        PrefsHolder.get("").putInt(PROGRAMS, "tab_game_select_position");
        onTabGameSelect(PROGRAMS);
    }

    @Override public void onTabSelected() {
        // Forwards the tab-selected call to each child that implements the same callback.
        for (SupportFragment fragment : mFragments) {
            if (fragment instanceof MainFragment.TabSelectCallback) {
                ((MainFragment.TabSelectCallback) fragment).onTabSelected();
            }
        }
    }

    private void getMacs() {
        GetRequest<Result<DeviceItems>> request = new GetRequest<Result<DeviceItems>>(ApiUrls.macsUrl).tag(this);
        request.execute(new StringResponseCallback<Result<DeviceItems>>(0) {
            @Override public void onSuccess(Response<Result<DeviceItems>> response) {

                //服务端拉取的Macs
                Set<String> cloudMacs = new HashSet<>();
                List<DeviceItems._001Bean> _001List = response.body.data._001;
                List<DeviceItems._002Bean> _002List = response.body.data._002;

                if (!CollectionUtils.isEmpty(_001List)) {
                    for (DeviceItems._001Bean _001Bean : _001List) {
                        cloudMacs.add(RoxsUtils.formatMac(_001Bean.mac));
                    }
                    // "added_roxs" is set to true the first time the first list is non-empty and
                    // is never reset here.
                    if (!PrefsHolder.get("").prefs.getBoolean("added_roxs", false)) {
                        PrefsHolder.get("").putBoolean("added_roxs", true);
                    }
                }

                if (!CollectionUtils.isEmpty(_002List)) {
                    for (DeviceItems._002Bean _002Bean : _002List) {
                        cloudMacs.add(RoxsUtils.formatMac(_002Bean.mac));
                    }
                }

                Logger3.info("服务端拉取的Macs: " + cloudMacs);
                // The server list replaces the cached set rather than merging with it.
                mMyMacs.clear();
                mMyMacs.addAll(cloudMacs);
                Logger3.info("mMyMacs: " + mMyMacs);

                //缓存下
                List<String> macsKeys = RoxsUtils.MACS_KEYS;
                // Caching the new set lets initData load it before the next server reply.
                ACache.get().put(mMyMacs);

                EventBus.getDefault().post(new OnMyMacsUpdate());

                uploadDataForOfflineGameEvent();
                // Warning events are uploaded only after a successful MAC reply.
                uploadDataForWarningEvent();
            }
        });
    }

    /**
     * 将离线的数据提交到服务端
     * 这里只处理 event_type 100 ~ 101
     */
    private void uploadDataForOfflineGameEvent() {
        // Only event_type and ts are loaded, ordered by time, with expired rows excluded.
        List<GameEvent> gameEvents = LitePal.select("event_type", "ts")
                .where("expire = ? and (event_type=? or event_type=?)",
                        "0", String.valueOf(100), String.valueOf(101))
                .order("ts asc").find(GameEvent.class);
        // Sends only a 100 directly followed by a 101, then skips past that pair; for types [100,
        // 100, 101, 101] index 0 fails, index 1 pairs with index 2, i becomes 3 and the loop ends,
        // so the last 101 is not sent.
        for (int i = 0; i < gameEvents.size() - 1; i++) {
            GameEvent startGameEvent = gameEvents.get(i);
            GameEvent endGameEvent = gameEvents.get(i + 1);
            if (startGameEvent.event_type == 100 && endGameEvent.event_type == 101) {
                findGameEvent(startGameEvent, endGameEvent);
                i++;
            }
        }
    }

    private void findGameEvent(GameEvent start, GameEvent end) {
        // Takes every stored event with ts from start.ts to end.ts inclusive, whatever its type or
        // expire flag.
        List<GameEvent> list = LitePal.where("ts <= ? and ts >= ?",
                String.valueOf(end.ts), String.valueOf(start.ts)).find(GameEvent.class);
        // Duration is the gap between the start and end stamps, e.g. 5000 and 65000 give 60000.
        long duration = end.ts - start.ts;
        uploadGameEventPost(duration, list);
    }

    /**
     * 上传WarningEvent到服务端
     */
    private void uploadDataForWarningEvent() {
        // Every unexpired warning is sent in one request as a form field named "error_data".
        List<WarningEvent> events = LitePal.where("expire = ?", "0").order("ts asc").find(WarningEvent.class);
        if (!CollectionUtils.isEmpty(events)) {
            UploadWarningEvent uploadGameEvent = new UploadWarningEvent(events);
            PostRequest<String> request = new PostRequest<String>(ApiUrls.errorUrl)
                    .params("error_data", JsonParser.INSTANCE.toJson(uploadGameEvent));
            request.execute(new ResponseCallback(0) {
                @Override public void onSuccess(Response<String> response) {
                    CommonHelpers.logJoined("onSuccess() called with: response = [", response, "]");
                    // Warnings are marked expired only after a successful reply, so a failed
                    // upload leaves them for the next attempt.
                    markWarningEventsExpire(events);
                }
            });
        }
    }

    /**
     * 上传GameEvent到服务端
     *
     * @param duration 整体时间
     * @param events   所有事件
     */
    private void uploadGameEventPost(long duration, List<GameEvent> events) {
        UploadGameEvent uploadGameEvent = new UploadGameEvent(duration, events);
        try {
            // The serialized model is reparsed into a JSONObject so it can be sent as a JSON body.
            JSONObject jsonObject = new JSONObject(JsonParser.INSTANCE.toJson(uploadGameEvent));
            PostRequest<String> request = new PostRequest<String>(ApiUrls.gameEventUrl).upJson(jsonObject);
            request.execute(new ResponseCallback(0) {
                @Override public void onSuccess(Response<String> response) {
                    CommonHelpers.logJoined("onSuccess() called with: response = [", response, "]");
                    // Marks every event in the time range, not only the start and end pair, so
                    // none of them is selected again.
                    markGameEventsExpire(events);
                }
            });
        } catch (JSONException e) {
            Logger3.error("uploadGameEventPost: ", e);
        }
    }

    /**
     * WarningEvent设置过期字段
     */
    private void markWarningEventsExpire(List<WarningEvent> markEvents) {
        for (WarningEvent markEvent : markEvents) {
            markEvent.setExpire(true);
        }
        // Saving persists the expire flag, which is what keeps the rows out of the "expire = 0"
        // queries.
        LitePal.saveAll(markEvents);
    }

    /**
     * GameEvent设置过期字段
     *
     * @param markEvents List<GameEvent>
     */
    private void markGameEventsExpire(List<GameEvent> markEvents) {
        for (GameEvent markEvent : markEvents) {
            markEvent.setExpire(true);
        }
        LitePal.saveAll(markEvents);
    }

    public void setOnSelectSessionListener(GroupStepListener onSelectSessionListener) {
        this.mOnSelectSessionListener = onSelectSessionListener;
    }

    @Override public void onSupportVisible() {
        super.onSupportVisible();
        // Repeats the session/other notice for the current tab each time this fragment becomes
        // visible.
        changeNotice();
    }
}
