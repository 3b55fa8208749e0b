/*
 * Runs an Android service that downloads an update package through the system DownloadManager,
 * checks its SHA-1 and reports progress and outcome to the shared UpdateManager. A DOWNLOAD start
 * command checks the URL host, picks internal or external storage by free space and permission,
 * and enqueues a request. A 500 ms Rx poll then feeds progress, while a completion receiver reads
 * the final status. On success the file is hashed on a one-thread executor and the result is
 * posted to a handler that shows a completion dialog or a retry notification and stops the
 * service. A CANCEL command removes the active download and stops the poll and the receiver.
 */
package com.dianping.update;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.dianping.codelog.CodeLog;
import com.dianping.update.b.UpdateListener.UpdateChoice;
import com.dianping.update.b.UpdateListener.UpdateStatus;
import com.dianping.update.a.UpdateManager;
import com.dianping.update.a.Updater;
import com.dianping.update.b.UpdateSettings;
import com.dianping.update.d.ApkInstaller;
import com.dianping.update.d.Sha1Verifier;
import com.dianping.util.ForegroundHelper;
import com.dianping.util.PermissionHelper;
import com.dianping.util.TimeUtils;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import java.io.File;
import java.net.URI;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Tracks one download per instance: each DOWNLOAD command overwrites downloadId, storageLocation
 * and the poll subscription, so a later start replaces what an earlier one was tracking.
 */
public class DownLoadService extends Service {

    private static final String TAG = "DownLoadService";

    // 允许的下载域名
    private static String[] validHosts = {"download.example"};

    /**
     * Created in onCreate. A task submitted while the single worker is busy and the queue is full
     * runs on the submitting thread, which for verifyApk is the receiver's main thread.
     */
    ThreadPoolExecutor executor;
    Subscription downloadSubscription;
    /**
     * Reads false only between onCreate and onDestroy of an instance.
     */
    public static boolean serviceDestroyed = true;

    // 下载任务类型
    private int downloadType;

    //应用名称
    private String appName = "";

    // 下载id
    private long downloadId;

    // 默认的安装包文件名前缀
    public static String apkNamePrefix;
    // 当前下载阶段存放位置是内置存储还是外部存储
    private int storageLocation;
    // 下载管理器
    private DownloadManager downloadManager;
    // 当前下载的ID，无下载时为 -1
    private long activeDownloadId = -1;
    // 存放下载信息
    private SharedPreferences prefs;

