/*
 * Prepares a local photo for upload and runs the upload sequence that channel subclasses complete.
 * UploadTask.uploadPhotoFile checks the thread, the config, readiness and the path. It then either
 * passes the original file on, or calls preprocessPhoto. preprocessPhoto decodes a scaled bitmap,
 * writes it as a JPEG to the cache directory and stamps EXIF with a JSON user comment that
 * describes the original. The subclass's doUpload then sends that file and fills the same
 * UploadResult, which preprocessing has already filled with sizes, location and the camera flag.
 * State shared between uploads is the CacheConfig singleton and one static date formatter guarded
 * by synchronization.
 */
package com.dianping.imagemanager.upload;

import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.dianping.imagemanager.config.CacheConfig;
import com.dianping.imagemanager.utils.BitmapUtils;
import com.dianping.imagemanager.utils.ExifWriter;
import com.dianping.imagemanager.utils.ImageFormats;
import com.dianping.imagemanager.utils.ImageLog;
import com.dianping.imagemanager.utils.ImageMonitor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseUploader {

    /**
     * Shared by every upload thread, and SimpleDateFormat is not thread-safe, so it is only used
     * inside a block synchronized on itself. The pattern follows the EXIF date layout, and
     * Locale.US keeps the digits ASCII whatever the device locale.
     */
    private static final DateFormat exifDateFormat;

    static {
        exifDateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);

    }


    /**
     * 禁止在主线程发起上传
     */
    static void assertNotMainThread() {
        // Compares against the main looper's thread, so only the UI thread throws. uploadPhotoFile
        // calls this before any file or network work.
        Thread currentThread = Thread.currentThread();
        if (Looper.getMainLooper().getThread() == currentThread) {
            throw new RuntimeException("you can't execute this method in UI Thread");
        }
    }

    /**
     * Returns the new JPEG, or null when decoding, opening the output or compressing fails. The
     * caller owns the returned file and must delete it. Failures in the metadata steps after
     * compression are only printed, so a file can come back with a partly filled result.
     */
    static File preprocessPhoto(final UploadResult inOutResult, final int maxWidth, final int maxHeight) {
        long start = System.currentTimeMillis();
        final String path = inOutResult.path;
        int orientation = BitmapUtils.getOrientation(path);
        File originFile = new File(path);
        long originLength = originFile.length();
        ImageLog.debug(BaseUploader.class, "uploadPhotoDebug", "start to process a photo " + " path=" + path + " length=" + originLength);
        ImageFormats.Format sourceFormat = ImageFormats.detectFormat(path);
        Bitmap bitmap = BitmapUtils.decodeScaledBitmap(path, sourceFormat, maxWidth, maxHeight, orientation);
        if (bitmap == null) {
            ImageLog.error(BaseUploader.class, "uploadPhotoError", "fail to create bitmap from path");
            return null;
        }
        // width/height record the scaled bitmap; orgWidth/orgHeight for the original are set
        // further down.
        inOutResult.width = bitmap.getWidth();
        inOutResult.height = bitmap.getHeight();
        // A time prefix plus a random UUID keeps names distinct when several uploads preprocess at
        // once.
        File outputFile = new File(CacheConfig.getInstance().cacheDir, (System.currentTimeMillis() + "_" + UUID.randomUUID() + ".jpg"));
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(outputFile);
            // Values above 100 are clamped in the shared config itself, so later uploads also see
            // 100; values below 0 pass through unchanged.
            if (CacheConfig.getInstance().jpegQuality > 100) {
                CacheConfig.getInstance().jpegQuality = 100;
            }
            boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, CacheConfig.getInstance().jpegQuality, fileOutputStream);
            fileOutputStream.flush();
            if (!compressed) {
                ImageLog.error(BaseUploader.class, "uploadPhotoError", "fail to compress bitmap to file");
                // Removes the partial file, so a failed compress leaves nothing in the cache
                // directory.
                outputFile.delete();
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            outputFile.delete();
            return null;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            long beforeCompressSize = originFile.length();
            long afterCompressSize = outputFile.length();
            // Ratio bucket is ceil(after*10/before) capped at 21, then times 10. Example: 1000
            // bytes shrinking to 350 gives ceil(3.5)=4, reported as 40; output more than 2.1 times
            // the input reports 210. The try keeps a monitoring failure from aborting
            // preprocessing.
            ImageMonitor.report("picsizeratioaftercompressed", Math.min(21, (int) Math.ceil((afterCompressSize * 10D) / beforeCompressSize)) * 10, (int) beforeCompressSize, (int) afterCompressSize, (int) (System.currentTimeMillis() - start));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // EXIF is read and copied only for JPEG sources; other formats leave
        // originWidth/originHeight at 0, so the bounds fallback below decides them.
        boolean isJPEG = sourceFormat == ImageFormats.Format.JPEG;
        JSONObject userCommentJson = new JSONObject();
        try {
            synchronized (exifDateFormat) {
                userCommentJson.put("orgFileModifiedDate", exifDateFormat.format(new Date(originFile.lastModified())));
            }
            userCommentJson.put("path", originFile.getAbsolutePath());
            userCommentJson.put("picSize", originFile.length());
            // fileSize is the original file's size, not the compressed output's.
            inOutResult.fileSize = originFile.length();

            int originWidth = 0;
            int originHeight = 0;
            String userCommentField = null;
            String softwareField = null;
            if (isJPEG) {
                ExifInterface originExif = new ExifInterface(path);
                // -1 when the tag is absent, which also sends the code to the bounds fallback
                // below.
                originWidth = originExif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, -1);
                originHeight = originExif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, -1);
                // The user comment is read only on API 24 and up; on older devices orgUserComment
                // is left out of the JSON.
                if (Build.VERSION.SDK_INT >= 24) {
                    userCommentField = originExif.getAttribute(ExifInterface.TAG_USER_COMMENT);
                }
                //软件
                softwareField = originExif.getAttribute(ExifInterface.TAG_SOFTWARE);

                float[] latLong = new float[2];
                // Set only when the source EXIF holds GPS data; otherwise latitude and longitude
                // stay null.
                if (originExif.getLatLong(latLong)) {
                    inOutResult.latitude = String.valueOf(latLong[0]);
                    inOutResult.longitude = String.valueOf(latLong[1]);
                }

            }
            if (!TextUtils.isEmpty(userCommentField)) {
                userCommentJson.put("orgUserComment", userCommentField);
            }

            // A bounds-only decode gives the raw pixel size and the MIME type without allocating
            // pixels. It runs for every format because the MIME type feeds orgFileTypeExtension.
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
            // Positive EXIF dimensions are kept as they are. Otherwise, for example, a 4000x3000
            // file with orientation 90 records orgWidth 3000 and orgHeight 4000.
            if (originWidth > 0 && originHeight > 0) {
            } else if (orientation == 0 || orientation == 180) {
                // 旋转90或270度时宽高互换
                originWidth = opts.outWidth;
                originHeight = opts.outHeight;
            } else {
                originWidth = opts.outHeight;
                originHeight = opts.outWidth;
            }
            userCommentJson.put("orgWidth", originWidth);
            userCommentJson.put("orgHeight", originHeight);
            inOutResult.orgWidth = originWidth;
            inOutResult.orgHeight = originHeight;

            userCommentJson.put("orgFileTypeExtension", MimeTypeMap.getSingleton().getExtensionFromMimeType(opts.outMimeType));

            boolean isFromCamera = false;
            // The flag is 1 only when the source EXIF Software tag equals this app's package name,
            // so non-JPEG sources always get 0.
            ApplicationInfo appInfo = CacheConfig.getInstance().context.getApplicationInfo();
            if (appInfo != null && !TextUtils.isEmpty(softwareField) && softwareField.equals(appInfo.packageName)) {
                isFromCamera = true;
            }
            userCommentJson.put("isFromCamera", isFromCamera ? 1 : 0);
            inOutResult.fromCamera = isFromCamera;

        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (JSONException je) {
            je.printStackTrace();
        }

        //copy exif
        try {
            // Runs even if the JSON block above stopped part-way, and then writes whatever fields
            // were put so far. Exceptions are only printed, so if saving fails the compressed file
            // is returned without the new EXIF.
            ExifWriter exifWriter = new ExifWriter(outputFile.getAbsolutePath());
            if (isJPEG) {
                // 复制原图EXIF信息
                exifWriter.copyExifFrom(path);
            }
            // Copied values are overridden with the scaled bitmap's size, a blank DateTime and
            // normal orientation. The JSON built above replaces the original user comment, which
            // survives inside it as orgUserComment.
            exifWriter.setWidth(bitmap.getWidth())
                    .setHeight(bitmap.getHeight())
                    .setAttribute("DateTime", "")
                    .setOrientation(ExifInterface.ORIENTATION_NORMAL)
                    .setAttribute(ExifInterface.TAG_USER_COMMENT, userCommentJson.toString())
                    .save();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String afterPath = outputFile.getPath();
        long afterLength = outputFile.length();


        ImageLog.debug(BaseUploader.class, "uploadPhotoDebug", "finish processing a photo " + " path=" + afterPath + " length=" + afterLength);

        return outputFile;
    }

    /**
     * One upload job. Subclasses supply isReady and doUpload, and callers run the job through
     * upload or uploadPhotoFile on a worker thread. Each run builds a fresh UploadResult.
     */
    public static abstract class UploadTask {

        protected String sourcePath;
        protected UploadListener listener;
        protected int maxWidth;
        protected int maxHeight;
        protected String sourceName;

        public UploadTask(String sourcePath, String sourceName, UploadListener listener) {
            this.sourcePath = sourcePath;
            this.listener = listener;
            this.sourceName = normalizeSource(sourceName);
            // Size limits are read from CacheConfig once here, so later config changes do not
            // affect a task already built.
            this.maxWidth = CacheConfig.getInstance().maxWidth;
            this.maxHeight = CacheConfig.getInstance().maxHeight;
        }

        /**
         * Null or empty becomes "unknown". A name not starting with "http" gets the "com.native."
         * prefix, so "review" gives "com.native.review". Anything starting with "http" is returned
         * unchanged.
         */
        private String normalizeSource(String source) {
            if (TextUtils.isEmpty(source)) {
                return "unknown";
            }
            if (!source.startsWith("http")) {
                return "com.native." + source;
            }
            return source;
        }

        /**
         * 实际执行上传动作
         */
        protected abstract void doUpload(File file, UploadResult inOutResult);

        /**
         * 是否可给服务端提供有效的服务检验信息
         */
        protected abstract boolean isReady();

        /**
         * Default entry point, which always re-encodes the photo before sending it.
         */
        public UploadResult upload() {
            return uploadPhotoFile(true);
        }

        /**
         * Each early failure returns an empty UploadResult with null path and photoKey. Only the
         * readiness failure also calls the listener, with -6000; a missing file or a failed
         * preprocess reaches no listener. With decodeRecreate false the original is sent as it is
         * and kept. With true, the temporary JPEG is deleted after doUpload whatever the outcome.
         */
        public UploadResult uploadPhotoFile(boolean decodeRecreate) {
            // Throws RuntimeException on the UI thread instead of returning a result.
            assertNotMainThread();

            if (!CacheConfig.getInstance().enabled) {
                ImageLog.error(BaseUploader.class, "uploadPhotoError", "Upload environment is not inited yet. Please init upload environment with ImageManagerInitHelper or IMUploaderEnvironment.ensureInit(context) first.");
                return new UploadResult();
            }

            if (!this.isReady()) {
                if (listener != null) {
                    listener.onError(-6000, "Upload failed: Can't get a valid signature");
                }

                ImageLog.error(BaseUploader.class, "uploadPhotoError", "Upload failed: Can't get a valid signature");
                return new UploadResult();
            }

            if (TextUtils.isEmpty(sourcePath) || !new File(sourcePath).exists()) {
                ImageLog.error(BaseUploader.class, "uploadPhotoError", "Upload error. illegal path = " + sourcePath);
                return new UploadResult();
            }

            UploadResult inOutResult = new UploadResult(sourcePath);
            File srcFileWhichExists = null;
            if (decodeRecreate) {
                srcFileWhichExists = preprocessPhoto(inOutResult, maxWidth, maxHeight);
            } else {
                srcFileWhichExists = new File(sourcePath);
            }

            if (srcFileWhichExists == null || !srcFileWhichExists.exists()) {
                ImageLog.error(BaseUploader.class, "uploadPhotoError", "Upload error. preProcess fail");
                return new UploadResult();
            }

            //start to upload
            String path = sourcePath;
            String uploadChannelKlass = getClass().getSimpleName();
            String threadName = Thread.currentThread().getName();
            ImageLog.debug(BaseUploader.class, "uploadPhotoDebug", "start upload a photo " + path + " use channel " + uploadChannelKlass + " " + threadName);

            //把上传过程方给子类具体实现
            doUpload(srcFileWhichExists, inOutResult);
            if (decodeRecreate) {
                srcFileWhichExists.delete();
            }

            if (inOutResult != null) {
                String afterPath = sourcePath;
                String afterUploadChannelKlass = getClass().getSimpleName();
                String afterPhotoKey = inOutResult.photoKey;
                String afterThreadName = Thread.currentThread().getName();
                ImageLog.debug(BaseUploader.class, "uploadPhotoDebug", "finish uploading a photo " + afterPath + " use " + afterUploadChannelKlass + " photokey=" + afterPhotoKey + " " + afterThreadName);
            }

            // Returned whether doUpload succeeded or not; callers check photoKey to tell success.
            return inOutResult;
        }
    }


}
