/*
 * Runs a two-stage network check inside a popup fragment and shows the outcome as three status
 * icons and an expandable result list. doAction queues eight shell ping tasks and then a TCP
 * connect test on one single-thread executor, so they run one after another in submission order.
 * Each ping output line is posted to PingHandler, which groups the lines by host into PingItems in
 * mMultiItemEntities. Item 0 (loopback) sets the phone icon, items 1 to 6 set the user icon, and
 * item 7 sets the db icon; item 7 is built from the connect-test lines that reach appendLog
 * through the shared MotionTracker listener. A failed stage calls shutdown, which drops pending
 * work, and then reveals the info panel.
 */
package com.obdadex.roxs2.fragment.tab.more.diagnostics;

import com.blankj.utilcode.util.ThreadUtils;
import app.task2.TextJoins;
import logging.CodeLogger;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.motion.MotionTracker;
import app.stats.PageTimeTracker;
import app.task.BackgroundTaskRunnable;
import app.task.UiTaskRunnable;
import app.api.ApiUrls;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.adapter.PingAdapter;
import com.obdadex.roxs2.base.BasePopFragment;
import com.obdadex.roxs2.model.diagnosis.PingDetail;
import com.obdadex.roxs2.model.diagnosis.PingItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import app.collection.CollectionUtils;
import app.listener.ViewClickListener;
import app.log.Logger3;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络诊断
 */

public class NetworkDiagnosticsFragment extends BasePopFragment {

    /**
     * Number of TCP connect attempts in runConnectTest. The tracker's history array must hold at
     * least this many slots, because indexes 0 to COUNT-1 are written.
     */
    private static final int COUNT = 6;
    /**
     * The connect test times a TCP handshake to the API host's port (this one when the base URL
     * names none), not an ICMP echo.
     */
    private static final int HTTP_PORT = 80;
    /** The API host and port: those of the app's base URL setting (ApiUrls). */
    private static final Uri API = Uri.parse(ApiUrls.baseUrl);

    /**
     * Backing list shared with PingAdapter. Items 0 to 6 come from the ping groups in submission
     * order, and item 7 is the connect-test result; updateUserStatus and updateDbStatus depend on
     * these positions.
     */
    private final List<MultiItemEntity> mMultiItemEntities = new ArrayList<>();

    private RecyclerView mRvResult;
    private ImageView mImgNetPhone;
    private ImageView mImgNetUser;
    private ImageView mImgNetDb;
    private ImageView mImgNetUserStatus;
    private ImageView mImgNetPhoneStatus;
    private ImageView mImgNetDbStatus;
    private TextView mTvNetUser;
    private TextView mTvNetDb;
    private TextView mTvNetInfo;
    private Button mBtnDetail;
    private Button mBtnOk;
    private ProgressBar mPbNetPhone;
    private ProgressBar mPbNetUser;
    private ProgressBar mPbNetDb;
    private PingAdapter mAdapter;

    /**
     * Created in doAction before any PingTask is built, because each task captures this reference
     * when it is constructed.
     */
    private PingHandler pingHandler;
    /**
     * Points at the process-wide MotionTracker.instance. Its timeout and history fields carry over
     * between runs and between fragment instances.
     */
    private MotionTracker mLDNetSocket;
    /**
     * Single worker thread: all pings and the connect test run strictly in the order they were
     * queued. Once shutdown() has run, this instance's executor rejects new tasks.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * One line of ping output, tagged with the host name it is grouped and shown under.
     */
    public static final class PingResult {

        public final String ip;
        public final String result;

        public PingResult(String ip, String result) {
            this.ip = ip;
            this.result = result;
        }

        @Override
        public final String toString() {
            // Used when handleMessage concatenates msg.obj into its debug log line.
            return TextJoins.appendAndBuild(new StringBuilder("{\"ip\":\"").append(this.ip).append("\",\"result\":\""), this.result, "\"}");
        }

    }

