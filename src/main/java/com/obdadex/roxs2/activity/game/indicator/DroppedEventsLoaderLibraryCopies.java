// The library halves of the merged DroppedEventsLoader router: datatransport's SQLiteEventStore
// dropped-events read (n_2.a_2.apply) and an uploader's critical section (g4.a_2.a_3.execute).
// The served library's own classes are the ones built: this file stays in left-out.txt (see
// README, "Library copies left out").
package com.obdadex.roxs2.activity.game.indicator;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdadex.roxs2.view.CountdownView;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;

import f4.m_2;
import f4.n_2;
import app.layout2.SequenceViewHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The three untyped fields mean different things in each method. In apply they are the event
 * store, a map from log source to lists, and a b4.a_2.a_3 builder. In execute they are a d4.b_2
 * owner, a context and an event.
 */
public final class DroppedEventsLoaderLibraryCopies implements g4.a_2.a_3, n_2.a_2 {
    public final Object first;
    public final Object second;
    public final Object third;

    public DroppedEventsLoaderLibraryCopies(Object first, Object second, Object third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Groups the cursor's rows by log source into the shared map, adds one b4.c_2 per source to
     * the builder, then reads the stored state and the database size, and returns a new b4.a_2
     * built from those parts.
     */
    @Override
    public Object apply(Object obj) {
        LogEventDropped.Reason reason;
        Cursor cursor = (Cursor) obj;
        n_2 eventStore = (n_2) this.first;
        // Columns are read by position: 0 is the log source, 1 is the reason number, and 2 is the
        // dropped count.
        while (cursor.moveToNext()) {
            String logSource = cursor.getString(0);
            int reasonNumber = cursor.getInt(1);
            // The reason number is matched against each reason's getNumber in turn. A number equal
            // to CACHE_FULL's gives CACHE_FULL. A number matching none of the seven is passed to
            // c4.a_2.a with a message and treated as REASON_UNKNOWN.
            LogEventDropped.Reason unknownReason = LogEventDropped.Reason.REASON_UNKNOWN;
            if (reasonNumber == unknownReason.getNumber()) {
                reason = unknownReason;
            } else {
                LogEventDropped.Reason tooOldReason = LogEventDropped.Reason.MESSAGE_TOO_OLD;
                if (reasonNumber == tooOldReason.getNumber()) {
                    reason = tooOldReason;
                } else {
                    LogEventDropped.Reason cacheFullReason = LogEventDropped.Reason.CACHE_FULL;
                    if (reasonNumber == cacheFullReason.getNumber()) {
                        reason = cacheFullReason;
                    } else {
                        LogEventDropped.Reason tooBigReason = LogEventDropped.Reason.PAYLOAD_TOO_BIG;
                        if (reasonNumber == tooBigReason.getNumber()) {
                            reason = tooBigReason;
                        } else {
                            LogEventDropped.Reason maxRetriesReason = LogEventDropped.Reason.MAX_RETRIES_REACHED;
                            if (reasonNumber == maxRetriesReason.getNumber()) {
                                reason = maxRetriesReason;
                            } else {
                                LogEventDropped.Reason invalidPayloadReason = LogEventDropped.Reason.INVALID_PAYLOD;
                                if (reasonNumber == invalidPayloadReason.getNumber()) {
                                    reason = invalidPayloadReason;
                                } else {
                                    LogEventDropped.Reason serverErrorReason = LogEventDropped.Reason.SERVER_ERROR;
                                    if (reasonNumber == serverErrorReason.getNumber()) {
                                        reason = serverErrorReason;
                                    } else {
                                        c4.a_2.a(reasonNumber, "SQLiteEventStore", "%n is not valid. No matched LogEventDropped-Reason found. Treated it as REASON_UNKNOWN");
                                        reason = unknownReason;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            long droppedCount = cursor.getLong(2);
            Map map = (Map) this.second;
            // A list is created the first time a source appears. Later rows for that source are
            // appended in cursor order, so ("a", CACHE_FULL, 3) then ("a", MESSAGE_TOO_OLD, 1)
            // give one list of two entries.
            if (!map.containsKey(logSource)) {
                map.put(logSource, new ArrayList());
            }
            ((List) map.get(logSource)).add(new LogEventDropped(droppedCount, reason));
        }
        Map droppedBySource = (Map) this.second;
        // Every entry in the map becomes a builder entry, including any entries the map held
        // before this call. Each list is wrapped unmodifiable.
        for (Object item : droppedBySource.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            b4.a_2.a_3 sourceBuilder = (b4.a_2.a_3) this.third;
            int classConstant = b4.c_2.c;
            new ArrayList<>();
            String source = (String) entry.getKey();
            sourceBuilder.b.add(new b4.c_2(source, Collections.unmodifiableList((List) entry.getValue())));
        }
        b4.a_2.a_3 builder = (b4.a_2.a_3) this.third;
        long now = eventStore.r.a();
        SQLiteDatabase database = eventStore.P();
        // endTransaction runs in finally, so the transaction closes even if the query or g0
        // throws. setTransactionSuccessful is reached only when g0 returns.
        database.beginTransaction();
        b4.e_2 globalState;
        try {
            globalState = (b4.e_2) n_2.g0(database.rawQuery("SELECT last_metrics_upload_ms FROM global_log_event_state LIMIT 1", new String[0]), new m_2(now));
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        builder.a = globalState;
        SQLiteStatement compileStatement = eventStore.P().compileStatement("PRAGMA page_count");
        SQLiteStatement compileStatement2 = eventStore.P().compileStatement("PRAGMA page_size");
        // The size is page_count times page_size. It is paired with f4.e_2.a.b here, whereas the
        // insert path compares against store.t.e().
        long dbSize = compileStatement.simpleQueryForLong() * compileStatement2.simpleQueryForLong();
        f4.e_2 eventStoreConfig = f4.e_2.a;
        long maxSize = eventStoreConfig.b;
        b4.b_2 storageMetrics = new b4.b_2(new b4.d_2(dbSize, maxSize));
        builder.c = storageMetrics;
        builder.d = eventStore.u.get();
        // The result reads builder.a, builder.b and builder.d, but passes storageMetrics directly;
        // it is the same object just stored in builder.c.
        return new b4.a_2(builder.a, Collections.unmodifiableList(builder.b), storageMetrics, builder.d);
    }

    /**
     * The second field is cast to the context and the third to the event. store.R runs before
     * owner.a.a(context, 1), and the method always returns null.
     */
    @Override
    public Object execute() {
        d4.b_2 owner = (d4.b_2) this.first;
        f4.d_2 store = owner.d;
        Y3.n_2 event = (Y3.n_2) this.third;
        Y3.s context = (Y3.s) this.second;
        store.R(context, event);
        owner.a.a(context, 1);
        return null;
    }
}