    /**
     * Built on the first showNotification call and then reused, so every later message rewrites
     * the same RemoteViews.
     */
    private Notification notification;
    private NotificationManager notificationManager;
    // 下载完成消息的接收器
    private BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast's extras are not read; checkDownloadStatus looks the download up again
            // by the downloadId field.
            checkDownloadStatus();
        }
    };
    /**
     * Shared by the poll and the completion check; both re-apply the id filter before querying.
     */
    private DownloadManager.Query query;
    private Context baseContext;
    /**
     * Kept so that buildRetryIntent and the failure log reuse the URL of the last start command.
     */
    private String downloadUrl;

    // 下载开始的时间戳
    private long startTimestamp;

    private Handler handler;
    private Dialog completeDialog;
    /**
     * Last percentage read by the poll; the failure path publishes it so the shared progress stays
     * where the download stopped.
     */
    private int downloadProgress;

    public DownLoadService() {
        // Created without an explicit Looper, so it binds to the thread that constructs the
        // service, which is the main thread for an Android service. The dialog and notification
        // work for a check result therefore runs there. A null message counts as what 0 and, like
        // every value other than 8, takes the success branch.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 8 表示校验失败，9 表示校验成功
                if ((msg != null ? msg.what : 0) == 8) {
                    CodeLog.error(DownLoadService.class, "check download file fail");
                    showNotification(appName + "更新", "校验文件失败", true,
                            buildRetryIntent());

                    // The monitor is optional; each report in this class is skipped when it is
                    // null.
                    if (getUpdateManager().getMonitor() != null) {
                        getUpdateManager().getMonitor().pv4(0, "home_update", 0, 0,
                                402, 0, 0,
                                getElapsedTime(), null, null);
                    }
                    // Removes the file at whatever path getInstallPath reads from preferences.
                    ApkInstaller.deleteFile(getInstallPath().getPath());

                    // Both outcomes set progress to 100 before publishing the final status.
                    UpdateManager.getInstance().getProgressState().setProgress(100);
                    getUpdateManager().setStatus(UpdateStatus.DOWNLOAD_FAIL);
                } else {
                    Log.d(TAG, "check download file success");

                    if (getUpdateManager().getMonitor() != null) {
                        getUpdateManager().getMonitor().pv4(0, "home_update", 0, 0,
                                201, 0, 0,
                                getElapsedTime(), null, null);
                    }
                    // Removes the "verifying" notification that verifyApk posted, which uses the
                    // same (int) downloadId id.
                    cancelNotification();
                    UpdateManager.getInstance().getProgressState().setProgress(100);

                    getUpdateManager().setStatus(UpdateStatus.DOWNLOAD_SUCCESS);

                    // The completion dialog appears only if an activity is currently registered;
                    // otherwise success is reported through the status alone.
                    if (UpdateManager.getInstance().getCurrentActivity() != null) {
                        completeDialog = UpdateHelper.createDialog(UpdateManager.getInstance().getCurrentActivity(), UpdateChoice.COMPLETE);
                        completeDialog.show();
                    }
                }
                // Every verification result ends the service, after the status has been published.
                stopSelf();
            }
        };
    }

    @Override
    public void onCreate() {
        super.onCreate();
        baseContext = getBaseContext();
        CodeLog.info(DownLoadService.class, "onCreate");

        serviceDestroyed = false;
        // One worker and a queue of 4: with the worker busy and 4 tasks waiting, a sixth
        // submission runs on the caller's thread instead of being rejected.
        executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                new ArrayBlockingQueue(4), new ThreadPoolExecutor.CallerRunsPolicy());
        // On Android O and later the call is delegated to ForegroundHelper. Older versions pass an
        // empty Notification, and any Throwable is only printed so that startup continues.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ForegroundHelper.startForeground(this);
        } else {
            try {
                startForeground(0, new Notification());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // Private preferences shared by saveDownloadState, saveAutoWifi, ApkCheckTask and
        // getInstallPath.
        prefs = getSharedPreferences("app_update", Context.MODE_PRIVATE);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // appName stays empty when the update info has none; it prefixes notification titles and
        // log lines.
        if (getUpdateManager().getUpdateInfo().appName != null) {
            appName = getUpdateManager().getUpdateInfo().appName;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.d(TAG, "intent=" + intent + " action=" + (intent == null ? "null" : intent.getAction()) + " flags=" + flags + " startId=" + startId);

        // Fetched on every start command, so it is set before either the CANCEL or the DOWNLOAD
        // branch runs.
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        // START_STICKY lets the system restart the service with a null intent; that case does
        // nothing and returns.
        if (intent != null) {

            Bundle bundle = intent.getExtras();
            // With no extras the URL is empty, which isValidUrl rejects, and the type defaults to
            // 1. With extras but no type key, getInt returns 0.
            this.downloadUrl = bundle != null ? bundle.getString("url") : "";
            downloadType = bundle != null ? bundle.getInt("type") : 1;

            // The command comes from the action extra, not from Intent.getAction().
            String action = bundle != null ? bundle.getString("action") : "";
            String downloadPath = bundle != null ? bundle.getString("path") : "";
            String downloadName = bundle != null ? bundle.getString("name") : "";

            if ("com.dianping.app.SystemUpgradeService.CANCEL".equals(action)) {
                // activeDownloadId is -1 when nothing is in flight, including after completion, so
                // a late cancel only stops the service.
                if (activeDownloadId != -1) {
                    long cancelId = activeDownloadId;
                    CodeLog.info(DownLoadService.class, "cancel download " + cancelId);
                    try {
                        // Removing the download, stopping the poll and unregistering the receiver
                        // share one try; an exception from any step skips the rest and is logged.
                        downloadManager.remove(activeDownloadId);
                        if (!downloadSubscription.isUnsubscribed()) {
                            downloadSubscription.unsubscribe();
                        }
                        this.unregisterReceiver(downloadCompleteReceiver);

                    } catch (Exception e) {
                        String exception = e.toString();
                        CodeLog.error(DownLoadService.class, "Update cancel fail,Exception is:" + exception);
                    }
                }
                // The service stops on cancel whether or not a download was active.
                stopSelf();

            } else if ("com.dianping.app.SystemUpgradeService.DOWNLOAD".equals(action)) {
                int type = this.downloadType;
                CodeLog.info(DownLoadService.class, "start app update service, type =  " + type);

                // Start time for getElapsedTime, which is passed with every monitor report of this
                // attempt.
                startTimestamp = TimeUtils.now();
                startDownload(this.downloadUrl, downloadPath, downloadName);
            }

        }
        return START_STICKY;
    }


    @Override
    public void onDestroy() {
        CodeLog.info(DownLoadService.class, "downLoadService onDestroy");
        serviceDestroyed = true;
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // 下载开始时进行下载校验，目录设定，回调设定等工作
    private void startDownload(String downloadUrl, String downloadPath, String downloadName) {
        // The URL is checked first, so an invalid address neither probes storage nor asks for
        // permission.
        if (!isValidUrl(downloadUrl)) {
            String prefix = appName;
            CodeLog.error(DownLoadService.class, prefix + " url is null or not valid");
            if (getUpdateManager().getMonitor() != null) {
                getUpdateManager().getMonitor().pv4(0, "home_update", 0, 0,
                        402, 0, 0, getElapsedTime(), null, null);
            }
            showNotification(appName + "更新", "非法下载地址", false,
                    null);
            stopSelf();
            return;
        }
        // 0 为内置存储，1 为外部存储
        if (hasEnoughSpace(0)) {
            // Internal storage (location 0) is tried first and needs no permission. External
            // storage (1) is used only if internal storage lacks 80 MB free and the external
            // volume has it.
            storageLocation = 0;
            enqueueDownload(downloadUrl, downloadPath, downloadName);
        } else if (hasEnoughSpace(1)) {
            //进一步请求sdcard读写权限
            if (hasStoragePermission()) {
                storageLocation = 1;
                enqueueDownload(downloadUrl, downloadPath, downloadName);
            } else {
                // Runs later, after the user answers. It repeats the enqueue or failure path with
                // the arguments captured from this call.
                PermissionHelper.PermissionCallback permissionCallback = new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                        // grantResults follows the order of the requested array, so index 0 is
                        // read and index 1 is write. Either one granted is accepted here, whereas
                        // hasStoragePermission needs both.
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                                || grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                            CodeLog.info(DownLoadService.class, "permisssion success,start download apk");
                            storageLocation = 1;
                            enqueueDownload(downloadUrl, downloadPath, downloadName);
                        } else {
                            CodeLog.info(DownLoadService.class, "download fail because permisssion fail");
                            if (getUpdateManager().getMonitor() != null) {
                                getUpdateManager().getMonitor().pv4(0, "home_update", 0, 0,
                                        401, 0, 0, getElapsedTime(), null, null);
                            }
                            showNotification("更新包无法下载", "请在手机的“设置->应用->" + appName
                                    + "->权限”选项中，允许" + appName + "访问您的存储空间", true, buildRetryIntent());
                            stopSelf();
                        }
                    }
                };

                // Both storage permissions are requested together, in the order the callback reads
                // them.
                PermissionHelper.getInstance().requestPermissions(this, 323, new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new String[]{
                        "应用升级需要访问手机存储空间权限",
                        ""}, permissionCallback);
            }
        } else {
            // Neither location has 80 MB free, so the service stops without enqueuing anything.
            CodeLog.info(DownLoadService.class, "download not has enough room");
            showNotification(Html.fromHtml("<font color=#ff0000>剩余空间不足</font>"),
                    "请确保存储空间大于80M", false, null);
            stopSelf();
        }
    }

    private void enqueueDownload(String downloadUrl, String appDownloadPath, String fileName) {
        // DownloadManager cannot run the request while the system download provider package is
        // disabled.
        if (isDownloadManagerEnabled()) {
            try {
                // Any exception from building, enqueuing or registering is logged and stops the
                // service; no notification is shown.
                enqueueDownloadRequest(downloadUrl, appDownloadPath, fileName);
            } catch (Exception e) {
                String exception = e.toString();
                CodeLog.error(DownLoadService.class, "Update downloadManager error:" + exception);

                Log.e(TAG, "Update downloadManager error");
                e.printStackTrace();
                stopSelf();
            }
        } else {
            Log.e(TAG, "User stop downloadManager");
            CodeLog.info(DownLoadService.class, "User stop downloadManager");

            // Only type 0 opens the download provider's app details screen; other types stop
            // without a prompt. NEW_TASK is needed to start an activity from a service context.
            if (downloadType == 0) {
                CodeLog.info(DownLoadService.class, "User stop downloadManager, go to com.android.providers.downloads");
                final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("package:" + "com.android.providers.downloads"));
                startActivity(intent);
            }

            stopSelf();
        }
    }

    private void enqueueDownloadRequest(String downloadUrl, String appDownloadPath, String fileName) {
        // typeNames gives a label for the log; an unmapped type logs an empty label.
        String typename = UpdateSettings.typeNames.containsKey(downloadType) ? UpdateSettings.typeNames.get(downloadType) : "";
        CodeLog.info(DownLoadService.class, "start download apk " + typename + " url:" + downloadUrl);

        final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        request.setAllowedOverRoaming(false);
        // Types 1 and 2 download over Wi-Fi only, while type 0 may use any network. Roaming is
        // disallowed for all types.
        if (downloadType == 2 || downloadType == 1) {
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        }
        // Only type 0 shows the system download notification.
        request.setNotificationVisibility(downloadType == 0 ? DownloadManager.Request.VISIBILITY_VISIBLE
                : DownloadManager.Request.VISIBILITY_HIDDEN);
        request.setTitle(appName + "更新");
        request.setVisibleInDownloadsUi(true);

        // 设置下载的路径
        // 如果用户手工设定路径
        if (TextUtils.isEmpty(appDownloadPath)) {
            // An empty path falls back to the standard Downloads directory name, used below as a
            // subdirectory of the chosen root.
            appDownloadPath = Environment.DIRECTORY_DOWNLOADS;
        }
        if (TextUtils.isEmpty(fileName)) {
            // The default file name is prefix + versionCode + ".apk"; for example, prefix upd and
            // versionCode 705 give upd705.apk.
            fileName = apkNamePrefix + getUpdateManager().getUpdateInfo().versionCode + ".apk";
        }

        // Location 1 writes to the shared public directory, which is why startDownload asked for
        // storage permission. Location 0 writes to this app's own external files directory.
        if (storageLocation == 1) {
            Log.d(TAG, "DOWNLOAD_LOCATION_EXTERNAL");
            request.setDestinationInExternalPublicDir(appDownloadPath, fileName);
        } else {
            Log.d(TAG, "DOWNLOAD_LOCATION_INTERNAL");
            request.setDestinationInExternalFilesDir(this, appDownloadPath, fileName);
        }

        // Records whether this download is the type 2 Wi-Fi kind before enqueuing.
        saveAutoWifi(downloadType == 2);
        if (getUpdateManager().getMonitor() != null) {
            getUpdateManager().getMonitor().pv4(0, "home_update", 0, 0, 100, 0, 0, getElapsedTime(), null, null);
        }

        // downloadId stays set after the download ends and serves as notification id and query
        // filter. activeDownloadId is reset to -1 on success or failure and gates cancel.
        downloadId = downloadManager.enqueue(request);
        activeDownloadId = downloadId;
        // Preferences, status, poll and receiver are set up only after enqueue returns an id,
        // because the poll and the completion check filter by it.
        saveDownloadState();
        getUpdateManager().setStatus(UpdateStatus.DOWNLOADING);

        startProgressPolling();

        // checkDownloadStatus unregisters it when the download succeeds or fails, and a CANCEL
        // command does the same.
        registerReceiver(downloadCompleteReceiver,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    // 临时保存下载信息 下载完成比对完成后 清除
    private void saveDownloadState() {
        prefs.edit()
                .putInt("versionCode", getUpdateManager().getUpdateInfo().versionCode)
                .putBoolean("isExter",
                        storageLocation == 1)
                .commit();
    }

    // 前台下载进度通知
    private void startProgressPolling() {

        // Shared with checkDownloadStatus; whichever runs first creates it.
        if (query == null) {
            query = new DownloadManager.Query();
        }
        query.setFilterById(downloadId);
        // A previous poll is stopped first, so repeated starts never leave two timers writing
        // progress.
        if (downloadSubscription != null && !downloadSubscription.isUnsubscribed()) {
            downloadSubscription.unsubscribe();
        }
        //<Long>是接收器所得到的数据类型  <Integer>是传过去的数据类型，<Long>在执行回调后变成了<Integer>
        downloadSubscription = Observable.interval(0L,
                500L, TimeUnit.MILLISECONDS).onBackpressureDrop().map(new Func1<Long, Integer>() {
            @Override
            public Integer call(Long tick) {
                // Runs off the main thread every 500 ms, starting at once; onBackpressureDrop
                // discards ticks the downstream is not ready for, and observeOn delivers results
                // on the main thread.
                Cursor c = downloadManager.query(query);
                if (c != null && c.moveToFirst()) {
                    int downloaded = c.getInt(c
                            .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    int total_size = c.getInt(c
                            .getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    c.close();
                    // Computed in float and then truncated; for example, 5,242,880 of 20,971,520
                    // bytes gives 0.25 × 100 = 25.
                    int progress = (int) ((float) downloaded / total_size * 100);
                    // Cached so ticks with no row can repeat it and the failure path can publish
                    // it.
                    downloadProgress = progress;
                    return progress;
                }

                // 查询不到时返回上次的进度
                if (c != null) {
                    c.close();
                }
                return downloadProgress;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Integer>() {
            @Override
            public void onStart() {
                super.onStart();
                Log.i("DownLoadService", "DownloadService: start download");
            }

            @Override
            public void onCompleted() {
                Log.i("DownLoadService", "DownloadService: complete download");
            }

            @Override
            public void onError(Throwable th) {
                // A polling error ends the subscription and is only logged; status and progress
                // are left as they are.
                CodeLog.errorWithTag(DownLoadService.class, "notifyDownloadProcess", th.toString());
            }

            @Override
            public void onNext(Integer integer) {
                // The progress state is updated without a null check everywhere in this class,
                // so the updater must always supply one. The status listener may be null.
                UpdateManager.getInstance().getProgressState().setProgress(integer);
                // Each tick reports DOWNLOADING with the percentage, even when the value has not
                // changed.
                if (getUpdateManager().getUpdateListener() != null) {
                    getUpdateManager().getUpdateListener().onUpdateStatusChanged(UpdateStatus.DOWNLOADING, integer);
                }
            }
        });
    }

    // 下载完成回调处理
    private void checkDownloadStatus() {
        if (query == null) {
            query = new DownloadManager.Query();
        }
        query.setFilterById(downloadId);
        Cursor c = downloadManager.query(query);
        // If no row matches the id, the cursor is just closed. Paused, pending and running states
        // are only logged and wait for a later broadcast.
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                    Log.d(TAG, "downStatus:STATUS_PAUSED:" + downloadId);
                    break;
                case DownloadManager.STATUS_PENDING:
                    Log.d(TAG, "downStatus:STATUS_PENDING:" + downloadId);
                    break;
                case DownloadManager.STATUS_RUNNING:
                    Log.d(TAG, "downStatus:STATUS_RUNNING:" + downloadId);
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    Log.d(TAG, "downStatus:STATUS_SUCCESSFUL:" + downloadId);
                    if (getUpdateManager().getMonitor() != null) {
                        getUpdateManager().getMonitor().pv4(0, "home_update", 0, 0,
                                200, 0, 0, getElapsedTime(), null, null);
                    }

                    // Cleared before verification, so a CANCEL arriving during the hash check only
                    // stops the service.
                    activeDownloadId = -1L;
                    // COLUMN_LOCAL_URI holds a file URI string, which ApkCheckTask turns back into
                    // a File.
                    final String fileUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    verifyApk(fileUri);

                    // Both terminal branches stop polling and unregister the receiver, so later
                    // broadcasts do not run this check again. The try keeps an unregister of a
                    // receiver that is not registered from throwing out of onReceive.
                    if (!downloadSubscription.isUnsubscribed()) {
                        downloadSubscription.unsubscribe();
                    }
                    try {
                        unregisterReceiver(downloadCompleteReceiver);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case DownloadManager.STATUS_FAILED:
                    Log.d(TAG, "downStatus:STATUS_FAILED:" + downloadId);
                    final String url = downloadUrl;
                    CodeLog.info(DownLoadService.class, "download apk file:" + url);
                    if (getUpdateManager().getMonitor() != null) {
                        getUpdateManager().getMonitor().pv4(0, "home_update", 0, 0,
                                400, 0, 0, getElapsedTime(), null, null);
                    }
                    activeDownloadId = -1;
                    // The retry button's PendingIntent restarts this service with the DOWNLOAD
                    // action.
                    showNotification("更新包下载失败", "请检查网络后重试", true, buildRetryIntent());
                    if (!downloadSubscription.isUnsubscribed()) {
                        downloadSubscription.unsubscribe();
                    }

                    UpdateManager.getInstance().getProgressState().setProgress(downloadProgress);
                    getUpdateManager().setStatus(UpdateStatus.DOWNLOAD_FAIL);
                    try {
                        unregisterReceiver(downloadCompleteReceiver);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Failure stops the service at once, whereas success waits for the
                    // verification handler to stop it.
                    stopSelf();
                    break;
                default:
                    break;
            }
        }
        c.close();
    }

    // apk校验
    private void verifyApk(String appDownloadFile) {
        showNotification(appName + "更新", "下载完成 正在校验...", false, null);
        // Free space at the same location is checked again before hashing, against the same 80 MB
        // threshold.
        if (!hasEnoughSpace(storageLocation)) {
            CodeLog.info(DownLoadService.class, "check apk not has enough room");
            showNotification(Html.fromHtml("<font color=#ff0000>剩余空间不足</font>"),
                    "请确保存储空间大于80M", false, null);
            getUpdateManager().setStatus(UpdateStatus.DOWNLOAD_FAIL);
            stopSelf();
            return;
        }
        // The hash runs on the executor and its result returns through handler messages; the
        // service keeps running until the handler calls stopSelf.
        executor.submit(new ApkCheckTask(appDownloadFile));
    }


    /**
     * Hashes the downloaded file against the SHA-1 from the update info and deletes the file on a
     * mismatch or on any exception.
     */
    private class ApkCheckTask implements Runnable {
        String apkPath;

        ApkCheckTask(String apkPath) {
            this.apkPath = apkPath;
        }

        @Override
        public void run() {
            Log.d(TAG, "start to check,path = " + apkPath);
            File newAPK = null;

            boolean result;
            try {
                // new URI fails on a malformed string, and new File(URI) rejects non-file URIs;
                // both go to the catch, which reports failure.
                newAPK = new File(new URI(apkPath));
                result = Sha1Verifier.verifySha1(newAPK, getUpdateManager().getUpdateInfo().downloadFileSha1);

                if (!result && newAPK != null && newAPK.exists()) {
                    //校验失败，删除更新包
                    newAPK.delete();
                }
            } catch (Exception e) {
                if (newAPK != null && newAPK.exists()) {
                    newAPK.delete();
                }
                result = false;
            }

            Log.d(TAG, "check result=" + result);

            if (result) {
                // The path is stored before the success message, so getInstallPath returns it once
                // the handler runs.
                prefs.edit().putString("installPath", apkPath).commit();
                handler.sendEmptyMessage(9);
            } else {
                handler.sendEmptyMessage(8);
            }
        }
    }


    /**
     * The retry intent carries url and type but no path or name, so a retry uses the default
     * directory and file name. Request code 0 with FLAG_UPDATE_CURRENT makes every retry the same
     * PendingIntent, with its extras replaced by the latest call.
     */
    PendingIntent buildRetryIntent() {
        final Intent retryIntent = new Intent(this, DownLoadService.class);
        retryIntent.putExtra("url", downloadUrl);
        retryIntent.putExtra("type", downloadType);
        // update or cancel
        retryIntent.putExtra("action", "com.dianping.app.SystemUpgradeService.DOWNLOAD");
        final PendingIntent pi = PendingIntent.getService(this, 0, retryIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pi;
    }

    /**
     * All update state and callbacks go through the Updater held by the UpdateManager singleton.
     */
    private Updater getUpdateManager() {
        return UpdateManager.getInstance().getUpdater();
    }

    public int getElapsedTime() {
        final long timestamp = TimeUtils.now();
        // Time since startTimestamp in TimeUtils.now units, clamped to 0 if the clock reads
        // earlier; for example, start 1,000 and now 13,500 give 12,500.
        return timestamp > startTimestamp ? (int) (timestamp - startTimestamp) : 0;
    }

    // 这个方法用于检查有没有读写文件的权限
    private boolean hasStoragePermission() {
        final boolean readGranted = PermissionHelper.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        final boolean writeGranted = PermissionHelper.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both permissions must already be held; otherwise startDownload requests them.
        return readGranted && writeGranted;
    }

    //检查是否具有足够的可用空间（至少 80M）
    boolean hasEnoughSpace(int location) {
        // 检查磁盘空间
        String path;
        // Location 0 checks the app's internal files directory, and any other value checks primary
        // external storage. The threshold is 80 × 1024 × 1024 = 83,886,080 bytes, and from API 18
        // StatFs.getAvailableBytes is used.
        if (location == 0) {
            path = getFilesDir().getAbsolutePath();
        } else {
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        CodeLog.info(DownLoadService.class, "check path=" + path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return (getAvailableBytes2(path) >= 83886080L);
        } else {
            return (getAvailableBytesLegacy(path) >= 83886080L);
        }
    }

    private long getAvailableBytesLegacy(String path) {
        // The block count is widened to long before multiplying, so 30,000,000 blocks × 4,096
        // bytes = 122,880,000,000 does not overflow int.
        final StatFs stat = new StatFs(path);

        //目前可用Block的个数*每个Block的大小=可用空间
        return (long) stat.getAvailableBlocks() * stat.getBlockSize();
    }

    @TargetApi(18)
    private long getAvailableBytes2(String path) {
        final StatFs stat = new StatFs(path);
        return stat.getAvailableBytes();
    }

    // 显示通知栏信息
    private void showNotification(CharSequence title, String text,
                                  boolean showRetry, PendingIntent retryIntent) {
        // Only type 0 posts this service's own notifications; for other types this method does
        // nothing.
        if (downloadType != 0) {
            return;
        }
        if (notification == null) {
            final RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.update_notification);

            final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notificationBuilder.setSmallIcon(R.drawable.update_notification_white_icon);
            } else {
                notificationBuilder.setSmallIcon(R.drawable.update_app_icon);
            }
            notificationBuilder.setContent(contentView).setContentIntent(PendingIntent.getService(this, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            notification = notificationBuilder.build();
        }
        notification.contentView.setTextViewText(R.id.title, title);
        notification.contentView.setTextViewText(R.id.notificationText, text);
        // The retry button shows only when it is requested and an intent is given; otherwise it is
        // hidden, so the reused notification never keeps an earlier retry button.
        if (showRetry && retryIntent != null) {
            notification.contentView.setViewVisibility(R.id.button_retry, View.VISIBLE);
            notification.contentView.setOnClickPendingIntent(R.id.button_retry, retryIntent);

        } else {
            notification.contentView.setViewVisibility(R.id.button_retry, View.GONE);
        }
        // The id is downloadId cast to int, so the same entry is updated each time and
        // cancelNotification removes it; before any enqueue the id is 0.
        notificationManager.notify((int) downloadId, notification);
    }

    private void cancelNotification() {
        notificationManager.cancel((int) downloadId);
    }

    private boolean isDownloadManagerEnabled() {
        int state = 0;
        try {
            // getApplicationEnabledSetting throws IllegalArgumentException when the package is not
            // installed; any exception counts as disabled.
            state = getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // DEFAULT and ENABLED states count as enabled; only the three disabled states return
        // false.
        return (state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED)
                && (state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED)
                && (state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER);
    }

    private void saveAutoWifi(boolean autoWifi) {
        // commit writes synchronously on the calling thread, as the other preference writes in
        // this class also do.
        prefs.edit().putBoolean("autowifi", autoWifi).commit();
    }

    private boolean isValidUrl(String url) {
        boolean isValid = false;
        // Null or empty URLs, URLs that fail to parse and URLs without a host are all rejected.
        if (TextUtils.isEmpty(url)) {
            return isValid;
        }

        String urlHost;
        try {
            urlHost = Uri.parse(url).getHost();
        } catch (Exception e) {
            return isValid;
        }
        if (TextUtils.isEmpty(urlHost)) {
            return isValid;
        }
        // Both sides are lowercased with Locale.US, so the comparison does not depend on the
        // device locale's case rules.
        urlHost = urlHost.toLowerCase(Locale.US);

        for (String host : validHosts) {
            String allowed = host.toLowerCase(Locale.US);
            // A host passes if it equals an entry or ends with a dot plus that entry, so
            // a.b.<entry> passes while x<entry> without the dot does not.
            if (urlHost.equals(allowed) || urlHost.endsWith("." + allowed)) {
                isValid = true;
                break;
            }
        }

        return isValid;
    }

    /**
     * Reads the path that ApkCheckTask saved after a successful hash check.
     */
    protected Uri getInstallPath() {
        return Uri.parse(prefs.getString("installPath", ""));
    }
}
