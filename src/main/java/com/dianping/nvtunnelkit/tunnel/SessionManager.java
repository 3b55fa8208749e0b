/*
 * Keeps one RequestSession per request id, each with one delayed timeout task on TaskScheduler.
 * addSession stores the session and schedules its timeout, whose delay comes from getTimeout; when
 * it fires, the callback's onSessionTimeout runs before the session is removed. removeSession and
 * clear cancel the timeout and call isReady on any bound connection, and bindConnection fills in
 * the session's connection once sending starts. If the callback is not set, a timeout only removes
 * the session.
 */
package com.dianping.nvtunnelkit.tunnel;

import com.dianping.nvtunnelkit.common.TaskScheduler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SessionManager {

    /**
     * Both maps are keyed by session id, so adding a session with an id already present replaces
     * the stored one.
     */
    private final Map<String, RequestSession> sessions;
    private final Map<String, Runnable> timeoutTasks;
    private Callback callback;

    public SessionManager() {
        sessions = new ConcurrentHashMap<String, RequestSession>();
        timeoutTasks = new ConcurrentHashMap<String, Runnable>();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void addSession(RequestSession session) {
        if (session == null) {
            return;
        }
        sessions.put(session.id, session);
        scheduleTimeout(session);
    }

    private void scheduleTimeout(RequestSession session) {
        if (session == null) {
            return;
        }

        Runnable timeoutTask = new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSessionTimeout(session);
                }
                removeSession(session.id);
            }
        };
        // Re-adding an id replaces its timeout and cancels the earlier task, so only the newest
        // one fires.
        Runnable oldTask = timeoutTasks.put(session.id, timeoutTask);
        if (oldTask != null) {
            TaskScheduler.getInstance().cancel(oldTask);
        }
        TaskScheduler.getInstance().postDelayed(timeoutTask, session.getTimeout());
    }

    public void bindConnection(String requestId, TunnelConnection connection) {
        RequestSession session = sessions.get(requestId);
        if (session == null) {
            return;
        }
        session.connection = connection;
    }

    public void removeSession(String requestId) {
        if (requestId == null) {
            return;
        }
        Runnable tasks = timeoutTasks.remove(requestId);
        TaskScheduler.getInstance().cancel(tasks);

        RequestSession session = sessions.remove(requestId);
        if (session != null && session.connection != null) {
            session.connection.isReady();
        }
    }

    public RequestSession getSession(String requestId) {
        if (requestId == null) {
            return null;
        }
        return sessions.get(requestId);
    }

    /**
     * Each session's timeout task is cancelled before the session map is emptied.
     */
    public void clear() {
        for (RequestSession session : sessions.values()) {
            Runnable tasks = timeoutTasks.remove(session.id);
            TaskScheduler.getInstance().cancel(tasks);

            if (session.connection != null) {
                session.connection.isReady();
            }
        }
        sessions.clear();
    }

    public Map<String, RequestSession> getSessions() {
        return sessions;
    }

    public interface Callback {

        void onSessionTimeout(RequestSession session);
    }
}
