/*
 * Sends each log line to the listener registered by init, labelled with the calling class's name.
 * info and error fix the level at normal or error, reject a null class, and pass to dispatchLog.
 * dispatchLog drops empty messages and joins the class name with a formatted tag. It then calls
 * each listener with the extended signature when the class is a Throwable subtype and the listener
 * supports it, otherwise with the simple one. The stored application context is what the config
 * writers read through getContext.
 */
package com.dianping.codelog;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.codelog.config.LogConfig;
import com.dianping.codelog.config.TagFormatter;
import com.dianping.codelog.listener.CodeLogListener;
import com.dianping.codelog.listener.ExtendedCodeLogListener;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class CodeLog {

    private static Context context;

    private static CodeLogCallback listener;

    /**
     * init adds the only listener this class registers, and listeners are called in list order.
     */
    private static ArrayList<CodeLogListener> listeners = new ArrayList<>();

    private static final String TAG = "b";

    /**
     * compareAndSet lets exactly one caller win, even when init runs on several threads at once.
     */
    private static AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Keeps the application context, which the writers read, and the listener told of every line.
     * Only the first call counts.
     */
    public static void init(Context context, CodeLogListener sink) {
        if (initialized.compareAndSet(false, true)) {
            // Keeps the application context instead of the given one, so an Activity passed in is
            // not held by a static field.
            CodeLog.context = context.getApplicationContext();
            listeners.add(sink);
        }
    }

    public static CodeLogCallback getListener() {
        return listener;
    }

    public static void info(Class clazz, String msg){
        // info passes an empty tag and error passes null; both go through TagFormatter before use.
        infoWithTag(clazz, "", msg);
    }

    public static void error(Class clazz, String msg){
        errorWithTag(clazz, null, msg);
    }

    public static void infoWithTag(Class clazz, String tag, String msg){
        // A null class is rejected here because dispatchLog calls methods on it.
        if(clazz == null){
            throw new NullPointerException("clazz can not null...");
        }
        dispatchLog(LogConfig.getNormalLevel(), clazz, tag, msg);
    }

    public static void errorWithTag(Class clazz, String tag, String msg){
        if(clazz == null){
            throw new NullPointerException("clazz can not null...");
        }
        dispatchLog(LogConfig.getErrorLevel(), clazz, tag, msg);
    }

    private static void dispatchLog(String level, Class clazz, String tag, String msg){
        // A null or empty message is dropped before any formatting, as is every line logged before
        // init.
        if(listeners == null || listeners.isEmpty() || TextUtils.isEmpty(msg)){
            return;
        }
        // True when the logging class is Throwable or a subclass of it, not when the message came
        // from an exception.
        boolean isThrowableOne = Throwable.class.isAssignableFrom(clazz);
        String realTag = TagFormatter.format(tag);
        String className;
        // With class com.a.Foo and a tag that formats to "net", listeners receive
        // "com.a.Foo::net"; an empty formatted tag gives just "com.a.Foo".
        if(TextUtils.isEmpty(realTag)){
            className = clazz.getName();
        }else {
            className = clazz.getName() + "::" + realTag;
        }
        for(int index = 0; index < listeners.size(); index ++){
            // Both conditions must hold; a Throwable class logged to a plain listener, or an
            // extended listener fed an ordinary class, takes the simple path.
            if(isThrowableOne && (listeners.get(index) instanceof ExtendedCodeLogListener)){
                dispatchExtended((ExtendedCodeLogListener) listeners.get(index), level, className, msg, isThrowableOne);
            }else {
                dispatchSimple(listeners.get(index), level, className, msg);
            }
        }
    }

    private static void dispatchExtended(ExtendedCodeLogListener listener, String level, String className, String msg, boolean isThrowable){
        if(listener == null){
            return;
        }
        // The level is matched case-insensitively against the two configured names, and any other
        // level reaches no callback.
        if(LogConfig.getNormalLevel().equalsIgnoreCase(level)){
            listener.onInfo(level, className, msg, isThrowable);
        }else if(LogConfig.getErrorLevel().equalsIgnoreCase(level)){
            listener.onError(level, className, msg, isThrowable);
        }
    }

    private static void dispatchSimple(CodeLogListener listener, String level, String className, String msg){
        if(listener == null){
            return;
        }
        if(LogConfig.getNormalLevel().equalsIgnoreCase(level)){
            listener.onInfo(level, className, msg);
        }else if(LogConfig.getErrorLevel().equalsIgnoreCase(level)){
            listener.onError(level, className, msg);
        }
    }

    public static Context getContext() {
        // Null until init has run, which makes DebuggableChecker report not debuggable.
        if(context == null){
            return null;
        }
        return context.getApplicationContext();
    }
}
