/*
 * Decodes local images for thumbnail display on a thread pool sized from the CPU count, reached
 * through one lazily created instance. A task flows from onTaskAdded to submitTask, which queues a
 * DecodeRunnable; that runnable calls decodeBitmap once and hands the result to every pending
 * request of the task. The decode override takes the same decodeBitmap path synchronously for a
 * single request. For static images with a positive MediaStore id, an existing MediaStore
 * thumbnail file is decoded in place of the source and rotated by the source's EXIF angle. GIF,
 * animated WebP and other types are not decoded here: they return a result that carries the path.
 */
package com.dianping.imagemanager.loader;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.provider.MediaStore;

import com.dianping.imagemanager.common.ImageFormats;
import com.dianping.imagemanager.common.ImageLog;
import com.dianping.imagemanager.common.model.ImageRequest;
import com.dianping.imagemanager.common.model.ImageResult;
import com.dianping.imagemanager.common.model.LocalImageRequest;
import com.dianping.imagemanager.config.ImageEnvironment;
import com.dianping.imagemanager.core.loader.decode.ImageDecoder;
import com.dianping.imagemanager.core.loader.decode.header.ImageHeaderReader;

import java.io.File;
import java.util.Iterator;

/**
 * 用于加载缩略图，优先使用MediaStore中已有的缩略图
 */
class ThumbnailImageLoader extends ImageDispatcher {

    /**
     * Set once in the constructor and stays null if the environment context was missing; a null
     * resolver skips the MediaStore lookup, so the source file itself is decoded.
     */
    private ContentResolver resolver;

    private final static int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * On a 4-core device the core size is 5 and the maximum size is 9.
     */
    public final static int CORE_POOL_SIZE = CPU_COUNT + 1;
    public final static int MAX_POOL_SIZE = 2 * CPU_COUNT + 1;

    @Override
    protected ImageResult decode(ImageRequest request) {
        return decodeImage((LocalImageRequest) request);
    }

    @Override
    protected void onTaskFinished(ImageTask task) {
        markFinished((LoadTask) task);
    }

    @Override
    protected void onTaskAdded(ImageTask task) {
        submitTask((LoadTask) task);
    }

    @Override
    public ImageTask createTask() {
        return newLoadTask();
    }

    public static ThumbnailImageLoader getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private ThumbnailImageLoader() {
        super(CORE_POOL_SIZE, MAX_POOL_SIZE);
        // A null context throws NullPointerException here; it is caught and logged together with
        // the initialized flag, so construction still succeeds.
        try {
            resolver = ImageEnvironment.getInstance().context.getContentResolver();
        } catch (NullPointerException npe) {
            boolean isInited = ImageEnvironment.getInstance().initialized;
            ImageLog.log(ThumbnailImageLoader.class, "DPImageEnvironment.applicationContext == null, isInited="+isInited);
        }
    }

    public LoadTask newLoadTask() {
        return new LoadTask();
    }

    class DecodeRunnable extends TaskRunnable<LocalImageRequest, LoadTask> {

        public DecodeRunnable(LoadTask task) {
            super(task);
        }

        @Override
        public void run() {
            // Skips the work when the task was cancelled or already finished before this runnable
            // ran.
            if (task == null || task.isCancelled() || task.getStatus() == TaskStatus.FINISHED) {
                return;
            }
            int imageId = task.request.getImageId();
            ImageResult result = decodeBitmap(task.getType(), task.getSource().getPath(), imageId, task.getStartTime(), task.getEndTime(), task.isPreview());
            // Holds the task's monitor while iterating its pending requests and removing each one
            // after delivery.
            synchronized (task) {
                if (result == null || !result.isSuccess()) {
                    Iterator<PendingRequest<LocalImageRequest>> iterator = task.getPending();
                    while (iterator.hasNext()) {
                        PendingRequest<LocalImageRequest> pending = iterator.next();
                        // A null result is replaced with an error result with code 10001, so every
                        // pending request receives a non-null result that can carry the task tag
                        // as flags.
                        pending.result = result != null ? result : new ImageResult(10001);
                        pending.result.setFlags(task.getTag());
                        deliver(4, pending); // 解码失败
                        task.removeFinished(iterator);
                    }
                } else {
                    result.setFlags(1);
                    Iterator<PendingRequest<LocalImageRequest>> iterator = task.getPending();
                    while (iterator.hasNext()) {
                        PendingRequest<LocalImageRequest> pending = iterator.next();
                        // The decoded result is shared, and applyResult builds a separate result
                        // for each pending request; a null or failed outcome is delivered as a
                        // failure.
                        pending.result = applyResult(pending.request, result);
                        if (pending.result != null && pending.result.isSuccess()) {
                            deliver(3, pending); // 解码成功
                        } else {
                            deliver(4, pending); // 解码失败
                        }
                        task.removeFinished(iterator);
                    }
                }
            }
        }
    }

    protected void submitTask(LoadTask task) {
        DecodeRunnable runnable = new DecodeRunnable(task);
        execute(runnable);
    }

