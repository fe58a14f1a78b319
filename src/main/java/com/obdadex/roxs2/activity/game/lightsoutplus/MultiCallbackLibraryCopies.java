// The library halves of the merged MultiCallback router: Firebase Messaging's token store (kind of
// f_2.a) and datatransport's SQLiteEventStore cursor read (n_2.a_2.apply). The served libraries'
// own classes are the ones built: this file stays in left-out.txt (see README, "Library copies left out").
package com.obdadex.roxs2.activity.game.lightsoutplus;

import L4.f_2;
import L4.j_2;
import L4.z_2;

import Y3.h_2;
import Y3.m_2;
import Y3.s;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.layout2.SequenceViewHelper;

import com.obdadex.roxs2.activity.game.openreact3.GameOpenReact3Activity;
import com.obdadex.roxs2.view.CountdownView;
import com.google.firebase.messaging.D_2;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.l_2;

import f4.n_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.layout2.e_2;

/**
 * In a, the fields are the FirebaseMessaging instance, an entity string, and a previously saved
 * token, which may be null. In apply, they are the event store, the output list, and the context
 * attached to every event read.
 */
public final class MultiCallbackLibraryCopies implements f_2, n_2.a_2, J.c_2.a_2 {
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;

    public MultiCallbackLibraryCopies(Object first, Object second, Object third) {
        this.primary = first;
        this.secondary = second;
        this.tertiary = third;
    }

    /**
     * Saves the new token in shared preferences, sends a NEW_TOKEN intent when the token is new or
     * changed, and returns j_2.d(token).
     */
    @Override
    public z_2 a(Object obj) {
        FirebaseMessaging firebaseMessaging = (FirebaseMessaging) this.primary;
        String entity = (String) this.secondary;
        D_2.a_2 savedToken = (D_2.a_2) this.tertiary;
        String token = (String) obj;
        D_2 store = FirebaseMessaging.c(firebaseMessaging.c);
        e_2 app = firebaseMessaging.a;
        app.a();
        // The subtype is empty for the "[DEFAULT]" app, so an entity "x" gives the key "|T|x|*".
        // Any other app puts app.c() before the first bar.
        String subtype = "[DEFAULT]".equals(app.b) ? "" : app.c();
        String version = firebaseMessaging.i.a();
        // Locking the store object keeps this write from interleaving with other code that
        // synchronizes on the same store.
        synchronized (store) {
            String encoded = D_2.a_2.a(System.currentTimeMillis(), token, version);
            // When the encoding step returns null, nothing is written. commit writes synchronously
            // before the lock is released.
            if (encoded != null) {
                SharedPreferences.Editor edit = store.a.edit();
                edit.putString(subtype + "|T|" + entity + "|*", encoded);
                edit.commit();
            }
        }
        // A missing saved token, or one whose value differs, counts as new. An unchanged token
        // skips the intent.
        if (savedToken == null || !token.equals(savedToken.a)) {
            e_2 currentApp = firebaseMessaging.a;
            currentApp.a();
            // Only the default app gets the NEW_TOKEN intent. Other apps still have the token
            // stored and returned.
            if ("[DEFAULT]".equals(currentApp.b)) {
                if (Log.isLoggable("FirebaseMessaging", 3)) {
                    currentApp.a();
                    Log.d("FirebaseMessaging", "Invoking onNewToken for app: " + currentApp.b);
                }
                Intent intent = new Intent("com.google.firebase.messaging.NEW_TOKEN");
                intent.putExtra("token", token);
                new l_2(firebaseMessaging.c).b(intent);
            }
        }
        return j_2.d(token);
    }

    @Override
    public Object apply(Object obj) {
        Cursor cursor = (Cursor) obj;
        n_2 eventStore = (n_2) this.primary;
        // getClass() makes a null store fail here, before any row is read.
        eventStore.getClass();
        // Columns are read by position 0 to 7, so the query behind this cursor must select them in
        // that order. Column 7 being non-zero marks an inline payload.
        while (cursor.moveToNext()) {
            long eventId = cursor.getLong(0);
            boolean inline = cursor.getInt(7) != 0;
            h_2.a_2 builder = new h_2.a_2();
            builder.f = new HashMap();
            String string = cursor.getString(1);
            // A null transport name throws and ends the loop, leaving the rows read before it in
            // the output list.
            if (string == null) {
                throw new NullPointerException("Null transportName");
            }
            builder.a = string;
            builder.d = cursor.getLong(2);
            builder.e = cursor.getLong(3);
            if (inline) {
                String string2 = cursor.getString(4);
                // A null encoding column falls back to n_2.v, here and in the chunked branch.
                builder.c(new m_2(string2 == null ? n_2.v : new V3.c_2(string2), cursor.getBlob(5)));
            } else {
                String string3 = cursor.getString(4);
                V3.c_2 encoding = string3 == null ? n_2.v : new V3.c_2(string3);
                // Ordering by sequence_num puts the chunks back in the order they were written.
                // The first pass sums the lengths and the second copies, so chunks of 1000, 1000
                // and 500 fill a 2500-byte array at offsets 0, 1000 and 2000.
                Cursor query = eventStore.P().query("event_payloads", new String[]{"bytes"}, "event_id = ?", new String[]{String.valueOf(eventId)}, (String) null, (String) null, "sequence_num");
                byte[] payload;
                try {
                    ArrayList arrayList = new ArrayList();
                    int totalLength = 0;
                    while (query.moveToNext()) {
                        byte[] blob = query.getBlob(0);
                        arrayList.add(blob);
                        totalLength += blob.length;
                    }
                    payload = new byte[totalLength];
                    int offset = 0;
                    for (int index = 0; index < arrayList.size(); index++) {
                        byte[] chunk = (byte[]) arrayList.get(index);
                        System.arraycopy(chunk, 0, payload, offset, chunk.length);
                        offset += chunk.length;
                    }
                } finally {
                    // The chunk cursor is closed even if a read or copy throws.
                    query.close();
                }
                builder.c(new m_2(encoding, payload));
            }
            // A null column 6 leaves builder.b unset rather than storing 0.
            if (!cursor.isNull(6)) {
                builder.b = Integer.valueOf(cursor.getInt(6));
            }
            ((List) this.secondary).add(new f4.b_2(eventId, (s) this.tertiary, builder.b()));
        }
        return null;
    }
}
