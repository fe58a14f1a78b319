package app.notifications;

import app.athletes.AthletePickerDialog2;
import app.athletes.SelectAthletesDialog;
import app.brightness.SequencePlusAssigner;
import app.callback.MessagingCallback;
import app.callback.MessagingHost;
import app.callback.RemoteMessage;
import app.core.AppInstance;
import app.input.InputContent;
import app.picker.ItemPickerDialog;
import app.platform.PlatformInfo;
import app.schedule.ScheduleManager;
import app.signal.SignalParser;
import app.store.EventStore;
import app.sync.Guard;
import app.tasks.Operation;
import app.tasks.PermissionCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import app.tasks.ResultMapper;
import app.view.ContentPayload;
import app.view.ViewContentHelper;
import app.wheel.ContentCommitListener;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;

import com.obdadex.roxs2.activity.AddAthleteActivity;
import com.obdadex.roxs2.activity.MainActivity;
import com.obdadex.roxs2.activity.game.bodycontrol.BodyControlCustomSetupActivity;
import com.obdadex.roxs2.activity.game.competition.CompetitionCustomSetupActivity;
import com.obdadex.roxs2.activity.game.competition.GameCompetitionActivity;
import com.obdadex.roxs2.activity.game.indicator.IndicatorCustomSetupActivity;
import com.obdadex.roxs2.activity.game.ledprogram.SetColorSignalsActivity;
import com.obdadex.roxs2.activity.game.order.OrderCustomSetupActivity;
import com.obdadex.roxs2.activity.game.order.OrderMatchROXActivity;
import com.obdadex.roxs2.activity.game.remote.GameRemoteActivity;
import com.obdadex.roxs2.activity.game.sequenceplus.SequencePlusCustomSetupActivity;
import com.obdadex.roxs2.activity.game.session.GameSessionActivity;
import com.obdadex.roxs2.activity.game.session.SessionIdentifyPlayersActivity;
import com.obdadex.roxs2.activity.game.targetpractice.TargetPracticeCustomSetupActivity;
import com.obdadex.roxs2.activity.video.VideoDetailsActivity;
import com.obdadex.roxs2.fragment.game.indicator.IndicatorResultDetailFragment;
import com.obdadex.roxs2.fragment.game.sequenceplus.SequencePlusPresetOwnFragment;
import com.obdadex.roxs2.fragment.tab.more.settings.OtaFragment;
import com.obdadex.roxs2.model.club.ClubClasses;
import com.obdadex.roxs2.model.preset.PresetInfo;
import com.obdadex.roxs2.view.CountdownView;
import com.obdadex.roxs2.view.dialog.SavePresetsDialog;
import com.obdadex.roxs2.view.dialog.WheelPickerDialog;
import com.obdadex.roxs2.view.setup.SetupGoalTimeTapsRightsWrongsView;
import com.obdadex.roxs2.view.setup.SetupTapSensitivityView;
import com.obdadex.roxs2.view.wheel.adapter.WheelTime;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.I_2;
import com.google.firebase.messaging.o_2;
import com.hjq.http.model.CallProxy;
import com.hjq.http.request.HttpRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledFuture;

/**
 * Each instance serves one callback; kind picks which branch runs where a method handles several
 * cases, and target is cast to the type that branch expects, so a mismatched kind and target pair
 * fails with ClassCastException at call time.
 */
public final class CallbackAdapter implements MessagingCallback, WheelPickerDialog.OnItemChosenListener, PermissionCallback, SavePresetsDialog.OnPresetSaveListener, BaseQuickAdapter.OnItemClickListener, ItemPickerDialog.IndexSelectListener, BaseQuickAdapter.OnItemChildClickListener, SetupTapSensitivityView.TapSensitivityListener, CountdownView.CountdownTickCallback, SetupGoalTimeTapsRightsWrongsView.TimeChangeListener, CountdownView.CountdownFinishCallback, SequencePlusAssigner.ActionListener, OnCompleteListener, ResultMapper, CallProxy.Factory, Guard.ScrollStateCallback, ContentCommitListener {
    public final int kind;
    public final Object target;

    public CallbackAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onFinish() {
        GameRemoteActivity.callStopGameNormally((GameRemoteActivity) this.target);
    }

    @Override
    public void onItemChosen(String str) {
        AddAthleteActivity.onItemChosen((AddAthleteActivity) this.target, str);
    }

