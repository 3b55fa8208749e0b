/*
 * Runs an app self-update: it compares the version in the supplied update info with the base
 * version, keeps status and progress in the "app_update" preferences, and starts or cancels
 * downloads by sending intents to DownLoadService. Before installing, it checks the downloaded
 * package for existence and a SHA-1 match, then runs verifyApk on an IO thread and handles the
 * result on the main thread. Status changes are saved and passed to the listener of the updater
 * held by UpdateManager, so UpdateManager.getInstance() must already return an instance before
 * setStatus or the install callbacks run. setUpdateInfo must provide a versionCode before
 * checkUpdate can report an update.
 */
package com.dianping.update.a;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.dianping.codelog.CodeLog;
import com.dianping.monitor.MonitorService;
import com.dianping.update.DownLoadService;
import com.dianping.update.b.UpdateListener;
import com.dianping.update.b.UpdateListener.UpdateStatus;
import com.dianping.update.c.UpdateInfo;
import com.dianping.update.c.UpdateState;
import com.dianping.update.d.ApkChecker;
import com.dianping.update.d.ApkInstaller;
import com.dianping.update.d.Sha1Verifier;
import com.dianping.util.ServiceUtils;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;

public class DefaultUpdater implements Updater, CdnHosts {
    /**
     * Starts as an empty UpdateInfo and is replaced only by a non-null setUpdateInfo argument.
     */
    private UpdateInfo updateInfo = new UpdateInfo();
    private Context context;
    private Application application;
    private boolean checked;
    /**
     * Integer.MIN_VALUE means no base version, and checkUpdate then never reports an update; the
     * constructor overwrites this with the caller's value.
     */
    private int baseVersion = Integer.MIN_VALUE;
    /**
     * In-memory copy of the status and progress saved under "update_status" and "update_process".
     */
    private UpdateState progressState;
    public MonitorService monitor;
    private SharedPreferences prefs;
    /**
     * Each non-null entry is notified in list order by setUpdateInfo.
     */
    private ArrayList<UpdateObserver> observers = new ArrayList<>();
    private UpdateListener updateListener;

    public DefaultUpdater(Application application, int baseVersion, MonitorService monitorService) {
        this.application = application;
        this.context = application.getApplicationContext();
        monitor = monitorService;
        this.baseVersion = baseVersion;
        prefs = context.getSharedPreferences("app_update", Context.MODE_PRIVATE);
        // The prefix is static on DownLoadService, so it is shared by every updater in the
        // process; for example, it becomes "app_update_" plus the package name plus "_".
        DownLoadService.apkNamePrefix = "app_update_" + context.getPackageName() + "_";
        // This must come after prefs is assigned, because restoreState reads from it.
        restoreState(application);
    }

    private void restoreState(Context context) {
        progressState = new UpdateState();
        // The saved value is the ordinal written by setStatus and indexes UpdateStatus.values();
        // when nothing is saved, 0 selects the first constant.
        int status = prefs.getInt("update_status", 0);
        UpdateStatus updateStatus = UpdateStatus.values()[status];
        progressState.setStatus(updateStatus);
        int progress = prefs.getInt("update_process", 0);
        progressState.setProgress(progress);

    }

    /**
     * Example: with baseVersion 100 and versionCode 105, the result is true; an update whose
     * versionCode is higher than the saved "versionCode" (0 when absent) first cancels any
     * download and wipes the saved state. With versionCode 100 the result is false, any leftover
     * package is deleted and the status becomes UPDATED.
     */
    public boolean checkUpdate() {

        checked = updateInfo.versionCode > baseVersion && baseVersion != Integer.MIN_VALUE;
        if (checked) {
            if (updateInfo.versionCode > prefs.getInt("versionCode", 0)) {
                // Clearing the preferences also removes installPath, so isApkValid below finds no
                // file and the status falls to TO_UPDATE.
                resetUpdate();
            }
        } else {
            deleteApk();
        }
        UpdateStatus currentStatus = progressState.getStatus();
        // The status is left alone during a download so the running download's state is not
        // overwritten.
        if (UpdateStatus.DOWNLOADING != currentStatus) {
            if (checked) {
                if (isApkValid()) {
                    setStatus(UpdateStatus.DOWNLOAD_SUCCESS);
                } else {
                    setStatus(UpdateStatus.TO_UPDATE);
                }

            } else {
                setStatus(UpdateStatus.UPDATED);
            }
        }
        return checked;
    }


