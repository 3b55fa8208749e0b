/*
 * Unpacks an app package zip on a background thread into the per-app, per-version directory from
 * MMPStorage, and reports success to a callback on the main thread. A marker file written after a
 * successful unzip marks the directory complete, so later calls with the same appId and version
 * skip extraction. The zip can be a filesystem path or an asset URI; extraction is tried by path
 * first and then through an input stream.
 */
package com.meituan.mmp.lib.unzip;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.meituan.mmp.lib.log.Logger;
import com.meituan.mmp.lib.util.FileUtils;
import com.meituan.mmp.lib.util.MMPStorage;
import com.meituan.mmp.lib.util.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ZipExtractor {
    private ZipExtractor() {
    }

    /**
     * 把压缩文件释放到zipDest下
     *
     * @param zipPath zip file 路径
     */
    public static void unzip(final Context context,
                             final String appId,
                             final String version,
                             final String zipPath,
                             final boolean clearBeforeUnzip,
                             final UnzipCallback callback) {
        // Arguments go to doInBackground in the fixed order appId, version, zipPath, which doUnzip
        // reads by position. THREAD_POOL_EXECUTOR lets several unzips run in parallel instead of
        // queuing on AsyncTask's serial default executor.
        UnzipTask task = new UnzipTask(context, clearBeforeUnzip, callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, appId, version, zipPath);
    }

    private static class UnzipTask extends AsyncTask<String, Void, Boolean> {
        private Context context;
        private boolean clearBeforeUnzip;
        private UnzipCallback callback;

        UnzipTask(Context context, boolean clearBeforeUnzip, UnzipCallback callback) {
            this.context = context;
            this.callback = callback;
            this.clearBeforeUnzip = clearBeforeUnzip;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return doUnzip(params);
        }

        @Override
        protected void onPostExecute(Boolean done) {
            // Runs on the main thread; the callback is called unconditionally, so it must be
            // non-null.
            notifyResult(done);
        }

        protected Boolean doUnzip(String... params) {
            // Fewer than three arguments means nothing can be located, so the task reports
            // failure.
            if (params == null || params.length < 3) {
                return false;
            }

            final String appId = params[0];
            final String version = params[1];
            final String zipPath = params[2];

            boolean done = false;

            String zipDest = MMPStorage.getAppDir(context, appId, version).getAbsolutePath();

            // Deleting the directory also removes the marker, which forces a fresh extraction.
            if (clearBeforeUnzip) {
                FileUtils.delete(zipDest);
            }

            if (!TextUtils.isEmpty(zipPath)) {
                // Short-circuits: an existing marker skips extraction; otherwise a path-based
                // unzip is attempted.
                if (isAlreadyUnzipped(zipDest) || createDoneMarker(zipPath, zipDest)) {
                    done = true;
                }
            }

            // Fallback when the path unzip failed or zipPath was empty: the marker is checked
            // again, then the zip is read through a stream.
            if (!done) {
                try {
                    done = isAlreadyUnzipped(zipDest);

                    if (!done && zipPath != null) {
                        InputStream is = zipPath.startsWith("file:///android_asset/") ?
                                context.getAssets().open(zipPath.substring(22)) :
                                new FileInputStream(zipPath);

                        done = createDoneMarker(is, zipDest);
                    }

                } catch (IOException e) {
                    // An IOException from opening the asset or file is logged and leaves done
                    // false.
                    Logger.error("HeraAppManager", e.getMessage());
                }
            }

            return done;

        }

        /**
         * Returns true only if the unzip succeeded and the marker was created; if creating it
         * throws, a marker that already exists still counts as success.
         */
        private boolean createDoneMarker(String zipPath, String zipDest) {
            if (ZipUtils.unzip(zipPath, zipDest)) {
                try {
                    return new File(zipDest, "__mmp_file_unzip_done_check").createNewFile();
                } catch (IOException e) {
                    return new File(zipDest, "__mmp_file_unzip_done_check").exists();
                }
            }
            return false;
        }

        private boolean createDoneMarker(InputStream is, String zipDest) {
            if (ZipUtils.unzip(is, zipDest)) {
                try {
                    return new File(zipDest, "__mmp_file_unzip_done_check").createNewFile();
                } catch (IOException e) {
                    return new File(zipDest, "__mmp_file_unzip_done_check").exists();
                }
            }
            return false;
        }

        protected void notifyResult(Boolean done) {
            callback.onUnzipped(done);
        }

        /**
         * A directory counts as complete only if it exists, lists at least one entry and contains
         * the marker file.
         */
        private boolean isAlreadyUnzipped(String zipDest) {
            File destFile = new File(zipDest);
            if (!destFile.exists()) {
                return false;
            }
            String[] files = destFile.list();
            return (files != null && files.length > 0 && new File(zipDest,"__mmp_file_unzip_done_check").exists());
        }
    }

    public interface UnzipCallback {
        void onUnzipped(boolean success);
    }
}
