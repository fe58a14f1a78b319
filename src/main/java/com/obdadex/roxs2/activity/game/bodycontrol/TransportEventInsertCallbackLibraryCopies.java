/*
 * Inserts one event into an SQLite event store, run as a callback that receives the database. It
 * first compares the database size (page count times page size) with store.t.e(). At or above that
 * value it calls store.x with CACHE_FULL and returns -1 without writing anything. Otherwise it
 * reuses or creates the row for the event's transport context, writes the event row, writes a
 * large payload as numbered chunk rows, and writes one metadata row per map entry, returning the
 * new event row id.
 */
package com.obdadex.roxs2.activity.game.bodycontrol;

import Y3.s;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;

import f4.n_2;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

/**
 * The datatransport half of TransportEventInsertCallback: the event store's insert step, a
 * decompiled copy of the library's own code. The served library's copy is the one built; this one
 * stays left out.
 */
public final class TransportEventInsertCallbackLibraryCopies implements n_2.a_2 {
    /**
     * These fields are held as Object and cast inside apply: store to n_2, event to Y3.n_2, and
     * context to s.
     */
    public final Object store;
    public final Object event;
    public final Object context;

    public TransportEventInsertCallbackLibraryCopies(Object store, Object event, Object context) {
        this.store = store;
        this.event = event;
        this.context = context;
    }

    @Override
    public Object apply(Object o) {
        SQLiteDatabase database = (SQLiteDatabase) o;
        n_2 store = (n_2) this.store;
        long pages = store.P().compileStatement("PRAGMA page_count").simpleQueryForLong();
        long pagesize = store.P().compileStatement("PRAGMA page_size").simpleQueryForLong();
        if (pages * pagesize >= store.t.e()) {
            store.x(1L, LogEventDropped.Reason.CACHE_FULL, ((Y3.n_2) event).g());
            return -1L;
        } else {
            s transportContext = (s)this.context;
            // A non-null result from n_2.Q means the context already has a row, so no second
            // transport_contexts row is inserted for it.
            Long existingContextId = n_2.Q(database, transportContext);
            long contextId;
            if (existingContextId != null) {
                contextId = existingContextId;
            } else {
                ContentValues contextValues = new ContentValues();
                contextValues.put("backend_name", transportContext.b());
                contextValues.put("priority", i4.a_2.a(transportContext.d()));
                // A new context row starts with next_request_ms 0, and extras is written only when
                // c() is non-null, as Base64 text.
                contextValues.put("next_request_ms", 0);
                if (transportContext.c() != null) {
                    contextValues.put("extras", Base64.encodeToString(((s)this.context).c(), 0));
                }

                contextId = database.insert("transport_contexts", (String)null, contextValues);
            }

            // The payload is inline only when its length is at most store.t.d(). If it is exactly
            // that length, it is still stored inline.
            int chunkpayload = store.t.d();
            byte[] payload = ((Y3.n_2) event).d().b;
            boolean isInline = payload.length <= chunkpayload;
            ContentValues values = new ContentValues();
            values.put("context_id", contextId);
            values.put("transport_name", ((Y3.n_2) event).g());
            values.put("timestamp_ms", (Long)((Y3.n_2) event).e());
            values.put("uptime_ms", (Long)((Y3.n_2) event).h());
            values.put("payload_encoding", ((Y3.n_2) event).d().a.a);
            values.put("code", ((Y3.n_2) event).c());
            values.put("num_attempts", 0);
            values.put("inline", isInline);
            // When the payload is not inline, the events row keeps an empty byte array and the
            // real bytes go to event_payloads.
            values.put("payload", isInline ? payload : new byte[0]);
            // The event row must be inserted first, because its id is the event_id of every chunk
            // and metadata row written after it.
            long eventId = database.insert("events", (String)null, values);
            // Payloads larger than the chunk size are stored in separate rows
            if (!isInline) {
                // With a chunk size of 1000 and a 2500-byte payload, ceil(2.5) gives 3 chunks:
                // bytes 0-999, 1000-1999 and 2000-2499, stored with sequence_num 1, 2 and 3.
                int chunks = (int)Math.ceil((double)payload.length / (double)chunkpayload);

                for(int i = 1; i <= chunks; ++i) {
                    byte[] chunk = Arrays.copyOfRange(payload, (i - 1) * chunkpayload, Math.min(i * chunkpayload, payload.length));
                    ContentValues values1 = new ContentValues();
                    values1.put("event_id", eventId);
                    values1.put("sequence_num", i);
                    values1.put("bytes", chunk);
                    database.insert("event_payloads", (String)null, values1);
                }
            }

            // Each entry of the event's b() map becomes one event_metadata row, written in the
            // map's iteration order.
            Iterator iterator = Collections.unmodifiableMap(((Y3.n_2) event).b()).entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry<String, String> entry = (Map.Entry)iterator.next();
                ContentValues values1 = new ContentValues();
                values1.put("event_id", eventId);
                values1.put("name", entry.getKey());
                values1.put("value", entry.getValue());
                database.insert("event_metadata", (String)null, values1);
            }

            return eventId;
        }
    }
}