    /**
     * Only one of three things happens: an empty URL is only logged; a valid package with no
     * running service is installed; no running service starts a download. Otherwise the request is
     * dropped with a log entry.
     */
    public void startDownload(String url, DownloadType type) {
        CodeLog.info(DefaultUpdater.class, "start to download url=" + url);
        if (TextUtils.isEmpty(url)) {
            CodeLog.error(DefaultUpdater.class, "download url is empty");
        } else {
            // Reuses a package that is already downloaded and verified instead of fetching it
            // again.
            if (isApkValid() && DownLoadService.serviceDestroyed) {
                installAsync(context);
            } else if (DownLoadService.serviceDestroyed) {
                downloadApk(url, type);
            } else {
                CodeLog.info(DefaultUpdater.class, "There is an application is downloading");
            }
        }
    }


    public void downloadApk(String url, DownloadType type) {
        Intent intent = new Intent(context, DownLoadService.class);
        intent.putExtra("url", url);
        // The service receives the ordinal, so reordering DownloadType constants changes how
        // existing values are read; a null type is sent as Visibility.
        intent.putExtra("type", type == null ? DownloadType.Visibility.ordinal() : type.ordinal());
        // The action extra tells the service to download; cancelDownload sends the same service a
        // CANCEL action.
        intent.putExtra("action", "com.dianping.app.SystemUpgradeService.DOWNLOAD");
        ServiceUtils.startService(context, intent);
    }

    @Override
    public void cancelDownload() {
        CodeLog.infoWithTag(DefaultUpdater.class, "update", "apk download is cancel");
        Intent intent = new Intent(application, DownLoadService.class);
        intent.putExtra("action", "com.dianping.app.SystemUpgradeService.CANCEL");
        ServiceUtils.startService(application, intent);
    }

    @Override
    public void resetUpdate() {
        cancelDownload();
        // commit() clears every key in "app_update" synchronously, so status, progress and
        // installPath are gone before this returns; progressState in memory keeps its values.
        prefs.edit().clear().commit();
    }

    @Override
    public void install(Context context) {
        installAsync(context);
    }

    /**
     * Through installApk, an empty path falls back to the stored installPath.
     */
    public void installFromPath(String path) {
        installApk(path);
    }


    @Override
    public UpdateInfo getUpdateInfo() {
        return getInfoInternal();
    }

    @Override
    public void setUpdateInfo(UpdateInfo updateInfo) {
        UpdateInfo oldInfo = this.updateInfo;
        // A null argument keeps the current info, but observers are still called, with old and new
        // being the same object.
        if (updateInfo != null) {
            this.updateInfo = updateInfo;
        }
        for (UpdateObserver observer : observers) {
            if (observer != null)
                observer.onInfoChanged(oldInfo, this.updateInfo);
        }
    }

    @Override
    public int getBaseVersion() {
        // Goes through readBaseVersion so subclasses can supply a different value.
        return readBaseVersion();
    }

    @Override
    public MonitorService getMonitor() {
        return monitor;
    }


    /**
     * 验证文件是否完整
     */
    public boolean isApkValid() {
        // A package counts as valid only if the file at installPath exists and its SHA-1 equals
        // getExpectedSha1(); either failure is logged and returns false.
        Uri path = Uri.parse(prefs.getString("installPath", ""));
        if (!new File(path.getPath()).exists()) {
            CodeLog.info(DefaultUpdater.class, "Local File not exists");
            return false;
        }

        if (!Sha1Verifier.verifySha1(new File(path.getPath()), getExpectedSha1())) {
            CodeLog.info(DefaultUpdater.class, "Local File SHA check not pass");
            return false;
        }
        return true;
    }

    /**
     * Subclasses may override this to take the expected hash from elsewhere.
     */
    protected String getExpectedSha1() {
        return updateInfo.downloadFileSha1;
    }

