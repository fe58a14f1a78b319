// The branches of the merged CallbackAdapter router that run library internals (androidx.core's
// InputConnectionCompat content commit, EasyHttp's CallProxy factory, Firebase's heartbeat-info component factory,
// datatransport's SynchronizationGuard critical sections, FirebaseMessaging's token refresh and Rpc result mapping, a
// scheduled future's cancel on completion). The served libraries' own classes are the ones built: this file stays in
// left-out.txt (see README, "Library copies left out").
package app.notifications;

import app.callback.MessagingCallback;
import app.callback.MessagingHost;
import app.callback.RemoteMessage;
import app.core.AppInstance;
import app.input.InputContent;
import app.platform.PlatformInfo;
import app.schedule.ScheduleManager;
import app.store.EventStore;
import app.sync.Guard;
import app.tasks.Operation;
import app.tasks.PermissionCallback;
import app.tasks.ResultListener;
import app.tasks.ResultMapper;
import app.view.ContentPayload;
import app.view.ViewContentHelper;
import app.wheel.ContentCommitListener;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.os.Parcelable;
import android.util.Log;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.I_2;
import com.google.firebase.messaging.o_2;
import com.hjq.http.model.CallProxy;
import com.hjq.http.request.HttpRequest;
import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledFuture;
import android.os.Bundle;
import android.view.View;

/**
 * One object serves every callback interface here, and target is cast to whatever type the called
 * method needs, so a mismatched target throws ClassCastException. Kind is read only by execute,
 * which tests for 27, and by onComplete, whose switch has a single default branch.
 */
final class CallbackAdapterLibraryCopies implements MessagingCallback, PermissionCallback, ResultListener, ResultMapper, CallProxy.Factory, Guard.ScrollStateCallback, ContentCommitListener {
    public final int kind;
    public final Object target;

    CallbackAdapterLibraryCopies(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public boolean onCommitContent(InputContent input, int flags, Bundle bundle) {
        boolean committed = false;
        // On API 25 and up, flag bit 1 asks for a read permission before the content is used; if
        // that request throws, the commit is refused with false and nothing reaches the view.
        if (Build.VERSION.SDK_INT >= 25 && (flags & 1) != 0) {
            try {
                input.impl.requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return false;
            }
            Parcelable info = (Parcelable) input.impl.getInfo();
            // The caller's bundle is copied rather than written to, so adding the content info
            // leaves the caller's copy unchanged; a null bundle gets a fresh one.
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
        // API 31 and later build the payload through the platform builder, older versions through
        // the legacy one; both use source 2 and carry the same link URI and extras.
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
        // The commit is reported true only when receiveContent returns null; any non-null return
        // leaves it false.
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
        // Every constructor argument is looked up from remoteMessage by type; the executor is the
        // one fetched for the target host.
        return new com.google.firebase.heartbeatinfo.a_2(remoteMessage.get(Context.class), remoteMessage.get(AppInstance.class).getKey(), remoteMessage.getAll(HeartbeatSink.class), remoteMessage.getProvider(PlatformInfo.class), (Executor) remoteMessage.getFor((MessagingHost) this.target));
    }

    @Override
    public Object execute() {
        // Kind 27 runs the event store's cleanUp and returns its result; every other kind resets
        // the schedule manager's store and returns null.
        switch (this.kind) {
            case 27:
                return ((EventStore) this.target).cleanUp();
            default:
                ((ScheduleManager) this.target).store.reset();
                return null;
        }
    }

    @Override
    public void onNewToken(Object instanceId) {
        FirebaseMessaging firebaseMessaging = (FirebaseMessaging) this.target;
        I_2 subscriber = (I_2) instanceId;
        // The g flag is read under the subscriber's own lock, and h(0L) runs only when it was
        // false, so a call made while g is set does nothing.
        if (firebaseMessaging.f.b() && subscriber.h.a() != null) {
            boolean running;
            synchronized (subscriber) {
                running = subscriber.g;
            }
            if (!running) {
                subscriber.h(0L);
            }
        }
    }

    /**
     * A "registration_id" value is returned first, then an "unregistered" one. Otherwise "RST"
     * throws INSTANCE_ID_RESET and any other error throws with its own text. For example, a bundle
     * holding error "RST" and no id gives IOException("INSTANCE_ID_RESET").
     */
    @Override
    public Object mapResult(Operation operation) throws IOException {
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
            if ("RST".equals(error)) {
                throw new IOException("INSTANCE_ID_RESET");
            }
            if (error != null) {
                throw new IOException(error);
            }
            // A bundle with no id and no error is logged with a stack trace, then treated like a
            // null result.
            Log.w("FirebaseMessaging", "Unexpected response: " + bundle, new Throwable());
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }

    @Override
    public void onComplete(Operation operation) {
        switch (this.kind) {
            // Every kind cancels the future with false, so a task that is already running is not
            // interrupted.
            default:
                ((ScheduledFuture) this.target).cancel(false);
                return;
        }
    }
}
