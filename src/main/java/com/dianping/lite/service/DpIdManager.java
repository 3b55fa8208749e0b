/*
 * Keeps one process-wide device id, drawn from either a server request or the OneId library
 * depending on the dpid switch, and tells registered listeners when it changes. With the switch
 * on, the id is loaded from shared preferences and fetched asynchronously through requestDpid when
 * missing. saveDpid stores it, and OneId values serve only as a fallback. With the switch off,
 * resolveDpid asks OneId synchronously on each call. Both sources funnel into notifyDpidChanged,
 * which reports every change to the monitor but passes it to listeners only when the source
 * matches the switch state.
 */
package com.dianping.lite.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.DataRequest;
import com.dianping.dataservice.RequestListener;
import com.dianping.dataservice.Response;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiRequestFactory;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.switches.SwitchManager;
import com.dianping.lite.LiteApplication;
import com.dianping.lite.init.AppEnvironment;
import com.dianping.monitor.MonitorService;
import com.dianping.util.Logger;
import com.dianping.util.ThreadUtils;
import com.meituan.android.common.unionid.oneid.OneIdHandler;
import com.meituan.android.common.unionid.oneid.cache.DpidCallback;

import java.util.ArrayList;
import java.util.List;

public class DpIdManager {
    public interface DpidChangeListener {
        public void onDpidChanged(String cur, String old);
    }

    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile DpIdManager instance;
    private DpIdManager() {
        // Preferences are read only if the switch is on at construction; if it turns on later,
        // dpid stays null until saveDpid fills it.
        if (SwitchManager.getInstance().isSwitchOn("dpid", false)) {
            Context ctx = LiteApplication.instance();
            String key = ctx.getPackageName();
            SharedPreferences pref = ctx.getSharedPreferences(key, Context.MODE_PRIVATE);
            dpid = pref.getString("dpid", null);
        }
        OneIdHandler.getInstance(LiteApplication.instance()).init();
        // OneId pushes arrive with an empty old value and source flag true, so with the switch off
        // they reach listeners, and with it on they only refresh the fallback.
        OneIdHandler.getInstance(LiteApplication.instance()).registerChangeListener(new DpidCallback() {
            @Override public void call(String s) {
                dpidFromOneId = s;
                notifyDpidChanged(true,"",s);
            }
        });
    }

    public static DpIdManager getInstance() {
        if (instance == null) {
            synchronized (DpIdManager.class) {
                if (instance == null) {
                    instance = new DpIdManager();
                }
            }
        }
        return instance;
    }

    public String getDpid() {
        return resolveDpid(true);
    }
    public String getCachedDpid() {
        return dpid;
    }
    public String resolveDpid(boolean forceRequest) {
        if (SwitchManager.getInstance().isSwitchOn("dpid", false)) {
            // requestDpid only posts work to the handler, so on a first call dpid is usually still
            // null here and the OneId value, if any, is returned instead.
            if (dpid == null && forceRequest)
                requestDpid(false);
            if (dpid == null) {
                logDebug("getDpid hit dpid:" + dpid + " mDpidFromOne:" + dpidFromOneId);
                if (dpidFromOneId != null) {
                    return dpidFromOneId;
                }
            }
            return dpid;
        }else {
            return fetchOneIdDpid();
        }
    }
    private boolean oneIdMirrored;

    /**
     * Switch-off path. It fetches the OneId value synchronously, and the listener registered on
     * the first call mirrors later OneId changes into dpid.
     */
    private String fetchOneIdDpid() {
        // Without this guard every switch-off call would add another mirror listener to the list.
        if (!oneIdMirrored) {
            oneIdMirrored = true;
            addListener(new DpidChangeListener() {

                @Override
                public void onDpidChanged(String cur, String old) {
                    dpid = cur;
                }
            });
        }
        dpidFromOneId = OneIdHandler.getInstance(LiteApplication.instance())
                .getOneIdByDpid(AppEnvironment.getUuid(),
                        AppEnvironment.getAndroidId(LiteApplication.instance()), AppEnvironment.getSerialNumber(),
                        AppEnvironment.getWifiMac(),AppEnvironment.getDeviceId());
        logDebug("getOneIdByDpid mDpidFromOne : " + dpidFromOneId);
        return dpidFromOneId;
    }