    /**
     * 构建安装检测的Observable
     */
    protected Observable<Integer> buildCheckObservable() {
        // Emits one Integer, the verifyApk result for installPath, after reporting to the monitor
        // when one is set.
        return Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                subscriber.onStart();
                if(monitor != null) {
                    monitor.pv4(0, "home_update", 0, 0, 405, 0, 0, 0, null, null);
                }
                subscriber.onNext(verifyApk(context, getInstallUri().getPath()));
            }
        });
    }

    /**
     * Verification runs on Schedulers.io() and its result is delivered on the main thread; the
     * returned Subscription can be used to stop delivery.
     */
    public Subscription installAsync(final Context context) {
        return buildCheckObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        Toast.makeText(context, "安装环境检测中，请稍后...", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCompleted() {
                        String path = getInstallUri().getPath();
                        CodeLog.info(DefaultUpdater.class, "start install check finsh" + path + ")");
                    }

                    @Override
                    public void onError(Throwable e) {
                        String path = getInstallUri().getPath();
                        CodeLog.info(DefaultUpdater.class, "start install fail：error apk path(" + path + ")");
                        if(monitor != null) {
                            monitor.pv4(0, "home_update", 0, 0, 402, 0, 0, 0, null, null);
                        }
                        deleteApk();
                        UpdateManager.getInstance().getUpdater().setStatus(UpdateStatus.TO_UPDATE);
                    }

                    @Override
                    public void onNext(Integer result) {
                        handleInstallResult(context, result);
                    }
                });
    }

    /**
     * Result 0 installs from the stored installPath (the empty path triggers the fallback), and 1
     * to 4 each show a toast. Any other nonzero value from checkSignature shows nothing, but every
     * nonzero result resets the status to TO_UPDATE and is reported to the monitor as 403 instead
     * of 201.
     */
    private void handleInstallResult(Context context, Integer result) {
        if (monitor != null) {
            monitor.pv4(0, "home_update", 0, 0, result != 0 ? 403 : 201, 0, 0, 0, null, null);
        }
        switch (result) {
            case 0:
                installFromPath("");
                break;
            case 1:
                Toast.makeText(context, "升级包被恶意删除 请重新下载", Toast.LENGTH_SHORT).show();
                CodeLog.info(DefaultUpdater.class, "start install fail：error apk path null");
                break;
            case 2:
                Toast.makeText(context, "升级包被恶意软件篡改，存在严重安全隐患，请重新升级下载安装", Toast.LENGTH_SHORT).show();
                CodeLog.info(DefaultUpdater.class, "install fail：error apk checkPagakgeName not pass ");
                // For result 2, verifyApk has already deleted the file at apkPath; this removes
                // whatever is at installPath.
                deleteApk();
                break;
            case 3:
                Toast.makeText(context, "升级包为盗版应用 请重新升级", Toast.LENGTH_SHORT).show();
                CodeLog.info(DefaultUpdater.class, "install fail：error apk verify signatures fail");
                break;
            case 4:
                Toast.makeText(context, "升级包安全校验失败 请重新升级", Toast.LENGTH_SHORT).show();
                CodeLog.info(DefaultUpdater.class, "install fail：error apk signatures invalidate ");
                break;
        }
        if (result != 0) {
            UpdateManager.getInstance().getUpdater().setStatus(UpdateStatus.TO_UPDATE);
        }
    }

    protected Uri getInstallUri() {
        return Uri.parse(prefs.getString("installPath", ""));
    }


    protected UpdateInfo getInfoInternal() {
        return updateInfo;
    }

    /**
     * 验证安装包
     *
     * @return 0 校验通过; 1 文件不存在; 2 包名不一致; 其余为签名校验的结果
     */
    public static int verifyApk(Context context, String apkPath) {

        //判断文件是否存在
        if (!ApkChecker.isInstallable(apkPath, context)) {
            return 1;
        }

        //判断包名是否一致
        if (!ApkChecker.isSamePackage(context, apkPath)) {
            // A package with the wrong package name is removed before returning.
            ApkInstaller.deleteFile(apkPath);
            return 2;
        }

        //校验签名
        return ApkChecker.checkSignature(context, apkPath);


    }

    private void installApk(String path) {
        // Uses the stored installPath when no explicit path is given.
        ApkInstaller.installPath(TextUtils.isEmpty(path) ? getInstallUri().getPath() : path, context);
    }

    private void deleteApk() {
        ApkInstaller.deleteFile(getInstallUri().getPath());
    }


    protected int readBaseVersion() {
        return baseVersion;
    }


    @Override
    public UpdateState getProgressState() {
        return progressState;

    }

    @Override
    public void setStatus(UpdateStatus uploading) {
        // Setting the same status again does nothing, so the listener sees only real transitions.
        if (progressState.getStatus() != uploading) {
            progressState.setStatus(uploading);
            prefs.edit().putInt("update_status", uploading.ordinal()).apply();
            // This method never changes progress; it saves the current value next to the status.
            int progress = progressState.getProgress();
            prefs.edit().putInt("update_process", progress).apply();
            // The listener comes from the updater registered in UpdateManager, not from
            // this.updateListener; the two are the same when this instance is that updater.
            if (UpdateManager.getInstance().getUpdater().getUpdateListener() != null) {
                UpdateManager.getInstance().getUpdater().getUpdateListener().onUpdateStatusChanged(uploading, progress);
            }
        }
    }

    @Override
    public void setUpdateInfo(UpdateListener updateInfo) {
        this.updateListener = updateInfo;
    }

    @Override
    public UpdateListener getUpdateListener() {
        return updateListener;
    }
}
