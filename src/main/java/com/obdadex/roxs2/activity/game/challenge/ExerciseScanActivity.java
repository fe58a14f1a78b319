/*
 * Identifies the athlete for the next exercise round by RFID. doAction lights and starts a scan on
 * every awake reader of each host, or warns when none is awake. Scans arrive as RfidMsgReceived
 * events through EventBus, which register and unRegister attach and detach. A serial mapped to a
 * known athlete posts ExerciseScanResult, resets all readers and closes the screen; an unmapped
 * one re-arms that reader and, when offline, shows one reusable prompt. Leaving by the
 * finish-round button or back either stops all hosts and opens MainActivity (empty task queue) or
 * resets readers and posts ExerciseStopGame(false).
 */
package com.obdadex.roxs2.activity.game.challenge;

import com.blankj.utilcode.util.Utils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.listener.ViewClickListener;
import app.collection.CollectionUtils;
import app.log.Logger3;
import app.ui.dialog.ActionClickListener;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.MainActivity;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.base.BaseBleActivity;
import com.obdadex.roxs2.ble.model.HostRoxs;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.Athlete;
import com.obdadex.roxs2.model.challenge.Exercise;
import com.obdadex.roxs2.model.event.ExerciseScanResult;
import com.obdadex.roxs2.model.event.ExerciseStopGame;
import com.obdadex.roxs2.model.event.RfidMsgReceived;
import com.obdadex.roxs2.model.game.GameGroup;
import com.obdadex.roxs2.view.dialog.PromptDialog;
import com.allen.library.shape.ShapeButton;
import com.allen.library.shape.ShapeTextView;

import java.util.ArrayList;
import java.util.List;

public class ExerciseScanActivity extends BaseBleActivity {
    private TextView mTvTitle;
    private ShapeTextView mTvCurrent;
    private ShapeTextView mTvScanStatus;
    private ShapeButton mBtnFinishRound;
    /**
     * The first matched athlete. Once it is set, later matches and non-matches are only logged, so
     * one screen posts at most one ExerciseScanResult.
     */
    private Athlete cuttentAthlete;
    /**
     * Taken from App.instance.hostRoxsList when the activity is constructed; reader lookups,
     * resets and scans all walk this list.
     */
    private final List<HostRoxs> mHostRoxsList = App.instance.hostRoxsList;
    /**
     * Created on first need and reused afterwards, so repeated unmatched offline scans never stack
     * dialogs.
     */
    private PromptDialog mRfidNotMatchedNoNetworkDialog;
    private final ViewClickListener mClickListener = new ViewClickListener() {

        @Override
        public void onViewClick(View view) {

            if (view.getId() == R.id.btn_finish_round) {
                // With nothing queued, the readers are stopped and MainActivity is opened.
                // Otherwise each reader is cancelled and ExerciseStopGame(false) goes to
                // EventBus.getDefault().f. Either way this screen finishes.
                final List<GameGroup> taskQueue = App.instance.taskQueue;
                if (CollectionUtils.isEmpty(taskQueue)) {
                    mNRF24Writer.stopAllHosts();
                    startActivity(new Intent(ExerciseScanActivity.this, MainActivity.class));
                } else {
                    stopAllRfid(ExerciseScanActivity.this);

                    EventBus
                            .getDefault()
                            .post(new ExerciseStopGame(false));
                }
                finish();
            }
        }
    };

    private void dismissRfidNotMatchedNoNetworkDialog() {
        // Dismisses only when the dialog exists, is showing and its state is not yet saved; in
        // every other case nothing happens.
        if (null != mRfidNotMatchedNoNetworkDialog
                && null != mRfidNotMatchedNoNetworkDialog.getDialog()
                && mRfidNotMatchedNoNetworkDialog.getDialog().isShowing()
                && !mRfidNotMatchedNoNetworkDialog.isStateSaved()
        ) {
            mRfidNotMatchedNoNetworkDialog.dismissAllowingStateLoss();
        }
    }

    public static void confirmReaderNotConnected(ExerciseScanActivity activity, PromptDialog dialog, View view) {
        activity.confirmReaderNotConnected(dialog, view);
    }

    /**
     * Stops every host before opening MainActivity; this screen itself is not finished here.
     */
    private void confirmReaderNotConnected(PromptDialog dialog, View view) {
        mNRF24Writer.stopAllHosts();
        startActivity(new Intent(this, MainActivity.class));
        dialog.dismissAllowingStateLoss();
    }

    private void dismissNoNetworkDialog(View view) {
        mRfidNotMatchedNoNetworkDialog.dismissAllowingStateLoss();
    }

