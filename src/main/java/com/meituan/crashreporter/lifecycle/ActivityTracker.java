/*
 * Application-wide activity lifecycle observer. It keeps a rolling log of the last 20 activity
 * events as "ClassName_event" strings, tracks the last resumed page, and tells ForegroundListeners
 * when the app moves between foreground and background. Foreground state lives in activityRef:
 * stopping the most recently started activity clears it and signals background, and the next start
 * finds it null and signals foreground. The history and currentPage are static, so dumpHistory
 * needs no instance.
 */
package com.meituan.crashreporter.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.meituan.crashreporter.CrashReporter;
import com.meituan.crashreporter.util.AppInfo;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Activity状态跟踪器
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * 记录activity相关的事件
     */
    private static LinkedList<String> history = new LinkedList<>();

    //弱引用，当Activity销毁时，weakReference.get方法返回的就是null了
    private WeakReference<Activity> activityRef = new WeakReference<>(null);

    /**
     * Copy-on-write, so the notify loops iterate over a snapshot, and listeners can be added or
     * removed from another thread during a notification.
     */
    private final List<ForegroundListener> listeners = new CopyOnWriteArrayList<>();

    public static String currentPage = "";

    private ActivityTracker() {
        // Construction requires the reporter's context to already be the Application. Any other
        // context, or null, throws IllegalArgumentException, because registering lifecycle
        // callbacks needs an Application.
        Context context = CrashReporter.getInstance().getContext();
        if (context instanceof Application) {
            //给全局的Application注册生命周期监听函数
            ((Application) context).registerActivityLifecycleCallbacks(this);
        } else {
            throw new IllegalArgumentException("context参数必须是Application类型");
        }
    }

    /**
     * 记录Activity创建事件及其Intent信息
     *
     * @param activity
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The event text depends on which parts exist. With data "x" and one extra a=1 it becomes
        // create{data=x(extras=a:1,), flags=0x…}; with only the extra it becomes
        // create(extras=a:1,). Flags are printed only when data is present.
        StringBuilder builder = new StringBuilder("create");

        //当startActivity(Intent)我们所需要传递的参数
        Intent intent = activity.getIntent();
        String data = "";
        try {
            // An intent without data makes getData return null. The resulting exception is caught
            // and data stays empty.
            data = intent.getData().toString();
        } catch (Throwable e) {
        }
        if (!TextUtils.isEmpty(data)) {
            builder.append("{");
            builder.append("data=");
            builder.append(data);
        }
        StringBuilder bundleBuilder = new StringBuilder();
        try {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    bundleBuilder.append(key);
                    bundleBuilder.append(":");
                    bundleBuilder.append(bundle.get(key));
                    bundleBuilder.append(",");
                }
            }
        } catch (Throwable e) {
        }
        String bundleString = bundleBuilder.toString();
        if (!TextUtils.isEmpty(bundleString)) {
            builder.append("(extras=");
            builder.append(bundleString);
            builder.append(")");
        }
        if (!TextUtils.isEmpty(data)) {
            builder.append(", flags=0x");
            builder.append(Integer.toHexString(intent.getFlags()));
            builder.append("}");
        }
        recordActivityEvent(activity, builder.toString());
    }

    /**
     * 将当前的Activity 转换为弱引用
     *
     * @param activity
     */
    @Override
    public void onActivityStarted(Activity activity) {
        recordActivityEvent(activity, "start");
        // activityRef starts as an empty WeakReference rather than null, so this branch runs only
        // after onActivityStopped has cleared it.
        if (activityRef == null) {
            notifyForeground();
        }
        activityRef = new WeakReference<Activity>(activity);
    }

    /**
     * 给ActivityTracker静态变量赋值,获取当前Activity的pageName
     *
     * @param activity
     */
    @Override
    public void onActivityResumed(Activity activity) {
        recordActivityEvent(activity, "resume");
        currentPage = AppInfo.getActivityName(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        recordActivityEvent(activity, "pause");
    }

    /**
     * 当前Activity停止时通知进入后台
     *
     * @param activity
     */
    @Override
    public void onActivityStopped(Activity activity) {
        recordActivityEvent(activity, "stop");
        // Only a stop of the most recently started activity counts as going to the background.
        // Stops of older activities in the stack leave the state unchanged.
        if (activityRef != null && activityRef.get() == activity) {
            notifyBackground();
            activityRef = null;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        recordActivityEvent(activity, "destroy");
    }

    private void notifyForeground() {
        for (ForegroundListener listener : listeners) {
            listener.onForeground();
        }
    }

    private void notifyBackground() {
        for (ForegroundListener listener : listeners) {
            listener.onBackground();
        }
    }

    private static void recordActivityEvent(Activity activity, String event) {
        if (activity != null) {
            addRecord(activity.getClass().getName() + "_" + event);
        }
    }

    /**
     * 添加事件
     *
     * @param record
     */
    public static void addRecord(String record) {
        synchronized (ActivityTracker.class) {
            //防止record过多,超过20个记录
            while (history.size() >= 20) {
                history.poll();
            }
            history.offer(record);
        }
    }

    /**
     * 返回事件历史的快照
     */
    public static String dumpHistory() {
        // Each entry is followed by a semicolon, so two events produce A_create;A_start; as
        // output. Any failure while iterating returns an empty string instead of a partial dump.
        StringBuilder stringBuilder = new StringBuilder("");
        try {
            synchronized (ActivityTracker.class) {
                for (String each : history) {
                    stringBuilder.append(each);
                    stringBuilder.append(";");
                }
            }
        } catch (Throwable e) {
            return "";
        }
        return stringBuilder.toString();
    }

}