    private void saveDpid(String newDpid) {
        // Null or empty values, such as a response lacking DPID, are ignored so a stored id is
        // never erased.
        if (TextUtils.isEmpty(newDpid)) return;
        if (!newDpid.equals(dpid)) {
            String oldDpid = dpid;
            dpid = newDpid;
            Context ctx = LiteApplication.instance();
            String key = ctx.getPackageName();
            SharedPreferences pref = ctx.getSharedPreferences(key, Context.MODE_PRIVATE);
            // apply writes asynchronously; dpid is already updated in memory, so readers see the
            // new value before the file holds it.
            pref.edit().putString("dpid", newDpid).apply();
            // Source flag false: listeners hear of this change only while the switch is on.
            notifyDpidChanged(false,oldDpid,newDpid);
        }
    }
    private volatile MApiRequest pendingRequest;
    /**
     * Returns without work when the switch is off, when dpid is known and force is false, or while
     * an earlier request is still pending. The URL is built and the call started on the handler's
     * looper, not the caller's thread.
     */
    public synchronized void requestDpid(boolean force) {
        if (SwitchManager.getInstance().isSwitchOn("dpid", false)) {
            if (!force && dpid != null) return;
            if (pendingRequest != null) return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    StringBuilder url = new StringBuilder("https://m.api.listings.example/getdpid.bin");
                    url.append("?imei=").append(AppEnvironment.getImei());
                    url.append("&uuid=").append(AppEnvironment.getUuid());
                    url.append("&androidid=").append(AppEnvironment.getAndroidId(LiteApplication.instance()));
                    url.append("&serialnumber=").append(AppEnvironment.getSerialNumber());
                    url.append("&wifimac=").append(AppEnvironment.getWifiMac());
                    pendingRequest = MApiRequestFactory.createRequest(url.toString(), CacheType.DAILY);
                    LiteApplication.instance().mapiService().exec(pendingRequest, new RequestListener() {
                        @Override
                        public void onRequestFailed(DataRequest request, Response response) {
                            onFailure((MApiRequest) request, (MApiResponse) response);
                        }

                        @Override
                        public void onRequestFinish(DataRequest request, Response response) {
                            onSuccess((MApiRequest) request, (MApiResponse) response);
                        }

                        public void onSuccess(MApiRequest apiRequest, MApiResponse apiResponse) {
                            // Clearing pendingRequest in both callbacks lets a later requestDpid
                            // try again.
                            pendingRequest = null;
                            DPObject response = (DPObject)apiResponse.result();
                            String dpid = response.getString("DPID");
                            saveDpid(dpid);
                            logDebug("getdpid.bin, DPID=" + dpid);
                        }

                        public void onFailure(MApiRequest apiRequest, MApiResponse apiResponse) {
                            pendingRequest = null;
                            logDebug("getdpid.bin fail!");
                        }
                    });
                }
            });
        }
    }

    private final List<DpidChangeListener> listeners = new ArrayList<DpidChangeListener>();
    private void notifyDpidChanged(boolean isFormOneId,String old,String cur) {
        boolean dpidSwitchOn = SwitchManager.getInstance().isSwitchOn("dpid", false);
        // Worked cases: OneId (true) with switch off (false) gives true and listeners run.
        // saveDpid (false) with switch on (true) gives true. OneId with switch on, or saveDpid
        // with switch off, gives false and only the monitor hears of it.
        boolean isCategorySame  = isFormOneId ^ dpidSwitchOn;
        reportDpidMonitor(isFormOneId,isCategorySame,cur);
        if (isCategorySame) {
            // Listeners run on the notifying thread while the list lock is held, so addListener
            // from another thread waits until they finish.
            synchronized (listeners) {
                for (int i = 0; i < listeners.size(); i++) {
                    DpidChangeListener listener = listeners.get(i);
                    listener.onDpidChanged(cur, old);
                }
            }
        }
    }
    private MonitorService monitor;
    private void reportDpidMonitor(boolean isFormOneId,boolean isSucceed,String cur) {
        final String cid = (isFormOneId ? "shop.example/oneidhandler.call" : "shop.example/setdpid.call");
        final int badCategoty = isSucceed ? 10 : 20;
        // The category adds 10 for a delivered change or 20 for a suppressed one to 1 for a value,
        // 2 for null or 3 for empty. A OneId value "abc" arriving with the switch on gives 20 + 1
        // = 21.
        final int hitCategory = (cur == null ? 2 : (cur.equals("") ? 3 : 1));
        final int category = badCategoty + hitCategory;
        // The monitor is looked up lazily and retried on each report until found; while absent,
        // the report is only logged.
        if (monitor == null ) { monitor = (MonitorService) LiteApplication.instance().getService("monitor"); }
        if (monitor != null) {
            monitor.pv4(System.currentTimeMillis(), cid, 0, 0, category, 0, 0, 0, null, null);
        }
        logDebug( "monitorDpid : "+ cid + " " + category);
    }
    private void logDebug(String str) {
        Logger.debug("DpIdManager",str);
    }
    private String dpid = null;
    private String dpidFromOneId = null; // Cache OneId 的值
    private Handler handler = new Handler(ThreadUtils.getLooper());

    public void addListener(DpidChangeListener listener) {
        // Null listeners are dropped; duplicates are kept, and each copy is called on every
        // notification.
        if (listener != null) {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }
    }
}