    /**
     * Runs on the looper of the thread that created it and turns the stream of tagged lines into
     * one PingItem per host. It relies on each host's lines arriving contiguously, which the
     * single-thread executor guarantees.
     */
    public static final class PingHandler extends Handler {

        /**
         * Lines of the group currently being collected, all tagged with lastHost.
         */
        public final ArrayList<PingResult> results = new ArrayList<>();
        /**
         * Starts as the first queued host, so the first loopback line joins the group instead of
         * flushing an empty group.
         */
        public String lastHost = "127.0.0.1";
        /**
         * Weak, so pending messages do not keep the fragment alive. Once it has been collected,
         * incoming lines are dropped.
         */
        public final WeakReference<NetworkDiagnosticsFragment> fragmentRef;

        public PingHandler(NetworkDiagnosticsFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public final void handleMessage(@NonNull Message msg) {
            // Only what == 10, the code PingTask uses, is handled; any other message is ignored.
            switch (msg.what) {
                case 10:
                    Object obj = msg.obj;
                    NetworkDiagnosticsFragment testFragment = (NetworkDiagnosticsFragment) fragmentRef.get();
                    // The line is discarded without being stored, so nothing accumulates after the
                    // fragment is gone.
                    if (testFragment == null) return;
                    PingResult result = (PingResult) obj;
                    if (!lastHost.equals(result.ip)) {

                        ArrayList<PingDetail> mutableList = new ArrayList<>();
                        boolean reachable = false;
                        for (PingResult pingResult : results) {
                            PingDetail pingDetail = new PingDetail(pingResult.result);
                            mutableList.add(pingDetail);
                            // A reply line means at least one probe got through.
                            if (pingResult.result.contains("bytes from")) {
                                reachable = true;
                            }
                        }
                        // A group is marked reachable only when its output holds a reply line.
                        PingItem pingItem = new PingItem(reachable, lastHost, mutableList);

                        // 更新Ui
                        if (CollectionUtils.isEmpty(getMultiItemEntities(testFragment))) {
                            // Reached only while the list is still empty, that is, for the first
                            // flushed group (loopback), which decides the phone status.
                            getUserStatusImage(testFragment).setVisibility(View.VISIBLE);
                            if (pingItem.state) {
                                getPhoneStatusImage(testFragment).setImageResource(R.mipmap.ic_net_conn_ok);
                                getPhoneStatusImage(testFragment).setVisibility(View.VISIBLE);
                                getPhoneProgress(testFragment).setVisibility(View.INVISIBLE);
                                getPhoneImage(testFragment).setAlpha(1f);
                                getUserProgress(testFragment).setVisibility(View.VISIBLE);
                                getPhoneImage(testFragment).setVisibility(View.VISIBLE);
                            } else {
                                // A failed loopback group stops the remaining pings and the
                                // connect test, so the user and db stages never run.
                                getPhoneStatusImage(testFragment).setImageResource(R.mipmap.ic_net_conn_fail);
                                shutdownPing(testFragment);
                                showInfoPanel(testFragment);
                            }
                        }
                        // Added after the emptiness test above, so that test sees the list as it
                        // was before this group.
                        getMultiItemEntities(testFragment).add(pingItem);
                        getAdapter(testFragment).notifyDataSetChanged();
                        // Reset before lastHost changes, so the new group starts with no leftover
                        // lines.
                        results.clear();
                        lastHost = result.ip;
                    }
                    // The current line always joins the group for its own host, after any flush.
                    results.add(result);
                    Logger3.debug("handleMessage() called with: msg = [" + msg.obj + "]");
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Runs one shell ping and forwards every line it prints to the handler, tagged with host.
     */
    public static final class PingTask implements Runnable {
        public final String host;
        /** What the command pings; the output lines are grouped under host. */
        public final String target;
        public final String command;
        public final PingHandler handler;
        public final long timeoutSeconds;

        public PingTask(String host, String target, PingHandler handler) {
            this.host = host;
            this.target = target;
            // The command string is built from its fixed prefix and target, not from host.
            this.command = CodeLogger.concat("ping -c 6 ", target);
            this.handler = handler;
            // Used in run as a one-second pause after the output is drained, before the executor
            // starts the next task.
            this.timeoutSeconds = 1;
        }

        @Override
        public final void run() {
            BufferedReader outputReader = null;
            BufferedReader mReadErr = null;
            Process pingProcess = null;
            try {
                // The command is run directly, without a shell, and its output and error streams
                // are read below.
                pingProcess = Runtime.getRuntime().exec(this.command);
                outputReader = new BufferedReader(new InputStreamReader(pingProcess.getInputStream()));
                mReadErr = new BufferedReader(new InputStreamReader(pingProcess.getErrorStream()));

                String reads;
                String error;
                // All of standard output is forwarded first, then standard error. Both reach the
                // handler as what 10 tagged with host, so error text lands in the same group.
                while ((reads = outputReader.readLine()) != null) {
                    Message message = this.handler.obtainMessage();
                    message.obj = new PingResult(this.host, reads);
                    message.what = 10;
                    message.sendToTarget();
                }

                while ((error = mReadErr.readLine()) != null) {
                    Message message2 = this.handler.obtainMessage();
                    message2.obj = new PingResult(this.host, error);
                    message2.what = 10;
                    message2.sendToTarget();
                }

                // An interrupt from shutdownNow during this pause throws InterruptedException,
                // which the catch below logs.
                Thread.sleep(this.timeoutSeconds * 1000L);
            } catch (Exception e) {
                Logger3.error("PingTask#run", e);
            } finally {
                try {
                    if (outputReader != null) {
                        outputReader.close();
                    }
                    if (mReadErr != null) {
                        mReadErr.close();
                    }
                } catch (IOException e) {
                    Logger3.error("PingTask#run", e);
                }
                // Destroying the process in finally ends the child even when reading failed
                // partway.
                if (pingProcess != null) {
                    pingProcess.destroy();
                }
            }
        }
    }

    /**
     * The arguments bundle is empty; the fragment takes no parameters.
     */
    public static NetworkDiagnosticsFragment newInstance() {
        Bundle args = new Bundle();
        NetworkDiagnosticsFragment fragment = new NetworkDiagnosticsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_network_diagnostics;
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        mRvResult = (RecyclerView) view.findViewById(R.id.rv_result);
        mImgNetPhone = (ImageView) view.findViewById(R.id.img_net_phone);
        mImgNetUser = (ImageView) view.findViewById(R.id.img_net_user);
        mImgNetDb = (ImageView) view.findViewById(R.id.img_net_db);
        mImgNetUserStatus = (ImageView) view.findViewById(R.id.img_net_user_status);
        mImgNetPhoneStatus = (ImageView) view.findViewById(R.id.img_net_phone_status);
        mImgNetDbStatus = (ImageView) view.findViewById(R.id.img_net_db_status);
        mTvNetUser = (TextView) view.findViewById(R.id.tv_net_user);
        mTvNetDb = (TextView) view.findViewById(R.id.tv_net_db);
        mTvNetInfo = (TextView) view.findViewById(R.id.tv_net_info);
        mBtnDetail = (Button) view.findViewById(R.id.btn_detail);
        mBtnOk = (Button) view.findViewById(R.id.btn_ok);
        mPbNetPhone = view.findViewById(R.id.pb_net_phone);
        mPbNetUser = view.findViewById(R.id.pb_net_user);
        mPbNetDb = view.findViewById(R.id.pb_net_db);

        View btnBack = view.findViewById(R.id.net_iv_back);
        addBackListener(btnBack);
        // Depends on mAdapter already being set by initAdapter.
        initRecyclerView();
    }

    @Override
    public void initAdapter() {
        super.initAdapter();
        // The adapter holds the same list that the handler and appendLog add to, so
        // notifyDataSetChanged is enough to show new items.
        PingAdapter pingAdapter = new PingAdapter(mMultiItemEntities);
        // View type 0 and view type 1 map to these two row layouts.
        pingAdapter.addItemType(0, R.layout.item_ping_range);
        pingAdapter.addItemType(1, R.layout.item_ping_detail);
        mAdapter = pingAdapter;
    }

    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mRvResult.getContext());
        // If initAdapter has not run yet, mAdapter is null here and the list has no adapter.
        mRvResult.setAdapter(mAdapter);
        mRvResult.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void setListener() {
        super.setListener();
        // Both buttons share one listener, which branches on the view id.
        mBtnDetail.setOnClickListener(onClickListener);
        mBtnOk.setOnClickListener(onClickListener);
    }

    /**
     * Opens the detail list; page tracking switches in setRvResultVisibility.
     */
    public static void showResultView(NetworkDiagnosticsFragment fragment) {
        fragment.setRvResultVisibility(View.VISIBLE);
    }

    /**
     * VISIBLE ends the summary page timer and starts the details timer, and GONE does the reverse.
     * Any other value only changes visibility, so the timers stay as they are.
     */
    private void setRvResultVisibility(int visibility) {
        mRvResult.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            PageTimeTracker.getInstance().finishPage("Network Diagnostics", "Network Diagnostics", "Network Diagnostics");
            PageTimeTracker.getInstance().startPage("Network Diagnostics Details");
        } else if (visibility == View.GONE) {
            PageTimeTracker.getInstance().finishPage("Network Diagnostics Details", "Network Diagnostics Details", "Network Diagnostics Details");
            PageTimeTracker.getInstance().startPage("Network Diagnostics");
        }
    }

    /**
     * Detail opens the result list. OK goes through back(), so it first closes the list if it is
     * open.
     */
    private final ViewClickListener onClickListener = new ViewClickListener() {
        @Override
        public final void onViewClick(View view) {
            int i = view.getId();
            if (i == R.id.btn_detail) {
                showResultView(NetworkDiagnosticsFragment.this);
            } else if (i == R.id.btn_ok) {
                back();
            }
        }
    };

    @Override
    public void doAction() {
        super.doAction();
        // Phone progress spins until handleMessage flushes the loopback group.
        getPhoneProgress(this).setVisibility(View.VISIBLE);
        // Must come before the executePingCmd calls, because each PingTask stores the pingHandler
        // value current when it is built.
        pingHandler = new PingHandler(this);

        // The queue order here fixes the item positions that the status checks read: loopback is
        // item 0, the next six hosts are items 1 to 6.
        executePingCmd("127.0.0.1");
        executePingCmd("www.google.com");
        executePingCmd("www.facebook.com");
        executePingCmd("www.amazon.com");
        executePingCmd("8.8.8.8");
        executePingCmd("208.67.222.222");
        executePingCmd("cdn.example");
        executePingCmd("0");

        // The tracker is created lazily and then shared; this fragment only replaces its listener.
        if (MotionTracker.instance == null) {
            MotionTracker.instance = new MotionTracker();
        }
        mLDNetSocket = MotionTracker.instance;
        ArrayList<PingDetail> details = new ArrayList<>();
        // dispatchLog casts this listener back and reads the fragment and the detail list from it,
        // so it has to stay a SocketListener.
        mLDNetSocket.listener = new SocketListener(this, details);
        // The Thread is used only as a Runnable and is never started; the executor's worker runs
        // it after all eight pings.
        executorService.execute(new Thread(() -> startConnectTest(this)));
    }

    private void executePingCmd(String host) {
        // The six outside hosts are reached at the API host of the app's base URL setting, so no
        // fixed outside address is pinged.
        String target = host.equals("127.0.0.1") || host.equals("0") ? host : API.getHost();
        executorService.execute(new Thread(new PingTask(host, target, pingHandler)));
    }

    /**
     * Times up to COUNT TCP connects to the API host on the executor thread and reports each
     * result line, then an average line, through dispatchLog. The lines end up in the detail list
     * kept by the listener.
     */
    private void runConnectTest() {
        long[] mPingTimeList;
        StringBuilder connectInfo = new StringBuilder();
        int pingret = 0;
        InetAddress addr = null;
        try {
            // If the name does not resolve, addr stays null, the loop is skipped, and only an
            // empty line is dispatched, which appendLog turns into a failed item.
            addr = InetAddress.getByName(API.getHost());
        } catch (UnknownHostException exception) {
            exception.printStackTrace();
        }
        MotionTracker.MotionListener tmpListener;
        String tmp;
        if (addr != null) {
            // Uri.getPort returns -1 when the URL has no port, so a URL without a port connects to
            // HTTP_PORT.
            InetSocketAddress socketAddr = new InetSocketAddress(addr, API.getPort() < 0 ? HTTP_PORT : API.getPort());
            // Written in place: results land in the tracker's own array.
            mPingTimeList = this.mLDNetSocket.history;
            tmpListener = this.mLDNetSocket.listener;

            tmp = "Connect to host: " + API.getHost();

            dispatchLog(tmpListener, tmp);

            Socket socket;
            for (int j = 0; j < COUNT; j++) {
                socket = null;
                try {
                    socket = new Socket();
                    long startTime = System.currentTimeMillis();
                    // Connect timeout in milliseconds, read from the tracker for each attempt, so
                    // any increase below applies to the next attempt.
                    socket.connect(socketAddr, this.mLDNetSocket.timeout);
                    mPingTimeList[j] = System.currentTimeMillis() - startTime;
                } catch (SocketTimeoutException exception) {
                    // -1 marks a timeout and -2 any other I/O failure; real durations are never
                    // negative.
                    mPingTimeList[j] = -1;
                    exception.printStackTrace();
                } catch (IOException exception) {
                    mPingTimeList[j] = -2;
                    exception.printStackTrace();
                } finally {
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (IOException exception) {
                            exception.printStackTrace();
                        }
                    }
                }
                if (mPingTimeList[j] == -1) {
                    tmpListener = this.mLDNetSocket.listener;
                    tmp = "" + (j + 1) + ". time=TimeOut,  ";
                    dispatchLog(tmpListener, tmp);
                    // Example: with a 2000 ms timeout, a timed-out attempt 1 gives attempt 2 a
                    // 6000 ms timeout. The raised value stays on the shared tracker for later
                    // runs.
                    this.mLDNetSocket.timeout += 4000;
                    // Two timeouts in a row end the test with pingret -1, so no average is
                    // reported.
                    if (j > 0 && mPingTimeList[j - 1] == -1) {
                        pingret = -1;
                        break;
                    }
                } else if (mPingTimeList[j] == -2) {
                    tmpListener = this.mLDNetSocket.listener;
                    tmp = "" + (j + 1) + ". time=IOException";
                    dispatchLog(tmpListener, tmp);
                    // The same rule applies to two I/O failures in a row, which set pingret -2.
                    if (j > 0 && mPingTimeList[j - 1] == -2) {
                        pingret = -2;
                        break;
                    }
                } else {
                    tmpListener = this.mLDNetSocket.listener;
                    tmp = "" + (j + 1) + ". time=" + mPingTimeList[j] + "ms,  ";
                    dispatchLog(tmpListener, tmp);
                }
            }

            //Calculate average connect time

            long totalTime = 0;
            int succPingNum = 0;

            for (int i = 0; i < COUNT; i++) {
                // Failed slots are negative; a connect under 1 ms counts as 0 ms. The average is only
                // reported when no early break happened, so every slot read here was written in this run.
                if (mPingTimeList[i] >= 0) {
                    totalTime += mPingTimeList[i];
                    succPingNum++;
                }
            }

            // After an early stop, connectInfo stays empty, and the final dispatch sends an empty
            // line.
            if (pingret == -1 || pingret == -2) {
                //超时，或者OUTPUTIOException等其他恶性结果

            } else {
                if (succPingNum > 0) {
                    // Integer division: times 30, 40, timeout, 50, 20 and 60 ms give 200 / 5 =
                    // "average=40ms", and 31 and 32 ms give 31.
                    long averageNumTime = totalTime / succPingNum;
                    connectInfo.append("average=" + averageNumTime + "ms");
                }

            }
        }
        // Always dispatched as the last line: either "average=…ms" or empty, and appendLog closes
        // the item on either.
        tmpListener = this.mLDNetSocket.listener;
        tmp = connectInfo.toString();
        dispatchLog(tmpListener, tmp);
    }