    public static void dismissNoNetworkDialog(ExerciseScanActivity activity, View view) {
        activity.dismissNoNetworkDialog(view);
    }

    public static void stopAllRfid(ExerciseScanActivity activity) {
        activity.rfidCancelAll();
    }

    private void onRfidNotMatchedNoNetwork() {
        if (null == mRfidNotMatchedNoNetworkDialog) {
            final PromptDialog.Builder builder = new PromptDialog.Builder(this);
            builder.setTitle2(getString(R.string.text_rfid_not_matched_no_network_title));
            builder.setMessage2(getString(R.string.text_rfid_not_matched_no_network_message));
            mRfidNotMatchedNoNetworkDialog = (PromptDialog) builder.create();
            mRfidNotMatchedNoNetworkDialog.setCancelable(false);
            // The dialog cannot be cancelled, so only the OK button closes it.
            mRfidNotMatchedNoNetworkDialog.setPositiveButton(getString(R.string.dialog_ok_action), v -> dismissNoNetworkDialog(v));
        }
        final Dialog dialog = mRfidNotMatchedNoNetworkDialog.getDialog();
        // A dialog that is already showing is not shown again, since every unmatched offline scan
        // calls in here.
        if (null != dialog && dialog.isShowing()) return;
        mRfidNotMatchedNoNetworkDialog.show(getSupportFragmentManager());
    }

    /**
     * Every reader of every host, awake or dozing, is set green, stopped and reset. Unlike
     * sendRfidScanCmdAllRox, this loop does not check doze.
     */
    private void rfidCancelAll() {
        for (final HostRoxs hostRoxs : mHostRoxsList) {
            final List<SubRoxs> readerList = hostRoxs.readerList;

            for (final SubRoxs subRoxs : readerList) {
                mNRF24Writer.setSubGreen(subRoxs);
                mNRF24Writer.stopSub(subRoxs);
                mNRF24Writer.resetSubRoxs(subRoxs);
            }
        }
    }

    @Override
    public void doAction() {
        super.doAction();
        // Scanning starts from doAction, after the base class's own action.
        sendRfidScanCmdAllRox();
    }

    @Override
    public String getPageName() {
        return "Exercise – Scan";
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        mTvTitle = findViewById(R.id.tv_title);
        mTvCurrent = findViewById(R.id.tv_current);
        mTvScanStatus = findViewById(R.id.tv_scan_status);
        mBtnFinishRound = findViewById(R.id.btn_finish_round);
        addBackListener(findViewById(R.id.iv_back));
        final Exercise exercise = App.instance.exercise;
        mTvTitle.setText(null != exercise ? exercise.challenge_name : "");
    }

    @Override
    public void onBackPressedSupport() {
        // Same two outcomes as the finish-round button, but the screen then closes through
        // super.onBackPressedSupport instead of finish().
        if (CollectionUtils.isEmpty(App.instance.taskQueue)) {
            mNRF24Writer.stopAllHosts();
            startActivity(new Intent(this, MainActivity.class));
        } else {
            rfidCancelAll();

            EventBus
                    .getDefault()
                    .post(new ExerciseStopGame(false));
        }
        super.onBackPressedSupport();
    }

    public void onRfidMatched(String mac, int index, String athleteId, String sn) {
        // athleteId comes from devSnToId; an id with no entry in idToAthlete is only logged as an
        // error.
        final Athlete athlete = (Athlete) App.instance.idToAthlete.get(athleteId);
        if (null != athlete) {
            if (null == cuttentAthlete) {
                cuttentAthlete = athlete;
                // The scanned serial is stored on the athlete, which ExerciseScanResult then
                // carries. Readers are reset before the event is posted, and the screen closes
                // last.
                athlete.sn = sn;
                rfidCancelAll();
                EventBus
                        .getDefault()
                        .post(new ExerciseScanResult(athlete));
                finish();
            } else {
                Logger3.warn("ExerciseScanActivity#onRfidMatched: 已存在运动员, athleteId: " + cuttentAthlete.id);
            }
        } else {
            Logger3.error("[unexpected] athlete is null, athleteId: " + athleteId);
        }
    }

    public void onRfidNotMatched(String mac, int index, SubRoxs subRox) {
        if (null == cuttentAthlete) {
            mTvScanStatus.setText(R.string.scan_status_searching_athlete);
            // The reader that sent the unmatched tag is lit and asked to identify again, without
            // the reset that sendRfidScanCmd does. If no reader matched the mac and index, subRox
            // is null here.
            sendRfidScanCmdSubRox(subRox);
        } else {
            Logger3.warn("ExerciseScanActivity#onRfidMatched: 已存在运动员, athleteId: " + cuttentAthlete.id);
        }
    }