    @Override
    public boolean onCommitContent(InputContent input, int flags, Bundle bundle) {
        boolean committed = false;
        // Bit 0 of flags asks for URI read permission first. If that request throws, the content
        // is refused rather than delivered without access.
        if (Build.VERSION.SDK_INT >= 25 && (flags & 1) != 0) {
            try {
                input.impl.requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return false;
            }
            Parcelable info = (Parcelable) input.impl.getInfo();
            // The caller's bundle is copied, never written to, before the content info extra is
            // added.
            if (bundle == null) {
                bundle = new Bundle();
            } else {
                bundle = new Bundle(bundle);
            }
            bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", info);
        }
        InputContent.Impl impl = input.impl;
        ClipData clipData = new ClipData(impl.getDescription(), new ClipData.Item(impl.getContentUri()));
        ContentPayload payload;
        // Both builders get the same clip, source value 2, link URI and extras; only the
        // construction path differs by platform level.
        if (Build.VERSION.SDK_INT >= 31) {
            ContentPayload.Builder builder = new ContentPayload.PlatformBuilder(clipData, 2);
            builder.setLinkUri(input.impl.getLinkUri());
            builder.setExtras(bundle);
            payload = builder.build();
        } else {
            ContentPayload.LegacyBuilder legacyBuilder = new ContentPayload.LegacyBuilder();
            legacyBuilder.clip = clipData;
            legacyBuilder.source = 2;
            legacyBuilder.setLinkUri(input.impl.getLinkUri());
            legacyBuilder.setExtras(bundle);
            payload = legacyBuilder.build();
        }
        // A null return means the view consumed all of the payload; any leftover counts as not
        // committed.
        if (ViewContentHelper.receiveContent((View) this.target, payload) == null) {
            committed = true;
        }
        return committed;
    }

    @Override
    public CallProxy create() {
        return HttpRequest.c((HttpRequest) this.target);
    }

    @Override
    public Object create(RemoteMessage remoteMessage) {
        // Each constructor argument is looked up from the message container; the executor is
        // resolved against the target host.
        return new com.google.firebase.heartbeatinfo.a_2(remoteMessage.get(Context.class), remoteMessage.get(AppInstance.class).getKey(), remoteMessage.getAll(HeartbeatSink.class), remoteMessage.getProvider(PlatformInfo.class), (Executor) remoteMessage.getFor((MessagingHost) this.target));
    }

    @Override
    public Object execute() {
        // Kind 27 cleans up an EventStore and returns its result; every other kind resets a
        // ScheduleManager's store and returns null.
        switch (this.kind) {
            case 27:
                return ((EventStore) this.target).cleanUp();
            default:
                ((ScheduleManager) this.target).store.reset();
                return null;
        }
    }

    @Override
    public void onComplete(Task operation) {
        // Kind 2 hands the finished operation to MainActivity; any other kind cancels the
        // scheduled future, letting a run already in progress finish.
        switch (this.kind) {
            case 2:
                MainActivity.onIntercomTokenReady((MainActivity) this.target, operation);
                return;
            default:
                ((ScheduledFuture) this.target).cancel(false);
                return;
        }
    }

    @Override
    public void onIndexSelected(int position) {
        AthletePickerDialog2 dialog = (AthletePickerDialog2) this.target;
        // The selected class is set before both refreshes, since they read it.
        dialog.selectedClass = (ClubClasses) SignalParser.getAt(position, dialog.classes);
        dialog.updateAthleteList();
        dialog.updateLabels();
    }

    @Override
    public void onTapSensitivityChanged(String str) {
        // Kinds 8 and 10 are the competition and indicator setups; every other kind is target
        // practice.
        switch (this.kind) {
            case 8:
                ((CompetitionCustomSetupActivity) this.target).changeTapSensitivity(str);
                return;
            case 10:
                ((IndicatorCustomSetupActivity) this.target).changeTapSensitivity(str);
                return;
            default:
                ((TargetPracticeCustomSetupActivity) this.target).changeTapSensitivity(str);
                return;
        }
    }

    @Override
    public void onAction() {
        SequencePlusPresetOwnFragment.invokeStartGame((SequencePlusPresetOwnFragment) this.target);
    }