    // The listener carries the fragment and the detail list it reports to
    private static void dispatchLog(MotionTracker.MotionListener listener, String log) {
        // A null listener, as left by unRegister, drops the line, so a closed fragment receives no
        // updates.
        if (listener == null) {
            return;
        }
        // Works only with listeners built as SocketListener; any other MotionListener would throw
        // ClassCastException here.
        SocketListener stepListener = (SocketListener) listener;
        onSocketUpdated((NetworkDiagnosticsFragment) stepListener.receiver, (List) stepListener.payload, log);
    }

    /** The tracker's listener: the fragment and the detail list the connect-test lines go to. */
    private static final class SocketListener implements MotionTracker.MotionListener {
        /**
         * Fragment that receives the connect-test lines.
         */
        final NetworkDiagnosticsFragment receiver;
        /**
         * Detail list that collects the connect-test lines until the average line closes them into
         * an item.
         */
        final List payload;

        SocketListener(NetworkDiagnosticsFragment receiver, List payload) {
            this.receiver = receiver;
            this.payload = payload;
        }
    }

    /**
     * Called on the executor thread for each connect-test line. List and UI changes are posted to
     * the UI thread, while the size checks read the list directly.
     */
    private void appendLog(List list, String log) {

        List mmlist = list;
        Logger3.debug("OnNetSocketUpdated() called with: domain = [" + API.getHost() + "], log = [" + log + "]");

        String domain = API.getHost();
        String log1 = log;
        // Size 7 means all seven ping groups are in, so the user stage is decided. It is posted
        // again for each line until item 7 raises the size to 8.
        if (mMultiItemEntities.size() == 7) {
            ThreadUtils.runOnUiThread(() -> checkUserStatus(this));
        }

        if (TextUtils.isEmpty(log1)) {
            // An empty line means no average could be computed, so the connect-test item is added
            // as unreachable with no details.
            PingItem emptyItem = new PingItem(false, domain, new ArrayList());
            ThreadUtils.runOnUiThread(() -> this.mMultiItemEntities.add(emptyItem));

            // Posted after the add above, on the same UI thread queue, so it runs once the item is
            // in the list.
            final UiTaskRunnable uiTask = new UiTaskRunnable(18, this);
            ThreadUtils.runOnUiThread(uiTask);
        } else {
            // Each non-empty line becomes one detail row of the pending item.
            mmlist.add(new PingDetail(log1));
            if (log1.contains("average=")) {
                // The average line is already in the list, and the item takes a copy, so the clear
                // below does not empty it. An average means the host took connects.
                PingItem resultItem = new PingItem(true, domain, new ArrayList(mmlist));
                ThreadUtils.runOnUiThread(() -> this.mMultiItemEntities.add(resultItem));

                // Queued after the add, like the task in the empty branch.
                final BackgroundTaskRunnable runnable = new BackgroundTaskRunnable(13, this);
                ThreadUtils.runOnUiThread(runnable);

                // Emptied after the copy so later lines start a fresh group.
                mmlist.clear();
            }
        }

        // Posted for each line, but updateDbStatus does nothing until the list holds eight items.
        ThreadUtils.runOnUiThread(() -> checkDbStatus(this));

    }

