/*
 * Starts the push service and keeps it in step with the app's foreground state. init registers two
 * third-party push providers, initializes PushServiceSwitch, and installs a lifecycle listener
 * that records whether the app is in the foreground. start then launches the service either
 * directly or, on Android O and later while in the foreground, through a private looper thread.
 * Later foreground and background changes are posted to that thread as messages 2 and 3, so the
 * service calls run one after another on a single thread.
 */
package com.dianping.lite.init;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dianping.base.push.pushservice.PushServiceSwitch;
import com.dianping.codelog.CodeLog;
import com.dianping.lite.LiteApplication;

import java.util.concurrent.atomic.AtomicBoolean;

public class PushLifecycleInitTask extends InitTask {
    private PushHandlerThread pushThread = null;
    /**
     * Starts as true, so a start() call before any lifecycle callback treats the app as being in
     * the foreground.
     */
    private AtomicBoolean foreground = new AtomicBoolean(true);

    public PushLifecycleInitTask(LiteApplication application) {
        super(application);
    }

    @Override
    public void init() {
        PushServiceSwitch.registerThirdPartyPush(application, new com.dianping.xiaomipush.XiaomiPush("YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY"));
        PushServiceSwitch.registerThirdPartyPush(application, new com.dianping.huaweipush.HuaweiPush(application));
        // From O on, the service is limited to the foreground, which matches the thread path in
        // start and the messages sent from the lifecycle callbacks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PushServiceSwitch.setForegroundOnly(true);
        }

        PushServiceSwitch.init(application, new PushEnvironment(), "YOUR_PUSH_PASSWORD", 248);

        application.registerActivityLifecycleCallbacks(new ForegroundListener() {
            private boolean started = false;

            @Override
            public void applicationStart(Activity activity) {
                super.applicationStart(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                super.onActivityCreated(activity, savedInstanceState);
            }

            @Override
            public void applicationEnterForeground(Activity activity) {
                foreground.set(true);
                Log.e("push", "applicationEnterForeground");
                // Below O, only the flag changes here and no message is sent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    sendForegroundMessage();
                }
            }

            @Override
            public void applicationEnterBackground(Activity activity) {
                // This flag is the one start reads. Going to the background before start runs
                // makes start launch the service directly, with no thread.
                foreground.set(false);
                Log.e("push", "applicationEnterBackground");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    sendStopMessage();
                }
            }
        });
    }

    @Override
    public void start() {
        // Below O, or when the app is already in the background, the service starts synchronously
        // on the calling thread and no push thread is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && foreground.get()) {
            ensureThread();
            sendStartMessage();
        } else {
            PushServiceSwitch.startPushService(application);
        }
    }

    /**
     * Repeated calls from one thread create at most one push thread.
     */
    private void ensureThread() {
        if (pushThread == null) {
            pushThread = new PushHandlerThread();
            pushThread.start();
        }
    }

    private void sendStartMessage() {
        // The handler is assigned inside the new thread's run, so right after ensureThread it may
        // still be null. In that case the service is started directly instead of being queued.
        if (pushThread == null || pushThread.handler == null) {
            PushServiceSwitch.startPushService(application);
            return;
        }
        Message msg = new Message();
        msg.what = 1;
        pushThread.handler.sendMessage(msg);
    }

    private void sendStopMessage() {
        // Stop and foreground messages are dropped when no thread or handler exists yet, for
        // example before start has run or when start took the direct path.
        if (pushThread == null || pushThread.handler == null) {
            return;
        }
        Message msg = new Message();
        msg.what = 3;
        pushThread.handler.sendMessage(msg);
    }

    private void sendForegroundMessage() {
        if (pushThread == null || pushThread.handler == null) {
            return;
        }
        Message msg = new Message();
        msg.what = 2;
        pushThread.handler.sendMessage(msg);
    }

    private class PushHandlerThread extends Thread {
        private volatile Handler handler = null;
        private boolean pushActive;

        @Override
        public void run() {
            Looper.prepare();
            // The handler is created on this thread's own looper, so messages 1, 2 and 3 are
            // handled in order here. The volatile field makes the handler visible to the posting
            // threads once it is assigned.
            handler = new Handler(Looper.myLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1:
                            PushServiceSwitch.startPushService(application);
                            CodeLog.info(PushLifecycleInitTask.class, "asyncInit startPushService");
                            break;
                        case 2:
                            PushServiceSwitch.setInBackground(false);
                            CodeLog.info(PushLifecycleInitTask.class, "applicationEnterForeground startPushService");
                            pushActive = true;
                            break;
                        // pushActive becomes true only when message 2 is handled, so a message 3
                        // that arrives before any message 2, such as right after message 1,
                        // changes nothing.
                        case 3:
                            if (pushActive) {
                                PushServiceSwitch.setInBackground(true);
                                CodeLog.info(PushLifecycleInitTask.class, "applicationEnterBackground stopPushServiceAndAutoWakeup");
                                pushActive = false;
                            }
                            break;
                        default:
                            break;
                    }
                    super.handleMessage(msg);
                }
            };
            // Loops for the life of the thread, since nothing here quits the looper.
            Looper.loop();
        }
    }
}