    @Override
    public void onNewToken(Object instanceId) {
        FirebaseMessaging firebaseMessaging = (FirebaseMessaging) this.target;
        I_2 subscriber = (I_2) instanceId;
        // Nothing is started unless both checks pass.
        if (firebaseMessaging.f.b() && subscriber.h.a() != null) {
            boolean running;
            // g is read while holding the subscriber's lock; h(0L) is called only when it was
            // false.
            synchronized (subscriber) {
                running = subscriber.g;
            }
            if (!running) {
                subscriber.h(0L);
            }
        }
    }

    @Override
    public void onTimeChanged() {
        int defaultValue = WheelTime.DEFAULT_VALUE;
        WheelTime wheelTime = (WheelTime) this.target;
        int milliSecond = wheelTime.getSecond();
        int maxTime = wheelTime.maxTime;
        if (milliSecond > maxTime) {
            wheelTime.setTime(milliSecond);
        }
    }

    @Override
    public void onTick(int current) {
        // Kind 9 updates competition rest progress; any other kind goes to the session rest tick.
        switch (this.kind) {
            case 9:
                GameCompetitionActivity.updateRefreshRestProgress((GameCompetitionActivity) this.target, current);
                return;
            default:
                GameSessionActivity.onSetRestTick((GameSessionActivity) this.target, current);
                return;
        }
    }

    @Override
    public Object mapResult(Operation operation) throws IOException {
        // registration_id wins over unregistered; either one ends the call with that string.
        Bundle bundle = (Bundle) operation.getResult();
        if (bundle != null) {
            String string = bundle.getString("registration_id");
            if (string == null) {
                string = bundle.getString("unregistered");
            }
            if (string != null) {
                return string;
            }
            String error = bundle.getString("error");
            // An "RST" error becomes INSTANCE_ID_RESET; other error strings are thrown unchanged.
            if ("RST".equals(error)) {
                throw new IOException("INSTANCE_ID_RESET");
            }
            if (error != null) {
                throw new IOException(error);
            }
            // A bundle with neither a result nor an error is logged with a stack trace, then
            // treated like a missing bundle.
            Log.w("FirebaseMessaging", "Unexpected response: " + bundle, new Throwable());
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }

    @Override
    public void onPresetSave(PresetInfo presetInfo) {
        VideoDetailsActivity.triggerSavePresetsPositiveClick((VideoDetailsActivity) this.target, presetInfo);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
        // Kinds 7 and 13 are the body control and order setups; every other kind is identify
        // players.
        switch (this.kind) {
            case 7:
                BodyControlCustomSetupActivity.forwardRoxChildClick((BodyControlCustomSetupActivity) this.target, baseQuickAdapter, view, position);
                return;
            case 13:
                OrderCustomSetupActivity.onRoxFaceChildClick((OrderCustomSetupActivity) this.target, baseQuickAdapter, view, position);
                return;
            default:
                SessionIdentifyPlayersActivity.handleItemChildClick((SessionIdentifyPlayersActivity) this.target, baseQuickAdapter, view, position);
                return;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
        // Kind 5 is handled here; 12, 14, 16 and 21 forward to their screens; any other kind goes
        // to the indicator result detail.
        switch (this.kind) {
            case 5: {
                SelectAthletesDialog dialog = (SelectAthletesDialog) this.target;
                String str = (String) dialog.adapter.getItem(position);
                ArrayList list = dialog.selectedAthletes;
                // Tapping toggles selection. Removing always works; adding stops at 4, so a fifth
                // tap on an unselected item changes nothing but still refreshes.
                if (list.contains(str)) {
                    list.remove(str);
                } else if (list.size() < 4) {
                    list.add(str);
                }
                dialog.adapter.notifyDataSetChanged();
                return;
            }
            case 12:
                SetColorSignalsActivity.forwardLettersLowerItemClick((SetColorSignalsActivity) this.target, baseQuickAdapter, view, position);
                return;
            case 14:
                OrderMatchROXActivity.invokeItemClick((OrderMatchROXActivity) this.target, baseQuickAdapter, view, position);
                return;
            case 16:
                SequencePlusCustomSetupActivity.onRoxItemClick((SequencePlusCustomSetupActivity) this.target, baseQuickAdapter, view, position);
                return;
            case 21:
                OtaFragment.onItemClickBridge((OtaFragment) this.target, baseQuickAdapter, view, position);
                return;
            default:
                IndicatorResultDetailFragment.handleRoundTagClick((IndicatorResultDetailFragment) this.target, baseQuickAdapter, view, position);
                return;
        }
    }
}