    private void updateDbStatus() {
        // Acts only once item 7, the connect-test result, exists.
        if (mMultiItemEntities.size() == 8) {
            boolean ret = false;
            // With the size fixed at 8, this checks only index 7.
            for (int i = 7; i < mMultiItemEntities.size(); i++) {
                PingItem pingItem = (PingItem) mMultiItemEntities.get(i);
                if (pingItem.state) {
                    ret = true;
                    break;
                }
            }
            mImgNetDb.setVisibility(View.VISIBLE);
            mImgNetDbStatus.setVisibility(View.VISIBLE);
            mTvNetDb.setVisibility(View.VISIBLE);
            mPbNetDb.setVisibility(View.INVISIBLE);
            mImgNetDb.setAlpha(1f);
            // The help text says which side failed: the server check or the general network.
            if (ret) {
                mImgNetDbStatus.setImageResource(R.mipmap.ic_net_conn_ok);
                mTvNetInfo.setText(R.string.MyAccount_POP_Option_Network_Help_Content);
            } else {
                mImgNetDbStatus.setImageResource(R.mipmap.ic_net_conn_fail);
                mTvNetInfo.setText(R.string.MyAccount_POP_Option_Network_Help_ContentServer);
            }
            showInfo();
        }
    }

    /**
     * Marks the user stage reachable if any of items 1 to 6, the six outside-host groups, is
     * reachable; item 0 (loopback) is not counted. Needs at least seven items.
     */
    private void updateUserStatus() {
        boolean ret = false;
        for (int i = 1; i < 7; i++) {
            PingItem pingItem = (PingItem) mMultiItemEntities.get(i);
            if (pingItem.state) {
                ret = true;
                break;
            }
        }

        mImgNetUser.setVisibility(View.VISIBLE);
        mImgNetUserStatus.setVisibility(View.VISIBLE);
        mTvNetUser.setVisibility(View.VISIBLE);
        mPbNetUser.setVisibility(View.INVISIBLE);
        mImgNetUser.setAlpha(1f);

        if (ret) {
            mImgNetUserStatus.setImageResource(R.mipmap.ic_net_conn_ok);
            // Success starts the db progress indicator for the connect test still running on the
            // executor.
            mPbNetDb.setVisibility(View.VISIBLE);
        } else {
            mImgNetUserStatus.setImageResource(R.mipmap.ic_net_conn_fail);
            // Failure stops the connect test and shows the result panel without waiting for the db
            // stage.
            shutdown();
            showInfo();
        }
    }

