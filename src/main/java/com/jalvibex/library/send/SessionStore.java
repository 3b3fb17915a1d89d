/*
 * Caches the session in memory behind its file. The first getSession reads the file at most once,
 * and later calls return the field. setSession replaces the field and writes or deletes the file.
 * Both methods are synchronized, so the field and the loaded flag always change together.
 */
package com.jalvibex.library.send;

import com.jalvibex.library.serverapi.data.CreateSessionResponse;
import com.jalvibex.library.serverapi.data.event.Scope;
import com.jalvibex.library.util.IoUtils;
import com.jalvibex.library.util.JalvibexLog;

import java.io.File;
import java.io.IOException;

/**
 * The server's session, kept in a file so that the next start can renew it.
 */
public class SessionStore {
    private static final String TAG = "SessionStore";

    private final File file;
    private CreateSessionResponse session;
    private boolean loaded;

    public SessionStore(File file) {
        this.file = file;
    }

    /**
     * Null when there is no session.
     */
    public synchronized CreateSessionResponse getSession() {
        // When the read fails, session stays null but loaded is still set below, so this run does
        // not try the file again.
        if (!loaded && file.exists()) {
            try {
                session = (CreateSessionResponse) IoUtils.readObject(file);
            } catch (IOException ex) {
                JalvibexLog.error(TAG, "Failed to load the session.", ex, Scope.Generation);
            }
        }
        loaded = true;
        return session;
    }

    /**
     * Null forgets the session.
     */
    public synchronized void setSession(CreateSessionResponse session) {
        this.session = session;
        loaded = true;
        try {
            if (session == null) {
                // The result of delete is ignored; the field is already null, so this run sees no
                // session even if the file remains.
                file.delete();
            } else {
                IoUtils.writeObject(file, session);
            }
        } catch (IOException ex) {
            JalvibexLog.error(TAG, "Failed to save the session.", ex, Scope.Generation);
        }
    }
}