    @Subscribe
    public void onRfidReceived(RfidMsgReceived rfidMsgReceived) {
        final String mac = rfidMsgReceived.getMac();
        final String sn = rfidMsgReceived.getSn10();
        final int index = rfidMsgReceived.getIndex();

        SubRoxs mSubRoxs = null;
        // Labeled loop that finds the reader whose host mac and reader index both match, then
        // leaves both loops at once. With no match, mSubRoxs stays null.
        hostLoop:
        for (final HostRoxs hostRoxs : mHostRoxsList) {
            if (hostRoxs.mac.equals(mac)) {
                final List<SubRoxs> readerList = hostRoxs.readerList;
                for (final SubRoxs subRoxs : readerList) {
                    if (subRoxs.index == index) {
                        mSubRoxs = subRoxs;
                        break hostLoop;
                    }
                }
            }
        }

        // An empty serial is logged and otherwise ignored: no rescan and no prompt.
        if (!TextUtils.isEmpty(sn)) {
            final String athleteId = (String) App.instance.devSnToId.get(sn);
            Logger3.debug("athleteId: " + athleteId);
            if (!TextUtils.isEmpty(athleteId)) {
                onRfidMatched(mac, index, athleteId, sn);
                // A match also closes any no-network prompt left over from earlier unmatched
                // scans.
                dismissRfidNotMatchedNoNetworkDialog();
            } else {
                onRfidNotMatched(mac, index, mSubRoxs);
                // Prompt only when there is no connected network
                NetworkInfo networkInfo = null;
                // "connectivity" is the system connectivity service name. A missing manager or no
                // active network both count as offline.
                ConnectivityManager connectivityManager = (ConnectivityManager) Utils.getApp().getSystemService("connectivity");
                if (null != connectivityManager) {
                    networkInfo = connectivityManager.getActiveNetworkInfo();
                }
                if (null == networkInfo || !networkInfo.isConnected()) {
                    onRfidNotMatchedNoNetwork();
                }
            }
        } else {
            Logger3.error("sn is empty");
        }
    }

    /**
     * Shown when no reader is awake. A new dialog is built on each call, cannot be cancelled, and
     * its OK action is an ActionClickListener holding this activity and the dialog.
     */
    public void popupReaderNotConnected() {
        PromptDialog.Builder builder = new PromptDialog.Builder(this);
        builder.setTitle2(getString(R.string.remind_title));
        builder.setMessage2(getString(R.string.text_all_reader_not_connected));

        PromptDialog dialog = (PromptDialog) builder.create();
        dialog.setCancelable(false);
        dialog.setPositiveButton(getString(R.string.dialog_ok_action), new ActionClickListener(this, 2, dialog));
        dialog.show(getSupportFragmentManager());
    }

    @Override
    public void register() {
        super.register();
        EventBus
                .getDefault()
                .register(this);
    }

    public void sendRfidScanCmd(List<SubRoxs> subRoxsList) {
        // Each reader in the given list is reset and then scanned, in list order.
        for (final SubRoxs subRoxs : subRoxsList) {
            // The reader reset runs only in this initial pass. Rescans through
            // sendRfidScanCmdSubRox skip it.
            mNRF24Writer.resetSubRoxs(subRoxs);
            sendRfidScanCmdSubRox(subRoxs);
        }
    }

    public void sendRfidScanCmdAllRox() {
        ArrayList<SubRoxs> connectedList = new ArrayList<>();
        for (final HostRoxs hostRoxs : mHostRoxsList) {
            final List<SubRoxs> subRoxsList = hostRoxs.readerList;
            for (final SubRoxs subRoxs : subRoxsList) {
                // Readers with doze set are left out. If that leaves none, the no-reader prompt
                // appears and no command is sent.
                if (!subRoxs.doze)
                    connectedList.add(subRoxs);
            }
        }
        if (CollectionUtils.isEmpty(connectedList)) {
            popupReaderNotConnected();
        } else {
            sendRfidScanCmd(connectedList);
        }
    }

    public void sendRfidScanCmdSubRox(SubRoxs subRoxs) {
        // Bright green first, then the identifier command; the same pair serves first scans and
        // rescans.
        mNRF24Writer.setSubGreenBright(subRoxs);
        mNRF24Writer.sendSubIdentifier(subRoxs);
    }

    @Override
    public void setListener() {
        super.setListener();
        mBtnFinishRound.setOnClickListener(mClickListener);
    }

    @Override
    public void unRegister() {
        super.unRegister();
        EventBus
                .getDefault()
                .unregister(this);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_accounting_mode_scan;
    }
}