    private void refreshAdapter() {
        mAdapter.notifyDataSetChanged();
    }

    private void refreshAdapterWithAverage() {
        mAdapter.notifyDataSetChanged();
    }

    public static void refreshList(NetworkDiagnosticsFragment testFragment) {
        testFragment.refreshAdapter();
    }

    public static void refreshListWithAverage(NetworkDiagnosticsFragment testFragment) {
        testFragment.refreshAdapterWithAverage();
    }

    public static void onSocketUpdated(NetworkDiagnosticsFragment testFragment, List list, String log) {
        testFragment.appendLog(list, log);
    }

    public static void startConnectTest(NetworkDiagnosticsFragment testFragment) {
        testFragment.runConnectTest();
    }

    public static void checkUserStatus(NetworkDiagnosticsFragment testFragment) {
        testFragment.updateUserStatus();
    }

    public static void checkDbStatus(NetworkDiagnosticsFragment testFragment) {
        testFragment.updateDbStatus();
    }

    /**
     * These static bridges let PingHandler and the posted lambdas reach the fragment's private
     * views, list and methods.
     */
    public static ImageView getPhoneImage(NetworkDiagnosticsFragment testFragment) {
        return testFragment.mImgNetPhone;
    }

    public static List getMultiItemEntities(NetworkDiagnosticsFragment testFragment) {
        return testFragment.mMultiItemEntities;
    }

