/*
 * Keeps a static table of numbered debug options, each with an on/off state, plus listeners that
 * react when an option is picked from a dialog. show2 builds one row per option from its label and
 * either the listener's description or the option's state text. A click passes the option to the
 * listener found for its key. invoke lets other code ask an enabled option to transform a value,
 * as the user-agent swap under key 0 does. Listeners register strongly or weakly, and a strong one
 * for the same key wins.
 */
package com.sankuai.meituan.android.knb.debug;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.SparseArray;

import com.dianping.titans.service.OfflineServiceManager;
import com.dianping.titansadapter.TitansConfig;
import com.sankuai.meituan.android.knb.KnbRuntime;
import com.sankuai.meituan.android.knb.R;
import com.sankuai.meituan.android.knb.network.NetworkLoader;

import java.lang.ref.WeakReference;

public final class DebugMenu {

    private static final SparseArray<DebugOption> options = new SparseArray<>();

    private static final SparseArray<DebugItemListener> listeners = new SparseArray<>();

    /**
     * Weak entries let a listener register without being kept alive by this static table; once
     * collected, findItem yields null for it.
     */
    private static final SparseArray<WeakReference<DebugItemListener>> weakListeners = new SparseArray<>();

    /**
     * Shared by keys 0, 3 and 4. Selecting an option toggles it, and for keys 3 and 4 also copies
     * the new state into the matching global flag.
     */
    private static final DebugItemListener defaultListener = new DebugItemListener() {
        @Override
        public void onSelected(int key, DebugOption option) {
            option.toggle();

            // 3: AppMock, 4: 离线化调试
            if (key == 3) {
                NetworkLoader.enabled = option.enabled;
            } else if (key == 4) {
                OfflineServiceManager.debugEnabled = option.enabled;
            }
        }

        @Override
        public String describe(int key) {
            // Only key 0 has a description; null for the others makes the dialog fall back to the
            // on/off text.
            if (key == 0) {
                return "will use: " + TitansConfig.current();
            }
            return null;
        }
    };

    public interface DebugItemListener {
        void onSelected(int key, DebugOption option);

        String describe(int key);
    }

    public static class DebugOption {
        final String label;

        boolean enabled;

        DebugOption(String label) {
            this.label = label;
        }

        public final boolean toggle() {
            enabled = !enabled;

            return enabled;
        }

        <T> T invoke(Class<T> cls, Object... params) {
            // Base options transform nothing; only the key 0 option overrides this.
            return null;
        }

        public String getStateText() {
            return enabled ? "开" : "关";
        }
    }

    static {
        try {
            addOption(0, new DebugOption("TitansX/TitansNoX UA转换") {
                // Holds the first converted value, which is returned on every later call
                // regardless of params. For example, "X TitansX" becomes "X TitansNoX" and stays
                // cached.
                String converted;

                @Override
                public <T> T invoke(Class<T> cls, Object... params) {
                    if (!TextUtils.isEmpty(converted)) {
                        return cls.cast(converted);
                    }

                    // params[0] must be a String; a missing or wrong argument throws, which
                    // invoke(int, ...) swallows outside debug builds.
                    String ua = (String) params[0];

                    if (ua.contains("TitansX")) {
                        ua = ua.replaceAll("TitansX", "TitansNoX");
                    } else if (ua.contains("TitansNoX")) {
                        ua = ua.replaceAll("TitansNoX", "TitansX");
                    }

                    converted = ua;

                    return cls.cast(ua);
                }
            }, defaultListener);
            // Keys 1 and 2 have no default listener, so clicking them does nothing until a
            // listener is registered.
            addOption(1, new DebugOption("刷新"), null);
            addOption(2, new DebugOption("复制URL"), null);
            addOption(3, new DebugOption("AppMock"), defaultListener);
            addOption(4, new DebugOption("离线化调试"), defaultListener);
        } catch (Throwable t) {
            if (KnbRuntime.isDebug()) {
                throw t;
            }
        }
    }

    public static void registerItem(int key, DebugItemListener listener) {
        listeners.put(key, listener);
    }

    public static void registerWeakItem(int key, DebugItemListener listener) {
        weakListeners.put(key, new WeakReference<>(listener));
    }

    /**
     * Strong registrations are checked before weak ones, so a strong listener shadows a weak one
     * for the same key.
     */
    private static DebugItemListener findItem(int key) {
        DebugItemListener item = listeners.get(key);

        if (item != null) {
            return item;
        }

        WeakReference<DebugItemListener> ref = weakListeners.get(key);

        if (ref != null) {
            return ref.get();
        }

        return null;
    }

    private static void addOption(int key, DebugOption option, DebugItemListener listener) {
        options.put(key, option);

        if (listener != null) {
            registerItem(key, listener);
        }
    }

    public static <T> T invoke(int key, Class<T> cls, Object... params) {
        try {
            DebugOption option = options.get(key);

            // Unknown or disabled options return null, meaning no transformation.
            if (option != null && option.enabled) {
                return option.invoke(cls, params);
            }
        } catch (Throwable throwable) {
            if (KnbRuntime.isDebug()) {
                throw throwable;
            }
        }

        return null;
    }

    // 显示调试选项对话框
    public static void show2(Activity act) {
        if (act == null) {
            if (KnbRuntime.isDebug()) {
                throw new NullPointerException();
            }

            return;
        }

        // SparseArray iterates in ascending key order, so row i corresponds to keyAt(i). The click
        // handler relies on this mapping staying the same while the dialog is open.
        String[] labels = new String[options.size()];
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < labels.length; i++) {
            if (i > 0) {
                // The builder is reused across rows and cleared before each one.
                sb.delete(0, sb.length());
            }

            sb.append(options.valueAt(i).label);

            int key = options.keyAt(i);

            DebugItemListener item = findItem(key);

            String desc = null;

            if (item != null) {
                desc = item.describe(key);
            }

            // Example: AppMock has no description, so its row reads "AppMock", a newline, then its
            // state text.
            if (desc == null) {
                desc = options.valueAt(i).getStateText();
            }

            if (!TextUtils.isEmpty(desc)) {
                sb.append('\n').append(desc);
            }

            labels[i] = sb.toString();
        }

        new AlertDialog.Builder(act).setTitle(act.getString(R.string.knb_debug_title)).setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int key = options.keyAt(which);

                DebugItemListener item = findItem(key);

                if (item != null) {
                    item.onSelected(key, options.valueAt(which));
                }
            }
        }).show();
    }
}