    protected void markFinished(LoadTask task) {
        task.setStatus(TaskStatus.FINISHED);
    }

    protected ImageResult decodeImage(LocalImageRequest request) {
        ImageResult result = decodeBitmap(request.getType(), request.getSource().getPath(), request.getImageId(), request.getStartTime(), request.getEndTime(), request.isPreview());
        // applyResult runs only on a successful decode; null or failed results are returned
        // unchanged.
        return (result != null && result.isSuccess()) ? applyResult(request, result) : result;
    }

    ImageResult decodeBitmap(int type, String source, int imageId, long startTime, long endTime, boolean isPreview) {
        ImageHeaderReader reader = new ImageHeaderReader(source);
        // An unreadable header returns early with the reader's error code, so this result never
        // gets flags set to 1.
        if (!reader.isValid()) {
            return new ImageResult(reader.errorCode);
        }
        ImageFormats.Format fileType = ImageFormats.detectFormat(source);

        // -1 表示按文件格式自动判断类型
        if (type == -1) {
            // Resolves type -1 from the detected format: a GIF gives 1 and an animated WebP gives
            // 2. An unlisted format leaves -1, which falls into the static-image case.
            switch (fileType) {
                case JPEG:
                case PNG:
                case BMP:
                case SIMPLE_WEBP:
                case EXTENDED_WEBP_WITH_ALPHA:
                case LOSSLESS_WEBP:
                case PNG_A:
                    type = 0;
                    break;
                case GIF:
                    type = 1;
                    break;
                case ANIMATED_WEBP:
                    type = 2;
                    break;
                default:
                    break;
            }
        }

        ImageResult result;
        switch (type) {
            case -1:  // fall through
            case 0: {
                // 从MediaStore中加载缩略图
                int angle = 0;
                // Only JPEG sources supply an EXIF rotation; other formats keep an angle of 0.
                if(fileType == ImageFormats.Format.JPEG){
                    angle = reader.getExifRotation();
                }
                boolean isUseExistedThumbnail = false;
                if (imageId > 0 && resolver != null) {

                    Cursor cursor = null;

                    try {
                        String[] projection = new String[]{ MediaStore.Images.ImageColumns.DATA, MediaStore.Images.Thumbnails.IMAGE_ID };

                        // Looks up the thumbnail row whose IMAGE_ID matches and takes the DATA
                        // path of the first row. If that file exists, reader.filePath is pointed
                        // at it while source is still passed to the decoder.
                        cursor = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Thumbnails.IMAGE_ID + "=" + imageId, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                            String path = cursor.getString(idx);
                            File file = new File(path);
                            if (file.exists() && file.isFile()) {
                                isUseExistedThumbnail = true;
                                reader.filePath = path;
                            }
                        }
                    } catch (Exception e) {
                        // Any query failure is swallowed, and the source file is decoded instead.
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }

                result = ImageDecoder.decode(reader, fileType, source, startTime, endTime, isPreview);
                // Rotation is applied here only for the MediaStore thumbnail. For example, an
                // angle of 90 on a 200x100 bitmap rotates it about (100, 50) and gives a 100x200
                // bitmap.
                if (isUseExistedThumbnail) { // 如果使用了MediaStore中的缩略图，按EXIF角度自行旋转
                    // 旋转角度
                    if (angle != 0 && result != null && result.isSuccess()){
                        Matrix mtx = new Matrix();
                        Bitmap rawBitmap = result.getBitmap();
                        mtx.setRotate(angle, rawBitmap.getWidth() / 2f, rawBitmap.getHeight() / 2f);
                        Bitmap bmp = Bitmap.createBitmap(rawBitmap, 0, 0, rawBitmap.getWidth(), rawBitmap.getHeight(), mtx, false);
                        // createBitmap can return the same instance, so the raw bitmap is recycled
                        // only when a new one was made.
                        if (bmp != rawBitmap){
                            rawBitmap.recycle();
                        }
                        result.setBitmap(bmp);
                    }
                }
                break;
            }
            case 2: { // 动图 WebP
                // Animated WebP is not decoded here; the result carries the loop count, format and
                // path so the caller can handle playback.
                result = new ImageResult(true, 2).withLoopCount(reader.getLoopCount(true)).withFormat(fileType).withPath(source);
                break;
            }
            case 1: { // GIF
                result = new ImageResult(true, 1).withLoopCount(reader.getLoopCount(true)).withFormat(fileType).withPath(source);
                break;
            }
            case 3: {
                result = new ImageResult(true, 3).withPath(source);
                break;
            }
            default:
                // Types not listed above yield a success result with only the path and that type.
                result = new ImageResult(true, type).withPath(source);
                break;
        }
        result.setFlags(1);
        return result;
    }

    private static class InstanceHolder {
        /**
         * Created the first time getInstance is called; JVM class initialization ensures this runs
         * once.
         */
        static final ThumbnailImageLoader INSTANCE = new ThumbnailImageLoader();
    }
}