    public static ProgressBar getUserProgress(NetworkDiagnosticsFragment testFragment) {
        return testFragment.mPbNetUser;
    }

    public static ImageView getPhoneStatusImage(NetworkDiagnosticsFragment testFragment) {
        return testFragment.mImgNetPhoneStatus;
    }

    public static PingAdapter getAdapter(NetworkDiagnosticsFragment testFragment) {
        return testFragment.mAdapter;
    }

    public static ImageView getUserStatusImage(NetworkDiagnosticsFragment testFragment) {
        return testFragment.mImgNetUserStatus;
    }

    public static void shutdownPing(NetworkDiagnosticsFragment testFragment) {
        testFragment.shutdown();
    }

    public static void showInfoPanel(NetworkDiagnosticsFragment testFragment) {
        testFragment.showInfo();
    }

    public static ProgressBar getPhoneProgress(NetworkDiagnosticsFragment testFragment) {
        return testFragment.mPbNetPhone;
    }

    /**
     * Reveals the help text and both buttons; OK is relabelled as a back action.
     */
    private void showInfo() {
        mTvNetInfo.setVisibility(View.VISIBLE);
        mBtnDetail.setVisibility(View.VISIBLE);
        mBtnOk.setVisibility(View.VISIBLE);
        mBtnOk.setText(R.string.navigation_back_button);
    }

