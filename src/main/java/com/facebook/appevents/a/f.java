/*
 * Session record saved to and loaded from private SharedPreferences: a() rebuilds the stored
 * session or returns null, j() writes the current one, and b() wipes it. The preferences come from
 * the process's Application, found by reflection, and when that lookup fails every method quietly
 * does nothing. The start time is fixed at creation, while callers update the last-event time,
 * interruption count and source, and g logs the result.
 */
package com.facebook.appevents.a;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * An app session: start, last event, interruptions and id, kept in the app's preferences so a
 * session open when the process ended is logged at the next start.
 */
class f {
    private static final String PREFS = "com.facebook.appevents.SessionInfo";

    final Long start;
    private Long lastEvent;
    int interruptions;
    private UUID id;
    h source;

    f(Long start, Long lastEvent) {
        this.start = start;
        this.lastEvent = lastEvent;
        // A new session gets a random id; a() then replaces it with the stored one.
        id = UUID.randomUUID();
    }

    /** The stored session, or null. */
    static f a() {
        SharedPreferences prefs = prefs();
        // j() always writes "start", so its presence marks a saved session.
        if (prefs == null || !prefs.contains("start")) {
            return null;
        }
        // Preferences cannot hold null, so an absent "last" key reads back as a null last-event
        // time, matching j(), which skips the key when it is null.
        f session = new f(prefs.getLong("start", 0), prefs.contains("last") ? prefs.getLong("last", 0) : null);
        session.interruptions = prefs.getInt("interruptions", 0);
        // The fallback is the fresh random id, so id stays non-null when no id was stored.
        session.id = UUID.fromString(prefs.getString("id", session.id.toString()));
        return session;
    }

    /** Clears the stored session. */
    static void b() {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            // clear removes every key in this preferences file, not only the session keys.
            prefs.edit().clear().apply();
        }
    }

    UUID g() {
        return id;
    }

    Long c() {
        return lastEvent;
    }

    void e() {
        interruptions++;
    }

    void a(Long lastEvent) {
        this.lastEvent = lastEvent;
    }

    void a(h source) {
        this.source = source;
    }

    /** Stores this session. */
    void j() {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }
        // source is not written, so a session loaded by a() has none.
        SharedPreferences.Editor editor = prefs.edit().putLong("start", start)
                .putInt("interruptions", interruptions).putString("id", id.toString());
        if (lastEvent != null) {
            editor.putLong("last", lastEvent);
        }
        editor.apply();
    }

    /** The lifecycle callbacks pass no context to the session, so it takes the process's application. */
    private static SharedPreferences prefs() {
        try {
            // A null Application and any reflection failure both give null, which every caller
            // treats as no storage.
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                    .invoke(null);
            return app == null ? null : app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
