/*
 * Keeps the camera frame captured while the device moved least, then saves and uploads it in the
 * background. offerFrame reads the detector's current magnitude and keeps a private copy of the
 * frame when that magnitude beats the lowest seen so far. saveBestFrame copies the kept frame
 * again and starts a thread. The thread compresses the NV21 bytes to a JPEG under a random UUID
 * name in the app-private "qrcode" directory, uploads it, deletes it and reports a monitor event.
 * That event carries the sample level and the UUID as its key. The enabled flag gates offering,
 * setting the sample level and saving; offering also needs a detector, and saving needs an upload
 * key.
 */
package com.dianping.qrscan;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.text.TextUtils;

import com.dianping.monitor.NetworkInfoHelper;
import com.dianping.monitor.impl.BaseMonitorService;
import com.dianping.imagemanager.upload.PhotoUploader;
import com.dianping.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.UUID;

public class QrcodeFrameCapture extends BaseMonitorService {

    private String unionid;
    private NetworkInfoHelper monitor;
    private Context context;
    private FrameSnapshot bestFrame;
    /**
     * Starts at the largest float so the first offered frame is always kept; afterwards it only
     * decreases.
     */
    private float bestScore = Float.MAX_VALUE;
    private boolean enabled = true;
    private AccelerometerStabilityDetector stabilityDetector;
    private String uploadKey;
    private int sampleLevel;

    public QrcodeFrameCapture(Context c){
        super(c, 1);
        context = c;
        monitor = new NetworkInfoHelper(context);
    }

    @Override
    protected String getUnionid() {
        return unionid;
    }

    /**
     * set unionid if u have
     */
    public void setUnionid(String unionid){
        this.unionid = unionid;
    }

    public void setUploadKey(String k){
        this.uploadKey = k;
    }

    // keeps a copy of the frame taken while the device moved least
    public boolean offerFrame(byte[] frame, int width, int height){
        // Without a detector there is no score, so the frame is rejected.
        if(!enabled || stabilityDetector == null){
            return false;
        }
        // The score is the motion at the moment of the call, not anything measured from the frame.
        // A strict comparison keeps the earlier frame on a tie: with 0.12 kept, a new 0.12 is
        // rejected and 0.05 replaces it.
        float score = stabilityDetector.getAccelMagnitude();
        if(score < bestScore){
            if(bestFrame != null){
                // Drops the previous copy's bytes before the reference is replaced.
                bestFrame.release();
            }
            // Copies the bytes, so later writes to the caller's array do not change the kept
            // frame.
            bestFrame = new FrameSnapshot(frame, width, height);
            bestScore = score;
            return true;
        }
        return false;
    }

    public void setSampleLevel(int sampleLevel){
        // While disabled, the earlier sample level stays in place.
        if(!enabled){
            return;
        }
        this.sampleLevel = sampleLevel;
    }

    public void setStabilityDetector(AccelerometerStabilityDetector stabilityDetector){
        this.stabilityDetector = stabilityDetector;
    }

    public void setEnabled(boolean enabled){
        this.enabled = enabled;
    }

    private static class FrameSnapshot {
        byte[] data;
        int width;
        int height;

        public FrameSnapshot(byte[] data, int width, int height){
            this.data = Arrays.copyOf(data, data.length);
            this.width = width;
            this.height = height;
        }

        public void release(){
            // After release the snapshot has no data and must not be encoded.
            this.data = null;
        }
    }

    public void saveBestFrame(){
        // Nothing is saved unless enabled, a frame was kept and an upload key is set.
        if(!enabled || bestFrame == null || TextUtils.isEmpty(uploadKey)){
            return;
        }
        File dir = context.getDir("qrcode", Context.MODE_PRIVATE);
        if(!dir.exists()){
            dir.mkdirs();
        }
        // The task gets its own copy of bestFrame and nulls that copy's data after writing.
        SaveQrcodeTask task = new SaveQrcodeTask(dir.getAbsolutePath(), uploadKey,  new FrameSnapshot(bestFrame.data, bestFrame.width, bestFrame.height), sampleLevel, this);
        // Each call starts a new thread with its own snapshot, so repeated calls can save the same
        // frame more than once.
        new Thread(task).start();
    }

    private static class SaveQrcodeTask implements Runnable {

        private File dir;
        private FrameSnapshot frame;
        private String uploadKey;
        private QrcodeFrameCapture owner;
        private int sampleLevel;
        
        public SaveQrcodeTask(String dirPath, String uploadKey, FrameSnapshot frame, int sampleLevel, QrcodeFrameCapture owner){
            this.dir = new File(dirPath);
            this.frame = frame;
            this.uploadKey = uploadKey;
            this.sampleLevel = sampleLevel;
            this.owner = owner;
        }

        @Override
        public void run() {
            Logger.log("ZXingMonitorService", "PostQrcodeDetetiveTask start!");
            // Returns quietly when the private directory could not be made.
            if(dir == null || !dir.isDirectory()){
                return;
            }
            try{
                if(frame != null){
                    byte[] data = frame.data;
                    int w = frame.width;
                    int h = frame.height;
                    // The bytes must be NV21 for a w by h frame; passing null strides uses the
                    // format's default row layout.
                    YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21, w, h, null);
                    // The raw frame size is only an initial buffer capacity; the JPEG is normally
                    // smaller.
                    ByteArrayOutputStream ous = new ByteArrayOutputStream(data.length);
                    // Uses JPEG quality 80 over the whole frame; if compression fails, no file is
                    // created.
                    if (yuvImage.compressToJpeg(new Rect(0, 0, w, h), 80, ous)) {
                        String key = UUID.randomUUID().toString();
                        File f = new File(dir, key + ".jpg");
                        FileOutputStream writeFile = new FileOutputStream(f);
                        try {
                            ous.writeTo(writeFile);
                        } catch (Exception e) {
                            // On a failed write the partial file is closed and deleted, and the
                            // exception is rethrown to the outer catch.
                            writeFile.close();
                            f.delete();
                            throw e;
                        }
                        ous.close();
                        writeFile.close();
                        Logger.log("ZXingMonitorService", "saveToFile path = " + f.getAbsolutePath());
                        // The raw bytes are no longer needed once the JPEG is on disk.
                        frame.release();
                        if(!TextUtils.isEmpty(uploadKey) && f.exists()){
                            // The UUID file name is passed to the upload and the same UUID becomes
                            // the event key, which ties the report to the photo.
                            PhotoUploader.uploadPhoto(f.getAbsolutePath(), "ugc", null, "dpqrcode", "dpqrcode", uploadKey, f.getName());
                            f.delete();
                            // The sample level travels as the event type, with phase, page and
                            // success all zero.
                            owner.reportQrcodeEvent("qrcodesample", this.sampleLevel, 0, 0, 0, key);
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    private void reportQrcodeEvent(String cmd, int eventType, int phase, int page, int success, String key) {
        long now = System.currentTimeMillis();
        // Stamps the event with the current time and the network type from NetworkInfoHelper.
        pv4(now, cmd, monitor.getNetworkType(), 0, eventType, phase, page, success, null, key);
    }
}