    /**
     * Ends the scan: pending handler messages are discarded, so no further groups are added.
     */
    private void shutdown() {
        if (pingHandler != null) {
            pingHandler.removeCallbacksAndMessages(null);
        }
        // Interrupts the running task and discards queued tasks, such as the connect test if it
        // has not started.
        executorService.shutdownNow();

    }

    @Override
    public void back() {
        // While the detail list is open, back only closes it; otherwise the fragment closes.
        if (mRvResult.getVisibility() == View.VISIBLE) {
            setRvResultVisibility(View.GONE);
        } else {
            super.back();
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        // Returns true to consume the press while the list is open, matching back().
        if (mRvResult.getVisibility() == View.VISIBLE) {
            setRvResultVisibility(View.GONE);
            return true;
        } else {
            return super.onBackPressedSupport();
        }
    }

    @Override
    public String getPageName() {
        return "Network Diagnostic";
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Restarts whichever page timer matches the view currently showing, paired with
        // onSupportInvisible.
        if (mRvResult.getVisibility() == View.VISIBLE) {
            PageTimeTracker.getInstance().startPage("Network Diagnostics Details");
        } else {
            PageTimeTracker.getInstance().startPage("Network Diagnostics");
        }
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        // Finishes the timer for the view that was showing, so every start made in
        // onSupportVisible gets a finish.
        if (mRvResult.getVisibility() == View.VISIBLE) {
            PageTimeTracker.getInstance().finishPage("Network Diagnostics Details", "Network Diagnostics Details", "Network Diagnostics Details");
        } else {
            PageTimeTracker.getInstance().finishPage("Network Diagnostics", "Network Diagnostics", "Network Diagnostics");
        }
    }

    @Override
    public void unRegister() {
        // Stops background work before the listener is detached, so fewer lines reach dispatchLog
        // afterwards.
        shutdown();
        // The tracker is shared, so the listener is cleared only if it still belongs to this
        // fragment. A listener set by another instance stays in place.
        if (mLDNetSocket != null && mLDNetSocket.listener instanceof SocketListener
                && ((SocketListener) mLDNetSocket.listener).receiver == this) {
            mLDNetSocket.listener = null;
        }
        super.unRegister();

    }
}
