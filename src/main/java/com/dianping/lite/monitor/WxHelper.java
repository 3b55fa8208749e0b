/*
 * Shares links and mini-program cards through the WeChat open SDK, using one static IWXAPI that
 * getApi creates on the first call with a non-null context. shareLink builds the message, fetches
 * a thumbnail with loadBitmap, scales it with scaleBitmap, checks its size with isThumbTooLarge
 * and encodes it with toPngBytes before sendMessage issues the request. init, or any getApi call
 * with a context, must come first, because shareLink does nothing while the API is unset.
 */
package com.dianping.lite.monitor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dianping.imagemanager.config.ImageEnvironment;
import com.dianping.imagemanager.core.loader.ImageLoader;
import com.dianping.imagemanager.core.loader.ImageResult;
import com.dianping.lite.LiteApplication;
import com.dianping.lite.R;
import com.dianping.util.bitmap.BitmapUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class WxHelper {

    public static final String TAG = "c";
    /**
     * Shared by every method and created once; later getApi calls return it regardless of the
     * context passed.
     */
    private static IWXAPI api;

    private WxHelper() {
    }

    public static void init(Context context) {
        getApi(context);
    }

    public static IWXAPI getApi(Context context) {
        if (api == null) {
            if (context == null) {
                // Before the API exists, a null context returns null instead of creating it.
                return null;
            }
            api = WXAPIFactory.createWXAPI(context.getApplicationContext(), "YOUR_WECHAT_APP_ID", true);
            // A failed registration is only logged; the API object is kept and returned anyway.
            if (!api.registerApp("YOUR_WECHAT_APP_ID")) {
                Log.e(TAG, "register wxapi fail");
            }
        }
        return api;
    }

    public static void shareLink(String title, String desc, String url, String thumbUrl, int scene, WXMiniProgramObject object) {
        if (api == null) {
            return;
        }
        if (object == null) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;

            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = desc;
            // The thumbnail is cut to 110×110; if its full-quality JPEG encoding exceeds 128 KiB,
            // the launcher icon is used instead.
            Bitmap thumb = scaleBitmap(loadBitmap(LiteApplication.instance().getApplicationContext(), thumbUrl), 110, 110);
            if (!isThumbTooLarge(thumb)) {
                // toPngBytes recycles the bitmap when passed true, so thumb must not be used after
                // this line.
                msg.thumbData = toPngBytes(thumb, true);
            } else {
                msg.thumbData = toPngBytes(BitmapFactory.decodeResource(LiteApplication.instance().getApplicationContext().getResources(), R.drawable.launcher_icon), true);
            }
            sendMessage(msg, scene);
        } else {
            WXMiniProgramObject miniProgram = new WXMiniProgramObject();
            miniProgram.webpageUrl = url;
            miniProgram.userName = object.userName;
            miniProgram.path = object.path;
            miniProgram.miniprogramType = 0;
            WXMediaMessage msg = new WXMediaMessage(miniProgram);
            msg.title = title;
            msg.description = desc;
            Bitmap thumb = scaleBitmap(loadBitmap(LiteApplication.instance().getApplicationContext(), thumbUrl), 110, 110);
            if (!isThumbTooLarge(thumb)) {
                msg.thumbData = toPngBytes(thumb, true);
            } else {
                msg.thumbData = toPngBytes(BitmapFactory.decodeResource(LiteApplication.instance().getApplicationContext().getResources(), R.drawable.launcher_icon), true);
            }

            // Mini programs are always shared to a chat session
            sendMessage(msg, SendMessageToWX.Req.WXSceneSession);
        }
    }

    private static void sendMessage(WXMediaMessage msg, int scene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "" + System.currentTimeMillis();
        // Only the chat and timeline scenes are copied; any other value leaves req.scene at its
        // field default.
        if (scene == SendMessageToWX.Req.WXSceneSession) {
            req.scene = SendMessageToWX.Req.WXSceneSession;

        } else if (scene == SendMessageToWX.Req.WXSceneTimeline) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;

        }
        req.message = msg;
        api.sendReq(req);
    }

    public static boolean isWxInstalled(Context context) {
        return checkWxInstalled(context, true);
    }

    public static boolean checkWxInstalled(Context context, boolean showToast) {
        // Goes through getApi, so it also creates the API if it does not exist yet.
        boolean installed = getApi(context).isWXAppInstalled();
        if (!installed && showToast) {
            Toast.makeText(context, "您尚未安装微信", Toast.LENGTH_SHORT).show();
        }
        return installed;
    }

    // Loads the image on a worker thread, waiting at most two seconds; falls back to the launcher icon
    public static Bitmap loadBitmap(final Context context, final String url) {
        final ImageLoader imageManager = ImageLoader.getInstance();
        ImageEnvironment.getInstance().init(context);
        // A fresh pool is made on each call; shutdown below only stops new tasks, so a load still
        // running after the timeout finishes in the background and its result is dropped.
        ExecutorService executor = Executors.newCachedThreadPool();
        FutureTask<Bitmap> future = new FutureTask<>(new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                Bitmap bitmap = null;
                // An empty or null url skips loading and returns null, which leads to the launcher
                // icon below.
                if (!TextUtils.isEmpty(url)) {
                    ImageResult mimgResult = imageManager.load(url);
                    if (mimgResult != null && mimgResult.getImage() instanceof Bitmap) {
                        bitmap = mimgResult.getImage();
                    }
                }
                return bitmap;
            }
        });
        executor.execute(future);
        Bitmap result = null;
        try {
            long t = System.currentTimeMillis();
            // A timeout, an interruption or a load failure lands in the catch and leaves result
            // null.
            result = future.get(2000l, TimeUnit.MILLISECONDS);
            Log.d("wxhelper", "" + (System.currentTimeMillis() - t));
        } catch (Exception e) {
            Log.d("wxhelper", e.toString());
        }
        executor.shutdown();
        if (result == null) {
            Log.d("wxhelper", "default");
            result = BitmapFactory.decodeResource(context.getResources(), R.drawable.launcher_icon);
        }
        return result;
    }

    public static byte[] toPngBytes(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (recycle) {
            bitmap.recycle();
        }
        byte[] bytes = out.toByteArray();
        try {
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    private static Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
        Bitmap result = null;
        try {
            int width = origin.getWidth();
            int height = origin.getHeight();
            // Example: 220×330 gives scaleWidth 0.5 and scaleHeight about 0.333; the larger, 0.5,
            // makes 110×165 so both sides cover the target, and cropCenter trims it to 110×110.
            float scaleWidth = (newWidth + 0.0f) / width;
            float scaleHeight = (newHeight + 0.0f) / height;
            float scale = Math.max(scaleHeight, scaleWidth);
            // A scale of exactly 1 returns the original unscaled and uncropped, e.g. a 110×200
            // image stays 110×200.
            if (scale == 1){
                return origin;
            }
            Bitmap tmp = Bitmap.createScaledBitmap(origin, (int) (width * scale), (int) (height * scale), true);
            result = BitmapUtils.cropCenter(tmp, newWidth, newHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static boolean isThumbTooLarge(Bitmap img) {
        byte[] imageData = BitmapUtils.toByteArray(img,
                Bitmap.CompressFormat.JPEG, 100, false);
        // 128 * 1024 is 131072 bytes; a null encoding counts as not too large.
        return imageData != null && imageData.length > 128 * 1024;
    }

}
